/*
 * One circle member's user id, name, icon and role, each stored and returned unchanged through its
 * getter and setter.
 */
package com.dorvonor.china.jstx.model;

public class CircleMemberItem {

	private String userId;
	private String userName;
	private String userIcon;
	/**
	 * Free text; no values are checked here.
	 */
	private String role;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
