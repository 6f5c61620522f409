/*
 * Plain holder for one company search result: an enterprise id, a focused flag and a short name.
 * All three are strings that stay null until set, and each has one getter and setter pair.
 */
package com.dorvonor.china.jstx.model;

public class SeachCompany {

	private String enterpriseId;
	private String isFocused;
	private String shortName;

	@Override
	public String toString() {
		// Builds one line of debug text with the three fields in declaration order; a field that
		// was never set prints as null.
		return "SeachCompany [enterpriseId=" + enterpriseId + ", isFocused="
				+ isFocused + ", shortName=" + shortName + "]";
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public String getIsFocused() {
		return isFocused;
	}

	public void setIsFocused(String isFocused) {
		this.isFocused = isFocused;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

}
