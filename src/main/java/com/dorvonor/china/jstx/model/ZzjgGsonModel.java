package com.dorvonor.china.jstx.model;

/**
 * One node of the company tree from chat/getDepartment.ctl: a department (leaf "false") or a
 * colleague (leaf "true") with its post and online status.
 */
public class ZzjgGsonModel {

	private String id;
	private String pid;
	private String text;
	private String leaf;
	private String userStatus;
	private String imgIcon;
	private String limit;
	private String postName;
	private String companyName;
	private String deptName;

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getText() {
		return text;
	}

	public String getLeaf() {
		return leaf;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public String getImgIcon() {
		return imgIcon;
	}

	public String getLimit() {
		return limit;
	}

	public String getPostName() {
		return postName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getDeptName() {
		return deptName;
	}
}
