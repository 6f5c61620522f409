package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;

/** One competitor (竞品) entry of a store visit: its name, remark and pictures. */
public class JinPinModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 竞品名 (the server's contendName) */
	private String contendName;
	private String remark;
	private String snNo;
	private ArrayList<String> picAddress;

	public String getName() {
		return contendName;
	}

	public void setName(String name) {
		this.contendName = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSnNo(String snNo) {
		this.snNo = snNo;
	}

	public ArrayList<String> getPicAddress() {
		return picAddress;
	}

	public void setPicAddress(ArrayList<String> picAddress) {
		this.picAddress = picAddress;
	}
}
