/*
 * Gathers the column or key names for stored circle messages as static String constants; the class
 * has no instance state.
 */
package com.dorvonor.china.jstx.model;

public class CircleMsgDBModel {
	
	/**
     * ID
     */
    public static final String ID = "id";
    /**
     * 群组ID
     */
    public static final String GroupId = "groupId";
    /**
     * 宣传员ID
     */
    public static final String UserId = "userId";
    /**
     * 对象号码(要邀请的好友id)
     */
    public static final String FriendId = "friendId";
    /**
     * 群组消息内容
     */
    public static final String Msg = "msg";
    
    /**
     * 消息ID
     */
    public static final String MsgId = "msgId";
    /**
     * 内容
     */
    public static final String Content = "conten";
    /**
     * 类型  通知消息和邀请消息(0/1)
     */
    public static final String Type = "type";
    /**
     * 时间
     */
    public static final String Time = "time";
    /**
     * 预留字段
     */
    public static final String OBLIGATE1 = "obligate1";
    /**
     * OBLIGATE1 to OBLIGATE3 name the reserve columns.
     */
    public static final String OBLIGATE2 = "obligate2";
    public static final String OBLIGATE3 = "obligate3";
    /**
     * 是否同意
     */
    public static final String Agree = "agree";

}
