/*
 * Holds one shop or activity entry for display, with an id, a shop name, content, an introduction,
 * an area, a start time, a distance, a follow flag and a photo. All values are Strings with plain
 * getters and setters, and nothing is parsed or checked.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class LivingServiceModel implements Serializable {

	private static final long serialVersionUID = 1L;

	// 用户活动id
	private String Id;
	//店铺名称
	private String shopName;
	//AC内容
	private String AcContent;
	//商铺介绍
	private String shopIntroduction;
	
	//商铺地址
	private String shopArea;
	
	public String getAcContent() {
		return AcContent;
	}
	/**
	 * The field starts with a capital letter and the parameter does not, so a bare assignment
	 * reaches the field without this.
	 */
	public void setAcContent(String acContent) {
		AcContent = acContent;
	}
	private String shopStartTime;
	
	

	public String getShopStartTime() {
		return shopStartTime;
	}
	public void setShopStartTime(String shopStartTime) {
		this.shopStartTime = shopStartTime;
	}
	public String getShopArea() {
		return shopArea;
	}
	public void setShopArea(String shopArea) {
		this.shopArea = shopArea;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		// Same pattern: the parameter id and the field Id differ by case, so Id = id sets the
		// field.
		Id = id;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopIntroduction() {
		return shopIntroduction;
	}
	public void setShopIntroduction(String shopIntroduction) {
		this.shopIntroduction = shopIntroduction;
	}
	
	

	// 跟你之间的距离
	private String distance;
	
	//是否关注（0：未关注；1：已关注；2：是自己的店）
	private String flag;

	public String getDistance() {
		return distance;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	//商铺图片
	private String shopPhoto;

	public String getShopPhoto() {
		return shopPhoto;
	}

	public void setShopPhoto(String shopPhoto) {
		this.shopPhoto = shopPhoto;
	}
}
