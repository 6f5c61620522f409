/*
 * Filled through setters, one instance per auditor. Name, state and auditor user id are read back
 * through getters.
 */
package com.dorvonor.china.jstx.db;

/**
 * One auditor of a legacy transaction (事务): who audits it and the state of the audit.
 */
public class auditslist {
	private String auditId;
	private String auditName;
	/**
	 * Plain text, stored as given, with no allowed values checked here.
	 */
	private String auditState;
	private String auditUserId;
	private String transactionId;

	public String getAuditName() {
		return auditName;
	}

	public String getAuditState() {
		return auditState;
	}

	public String getAuditUserId() {
		return auditUserId;
	}

	public void setAuditId(String auditId) {
		this.auditId = auditId;
	}

	public void setAuditName(String auditName) {
		this.auditName = auditName;
	}

	public void setAuditState(String auditState) {
		this.auditState = auditState;
	}

	public void setAuditUserId(String auditUserId) {
		this.auditUserId = auditUserId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
