/*
 * Holds the state of one comment entry: an int image value, two comment texts and three string
 * flags.
 */
package com.dorvonor.china.jstx.model;

public class StationImage {

	/**
	 * Fields are public and also have getters and setters, so callers may use either path; both
	 * read and write the same storage, and nothing checks the values.
	 */
	public int comImgae;
	public String comment;
	public String commentmsg;
	public String flag;//点击向下提交数据标记
	public String fromFlag;//发送填写页面
	public String oppose;//支持与反对标记
	public String getOppose() {
		return oppose;
	}

	public void setOppose(String oppose) {
		this.oppose = oppose;
	}

	public String getFromFlag() {
		return fromFlag;
	}

	public void setFromFlag(String fromFlag) {
		this.fromFlag = fromFlag;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getComImgae() {
		return comImgae;
	}

	public void setComImgae(int comImgae) {
		this.comImgae = comImgae;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentmsg() {
		return commentmsg;
	}

	
	public void setCommentmsg(String commentmsg) {
		this.commentmsg = commentmsg;
	}

}
