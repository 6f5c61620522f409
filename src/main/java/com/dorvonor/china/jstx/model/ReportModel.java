package com.dorvonor.china.jstx.model;

/** A picture-report type (app/picreport/allType.htk), read by Gson. */
public class ReportModel {

	private String typeId;
	private String typeName;

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}
}
