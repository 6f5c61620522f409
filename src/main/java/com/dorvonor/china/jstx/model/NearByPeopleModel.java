package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/**
 * Serializable holder for one nearby person: head address, nick name, sex, user id and name,
 * signature, distance, location, remark and sign as plain strings with getters and setters, plus
 * groups and team, which have setters only.
 */
public class NearByPeopleModel implements Serializable {

	/**
	 * Fixed serialization version: an object written under another value throws on reading, so
	 * change it only when the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String headAddress;
	private String nickName;
	private String sex;
	private String userId;
	private String userName;
	private String signature;
	/**
	 * Distance is kept as the text it was set to; nothing here parses it, so any units or rounding
	 * come from whoever sets it.
	 */
	private String distance;
	private String location;
	private String remark;
	private String sign;
	private String groups;
	private String team;

	public String getHeadAddress() {
		return headAddress;
	}

	public void setHeadAddress(String headAddress) {
		this.headAddress = headAddress;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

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

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public void setTeam(String team) {
		this.team = team;
	}
}
