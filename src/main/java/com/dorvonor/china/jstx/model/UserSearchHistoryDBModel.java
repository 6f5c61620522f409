/*
 * Holds only string constants that name the columns of a user search history table, so database
 * code can refer to them without repeating literals. It has no instance state and no methods.
 */
package com.dorvonor.china.jstx.model;

public class UserSearchHistoryDBModel {
    public static final String ID = "id";
    public static final String UNIQUE_NO = "uniqueNo";
    public static final String CREATE_TIME = "createTime";
    public static final String UPDATE_TIME = "userId";
    public static final String SEARCH_NAME = "searchName";
    public static final String OBLIGATE1 = "obligate1";
    public static final String OBLIGATE2 = "obligate2";
    public static final String OBLIGATE3 = "obligate3";
    public static final String OBLIGATE4 = "obligate4";
    public static final String OBLIGATE5 = "obligate5";
    public static final String OBLIGATE6 = "obligate6";
}
