/*
 * Serializable holder for one workflow approval queue entry, with its ids, approver, category
 * name, state and operation all kept as Strings. Only plain getters and setters are defined, with
 * no checks, so any value including null is stored as given and must be interpreted by the caller.
 */
package com.dorvonor.china.jstx.db;

import java.io.Serializable;

/**
 * 流程审核队列
 */
public class handlinglist  implements Serializable {
	 private String handlingId;		//  流程审批id
	 private String transactionId;		// 关联相关记录ID
	 private String handlingUserId; 	//流程审批人
	 private String handlingName; 	//分类名称
	 private String handlingState; 	//流程状态
	 private String operate; 	//流程操作

	public String getHandlingId() {
		return handlingId;
	}

	public void setHandlingId(String handlingId) {
		this.handlingId = handlingId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getHandlingUserId() {
		return handlingUserId;
	}

	public void setHandlingUserId(String handlingUserId) {
		this.handlingUserId = handlingUserId;
	}

	public String getHandlingState() {
		return handlingState;
	}

	public void setHandlingState(String handlingState) {
		this.handlingState = handlingState;
	}

	public String getHandlingName() {
		return handlingName;
	}

	public void setHandlingName(String handlingName) {
		this.handlingName = handlingName;
	}
}
