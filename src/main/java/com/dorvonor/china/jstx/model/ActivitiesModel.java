/*
 * Serializable holder for one community activity, so the whole object can be passed between
 * components. Every field is a String, including counts, times and distance, so callers must parse
 * values such as acByRegister themselves. The accessors store and return what they are given, null
 * included, with no checks.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/*
 *社区活动信息实体类
 *继承Serializable可以用于数据的传递
 */
public class ActivitiesModel implements Serializable{
	private String activId;	//活动ID
	private String communId;//社区ID 
	private String acByRegister;//已报名人数
	private String activPlace;//活动地点
	private String activArea;//活动地区
	private String activName;//活动名称
	/**
	 * The start and end times are plain strings with no format enforced here, so any ordering or
	 * range check has to parse them first.
	 */
	private String activStartTime;//活动开始时间
	private String activEndTime;//活动结束时间
	private String activStatus;//活动状态
	private String activPhoto;//展示图片
	private String acDetailImg;//活动环境图片
	private String applyEndTim;
	private String acType;//活动类型
	private String acContent;
	/**
	 * Distance is held as text, so comparing two values needs parsing: compared as strings, "10"
	 * comes before "9".
	 */
	private String distance;
	private String publishType;

	/**
	 * The accessors from here down hold no logic; a value passed to a setter is what the getter
	 * returns.
	 */
	public String getPublishType() {
		return publishType;
	}

	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAcType() {
		return acType;
	}

	public void setAcType(String acType) {
		this.acType = acType;
	}

	public String getAcContent() {
		return acContent;
	}

	public void setAcContent(String acContent) {
		this.acContent = acContent;
	}

	public String getApplyEndTim() {
		return applyEndTim;
	}

	public void setApplyEndTim(String applyEndTim) {
		this.applyEndTim = applyEndTim;
	}

	public String getActivId() {
		return activId;
	}
	public void setActivId(String activId) {
		this.activId = activId;
	}
	public String getCommunId() {
		return communId;
	}
	public void setCommunId(String communId) {
		this.communId = communId;
	}
	public String getAcByRegister() {
		return acByRegister;
	}
	public void setAcByRegister(String acByRegister) {
		this.acByRegister = acByRegister;
	}
	public String getActivPlace() {
		return activPlace;
	}
	public void setActivPlace(String activPlace) {
		this.activPlace = activPlace;
	}
	public String getActivArea() {
		return activArea;
	}
	public void setActivArea(String activArea) {
		this.activArea = activArea;
	}
	public String getActivName() {
		return activName;
	}
	public void setActivName(String activName) {
		this.activName = activName;
	}
	public String getActivStartTime() {
		return activStartTime;
	}
	public void setActivStartTime(String activStartTime) {
		this.activStartTime = activStartTime;
	}
	public String getActivEndTime() {
		return activEndTime;
	}
	public void setActivEndTime(String activEndTime) {
		this.activEndTime = activEndTime;
	}
	public String getActivStatus() {
		return activStatus;
	}
	public void setActivStatus(String activStatus) {
		this.activStatus = activStatus;
	}
	public String getActivPhoto() {
		return activPhoto;
	}
	public void setActivPhoto(String activPhoto) {
		this.activPhoto = activPhoto;
	}
	public String getAcDetailImg() {
		return acDetailImg;
	}
	public void setAcDetailImg(String acDetailImg) {
		this.acDetailImg = acDetailImg;
	}
	
	
}
