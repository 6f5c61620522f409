/*
 * A customer type choice with its id, name, type name, type number and an initial price.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class CreateCustomerModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String typeName;
	private String typeNo;
	/**
	 * initialPrice has a getter but no setter, so it stays null unless deserialization restores or
	 * fills it.
	 */
	private String initialPrice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeNo() {
		return typeNo;
	}

	public void setTypeNo(String typeNo) {
		this.typeNo = typeNo;
	}

	public String getInitialPrice() {
		return initialPrice;
	}
}
