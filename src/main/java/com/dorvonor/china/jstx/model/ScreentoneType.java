package com.dorvonor.china.jstx.model;

/**
 * Holder for a number kept as a string and a typeName, both with getters and setters.
 */
public class ScreentoneType {

	private String number;
	private String typeName;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
