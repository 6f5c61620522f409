/*
 * Serializable BaseBean for one product recommendation tied to a customer visit: customer and
 * product codes, the visit date, a completion status, the entry time and a visit number.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class ShowSearch extends BaseBean implements Serializable{
	private String customerNo;// : 客户编码
    private String skuNo;// : 产品编码
    private String visitDate;// : 关联拜访的日期
    private int finishStatus;// : 推荐任务完成状态(0未完成,1已完成)
    private String inTime;// : 录入时间
	/**
	 * Visit number has no inline note; as an int it reads 0 until set.
	 */
	private int visitNo;
	public  String getCustomerNo() {
		return customerNo;
	}
	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}
	public String getSkuNo() {
		return skuNo;
	}
	public void setSkuNo(String skuNo) {
		this.skuNo = skuNo;
	}
	public String getVisitDate() {
		return visitDate;
	}
	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
	}
	/**
	 * Completion status uses the 0/1 codes noted on the field; a fresh instance reads 0.
	 */
	public int getFinishStatus() {
		return finishStatus;
	}
	public void setFinishStatus(int finishStatus) {
		this.finishStatus = finishStatus;
	}
	public String getInTime() {
		return inTime;
	}
	public void setInTime(String inTime) {
		this.inTime = inTime;
	}
	public int getVisitNo() {
		return visitNo;
	}
	public void setVisitNo(int visitNo) {
		this.visitNo = visitNo;
	}
    
}
