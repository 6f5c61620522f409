/*
 * Holds one selectable row with an image reference, a title, a checked flag and the value behind
 * it, each read and written through plain accessors.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class CheckBoxLivingServerModel implements Serializable{
	
	private static final long serialVersionUID = 205277258193688694L;
	/**
	 * Stored as an int, unlike the String fields next to it.
	 */
	private int titleImg;
	private String titileName;
	private boolean isCheck;  //编辑控制
	private String checkValue;
	public int getTitleImg() {
		return titleImg;
	}
	public void setTitleImg(int titleImg) {
		this.titleImg = titleImg;
	}
	public String getTitileName() {
		return titileName;
	}
	public void setTitileName(String titileName) {
		this.titileName = titileName;
	}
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
