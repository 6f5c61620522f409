/*
 * A single message type for every kind the connection carries, with model telling the kinds apart.
 * Each kind fills only the fields it needs, and the rest stay null, or 0 for date. The whole
 * object becomes one JSON line, so the field names are the wire keys and renaming any field
 * changes the protocol.
 */
package com.dorvonor.china.jstx.model;

/**
 * 聊天长连接(MINA)上的一条消息, 以Gson转为一行JSON收发。
 */
public class MyMessage {

	private String model; // 登录/聊天等消息类型
	private String username; // 登录: 帐号; 聊天: 发送者userid
	private String password;
	private String id; // 注销时的userid
	private String tousername; // 聊天对象
	private String fromGroupId; // 群id, 单聊为""
	/**
	 * fromGroupName and toUserNickName have getters only, so their values arrive only by parsing
	 * an incoming line.
	 */
	private String fromGroupName;
	private String toUserNickName;
	private String msgid; // 客户端生成的消息id
	/**
	 * A primitive long, so an unset date reads 0 and cannot be told apart from a real value of 0.
	 */
	private long date;
	private String message;
	private String messageType; // 0文字 1语音 2图片 3文件
	private String fileType;
	private String isOffice;
	private String chatType;
	/**
	 * filePath, userIcon, userNickName and userJob have getters only, so their values also arrive
	 * only by parsing.
	 */
	private String filePath;
	private String userIcon;
	private String userNickName;
	private String userJob;
	/**
	 * From here on the device and user fields have setters only, so they travel outward only
	 * inside the JSON line.
	 */
	private String phoneUniqueID;
	private String androidOrIphone;
	private String version;
	private String phoneModel;
	private String userAisinNum;
	private String sex;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTousername() {
		return tousername;
	}

	public void setTousername(String tousername) {
		this.tousername = tousername;
	}

	public String getFromGroupId() {
		return fromGroupId;
	}

	public void setFromGroupId(String fromGroupId) {
		this.fromGroupId = fromGroupId;
	}

	public String getFromGroupName() {
		return fromGroupName;
	}

	public String getToUserNickName() {
		return toUserNickName;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setIsOffice(String isOffice) {
		this.isOffice = isOffice;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public String getUserJob() {
		return userJob;
	}

	public void setPhoneUniqueID(String phoneUniqueID) {
		this.phoneUniqueID = phoneUniqueID;
	}

	public void setAndroidOrIphone(String androidOrIphone) {
		this.androidOrIphone = androidOrIphone;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public void setUserAisinNum(String userAisinNum) {
		this.userAisinNum = userAisinNum;
	}

	public void setsex(String sex) {
		this.sex = sex;
	}
}
