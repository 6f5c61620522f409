/*
 * A work item with account name and id, document id, number, type id and type name, title,
 * submitter, submit date, work id, and the previous person and date. Only acctName, prevDate,
 * submitPerson, title and workID have getters. The other seven fields are write-only here and
 * leave the object only through serialization.
 */
package com.dorvonor.china.jstx.model;

public class KingDeeCloudModel {

	private String acctName;
	/**
	 * The dates are plain strings and nothing here parses or checks them.
	 */
	private String prevDate;
	private String submitPerson;
	private String title;
	private String workID;
	private String acctID;
	private String docID;
	private String docNo;
	private String docTypeID;
	private String docTypeName;
	private String prevPerson;
	private String submitDate;

	public String getAcctName() {
		return acctName;
	}

	public void setAcctName(String acctName) {
		this.acctName = acctName;
	}

	public String getPrevDate() {
		return prevDate;
	}

	public void setPrevDate(String prevDate) {
		this.prevDate = prevDate;
	}

	public String getSubmitPerson() {
		return submitPerson;
	}

	public void setSubmitPerson(String submitPerson) {
		this.submitPerson = submitPerson;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWorkID() {
		return workID;
	}

	public void setWorkID(String workID) {
		this.workID = workID;
	}

	public void setAcctID(String acctID) {
		this.acctID = acctID;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	public void setDocNo(String docNo) {
		this.docNo = docNo;
	}

	public void setDocTypeID(String docTypeID) {
		this.docTypeID = docTypeID;
	}

	public void setDocTypeName(String docTypeName) {
		this.docTypeName = docTypeName;
	}

	public void setPrevPerson(String prevPerson) {
		this.prevPerson = prevPerson;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}
}
