package com.dorvonor.china.jstx.db;

/**
 * One picture report as the server returns it (app/picreport/myReport.htk): its type name, text,
 * time and the comma-separated addresses of its pictures.
 */
public class ReportDetail {
	private String typeName;
	private String content;
	private String createTime;
	private String imgUrls;

	public String getTypeName() {
		return typeName;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getImgUrls() {
		return imgUrls;
	}
}
