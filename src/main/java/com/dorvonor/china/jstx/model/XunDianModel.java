/*
 * Bean for one patrol entry: type, remark, an int order and picture addresses.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;
import java.util.List;

/** One patrol (巡店) entry of a store visit: its type, remark, order and pictures. */
public class XunDianModel {

	private String patrolType;
	private String remark;
	/**
	 * An int order that defaults to 0 when never set.
	 */
	private int sequ;
	private List<String> picAddress;

	public String getPatrolType() {
		return patrolType;
	}

	public void setPatrolType(String patrolType) {
		this.patrolType = patrolType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getSequ() {
		return sequ;
	}

	public void setSequ(int sequ) {
		this.sequ = sequ;
	}

	public List<String> getPicAddress() {
		return picAddress;
	}

	/**
	 * Accepts only an ArrayList although the field and getter use List, so callers holding another
	 * List type must copy it into an ArrayList first.
	 */
	public void setPicAddress(ArrayList<String> picAddress) {
		this.picAddress = picAddress;
	}
}
