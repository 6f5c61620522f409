/*
 * A plain holder for one salesman day-report header. It has fourteen string fields, each set on
 * its own through a setter with no checks or defaults, so any field that is never set stays null.
 */
package com.dorvonor.china.jstx;

/**
 * The salesman day report header sent as JSON (the keys the report screens read back).
 */
public class CreatSalemanTable {
	private String id;
	private String name;
	private String date;
	private String area;
	private String duty;
	/**
	 * The five nodule fields, nodule and nodule1 to nodule4, are separate strings rather than a
	 * list, so callers fill each one by its own setter.
	 */
	private String nodule;
	private String nodule1;
	private String nodule2;
	private String nodule3;
	private String nodule4;
	private String userId;
	private String type;
	/**
	 * updateBy and updateTime are kept exactly as given. Nothing here fills them in, so a caller
	 * that needs them must set them.
	 */
	private String updateBy;
	private String updateTime;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public void setNodule(String nodule) {
		this.nodule = nodule;
	}

	public void setNodule1(String nodule1) {
		this.nodule1 = nodule1;
	}

	public void setNodule2(String nodule2) {
		this.nodule2 = nodule2;
	}

	public void setNodule3(String nodule3) {
		this.nodule3 = nodule3;
	}

	public void setNodule4(String nodule4) {
		this.nodule4 = nodule4;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
