/*
 * Plain visit bean: each of the 23 private fields is reached only through its paired getter and
 * setter. Every accessor hands the value through unchanged, so nothing is validated, trimmed or
 * converted, and a field never set reads back as null, or 0 for the two int fields.
 */
package com.dorvonor.china.jstx.model;

public class VisitCommonModel {

	private String name;
	private String id;
	/**
	 * An int, so a visit whose type was never set reads back as 0 rather than null.
	 */
	private int dataType;
	private String address;
	private String typeName;
	/**
	 * Held as text, unlike dataType, so callers compare status as a string.
	 */
	private String status;
	private String areaName;
	private String deptName;
	private String faxaphone;
	/**
	 * lat and lng are strings, so any caller that needs numbers must parse them itself and handle
	 * null or non-numeric text.
	 */
	private String lat;
	private String lng;
	private String parentName;
	private String remark;
	private String saleMode;
	private String screentoneArea;
	private String screentoneMode;
	/**
	 * The snake_case fields keep their underscore in the accessor names (getVisit_no,
	 * setMss_province, getSku_no), so callers must use these exact names.
	 */
	private String visit_no;
	private String mss_province;
	private String deptNo;
	private String parentId;
	/**
	 * An int defaulting to 0 when never set, so 0 cannot be told apart from a missing value.
	 */
	private int routeScreetnoneStatus;
	private String sku_no;
	private String typeNo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getFaxaphone() {
		return faxaphone;
	}

	public void setFaxaphone(String faxaphone) {
		this.faxaphone = faxaphone;
	}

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

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSaleMode() {
		return saleMode;
	}

	public void setSaleMode(String saleMode) {
		this.saleMode = saleMode;
	}

	public String getScreentoneArea() {
		return screentoneArea;
	}

	public void setScreentoneArea(String screentoneArea) {
		this.screentoneArea = screentoneArea;
	}

	public String getScreentoneMode() {
		return screentoneMode;
	}

	public void setScreentoneMode(String screentoneMode) {
		this.screentoneMode = screentoneMode;
	}

	public String getVisit_no() {
		return visit_no;
	}

	public void setVisit_no(String visit_no) {
		this.visit_no = visit_no;
	}

	public String getMss_province() {
		return mss_province;
	}

	public void setMss_province(String mss_province) {
		this.mss_province = mss_province;
	}

	public String getDeptNo() {
		return deptNo;
	}

	public void setDeptNo(String deptNo) {
		this.deptNo = deptNo;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getRouteScreetnoneStatus() {
		return routeScreetnoneStatus;
	}

	public void setRouteScreetnoneStatus(int routeScreetnoneStatus) {
		this.routeScreetnoneStatus = routeScreetnoneStatus;
	}

	public String getSku_no() {
		return sku_no;
	}

	public void setSku_no(String sku_no) {
		this.sku_no = sku_no;
	}

	public String getTypeNo() {
		return typeNo;
	}

	public void setTypeNo(String typeNo) {
		this.typeNo = typeNo;
	}
}
