/*
 * One file entry with name, number, count, creation time, creator, path, id and directory number.
 */
package com.dorvonor.china.jstx.model;

import com.google.gson.annotations.SerializedName;

public class FileModel {

	private String fileName;
	/**
	 * Primitive ints, so they read 0 when the source omits them rather than null.
	 */
	private int fileNo;
	private int count;
	private String fileCreatetime;
	private String fileFounder;
	/**
	 * Gson maps the JSON key "filePath" onto imagePath; the Java field may be renamed freely, but
	 * changing this annotation value breaks parsing.
	 */
	@SerializedName("filePath")
	private String imagePath;
	private String id;
	/**
	 * Has a setter but no getter here.
	 */
	private String directoryNo;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileNo() {
		return fileNo;
	}

	public void setFileNo(int fileNo) {
		this.fileNo = fileNo;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getFileCreatetime() {
		return fileCreatetime;
	}

	public void setFileCreatetime(String fileCreatetime) {
		this.fileCreatetime = fileCreatetime;
	}

	public String getFileFounder() {
		return fileFounder;
	}

	public void setFileFounder(String fileFounder) {
		this.fileFounder = fileFounder;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDirectoryNo(String directoryNo) {
		this.directoryNo = directoryNo;
	}
}
