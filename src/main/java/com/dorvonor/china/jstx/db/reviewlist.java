/*
 * Serializable holder for one follow-review queue entry, with its operation type, review id,
 * related record id, approver, state and name all kept as Strings. It has only plain getters and
 * setters and no checks, so any value including null is stored as given and must be interpreted by
 * callers.
 */
package com.dorvonor.china.jstx.db;

import java.io.Serializable;

/**
 * 关注审核队列表
 */
public class reviewlist  implements Serializable {
	 private String operate; 	//操作类型
	 private String reviewId;		//  关注审批id
	 private String transactionId;		// 关联相关记录ID
	 private String reviewUserId; 	//流程审批人
	 private String reviewState; 	//流程状态
	 private String reviewName; 	//分类名称
	public String getOperate() {
		return operate;
	}
	public void setOperate(String operate) {
		this.operate = operate;
	}
	public String getReviewId() {
		return reviewId;
	}
	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public String getReviewUserId() {
		return reviewUserId;
	}
	public void setReviewUserId(String reviewUserId) {
		this.reviewUserId = reviewUserId;
	}
	public String getReviewState() {
		return reviewState;
	}
	public void setReviewState(String reviewState) {
		this.reviewState = reviewState;
	}
	public String getReviewName() {
		return reviewName;
	}
	public void setReviewName(String reviewName) {
		this.reviewName = reviewName;
	}
	 
}
