package com.dorvonor.china.jstx.db;

/**
 * 点赞、反对 Sqlite属性列定义
 */
public class AgreeOrOpposeModel {
    /**
     * 群组ID
     */
    public static final String GROUP_ID = "groupId";
    /**
     * 消息ID
     */
    public static final String MSG_ID = "msgId";
    /**
     * 某一个人ID
     */
    public static final String TARGET_ID = "targetId";
    /**
     * 某一个人姓名
     */
    public static final String TARGET_NAME = "targetName";
    
    /**
     * 聊天ID
     */
    public static final String CHAT_ID = "chatid";
    /**
	 * 自己的id
	 */
	public static final String USER_ID = "userId";
}
