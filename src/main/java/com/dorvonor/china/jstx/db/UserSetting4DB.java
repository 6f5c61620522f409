/*
 * Holds column-name constants for user settings and the chat list. Each constant's value is the
 * same text as its name, so code that builds ContentValues or selections can name columns without
 * retyping strings.
 */
package com.dorvonor.china.jstx.db;

/**
 * 用户设置 持久字段 常量
 * 
 */
public class UserSetting4DB {

	/**
	 * The key column is named "id" here, not "_id".
	 */
	public static final String ID = "id";
	public static final String userId = "userId";
	public static final String groupId = "groupId";
	public static final String companyId = "companyId";
	// 聊天列表查看
	public static final String talkTitle = "talkTitle";
	public static final String talkId = "talkId";
	public static final String talkerIconUrl = "talkerIconUrl"; // 会话图标
	public static final String talkContent = "talkContent";// 会话内容
	public static final String talkTime = "talkTime";// 会话时间
	public static final String talkCount = "talkCount";// 会话数量
	public static final String type = "type";// 会话类型
	public static final String talkBgUrl = "talkBgUrl";// 会话背景URL

	// 设置是否提醒
	public static final String isNotifi = "isNotifi"; // 是否提醒
	public static final String isTalkSetTop = "isTalkSetTop"; // 是否置顶
	public static final String isOffice = "isOffice";

	// 预留3个字段
	public static final String obligate1 = "obligate1";
	public static final String obligate2 = "obligate2";
	public static final String obligate3 = "obligate3";

}
