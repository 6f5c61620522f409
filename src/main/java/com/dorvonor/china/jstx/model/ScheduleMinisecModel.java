/*
 * Plain holder for a locally stored schedule: a row id, user and schedule ids, a calendar id,
 * title, content, times, counters, status codes, a raw JSON string and three obligate columns.
 * Every field except _id has a getter and setter. The one annotation makes Gson use the JSON key
 * userid for user_id when reading and writing, while the other fields keep their own names.
 */
package com.dorvonor.china.jstx.model;

import com.google.gson.annotations.SerializedName;

/**
 * 本地日程表 (ScheduleColumns) 的一行: 日程、系统日历事件 id 与未读评论数
 */
public class ScheduleMinisecModel {

	/**
	 * _id is an int and reads 0 until set_id runs, so a fresh model cannot be told apart from one
	 * whose row id really is 0.
	 */
	private int _id;
	/**
	 * Gson matches this field on userid, so renaming the Java field is harmless, but changing the
	 * annotation value changes which key is read and written.
	 */
	@SerializedName("userid")
	private String user_id;
	private String schedule_id;
	private String calendarId;
	private String title;
	private String content;
	private String startTime;
	private String endTime;
	private String time;
	/**
	 * miniNum, num, pre_time, calendarStatus and status are ints that start at 0; nothing here
	 * limits their range or gives meaning to particular values.
	 */
	private int miniNum;
	private int num;
	private int pre_time;
	private int calendarStatus;
	/**
	 * scheduleType is a string, unlike the int status codes, so it is compared as text wherever it
	 * is used.
	 */
	private String scheduleType;
	private int status;
	/**
	 * jsonData holds JSON as raw text; it is neither parsed nor checked here, so malformed content
	 * surfaces only where it is decoded.
	 */
	private String jsonData;
	/**
	 * The obligate fields are plain strings with no meaning in this class; whatever fills and
	 * reads them decides what goes in.
	 */
	private String obligate1;
	private String obligate2;
	private String obligate3;

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMiniNum() {
		return miniNum;
	}

	public void setMiniNum(int miniNum) {
		this.miniNum = miniNum;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getPre_time() {
		return pre_time;
	}

	public void setPre_time(int pre_time) {
		this.pre_time = pre_time;
	}

	public int getCalendarStatus() {
		return calendarStatus;
	}

	public void setCalendarStatus(int calendarStatus) {
		this.calendarStatus = calendarStatus;
	}

	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public String getObligate1() {
		return obligate1;
	}

	public void setObligate1(String obligate1) {
		this.obligate1 = obligate1;
	}

	public String getObligate2() {
		return obligate2;
	}

	public void setObligate2(String obligate2) {
		this.obligate2 = obligate2;
	}

	public String getObligate3() {
		return obligate3;
	}

	public void setObligate3(String obligate3) {
		this.obligate3 = obligate3;
	}
}
