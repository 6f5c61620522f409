/*
 * Holds the data of one customer visit: the date, the salesman, the customer, the visit type and
 * status, and for leaving and arriving a position, its deviation from the customer's coordinates
 * and a time. It also has stock, picture and store fields. It is Serializable and has only plain
 * getters and setters with no checks or conversions.
 */
package com.dorvonor.china.office;

import com.dorvonor.china.jstx.model.BaseBean;

import java.io.Serializable;

/**
 * Serializable, so it can be passed whole in an Intent extra or a Bundle, provided BaseBean allows
 * this.
 */
public class Stone extends BaseBean implements Serializable {

	/**
	 * The fields are package-private, so classes in this package can read them without the
	 * accessors.
	 */
	String visitDate ; 			// 日期
	String salesmanNo ; 			// 业务代表Id
	String customerId ;  //客户Id
	String visitType ; 				// 拜访类型
	String visitNo ; 				// 拜访数据ID
	String finishStatus; 			// 拜访状态
	String outCoord ; 				// 离开时位置
	/**
	 * Kept as text, like the coordinates, with no unit or format enforced here.
	 */
	String outDeviation ;			// 离开所处位置与客户坐标的偏差
	String outTime ;
	String inCoord ; 				// 到达时位置
	String inDeviation ;			// 到达所处位置与客户坐标的偏差
	String inTime ;
	String skuNo ;
	String picAddress;
	/**
	 * The only primitive field: it reads as 0 until it is set, while every String field reads as
	 * null.
	 */
	int storyboardsId; 				// 店面编号
	String value ;
	String customerNo; 				// 客户编号

	public String getVisitNo() {
		return visitNo;
	}

	public void setVisitNo(String visitNo) {
		this.visitNo = visitNo;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getOutTime() {
		return outTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public String getOutDeviation() {
		return outDeviation;
	}

	public void setOutDeviation(String outDeviation) {
		this.outDeviation = outDeviation;
	}

	public String getOutCoord() {
		return outCoord;
	}

	public void setOutCoord(String outCoord) {
		this.outCoord = outCoord;
	}

	public String getPicAddress() {
		return picAddress;
	}

	public void setPicAddress(String picAddress) {
		this.picAddress = picAddress;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSalesmanNo() {
		return salesmanNo;
	}

	public void setSalesmanNo(String salesmanNo) {
		this.salesmanNo = salesmanNo;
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

	public String getVisitType() {
		return visitType;
	}

	public void setVisitType(String visitType) {
		this.visitType = visitType;
	}

	public String getFinishStatus() {
		return finishStatus;
	}

	public void setFinishStatus(String finishStatus) {
		this.finishStatus = finishStatus;
	}

	public String getInCoord() {
		return inCoord;
	}

	public void setInCoord(String inCoord) {
		this.inCoord = inCoord;
	}

	public String getInDeviation() {
		return inDeviation;
	}

	public void setInDeviation(String inDeviation) {
		this.inDeviation = inDeviation;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public int getStoryboardsId() {
		return storyboardsId;
	}

	public void setStoryboardsId(int storyboardsId) {
		this.storyboardsId = storyboardsId;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}
}
