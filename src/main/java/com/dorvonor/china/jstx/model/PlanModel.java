/*
 * Plain holder for a file entry and its project: creation time, founder, file name, project name
 * and number, a numeric file number, a count, a nested list of FileModel items, and a directoryNo
 * that has a setter but no getter.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

public class PlanModel {

	private String fileCreatetime;
	private String fileFounder;
	private String fileName;
	private String projectName;
	private String projectNo;
	/**
	 * fileNo and count are ints, so they read as 0 when never set, while the string fields stay
	 * null.
	 */
	private int fileNo;
	private int count;
	/**
	 * getFileList returns the stored list itself, not a copy, so callers that change it change
	 * this model, and it is null until setFileList runs.
	 */
	private ArrayList<FileModel> fileList;
	private String directoryNo;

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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectNo() {
		return projectNo;
	}

	public void setProjectNo(String projectNo) {
		this.projectNo = projectNo;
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

	public ArrayList<FileModel> getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList<FileModel> fileList) {
		this.fileList = fileList;
	}

	public void setDirectoryNo(String directoryNo) {
		this.directoryNo = directoryNo;
	}
}
