/*
 * Holds one conversation's settings and summary as plain fields. Each field has a getter and a
 * setter that store and return the value unchanged. The class is Serializable and no field is
 * transient, so every field listed below is written out.
 */
package com.dorvonor.china.jstx.db;

import java.io.Serializable;

public class UserSetting implements Serializable {

	/**
	 * Fixed at 1L, so adding fields keeps older serialized forms loadable, with the new fields at
	 * their defaults. Changing the number makes those older forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text, so nothing here parses it as a number or checks that it is one.
	 */
	private String talkCount;
	private String talkTitle;
	private String userId;
	private String talkContent;
	private String type;
	private String isOffice;
	/**
	 * A String like the other text fields, with no format enforced by this class.
	 */
	private String talkTime;
	private String companyId;
	private String groupId;
	private String talkerIconUrl;
	/**
	 * Reads 0 on a new instance until setId is called.
	 */
	private int id;
	private String talkId;
	private String obligate3;
	/**
	 * notifi and talkSetTop are primitives, so a new instance starts with both false.
	 */
	private boolean notifi;
	private String obligate1;
	private String obligate2;
	private boolean talkSetTop;
	private String talkBgUrl;

	public String getTalkCount() {
		return talkCount;
	}

	public void setTalkCount(String talkCount) {
		this.talkCount = talkCount;
	}

	public String getTalkTitle() {
		return talkTitle;
	}

	public void setTalkTitle(String talkTitle) {
		this.talkTitle = talkTitle;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTalkContent() {
		return talkContent;
	}

	public void setTalkContent(String talkContent) {
		this.talkContent = talkContent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsOffice() {
		return isOffice;
	}

	public void setIsOffice(String isOffice) {
		this.isOffice = isOffice;
	}

	public String getTalkTime() {
		return talkTime;
	}

	public void setTalkTime(String talkTime) {
		this.talkTime = talkTime;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTalkerIconUrl() {
		return talkerIconUrl;
	}

	public void setTalkerIconUrl(String talkerIconUrl) {
		this.talkerIconUrl = talkerIconUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTalkId() {
		return talkId;
	}

	public void setTalkId(String talkId) {
		this.talkId = talkId;
	}

	public String getObligate3() {
		return obligate3;
	}

	public void setObligate3(String obligate3) {
		this.obligate3 = obligate3;
	}

	public boolean isNotifi() {
		return notifi;
	}

	public void setNotifi(boolean notifi) {
		this.notifi = notifi;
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

	public boolean isTalkSetTop() {
		return talkSetTop;
	}

	public void setTalkSetTop(boolean talkSetTop) {
		this.talkSetTop = talkSetTop;
	}

	public String getTalkBgUrl() {
		return talkBgUrl;
	}

	public void setTalkBgUrl(String talkBgUrl) {
		this.talkBgUrl = talkBgUrl;
	}
}
