/*
 * Groups one customer's name and id with a visibility flag and two lists, one of ScreentoneType
 * entries and one of OrderDetailOfCustomerModel entries, all through plain accessors.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

/**
 * @Description: 每个网点不同型号下单实体类
 */
public class OrderOfCustomerModel {
	String customerName;
	String customerId;
	/**
	 * Starts as false; isVisiable reads it and setVisiable writes it.
	 */
	boolean isVisiable;
	ArrayList<ScreentoneType> typeList;

	ArrayList<OrderDetailOfCustomerModel> detailList;

	/**
	 * Returns the stored list itself, so changes a caller makes alter this object's list; it is
	 * null until setTypeList is called.
	 */
	public ArrayList<ScreentoneType> getTypeList() {
		return typeList;
	}

	public void setTypeList(ArrayList<ScreentoneType> typeList) {
		this.typeList = typeList;
	}

	public boolean isVisiable() {
		return isVisiable;
	}

	public void setVisiable(boolean visiable) {
		isVisiable = visiable;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public ArrayList<OrderDetailOfCustomerModel> getDetailList() {
		return detailList;
	}

	public void setDetailList(ArrayList<OrderDetailOfCustomerModel> detailList) {
		this.detailList = detailList;
	}
	
}
