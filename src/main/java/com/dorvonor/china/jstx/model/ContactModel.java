package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/**
 * One phone-book contact with an 11-character number, and what the server said about it:
 * addFriendFlag 0 already a friend, 1 a user who can be added, 2 not a user yet (invite).
 */
public class ContactModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int contactId;
	private String displayName;
	private String phoneNum;
	private String sortKey;
	private Long photoId;
	private String lookUpKey;
	private int addFriendFlag;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}

	public int getAddFriendFlag() {
		return addFriendFlag;
	}

	public void setAddFriendFlag(int addFriendFlag) {
		this.addFriendFlag = addFriendFlag;
	}
}
