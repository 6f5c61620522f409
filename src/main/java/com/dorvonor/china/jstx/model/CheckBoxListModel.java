/*
 * Holds one selectable list row: a title, a checked flag and the value behind it, each read and
 * written through plain accessors.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class CheckBoxListModel implements Serializable {
	private static final long serialVersionUID = 205277258193688694L;
	private String titileName;
	private boolean isCheck;  //编辑控制
	private String checkValue;
	
	public String getTitileName() {
		return titileName;
	}
	public void setTitileName(String titileName) {
		this.titileName = titileName;
	}
	/**
	 * Uses the is-prefix for the boolean getter, in the JavaBean style.
	 */
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public String getCheckValue() {
		return checkValue;
	}
	public void setCheckValue(String checkValue) {
		this.checkValue = checkValue;
	}
	
	
	
}
