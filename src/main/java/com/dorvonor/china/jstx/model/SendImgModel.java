package com.dorvonor.china.jstx.model;

/**
 * Pairs a text content with an int imgId, which reads 0 until set.
 */
public class SendImgModel {

	private String content;
	private int imgId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}
}
