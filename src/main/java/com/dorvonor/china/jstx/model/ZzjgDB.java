/*
 * Holds only string constants naming the keys of a stored record: id, pId and cId, an icon,
 * display text, user id and status, plus three obligate keys.
 */
package com.dorvonor.china.jstx.model;

public class ZzjgDB {
    public static final String ID = "id";
    public static final String PID = "pId";
    public static final String CID= "cId";
    public static final String IMGICON= "imgIcon";
    /**
     * NAMD maps to the key "text", not "name", so lookups of the display label must use this
     * value.
     */
    public static final String NAMD= "text";
    public static final String USERID= "userId";
    public static final String USERSTATUS ="userStatus";
    public static final String OBLIGATE1= "obligate1";//上下级关系
    public static final String OBLIGATE2= "obligate2";//特殊职责
    public static final String OBLIGATE3 = "obligate3"; //备用3
}
