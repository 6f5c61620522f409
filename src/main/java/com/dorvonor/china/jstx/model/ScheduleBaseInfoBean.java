/*
 * Builds one schedule row from a JSONObject, taking id, content, place and the start and end
 * times. currentTime, orderNum and unread are not read from the JSON; they stay null and 0 until
 * list code sets them.
 */
package com.dorvonor.china.jstx.model;

import org.json.JSONObject;

/**
 * 日程列表 (calendar/getCalendarList.ctl) 的一项, 及其序号、未读数与时间线行的当前时间
 */
public class ScheduleBaseInfoBean {

	private String id;
	private String calendarContent;
	private String place;
	private String startTime;
	private String endTime;
	private String currentTime;
	private int orderNum;
	private int unread;

	/**
	 * Leaves every string null and both counters at 0.
	 */
	public ScheduleBaseInfoBean() {
	}

	public ScheduleBaseInfoBean(JSONObject object) {
		// optString gives a string rather than null when a key is missing, so the fields this
		// constructor fills are never null afterwards.
		id = object.optString("id");
		calendarContent = object.optString("calendarContent");
		place = object.optString("place");
		// The greedy pattern drops everything up to and including the last space: "yyyy-MM-dd
		// HH:mm" becomes "HH:mm", and a value with no space is kept whole.
		startTime = object.optString("startTime").replaceFirst("^.* ", ""); // its time of day (HH:mm), as the list shows and compares it
		endTime = object.optString("endTime").replaceFirst("^.* ", "");
	}

	public String getId() {
		return id;
	}

	public String getCalendarContent() {
		return calendarContent;
	}

	public String getPlace() {
		return place;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
