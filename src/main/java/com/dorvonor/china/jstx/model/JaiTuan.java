/*
 * Stores a personnel number, a name and bloc details as public strings on a BaseBean subclass,
 * each also reachable through a getter and setter.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class JaiTuan extends BaseBean implements Serializable{

	/**
	 * Every field here is public, so code can set values directly without going through the
	 * setters; the two routes reach the same storage.
	 */
	public String personnelNo;
	
	public String blocName;

	public String blocNo;

	public String blocBusiness;

	public String blocAddress;

	public String name;
	
	public String getPersonnelNo() {
		return personnelNo;
	}

	public void setPersonnelNo(String personnelNo) {
		this.personnelNo = personnelNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBlocName() {
		return blocName;
	}

	public void setBlocName(String blocName) {
		this.blocName = blocName;
	}

	public String getBlocNo() {
		return blocNo;
	}

	public void setBlocNo(String blocNo) {
		this.blocNo = blocNo;
	}

	public String getBlocBusiness() {
		return blocBusiness;
	}

	public void setBlocBusiness(String blocBusiness) {
		this.blocBusiness = blocBusiness;
	}

	public String getBlocAddress() {
		return blocAddress;
	}

	public void setBlocAddress(String blocAddress) {
		this.blocAddress = blocAddress;
	}

}
