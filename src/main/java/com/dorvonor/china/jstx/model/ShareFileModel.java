package com.dorvonor.china.jstx.model;

/**
 * Holds one file's name, URL and id with getters and setters, plus a groupcircleId that can only
 * be set; no value is checked or parsed.
 */
public class ShareFileModel {

	private String fileName;
	private String fileUrl;
	private String id;
	private String groupcircleId;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGroupcircleId(String groupcircleId) {
		this.groupcircleId = groupcircleId;
	}
}
