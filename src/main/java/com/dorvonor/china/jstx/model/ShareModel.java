/*
 * Serializable holder for one share group: its id, nickname and creator id, the list of shared
 * content items, and an unread count.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareModel implements Serializable{
String groupId;
String groupNickName;
String createUserId;
/**
 * The setter keeps the caller's list itself and the getter hands back that same list, so a change
 * made through either reference shows here too; it is null until set.
 */
ArrayList<ShareContentModel> shareContentList;
/**
 * Unread count is text, not a number, so callers must parse it before any arithmetic.
 */
String unReadCount;

public String getGroupId() {
	return groupId;
}

public void setGroupId(String groupId) {
	this.groupId = groupId;
}

public String getGroupNickName() {
	return groupNickName;
}

public void setGroupNickName(String groupNickName) {
	this.groupNickName = groupNickName;
}

public String getCreateUserId() {
	return createUserId;
}

public void setCreateUserId(String createUserId) {
	this.createUserId = createUserId;
}

public ArrayList<ShareContentModel> getShareContentList() {
	return shareContentList;
}

public void setShareContentList(ArrayList<ShareContentModel> shareContentList) {
	this.shareContentList = shareContentList;
}

public String getUnReadCount() {
	return unReadCount;
}

public void setUnReadCount(String unReadCount) {
	this.unReadCount = unReadCount;
}


}
