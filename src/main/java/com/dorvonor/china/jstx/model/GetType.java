/*
 * Holds a type number, a type name and a personnel number as plain strings, with a getter and
 * setter for each.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class GetType implements Serializable{

	/**
	 * 常见出场类型
	 */
	String typeNo;
	/**
	 * These fields have no access modifier, so classes in the same package can read and write them
	 * without going through the accessors.
	 */
	String typeName;
	String personnelNo;

	public String getTypeNo() {
		return typeNo;
	}
	public void setTypeNo(String typeNo) {
		this.typeNo = typeNo;
	}
	public String getPersonnelNo() {
		return personnelNo;
	}
	public void setPersonnelNo(String personnelNo) {
		this.personnelNo = personnelNo;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
