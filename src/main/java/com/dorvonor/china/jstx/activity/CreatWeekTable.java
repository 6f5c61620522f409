/*
 * Holds string fields for one weekly record, with getters and setters and no logic of its own.
 * Fields are read and written only through the accessors. userId and userid are separate fields
 * because Java names are case-sensitive, and setUserId and getUserId touch only userId.
 */
package com.dorvonor.china.jstx.activity;

public class CreatWeekTable {
	private String id;
	private String name;
	private String date;
	private String nodule;
	private String autocriticism;
	private String userId;
	private String weekId;
	private String type;
	
	private String noduless;
	private String updateBy;
	private String updateTime;
	private String userid;
	/**
	 * The accessor names keep the field's lowercase first letter, getuWeekId rather than
	 * getUWeekId, so JavaBeans property lookup sees a property named uWeekId. The getter sits
	 * before the field declaration, which Java allows.
	 */
	public String getuWeekId() {
		return uWeekId;
	}
	private String nWeekId;
	private String uWeekId;

	
	public String getUpdateBy() {
		return updateBy;
	}
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getType() {
		return type;
	}
	public void setuWeekId(String uWeekId) {
		this.uWeekId = uWeekId;
	}
	
	
	
	public String getNoduless() {
		return noduless;
	}
	public void setNoduless(String noduless) {
		this.noduless = noduless;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getAutocriticism() {
		return autocriticism;
	}
	public void setAutocriticism(String autocriticism) {
		this.autocriticism = autocriticism;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getNodule() {
		return nodule;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setNodule(String nodule) {
		this.nodule = nodule;
	}
	public String getWeekId() {
		return weekId;
	}
	public void setWeekId(String weekId) {
		this.weekId = weekId;
	}
	/**
	 * Follows the same naming as getuWeekId, so the bean property is nWeekId.
	 */
	public String getnWeekId() {
		return nWeekId;
	}
	public void setnWeekId(String nWeekId) {
		this.nWeekId = nWeekId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

}
