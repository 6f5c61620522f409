/*
 * Four text fields, each with a getter and a setter that store and return values unchanged.
 */
package com.dorvonor.china.jstx.db;

public class fileslist {

	private String fileId;
	private String fileMark;
	private String fileName;
	/**
	 * Free text, with no restriction on its values here.
	 */
	private String fileType;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileMark() {
		return fileMark;
	}

	public void setFileMark(String fileMark) {
		this.fileMark = fileMark;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
