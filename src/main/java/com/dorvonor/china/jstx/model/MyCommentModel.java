package com.dorvonor.china.jstx.model;

/**
 * One comment on a chat message. The adapters keep a message's comments as a Gson JSON array of
 * these, so the field names are the JSON keys they read back: name, comment, readFlag, createDate.
 */
public class MyCommentModel {
	private String name;
	private String comment;
	private String readFlag;
	private String createDate;

	public void setName(String name) {
		this.name = name;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
