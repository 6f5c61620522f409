package com.dorvonor.china.jstx.tools;

/** A group member on the admin screens: id, role ("1" administrator), nickname, name and icon URL. */
public class GroupBean {

	private String userId;
	private String role;
	private String groupNickName;
	private String userName;
	private String userIcon;

	public GroupBean(String userId, String role, String groupNickName, String userName, String userIcon) {
		this.userId = userId;
		this.role = role;
		this.groupNickName = groupNickName;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getRole() {
		return role;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
