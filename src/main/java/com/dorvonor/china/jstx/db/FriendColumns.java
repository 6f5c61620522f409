/*
 * Collects the column-name strings for contact rows as shared constants, so every query and insert
 * uses the same spelling.
 */
package com.dorvonor.china.jstx.db;

public class FriendColumns { // 联系人列名

	/** 用户ID */
	public static final String USER_ID = "user_id";
	/** 用户名 */
	public static final String USER_NAME = "user_name";
	/** 用户昵称 */
	public static final String USER_NICK_NAME="user_nick_name";
	/** 备注名 */
	public static final String REMARK_NAME="remark_name";

	/** 朋友ID */
	public static final String FRIEND_ID = "friend_id";

	/** 地区 */
	public static final String USER_AREA="user_area";
	/** 性别 */
	public static final String USER_SEX = "user_sex";
	/** 描述 */
	public static final String USER_CONTENT = "content";
	/** 头像 */
	public static final String USER_ICON = "user_icon";
	/** 手机号 */
	public static final String USER_MOBILE_PHONE = "user_mobile_phone";
	public static final String MINA_ID = "mina_id";

	/** 标识 */
	public static final String IS_FLAG = "is_flag";
	
	/** 我本人ID */
	public static final String FROM_USER_ID="from_user_id";

	/**
	 * ADD_NO and ADD_YES hold values equal to their own upper-case names, unlike the lowercase
	 * column names above, so they are not interchangeable with those constants.
	 */
	public static final String ADD_NO="ADD_NO";
	public static final String ADD_YES="ADD_YES";
	
}
