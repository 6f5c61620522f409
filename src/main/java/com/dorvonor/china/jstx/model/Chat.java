/*
 * Holds one chat message as a mutable, serializable record: ids, sender and receiver, content,
 * file and voice details, send status, time and display style. Int and String constants, commented
 * in Chinese, classify the message. Callers fill the record through setters and read it through
 * getters, and the class never checks one field against another. getAction maps an int push code
 * to an action string through the PUSH_ACTIONS table. clone gives a shallow field-by-field copy,
 * and getCompanyId puts "-1" in place of a missing company id.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class Chat implements Serializable,Cloneable {
	/**
	 * Changing this value stops instances serialized under the old value from deserializing into
	 * this class.
	 */
	private static final long serialVersionUID = 9222972813467458375L;
	
	/**
	 * 消息是自己的，视图都在右边
	 */
	public static final int TYPE_ME = 0;
	/**
	 * 消息是对方发过来的，视图都在左边
	 */
	public static final int TYPE_HE = 1;
	/**
	 * 单图文消息
	 */
	public static final int TYPE_SEND_MSG = 13;
	
	
	
	//文件类型
	private String FileType;
	//文件目录
	private String filePath;
	
	/**
	 * 单人
	 */
	public static final String MSG_DAN = "0";
	/**
	 * 群聊
	 */
	public static final String MSG_QUN = "1";
	/**
	 * 圈聊
	 */
	public static final String MSG_QUAN = "2";
	/**
	 * 单图文消息
	 */
	public static final String MSG_INF = "3";
	
	/**
	 * 组织结构发送
	 */
	public static final String MSG_ZZJG = "4";
	/**
	 * 评论
	 */
	public static final String MSG_COM = "5";
	/**
	 * 批量关注文章
	 */
	public static final String MSG_BATCH = "6";
	
	/**
	 * 公告图文消息
	 */
	public static final String UPDATE_VERSION = "4";
	
	/**
	 * 圈子分享未读消息
	 */
	public static final String CIRCLE_SHARE_UNREAD = "7";
	
	
	/**
	 * 批量关注文章
	 */
	public static final int TYPE_BATCH = 6;
	
	/**
	 * 普通消息
	 */
	public static final int MSG_TYPE_MSG = 0;
	/**
	 * 语音消息
	 */
	public static final int MSG_TYPE_VOS = 1;
	/**
	 * 单图文消息
	 */
	public static final int MSG_TYPE_IMG = 2;
	
	/**
	 * 文件消息
	 */
	public static final int MSG_TYPE_FILE = 3;
	
	/**
	 * 系统消息
	 */
	public static final int MSG_TYPE_ADMIN = 10;
	
	/**
	 * 视图样式
	 */
	public static final int VIEW_TYPE_MSG_ME = 0;
	/**
	 * The view styles pair each message kind with a side: even values are "me" (right side) and
	 * odd values are "he" (left side), and VIEW_TYPE_INF (6) is the single picture-and-text card.
	 */
	public static final int VIEW_TYPE_MSG_HE = 1;
	public static final int VIEW_TYPE_VOS_ME = 2;
	public static final int VIEW_TYPE_VOS_HE = 3;
	public static final int VIEW_TYPE_IMG_ME = 4;
	public static final int VIEW_TYPE_IMG_HE = 5;
	public static final int VIEW_TYPE_INF = 6;
	
	/**
	 * 未发送编辑组状态
	 */
	public static final int STATUS_NOT_SENDED = 0;
	/**
	 * 发送完成状态
	 */
	public static final int STATUS_SEND_OK = 0;
	/**
	 * 发送失败状态
	 */
	public static final int STATUS_SEND_ERR = 1;
	
	/**
	 * 发送中状态
	 */
	public static final int STATUS_SEND_ING = 3;
	
	/**
	 * chat表的ID字段
	 */
	private int chatId;
	/**
	 * 消息的UUID
	 */
	private String msgUUID;
	private String targetid;
	/**
	 * 消息类型：普通消息、语音消息、单图文消息
	 */
	private int msgType;
	/**
	 * 聊天类型：编辑见单聊、群聊、多人
	 */
	private int chatType = 0;
	/**
	 * 聊天类型：编辑见自己的、对方的
	 */
	private int type;
	/**
	 * 多用户聊天时，此字段保存聊天用户列表
	 */
	private String manyChatId;
	
	
	/**
	 * Starts as an empty string rather than null, so reading it before any set returns "".
	 */
	private String headUrl = "";
	/**
	 * A separate field from userName below; getUsername/setUsername use this one and
	 * getUserName/setUserName use the other.
	 */
	private String username;
	
	
	private String tousername;
	private String content = "";
	
	private String sreqid;
	
	private String obligate1;
	private String obligate2;
	private String obligate3;
	/**
	 * ture  原创信息
	 * false 转发信息
	 */
	private String isOffice;
	/**
	 * Kept apart from username above even though only the letter case differs.
	 */
	private String userName = "";
	
	/**
	 * These five fields are public, so callers can change them directly as well as through their
	 * getters and setters.
	 */
	public String approval;
	public String isapproval;
	public String oppose;
	public String isoppose;
	public String comment;
	
	//查看回复
	public String failComment;
	/**
	 * 0未查看，1已查看
	 */
	public String isSee ;
	
	/**
	 * 语音的时间，单位秒
	 */
	private String voiceTime = "";
	
	/**
	 * A new message starts in STATUS_NOT_SENDED until setStatus moves it to one of the other
	 * STATUS_ codes.
	 */
	private int status = STATUS_NOT_SENDED;
	 /**
     * 发送消息的时间戳
     */
    private long timeMillis = 0;
    
    /**
     * Kept separately from timeMillis; neither field is updated when the other is set.
     */
    private String timeStr = "";
    
    //视图的样式
    private int viewType;
    
    private String serverMsgId;
    
    private String companyId;
    
    
    
    private String userid;
    
    
    

	/**
     * 全部的推送action集合
     */
    public static final String[] PUSH_ACTIONS = new String[]{
    		"ACTION_PRIV_MSG_COME",  
    		"ACTION_PRIV_VOS_COME",		
    		"ACTION_SEND_MSG",
    		"ACTION_SEND_MSG_OK",
            "ACTION_CHAT_TITLE_CHANGE",
            "ACTION_CHAT_CONTENT_CHANGE"
    };
	
    // 收到消息
  	public static final int ACTION_PRIV_MSG_COME = 0;
  	
  	//发送消息
	public static final int ACTION_SEND_MSG_OK = 3;
	
	//好友或群聊标题修改
	public static final int ACTION_CHAT_TITLE_CHANGE = 4;
	
	//好友或群聊头像或者标题修改，用来更新chat表
	public static final int ACTION_CHAT_CONTENT_CHANGE = 5;
	
	
	/**
	 * The push code is used directly as an array index, so only 0 to 5 are valid, and any other
	 * value throws ArrayIndexOutOfBoundsException. For example, ACTION_SEND_MSG_OK (3) gives
	 * "ACTION_SEND_MSG_OK" and ACTION_CHAT_CONTENT_CHANGE (5) gives "ACTION_CHAT_CONTENT_CHANGE".
	 */
	public static String getAction(int push_type){
		return PUSH_ACTIONS[push_type];
	}
    
	/**
	 * Reads companyId straight from the field, so it prints null until getCompanyId has filled in
	 * the default. userid is not included.
	 */
	@Override
	public String toString() {
		return "Chat [filePath=" + filePath + ", FileType=" + FileType
				+ ", chatId=" + chatId + ", msgUUID=" + msgUUID + ", targetid="
				+ targetid + ", msgType=" + msgType + ", chatType=" + chatType
				+ ", type=" + type + ", manyChatId=" + manyChatId
				+ ", headUrl=" + headUrl + ", username=" + username
				+ ", tousername=" + tousername + ", content=" + content
				+ ", sreqid=" + sreqid + ", obligate1=" + obligate1
				+ ", obligate2=" + obligate2 + ", obligate3=" + obligate3
				+ ", isOffice=" + isOffice + ", userName=" + userName
				+ ", approval=" + approval + ", isapproval=" + isapproval
				+ ", oppose=" + oppose + ", isoppose=" + isoppose + ", comment="
				+ comment + ", failComment=" + failComment + ", isSee=" + isSee
				+ ", voiceTime=" + voiceTime + ", status=" + status
				+ ", timeMillis=" + timeMillis + ", timeStr=" + timeStr
				+ ", viewType=" + viewType + ", serverMsgId=" + serverMsgId
				+ ", companyId=" + companyId + "]";
	}

	
	public String getTargetid() {
		return targetid;
	}


	public void setTargetid(String targetid) {
		this.targetid = targetid;
	}
	

	public String getIsOffice() {
		return isOffice;
	}


	public void setIsOffice(String isOffice) {
		this.isOffice = isOffice;
	}

	
	public String getObligate1() {
		return obligate1;
	}


	public void setObligate1(String obligate1) {
		this.obligate1 = obligate1;
	}


	public String getObligate2() {
		return obligate2;
	}


	public void setObligate2(String obligate2) {
		this.obligate2 = obligate2;
	}


	public String getObligate3() {
		return obligate3;
	}


	public void setObligate3(String obligate3) {
		this.obligate3 = obligate3;
	}


	public String getSreqid() {
		return sreqid;
	}


	public void setSreqid(String sreqid) {
		this.sreqid = sreqid;
	}


	public String getIsSee() {
		return isSee;
	}


	public void setIsSee(String isSee) {
		this.isSee = isSee;
	}


	public String getFailComment() {
		return failComment;
	}


	public void setFailComment(String failComment) {
		this.failComment = failComment;
	}


	public String getApproval() {
		return approval;
	}


	public void setApproval(String approval) {
		this.approval = approval;
	}


	public String getIsapproval() {
		return isapproval;
	}


	public void setIsapproval(String isapproval) {
		this.isapproval = isapproval;
	}


	public String getOppose() {
		return oppose;
	}


	public void setOppose(String oppose) {
		this.oppose = oppose;
	}


	public String getIsoppose() {
		return isoppose;
	}


	public void setIsoppose(String isoppose) {
		this.isoppose = isoppose;
	}


	public String getComment() {
		return comment;
	}


	public void setComment(String comment) {
		this.comment = comment;
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getUserid() {
		return userid;
	}


	public void setUserid(String userid) {
		this.userid = userid;
	}


	public String getServerMsgId() {
		return serverMsgId;
	}
	
	
	public void setServerMsgId(String serverMsgId) {
		this.serverMsgId = serverMsgId;
	}


	public int getViewType() {
		return viewType;
	}


	public void setViewType(int viewType) {
		this.viewType = viewType;
	}


	public String getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTousername() {
		return tousername;
	}

	public void setTousername(String tousername) {
		this.tousername = tousername;
	}
	
    public String getMsgUUID() {
		return msgUUID;
	}

	public void setMsgUUID(String msgUUID) {
		this.msgUUID = msgUUID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	
	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getManyChatId() {
		return manyChatId;
	}

	public void setManyChatId(String manyChatId) {
		this.manyChatId = manyChatId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


	public String getFileType() {
		return FileType;
	}


	/**
	 * The field is named FileType with a capital letter, so the assignment needs no this.
	 * qualifier.
	 */
	public void setFileType(String fileType) {
		FileType = fileType;
	}


	public String getFilePath() {
		return filePath;
	}


	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	
	/**
	 * If the id is null, the getter stores "-1" in the field before returning it, so later reads,
	 * including toString, see "-1" rather than null. A caller can bring back null by calling
	 * setCompanyId(null).
	 */
	public String getCompanyId() {
		if(companyId==null){
			companyId = "-1";
		}
		return companyId;
	}
	
	
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}


	/**
	 * Uses Object.clone, which copies each field as it stands, so the copy and the original share
	 * the same String objects.
	 */
	@Override
    public Object clone() {
        Chat o = null;
        try {
            // The class implements Cloneable, so super.clone succeeds here. If it ever failed, the
            // stack trace would be printed and null would be returned.
            o = (Chat) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
	
}
