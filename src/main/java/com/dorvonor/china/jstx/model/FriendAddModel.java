/*
 * Holds one friend request entry as plain state, with an id, a nickname, a head address, a message
 * text and a status, each read and written through its getter and setter.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class FriendAddModel implements Serializable
{

	private static final long serialVersionUID = 1L;
	private String  faId;
	public String  getFaId() {
		return faId;
	}

	public void setFaId(String faId) {
		this.faId = faId;
	}

	private String userNikeName;
	private String headAdress;
	private String content;
	/**
	 * As an int, the status is 0 until set, while the String fields start as null.
	 */
	private int applyStatus;
	public String getUserNikeName() {
		return userNikeName;
	}

	public void setUserNikeName(String userNikeName) {
		this.userNikeName = userNikeName;
	}

	public String getHeadAdress() {
		return headAdress;
	}

	public void setHeadAdress(String headAdress) {
		this.headAdress = headAdress;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(int applyStatus) {
		this.applyStatus = applyStatus;
	}
}
