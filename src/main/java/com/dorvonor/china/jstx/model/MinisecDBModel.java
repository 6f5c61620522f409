/*
 * One record with fields TITLE, TYPE, CONTENT, TIME, COUNT, OBLIGATE1 to OBLIGATE3, TALKSETTOP,
 * USERID and an integer ID. Every value except ID is a string behind a getter and setter. ID has a
 * setter only.
 */
package com.dorvonor.china.jstx.model;

public class MinisecDBModel {

	private String TITLE;
	private String TYPE;
	private String CONTENT;
	/**
	 * TIME is text, so ordering by it is by string comparison unless callers parse it.
	 */
	private String TIME;
	/**
	 * COUNT is text, so arithmetic on it needs parsing and must handle null or empty values.
	 */
	private String COUNT;
	private String OBLIGATE1;
	private String OBLIGATE2;
	private String OBLIGATE3;
	private String TALKSETTOP;
	private String USERID;
	/**
	 * A primitive int, so it reads 0 until setID is called.
	 */
	private int ID;

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String TITLE) {
		this.TITLE = TITLE;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String TYPE) {
		this.TYPE = TYPE;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String CONTENT) {
		this.CONTENT = CONTENT;
	}

	public String getTIME() {
		return TIME;
	}

	public void setTIME(String TIME) {
		this.TIME = TIME;
	}

	public String getCOUNT() {
		return COUNT;
	}

	public void setCOUNT(String COUNT) {
		this.COUNT = COUNT;
	}

	public String getOBLIGATE1() {
		return OBLIGATE1;
	}

	public void setOBLIGATE1(String OBLIGATE1) {
		this.OBLIGATE1 = OBLIGATE1;
	}

	public String getOBLIGATE2() {
		return OBLIGATE2;
	}

	public void setOBLIGATE2(String OBLIGATE2) {
		this.OBLIGATE2 = OBLIGATE2;
	}

	public String getOBLIGATE3() {
		return OBLIGATE3;
	}

	public void setOBLIGATE3(String OBLIGATE3) {
		this.OBLIGATE3 = OBLIGATE3;
	}

	public String getTALKSETTOP() {
		return TALKSETTOP;
	}

	public void setTALKSETTOP(String TALKSETTOP) {
		this.TALKSETTOP = TALKSETTOP;
	}

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String USERID) {
		this.USERID = USERID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}
}
