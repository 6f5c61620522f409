/*
 * One reply comment with its text, author name, the name of the person replied to, date, ids and
 * attachments. Attachments come in two forms: replayFileModel holds file records and replayFileUrl
 * holds URL strings. Date, comment id and user id have setters only.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ManagerReplayModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String commentContent;
	private String commentName;
	private String commentReplyName;
	/**
	 * Declared as List, so Java serialization works only when the list actually stored is itself
	 * Serializable, as ArrayList is.
	 */
	private List<ManagerReplayFileModel> replayFileModel;
	/**
	 * A plain string list kept apart from replayFileModel; nothing here keeps the two in step.
	 */
	private ArrayList<String> replayFileUrl;
	private String commentDate;
	private String commentId;
	private String commentUserId;

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentName() {
		return commentName;
	}

	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}

	public String getCommentReplyName() {
		return commentReplyName;
	}

	public void setCommentReplyName(String commentReplyName) {
		this.commentReplyName = commentReplyName;
	}

	public List<ManagerReplayFileModel> getReplayFileModel() {
		return replayFileModel;
	}

	public void setReplayFileModel(List<ManagerReplayFileModel> replayFileModel) {
		this.replayFileModel = replayFileModel;
	}

	public ArrayList<String> getReplayFileUrl() {
		return replayFileUrl;
	}

	public void setReplayFileUrl(ArrayList<String> replayFileUrl) {
		this.replayFileUrl = replayFileUrl;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
	}
}
