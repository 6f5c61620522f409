/*
 * Three string codes, "0" to "2", one for each kind of add request.
 */
package com.dorvonor.china.jstx.constans;

public class AddFriendType {
	/**
	 * 加好友
	 */
	public static final String ADD_FRIEND = "0";
	/**
	 * 加关注
	 */
	public static final String ADD_ATTENTION = "1";
	/**
	 * 加同行
	 */
	public static final String ADD_COMPANION = "2";
}
