/*
 * Plain record of one browse, not Serializable: pid and fileNo are ints, while the person number,
 * browser name and browse date are strings.
 */
package com.dorvonor.china.jstx.model;

public class BrowserModel {
	private int pid;
	private int fileNo;
	private String personNo;
	private String browserName;
	private String browseDate;
	
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getFileNo() {
		return fileNo;
	}
	public void setFileNo(int fileNo) {
		this.fileNo = fileNo;
	}
	public String getPersonNo() {
		return personNo;
	}
	public void setPersonNo(String personNo) {
		this.personNo = personNo;
	}
	public String getBrowserName() {
		return browserName;
	}
	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}
	/**
	 * The date is a string with no format checked here, so any comparison needs parsing first.
	 */
	public String getBrowseDate() {
		return browseDate;
	}
	public void setBrowseDate(String browseDate) {
		this.browseDate = browseDate;
	}
	
	
	
}
