/*
 * Set-only bean of five strings: every field has a setter and none has a getter, so no method in
 * this class reads the values back.
 */
package com.dorvonor.china.jstx.model;

public class ZZJGaddfriendsModel {

	private String companyName;
	private String deptName;
	private String id;
	private String personalNo;
	private String pid;

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPersonalNo(String personalNo) {
		this.personalNo = personalNo;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
