/*
 * A region entry pairing a display name with its code; both are plain strings behind ordinary
 * getters and setters.
 */
package com.dorvonor.china.jstx.model;

/**
 * 地区（省、市、区）：名称和代码
 */
public class CountryModel {
	private String name;
	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
