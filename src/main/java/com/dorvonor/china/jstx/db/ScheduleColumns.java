/*
 * Collects the column-name strings for schedule rows as constants shared by queries and inserts,
 * with no logic. The values mix styles, for example pre_time beside startTime, so each must be
 * copied exactly.
 */
package com.dorvonor.china.jstx.db;

/**
 * 日程表的数据库列名
 *
 */
public class ScheduleColumns {

	
	/**
	 * 表的自带id
	 */
	public static final String ID = "_id";
	
	/**
	 * 日程表日程id
	 */
	public static final String SCHEDULE_ID = "schedule_id";
	
	/**
	 * 日程者的个人id
	 */
	public static final String USER_ID = "user_id";
	
	/**
	 * 日程标题
	 */
	public static final String TITLE = "title";
	
	/**
	 * 日程内容
	 */
	public static final String CONTENT = "content";
	
	/**
	 * 日程提醒时间
	 */
	public static final String TIME = "time";
	/**
	 * 提前通知时间
	 */
	public static final String PRE_TIME = "pre_time";
	/**
	 * 日程开始时间
	 */
	public static final String START_TIME = "startTime";
	
	/**
	 * 日程结束时间
	 */
	public static final String END_TIME = "endTime";
	
	/**
	 * 状态
	 */
	public static final String STATUS = "status";
	
	/**
	 * 消息缓存
	 */
	public static final String JSON_DATA = "jsonData";
	
	/**
	 * 日程类别
	 */
	public static final String SCHEDULE_TYPE = "scheduleType";

	/**
	 * 提醒次数
	 */
	public static final String NUM = "num";
	
	/**
	 * 提醒次数
	 */
	public static final String MINI_NUM = "miniNum";
	
	/**
	 * 日历别表的字段
	 */
	public static final String CALENDAR_ID = "calendarId";
	
	/**
	 * 日程到场状态
	 */
	public static final String CALENDAR_STATUS = "calendarStatus";
	
	/**
	 * NUM and MINI_NUM above share one description yet name different columns, num and miniNum.
	 * These three obligate columns match the literal obligate keys used in CircleMsgDB and
	 * MinisecDB.
	 */
	public static final String obligate1="obligate1";
	public static final String obligate2="obligate2"; 
	public static final String obligate3="obligate3";

	
}
