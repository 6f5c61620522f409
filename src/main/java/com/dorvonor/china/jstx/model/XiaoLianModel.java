/*
 * One sales row as a serializable bean: product, serial number, sales and a start and end time,
 * all held as strings. customerId, name, personalNo and visitNo have setters only, so this class
 * never reads them back.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/** One sales (销量) row of a store visit: a product and what it sold between two dates. */
public class XiaoLianModel implements Serializable {

	/**
	 * Fixed so Java serialization accepts earlier serialized instances after compatible field
	 * changes; changing it makes those stored forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String productName;
	private String snNo;
	/**
	 * Sales are text, not a number; callers must parse them before doing arithmetic.
	 */
	private String sales;
	private String startTime;
	private String endTime;
	private String customerId;
	private String name;
	private String personalNo;
	private String visitNo;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSnNo() {
		return snNo;
	}

	public void setSnNo(String snNo) {
		this.snNo = snNo;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPersonalNo(String personalNo) {
		this.personalNo = personalNo;
	}

	public void setVisitNo(String visitNo) {
		this.visitNo = visitNo;
	}
}
