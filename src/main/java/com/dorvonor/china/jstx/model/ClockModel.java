/*
 * One read-only clock-in record holding work date, work time and position as strings; there are
 * getters only, no setters.
 */
package com.dorvonor.china.jstx.model;

/**
 * 一条考勤打卡记录 (app/SignIn)
 */
public class ClockModel {

	private String workDate;
	private String workTime;
	private String position;

	public String getWorkDate() {
		return workDate;
	}

	public String getWorkTime() {
		return workTime;
	}

	public String getPosition() {
		return position;
	}
}
