/*
 * Groups string constants: key or column names for message records, and the type codes that tell
 * message categories apart. The class carries no state.
 */
package com.dorvonor.china.jstx.model;

public class MinisecModel {

    /**
     * These values are literal names matched by string; renaming one breaks lookups that use the
     * old text.
     */
    public static final String ID = "id";
    //消息模块
    public static final String TITLE = "Title";
    public static final String COUNT = "Count";
    public static final String CONTENT = "Content";
    public static final String TYPE = "Type";
    public static final String TIME = "Time";
    public static final String TALKSETTOP = "TalkSetTop";
    public static final String USERID = "UserID";
    public static final String OBLIGATE1 = "obligate1";
    public static final String OBLIGATE2 = "obligate2";
    public static final String OBLIGATE3 = "obligate3";

    //消息类别
    public static final String ADDFRIENDS = "0";
    public static final String ADDCRICLE = "1";
    public static final String MATTER = "3";
    /**
     * SCHEDULE is "2" and MATTER is "3" even though they are declared in the opposite order; only
     * the string values matter, so compare with equals rather than ==.
     */
    public static final String SCHEDULE = "2";
    public static final String MANAGE = "4";
    public static final String MEETING = "5";
    public static final String VERSIONS = "6";
    public static final String ADMIN = "7";
    public static final String CIRCLE_SHARE_COMMENT = "8";
    /**
     * TYPE_SCHEDULE ("9") is a different code from SCHEDULE ("2"), and a check against one does
     * not match the other.
     */
    public static final String TYPE_SCHEDULE = "9";



}
