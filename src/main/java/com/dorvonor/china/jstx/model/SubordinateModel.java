package com.dorvonor.china.jstx.model;

/**
 * One subordinate as app/employee/getSupervisAll.htk returns it: name, job title, personal number
 * and picture.
 */
public class SubordinateModel {
	private String name;
	private String jobTitleName;
	private String personalNo;
	private String pic;

	public String getName() {
		return name;
	}

	public String getJobTitleName() {
		return jobTitleName;
	}

	public String getPersonalNo() {
		return personalNo;
	}

	public String getPic() {
		return pic;
	}
}
