package com.dorvonor.china.jstx.model;

/**
 * One user who asked to join a circle (group/getJoinCircleUserList.ctl); flag tells whether the
 * request is already agreed.
 */
public class CircleApplyModel {

	private String userId;
	private String userIcon;
	private String userNickName;
	private boolean flag;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
