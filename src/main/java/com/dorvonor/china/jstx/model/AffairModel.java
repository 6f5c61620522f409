/*
 * Serializable record of one operation: time, operator name, operation type name, evaluation name
 * and content, all strings. It inherits compareTo from BaseBean, which treats any two instances as
 * equal.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class AffairModel extends BaseBean implements Serializable{
	
	/**
	 * The fields are public and also have accessors; both routes read and write the same field.
	 */
	public String operateTime;
	
	public String operatorName;
	
	public String opTypeName;
	
	public String evaluateName;
	
	public String operateContent;

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getOpTypeName() {
		return opTypeName;
	}

	public void setOpTypeName(String opTypeName) {
		this.opTypeName = opTypeName;
	}

	public String getEvaluateName() {
		return evaluateName;
	}

	public void setEvaluateName(String evaluateName) {
		this.evaluateName = evaluateName;
	}

	public String getOperateContent() {
		return operateContent;
	}

	public void setOperateContent(String operateContent) {
		this.operateContent = operateContent;
	}
	
	
}
