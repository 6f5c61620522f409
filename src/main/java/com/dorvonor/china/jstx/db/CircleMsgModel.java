/*
 * Holds one circle message record as text fields plus an int, each stored and returned unchanged,
 * with no check or conversion in any setter. The fields are independent, so setting one never
 * changes another.
 */
package com.dorvonor.china.jstx.db;

public class CircleMsgModel {

	private String agree;
	private String content;
	private String friendId;
	private String groupId;
	private String msgId;
	/**
	 * Kept as a String, so this class neither parses the time nor checks its format.
	 */
	private String time;
	private String type;
	private String msg;
	/**
	 * OBLIGATE1 to OBLIGATE3 are held and returned as set; no method here reads them.
	 */
	private String OBLIGATE1;
	private String OBLIGATE2;
	private String OBLIGATE3;
	private String userId;
	/**
	 * The only int field, so it reads 0 on a new instance until setID is called.
	 */
	private int ID;

	public String getAgree() {
		return agree;
	}

	public void setAgree(String agree) {
		this.agree = agree;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOBLIGATE1() {
		return OBLIGATE1;
	}

	public void setOBLIGATE1(String OBLIGATE1) {
		this.OBLIGATE1 = OBLIGATE1;
	}

	public String getOBLIGATE2() {
		return OBLIGATE2;
	}

	public void setOBLIGATE2(String OBLIGATE2) {
		this.OBLIGATE2 = OBLIGATE2;
	}

	public String getOBLIGATE3() {
		return OBLIGATE3;
	}

	public void setOBLIGATE3(String OBLIGATE3) {
		this.OBLIGATE3 = OBLIGATE3;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setID(int ID) {
		this.ID = ID;
	}
}
