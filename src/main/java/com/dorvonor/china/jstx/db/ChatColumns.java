/*
 * Collects the column-name strings used as keys for chat message rows, so queries and
 * ContentValues refer to one shared constant instead of repeating literals. Each constant is a
 * public static final String, and the class holds no state or logic.
 */
package com.dorvonor.china.jstx.db;

public class ChatColumns { // 会话列名

	/** 人名 */
	public static final String USER_NAME = "username";

	/**
	 * USER_NAME and USER_name differ only in case as Java names, but they map to different
	 * columns, username and user_name, so picking the wrong one silently targets another column.
	 */
	public static final String USER_name = "user_name";
	
	public static final String _ID = "_id";
	/** 消息ID */
	public static final String CHAT_ID = "chatid";

	/** 发送人ID */
	public static final String USER_ID = "userid";

	/** 消息类型 */
	public static final String TYPE = "type";

	/** 消息类型 */
	public static final String MSG_TYPE = "msgtype";

	/** 消息状态 */
	public static final String MSG_STATUS = "status";

	/** 时间 */
	public static final String TIME = "time";

	/** 聊天消息 */
	public static final String MESSAGE = "message";

	/** 头像地址 */
	public static final String HEAD_URL = "headurl";

	/** 接收人 */
	public static final String TOUSERNAME = "tousername";

	/**
	 * The constants from here on carry no description, and their values must match the table
	 * schema exactly, including mixed-case names such as companyId and failComment.
	 */
	public static final String VIBRATE = "vibrate";
	public static final String ENABLED = "enabled";
	public static final String HOUR = "hour";
	public static final String MINUTES = "minutes";
	public static final String DAYS_OF_WEEK = "daysofweek";
	public static final String ALARM_TIME = "alarmtime";
	public static final String ALERT = "alert";
	public static final String CONTENT = "content";
	public static final String COMPANY_ID = "companyId";
	public static final String APPROVAL = "approval";
	public static final String COMMENT = "comment";
	public static final String FAILCOMMENT = "failComment";
	public static final String SREQID = "sreqid";
	public static final String TARGET_ID = "targetid";
	public static final String ISOPPOSE = "isoppose";
	public static final String ISAPPROVAL = "isapproval";
	
	public static final String OPPOSE="oppose";
	public static final String ISSEE="issee";
	
	/** 语音消息的时间 */
	public static final String VOICE_TIME = "voiceTime";
	/** 是否离职 */
	public static final String isOffice = "isOffice";
	public static final String FILE_TYPE = "filetype";
	/** 文件路径 */
	public static final String FILE_PATH = "filepath";
	public static final String MANY_CHAT_ID = "manyChatId"; //群ID
	public static final String VIEW_TYPE = "viewType";
	public static final String MSG_UUID = "msguuid";
	public static final String SERVER_MSG_ID = "serverMsgId";
	/**
	 * These three obligate column names also appear as literal keys in CircleMsgDB and MinisecDB.
	 */
	public static final String obligate1 = "obligate1";
	public static final String obligate2 = "obligate2";
	public static final String obligate3 = "obligate3";
	
}
