/*
 * Serializable holder for one message record, with upper-case field names and every value stored
 * as a string. Besides title, content and creation date, it carries ids tied to a push, a
 * customer, a visit and a personal number, plus two separate state fields. It has only plain
 * getters and setters.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class MinisecMsgModel implements Serializable{
	/**
	 * Fields have package access, so classes in this package can bypass the setters.
	 */
	String ID;
	String NAME;
	String ORACLESTART;
	String CONTENT;
	String TITLE;
	String CREATEDATE;
	String STATE;
	String PUSHID;
	String TYPE;
	String PERSONALNO;
	String CUSTOMER_ID;
	String VISIT_NO;
	/**
	 * PUSSTATE is stored separately from STATE, and setting one leaves the other unchanged.
	 */
	String PUSSTATE;

	public String getPUSSTATE() {
		return PUSSTATE;
	}

	public void setPUSSTATE(String PUSSTATE) {
		this.PUSSTATE = PUSSTATE;
	}

	public String getVISIT_NO() {
		return VISIT_NO;
	}

	public void setVISIT_NO(String VISIT_NO) {
		this.VISIT_NO = VISIT_NO;
	}

	public String getCUSTOMER_ID() {
		return CUSTOMER_ID;
	}

	public void setCUSTOMER_ID(String CUSTOMER_ID) {
		this.CUSTOMER_ID = CUSTOMER_ID;
	}

	public String getPERSONALNO() {
		return PERSONALNO;
	}

	public void setPERSONALNO(String PERSONALNO) {
		this.PERSONALNO = PERSONALNO;
	}

	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String TYPE) {
		this.TYPE = TYPE;
	}
	public String getPUSHID() {
		return PUSHID;
	}
	public void setPUSHID(String PUSHID) {
		this.PUSHID = PUSHID;
	}
	public String getSTATE() {
		return STATE;
	}
	public void setSTATE(String STATE) {
		this.STATE = STATE;
	}
	public String getCREATEDATE() {
		return CREATEDATE;
	}
	public void setCREATEDATE(String CREATEDATE) {
		this.CREATEDATE = CREATEDATE;
	}
	public String getID() {
		return ID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String NAME) {
		this.NAME = NAME;
	}
	public String getORACLESTART() {
		return ORACLESTART;
	}
	public void setORACLESTART(String ORACLESTART) {
		this.ORACLESTART = ORACLESTART;
	}
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String CONTENT) {
		this.CONTENT = CONTENT;
	}
	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String TITLE) {
		this.TITLE = TITLE;
	}
	
	
}
