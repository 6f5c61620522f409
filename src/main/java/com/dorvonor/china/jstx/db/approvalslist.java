/*
 * Filled through setters, one instance per approver. Name, state and approver user id are read
 * back through getters.
 */
package com.dorvonor.china.jstx.db;

/**
 * One approver of a legacy transaction (事务): who approves it and the state of the approval.
 */
public class approvalslist {
	private String approvalId;
	private String approvalName;
	/**
	 * The state is plain text; this class neither checks nor maps its values.
	 */
	private String approvalState;
	private String approvalUserId;
	private String transactionId;

	public String getApprovalName() {
		return approvalName;
	}

	public String getApprovalState() {
		return approvalState;
	}

	public String getApprovalUserId() {
		return approvalUserId;
	}

	public void setApprovalId(String approvalId) {
		this.approvalId = approvalId;
	}

	public void setApprovalName(String approvalName) {
		this.approvalName = approvalName;
	}

	public void setApprovalState(String approvalState) {
		this.approvalState = approvalState;
	}

	public void setApprovalUserId(String approvalUserId) {
		this.approvalUserId = approvalUserId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
