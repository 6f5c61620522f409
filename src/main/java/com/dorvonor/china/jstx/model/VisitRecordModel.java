/*
 * Bean for one visit record. Most fields have a getter and a setter that pass the value through
 * unchanged. type and visitTime have setters only, so nothing in this class reads them back.
 */
package com.dorvonor.china.jstx.model;

public class VisitRecordModel {

	private String name;
	private String id;
	private String visitUserId;
	private String visit_no;
	/**
	 * An int that defaults to 0 when never set, while the other identifiers here are strings.
	 */
	private int visit_status;
	private String createUserId;
	private String address;
	private String leave_content;
	private String signTime;
	private String typeName;
	private String visitName;
	/**
	 * Write-only within this class: there is setType but no getter, and likewise setVisitTime for
	 * visitTime.
	 */
	private int type;
	private String visitTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVisitUserId() {
		return visitUserId;
	}

	public void setVisitUserId(String visitUserId) {
		this.visitUserId = visitUserId;
	}

	public String getVisit_no() {
		return visit_no;
	}

	public void setVisit_no(String visit_no) {
		this.visit_no = visit_no;
	}

	public int getVisit_status() {
		return visit_status;
	}

	public void setVisit_status(int visit_status) {
		this.visit_status = visit_status;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLeave_content() {
		return leave_content;
	}

	public void setLeave_content(String leave_content) {
		this.leave_content = leave_content;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getVisitName() {
		return visitName;
	}

	public void setVisitName(String visitName) {
		this.visitName = visitName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}
}
