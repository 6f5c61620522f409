/*
 * Serializable holder for one report entry, with its id, related record id, user id, name, state
 * and push value all kept as Strings. The class has a plain getter and setter for each field and
 * no checks or conversions, so nulls and free-form text pass through unchanged and callers must
 * interpret the values.
 */
package com.dorvonor.china.jstx.db;

import java.io.Serializable;

public class reportlist  implements Serializable {
	 private String reportId;		//  流程审批id
	 private String transactionId;		// 关联相关记录ID
	 private String reportUserId; 	//流程审批人
	 private String reportName; 	//分类名称
	 private String reportState; 	//流程状态
	 private String reportPush;
	public String getReportId() {
		return reportId;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public String getReportUserId() {
		return reportUserId;
	}
	public void setReportUserId(String reportUserId) {
		this.reportUserId = reportUserId;
	}
	public String getReportState() {
		return reportState;
	}
	public void setReportState(String reportState) {
		this.reportState = reportState;
	}
	public String getReportPush() {
		return reportPush;
	}
	public void setReportPush(String reportPush) {
		this.reportPush = reportPush;
	}
	public String getReportName() {
		return reportName;
	}
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
}
