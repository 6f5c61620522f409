/*
 * One group member with user id, user name, nickname, icon and role, all strings behind plain
 * getters and setters.
 */
package com.dorvonor.china.jstx.model;

/** A member of a group as group/getGDetails.ctl lists it (membersList). */
public class GroupMemberModel {

	private String userId;
	private String userName;
	private String userNickName;
	private String userIcon;
	/**
	 * The role is a string, so compare it with equals rather than ==.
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

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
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
