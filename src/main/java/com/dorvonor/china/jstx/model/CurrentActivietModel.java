/*
 * Serializable holder for an activity entry: name, flag, time, area, user icon and minaId, all as
 * strings and reached through plain getters and setters.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class CurrentActivietModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the stream ID stable when fields are added or removed. Older
	 * serialized data then still deserializes instead of failing with InvalidClassException, and
	 * fields absent from the stream stay null.
	 */
	private static final long serialVersionUID = -4422542758340487382L;
	private String activityName;
	private String isFlag;
	private String activityTime;
	private String userArea;
	private String userIcon;
	private String minaId;

	private String acType;

	private String acContent;
	private String acBeginTime;
	private String acStopTime;

	private String acDetailImg;

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(String isFlag) {
		this.isFlag = isFlag;
	}

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}

	public String getUserArea() {
		return userArea;
	}

	public void setUserArea(String userArea) {
		this.userArea = userArea;
	}

	public String getMinaId() {
		return minaId;
	}

	public void setMinaId(String minaId) {
		this.minaId = minaId;
	}

}
