/*
 * Serializable holder for one track point: lat and lng kept as strings, mark, note and position
 * text, and the point's date and time as separate strings, each with a getter and setter.
 */
package com.dorvonor.china.jstx.model;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and changing the
 * fields makes copies serialized earlier unreadable.
 */
public class TrajectoryModel implements java.io.Serializable {

	/**
	 * lat and lng stay text; any arithmetic needs them parsed first, with empty or malformed
	 * values handled.
	 */
	private String lat;
	private String lng;
	private String mark;
	private String note;
	private String position;
	private String trajectoryDate;
	private String trajectoryTime;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getTrajectoryDate() {
		return trajectoryDate;
	}

	public void setTrajectoryDate(String trajectoryDate) {
		this.trajectoryDate = trajectoryDate;
	}

	public String getTrajectoryTime() {
		return trajectoryTime;
	}

	public void setTrajectoryTime(String trajectoryTime) {
		this.trajectoryTime = trajectoryTime;
	}
}
