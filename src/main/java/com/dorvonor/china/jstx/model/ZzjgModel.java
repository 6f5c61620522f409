/*
 * Organisation-chart node with public fields that are also wrapped by accessors. Code may read or
 * write either way, so the fields and the accessors always see the same values.
 */
package com.dorvonor.china.jstx.model;

/**
 * One node of the organisation chart as the ZZJG table stores it. ZZJG reads the fields
 * directly when it writes a row.
 */
public class ZzjgModel {

	/**
	 * id is an int defaulting to 0 and has a setter but no getter, so it is read only through the
	 * public field.
	 */
	public int id;
	public String cId;
	public String pId;
	/**
	 * Capitalised field name; getName and setName read and write this same field.
	 */
	public String Name;
	public String imgIcon;
	public String userStatus;
	/**
	 * Set-only like id: there is no getter, so userId is read through the public field.
	 */
	public String userId;
	public String obligate1;
	public String obligate2;
	public String obligate3;

	public void setId(int id) {
		this.id = id;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getImgIcon() {
		return imgIcon;
	}

	public void setImgIcon(String imgIcon) {
		this.imgIcon = imgIcon;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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
