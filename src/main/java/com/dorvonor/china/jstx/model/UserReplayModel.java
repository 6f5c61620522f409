package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for one reply: its id, text, the publishing and replied-to user ids and
 * names, a pId and a list of image URLs, each with a plain getter and setter.
 */
public class UserReplayModel implements Serializable {

	/**
	 * Fixed version number, so serialized replies still read back after compatible changes; it has
	 * to change when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String replyUserName;
	private String content;
	private String id;
	private String publishUserId;
	private String publishUserName;
	private String replyUserId;
	private String pId;
	/**
	 * ArrayList is serializable, so the image URL list travels with a serialized reply; a null
	 * list stays null.
	 */
	private ArrayList<String> replayImgUrlList;

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPublishUserId() {
		return publishUserId;
	}

	public void setPublishUserId(String publishUserId) {
		this.publishUserId = publishUserId;
	}

	public String getPublishUserName() {
		return publishUserName;
	}

	public void setPublishUserName(String publishUserName) {
		this.publishUserName = publishUserName;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	/**
	 * The accessors keep the lowercase p of pId, giving getpId and setpId.
	 */
	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public ArrayList<String> getReplayImgUrlList() {
		return replayImgUrlList;
	}

	public void setReplayImgUrlList(ArrayList<String> replayImgUrlList) {
		this.replayImgUrlList = replayImgUrlList;
	}
}
