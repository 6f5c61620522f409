/*
 * Every field is a String set through its own setter. The class declares no getters, and no setter
 * validates or converts its value.
 */
package com.dorvonor.china.jstx.model;


/** A customer as the legacy customer screens send it (cusJson / srcJson). */
public class Client_model {

	private String customerNo;
	private String gradeNo;
	private String statusNo;
	private String typeNo;
	/**
	 * adress and address are separate fields, and setting one leaves the other as it was.
	 */
	private String adress;
	private String areaNo;
	private String customerName;
	/**
	 * lat and lng are Strings, so no numeric format or range is enforced here.
	 */
	private String lat;
	private String lng;
	private String locationName;
	private String address;
	private String contact;
	private String customerId;
	/**
	 * Kept apart from customerName, with its own setter, so the two can differ.
	 */
	private String name;
	private String phone;
	private String screentoneNo;

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	public void setGradeNo(String gradeNo) {
		this.gradeNo = gradeNo;
	}

	public void setStatusNo(String statusNo) {
		this.statusNo = statusNo;
	}

	public void setTypeNo(String typeNo) {
		this.typeNo = typeNo;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setScreentoneNo(String screentoneNo) {
		this.screentoneNo = screentoneNo;
	}
}
