package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

/**
 * Plain holder for one shared post: its text, author id, nick name and icon, group name, comments
 * as UserReplayModel items, attached files as ShareFileModel items, image URLs, praise state and
 * users, a timeFlag and fmId. createTime has a setter only. Each list is stored and returned as
 * given, without copying.
 */
public class ShareContentModel {

	private ArrayList<UserReplayModel> commentList;
	/**
	 * praiseStatus is an int that starts at 0; which value means what is decided by the code that
	 * sets and reads it.
	 */
	private int praiseStatus;
	/**
	 * praiseUsers is a single string, not a list, so any splitting into names happens outside this
	 * class.
	 */
	private String praiseUsers;
	private String content;
	private ArrayList<ShareFileModel> fileList;
	private String fmId;
	/**
	 * getImgList returns null until setImgList runs, so loops over it need a null check.
	 */
	private ArrayList<String> imgList;
	private String timeFlag;
	private String userIcon;
	private String userId;
	private String userNickName;
	private String groupName;
	private String createTime;

	/**
	 * Returns the stored list, not a copy; adding a reply through it changes this post directly.
	 */
	public ArrayList<UserReplayModel> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<UserReplayModel> commentList) {
		this.commentList = commentList;
	}

	public int getPraiseStatus() {
		return praiseStatus;
	}

	public void setPraiseStatus(int praiseStatus) {
		this.praiseStatus = praiseStatus;
	}

	public String getPraiseUsers() {
		return praiseUsers;
	}

	public void setPraiseUsers(String praiseUsers) {
		this.praiseUsers = praiseUsers;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<ShareFileModel> getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList<ShareFileModel> fileList) {
		this.fileList = fileList;
	}

	public String getFmId() {
		return fmId;
	}

	public void setFmId(String fmId) {
		this.fmId = fmId;
	}

	public ArrayList<String> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}

	public String getTimeFlag() {
		return timeFlag;
	}

	public void setTimeFlag(String timeFlag) {
		this.timeFlag = timeFlag;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
