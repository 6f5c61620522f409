/*
 * A mutable bean for customer, visit and form-field data. The no-argument constructor leaves every
 * field at its default, while the JSON constructor hands the object to BaseBean and can throw
 * DataInvalidException. Most fields have a plain getter and setter that store and return the value
 * unchanged, and no setter checks its input.
 */
package com.dorvonor.china.jstx.model;

import com.dorvonor.china.exception.DataInvalidException;

import org.json.JSONObject;

/**
 * One customer, visit item or form field of the legacy office screens, filled field by field
 * from the server's JSON.
 */
public class Clientvo extends BaseBean {

	/**
	 * The serialization version id; changing it makes instances serialized under the old value
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field at its default: Strings null, ints 0, booleans false.
	 */
	public Clientvo() {
	}

	/** Passes jb to BaseBean, which rejects null; ClientModel reads the keys. */
	public Clientvo(JSONObject jb) throws DataInvalidException {
		super(jb);
	}


	/**
	 * None of these fields has an initializer, so a value written into one while super(jb) runs is
	 * still there after the constructor returns. Giving a field an initializer would overwrite
	 * that value once the superclass constructor finishes.
	 */
	private String adress;
	private String contact;
	private String customerName;
	private String customerNo;
	/**
	 * Each name field and its No code (type, grade, area, status) is stored separately, so setting
	 * one leaves the other unchanged.
	 */
	private String typeName;
	private String typeNo;
	private String visitName;
	/**
	 * vid, picStatus and dataNum are ints and read 0 until a value is set.
	 */
	private int vid;
	private String visitDesc;
	private String gradeName;
	private String irelevanceId;
	private int picStatus;
	private String areaName;
	private String areaNo;
	private String gradeNo;
	private String lat;
	private String lng;
	private String salesmanNo;
	private String statusName;
	private String statusNo;
	private int dataNum;
	private String headline;
	private String phone;
	private String picAddress;
	private String value;
	/**
	 * Read back through getisNotNull rather than an isNotNull getter.
	 */
	private boolean notNull;
	private String skuNo;
	private String customerId;
	private String locationName;
	private String name;
	/**
	 * Seven independent flags named one to seven. Each is set and read on its own, and nothing
	 * here ties them together or keeps them exclusive.
	 */
	private boolean five;
	private boolean four;
	private boolean one;
	private boolean seven;
	private boolean six;
	private boolean three;
	private boolean two;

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

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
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

	public String getTypeNo() {
		return typeNo;
	}

	public void setTypeNo(String typeNo) {
		this.typeNo = typeNo;
	}

	public String getVisitName() {
		return visitName;
	}

	public void setVisitName(String visitName) {
		this.visitName = visitName;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public void setVisitDesc(String visitDesc) {
		this.visitDesc = visitDesc;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getIrelevanceId() {
		return irelevanceId;
	}

	public void setIrelevanceId(String irelevanceId) {
		this.irelevanceId = irelevanceId;
	}

	public int getPicStatus() {
		return picStatus;
	}

	public void setPicStatus(int picStatus) {
		this.picStatus = picStatus;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getGradeNo() {
		return gradeNo;
	}

	public void setGradeNo(String gradeNo) {
		this.gradeNo = gradeNo;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getSalesmanNo() {
		return salesmanNo;
	}

	public void setSalesmanNo(String salesmanNo) {
		this.salesmanNo = salesmanNo;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getStatusNo() {
		return statusNo;
	}

	public void setStatusNo(String statusNo) {
		this.statusNo = statusNo;
	}

	public int getDataNum() {
		return dataNum;
	}

	public void setDataNum(int dataNum) {
		this.dataNum = dataNum;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public String getSkuNo() {
		return skuNo;
	}

	public void setSkuNo(String skuNo) {
		this.skuNo = skuNo;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The getter for notNull goes by this exact name, so callers and any name-based accessor
	 * lookup must use getisNotNull.
	 */
	public boolean getisNotNull() {
		return notNull;
	}

	public boolean isFive() {
		return five;
	}

	public void setFive(boolean five) {
		this.five = five;
	}

	public boolean isFour() {
		return four;
	}

	public void setFour(boolean four) {
		this.four = four;
	}

	public boolean isOne() {
		return one;
	}

	public void setOne(boolean one) {
		this.one = one;
	}

	public boolean isSeven() {
		return seven;
	}

	public void setSeven(boolean seven) {
		this.seven = seven;
	}

	public boolean isSix() {
		return six;
	}

	public void setSix(boolean six) {
		this.six = six;
	}

	public boolean isThree() {
		return three;
	}

	public void setThree(boolean three) {
		this.three = three;
	}

	public boolean isTwo() {
		return two;
	}

	public void setTwo(boolean two) {
		this.two = two;
	}
}
