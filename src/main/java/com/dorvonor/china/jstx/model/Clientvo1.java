/*
 * Holds a customer or visit record as a serializable bean extending BaseBean: customer and
 * salesman codes, type, grade, review status, contact details, visit text, widget and parameter
 * settings, and a nested list of ClientModel. Callers fill and read it field by field through
 * plain accessors. The JSON constructor only hands the object to BaseBean and sets none of the
 * fields declared here, so after it runs they keep their defaults: skuNo is "", list is an empty
 * ArrayList, picStatus and typeId are 0, and the rest are null. There is no explicit
 * serialVersionUID, so the JVM computes one from the class shape, and adding or removing members
 * changes that value.
 */
package com.dorvonor.china.jstx.model;

import com.dorvonor.china.exception.DataInvalidException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Clientvo1 extends BaseBean implements Serializable {

	/**
	 * Starts as "" rather than null, unlike the other String fields.
	 */
	private String skuNo = ""; // 陈列位置码
	private String salesmanNo; // 业务员编码
	private String areaNo; // 市场编码
	private String typeName; // 顾客类型名称
	private String customerNo; // 顾客编码
	private String irelevanceId;
	/**
	 * Going by the comment, "20" means wholesale and "10" means chain.
	 */
	private String typeNo; // 顾客类型编码(20:批发；10：连锁)
	private String gradeName; // 等级
	/**
	 * The comment lists N for new, A for approved and P for rejected.
	 */
	private String statusNo; // 状态 N新增 A审核通过 P审核不通过
	private String customerName; // 名称
	private String phone; // 电话
	private String adress;
	private String contact; // 联系人
	private String vid;
	private String visitName;
	private String headline;
	private String visitDesc;
	private int picStatus;
	// 1连锁CrawidgetsDTO
	// 2批发JoinWar
	private String widgetType;
	private String widgetName;
	private String parameterValue;
	private String parameterName;
	private String inShopStatus;
	private int typeId;

	/**
	 * Starts as an empty list, so getList does not return null unless setList(null) has been
	 * called. The getter returns this list itself, so callers that add to it change this bean.
	 */
	private List<ClientModel> list = new ArrayList<ClientModel>();

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getWidgetType() {
		return widgetType;
	}

	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}

	public int getPicStatus() {
		return picStatus;
	}

	public void setPicStatus(int picStatus) {
		this.picStatus = picStatus;
	}

	public String getIrelevanceId() {
		return irelevanceId;
	}

	public void setIrelevanceId(String irelevanceId) {
		this.irelevanceId = irelevanceId;
	}

	public String getInShopStatus() {
		return inShopStatus;
	}

	public void setInShopStatus(String inShopStatus) {
		this.inShopStatus = inShopStatus;
	}

	public Clientvo1() {
		super();
	}

	public String getWidgetName() {
		return widgetName;
	}

	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}

	public List<ClientModel> getList() {
		return list;
	}

	public void setList(List<ClientModel> list) {
		this.list = list;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getVisitName() {
		return visitName;
	}

	public void setVisitName(String visitName) {
		this.visitName = visitName;
	}

	public String getVisitDesc() {
		return visitDesc;
	}

	public void setVisitDesc(String visitDesc) {
		this.visitDesc = visitDesc;
	}

	public String getSkuNo() {
		return skuNo;
	}

	public void setSkuNo(String skuNo) {
		this.skuNo = skuNo;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getSalesmanNo() {
		return salesmanNo;
	}

	public void setSalesmanNo(String salesmanNo) {
		this.salesmanNo = salesmanNo;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getStatusNo() {
		return statusNo;
	}

	public void setStatusNo(String statusNo) {
		this.statusNo = statusNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTypeNo() {
		return typeNo;
	}

	public void setTypeNo(String typeNo) {
		this.typeNo = typeNo;
	}

	/**
	 * Passes the JSON object only to BaseBean; a caller that needs the fields declared here must
	 * set them afterwards.
	 */
	public Clientvo1(JSONObject jb) throws DataInvalidException {
		super(jb);
	}

}
