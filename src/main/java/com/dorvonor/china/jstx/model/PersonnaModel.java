/*
 * Holds one task record: its date, type, importance, traffic, content and assist fields, the
 * customer and user it belongs to, an address, a visit number and a visited flag. It extends
 * BaseBean and implements Serializable, and every accessor reads or writes its field directly
 * without checks.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and any field
 * change stops earlier serialized instances from being read back.
 */
public class PersonnaModel extends BaseBean implements Serializable{
	/**
	 * All string fields start as null until their setters are called.
	 */
	private String name;
	private String taskDate;
	private String userId;
	private String address;
	private String taskId;
	private String customerId;
	private String visitNo;
	private String taskImportance;
	private String taskTraffic;
	private String taskType;
	private String assist;
	private String customerName;
	private String taskContent;
	/**
	 * The only non-string field; it starts as false, and its accessors are getIsvisit and
	 * setIsvisit rather than the usual is-prefixed getter.
	 */
	private boolean isvisit;
    
	
	public String getAssist() {
		return assist;
	}
	public void setAssist(String assist) {
		this.assist = assist;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getTaskDate() {
		return taskDate;
	}
	public void setTaskDate(String taskDate) {
		this.taskDate = taskDate;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}


	public String getVisitNo() {
		return visitNo;
	}


	public void setVisitNo(String visitNo) {
		this.visitNo = visitNo;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getTaskImportance() {
		return taskImportance;
	}


	public void setTaskImportance(String taskImportance) {
		this.taskImportance = taskImportance;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}


	public String getTaskTraffic() {
		return taskTraffic;
	}


	public void setTaskTraffic(String taskTraffic) {
		this.taskTraffic = taskTraffic;
	}


	public String getTaskType() {
		return taskType;
	}


	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}


	public boolean getIsvisit() {
		return isvisit;
	}


	public void setIsvisit(boolean isvisit) {
		this.isvisit = isvisit;
	}


	public String getTaskContent() {
		return taskContent;
	}


	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}
	
	
	
	
}
