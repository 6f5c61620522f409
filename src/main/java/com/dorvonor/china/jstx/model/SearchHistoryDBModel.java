/*
 * Plain holder for one saved search: a row id with a setter only, the searched name, a uniqueNo,
 * creation and update times as longs, and six obligate strings, all set and read through plain
 * accessors.
 */
package com.dorvonor.china.jstx.model;

/**
 * 人员查询的搜索历史记录
 */
public class SearchHistoryDBModel {

	/**
	 * id is an int and has no getter, so once set it cannot be read back from this object.
	 */
	private int id;
	private String searchName;
	/**
	 * uniqueNo is a plain string; this class does nothing to keep it unique.
	 */
	private String uniqueNo;
	/**
	 * Both times are longs and read 0 when never set; nothing here fixes their unit or checks that
	 * updateTime is not earlier than createTime.
	 */
	private long createTime;
	private long updateTime;
	private String obligate1;
	private String obligate2;
	private String obligate3;
	private String obligate4;
	private String obligate5;
	private String obligate6;

	public void setId(int id) {
		this.id = id;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getUniqueNo() {
		return uniqueNo;
	}

	public void setUniqueNo(String uniqueNo) {
		this.uniqueNo = uniqueNo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getObligate1() {
		return obligate1;
	}

	public void setObligate1(String obligate1) {
		this.obligate1 = obligate1;
	}

	public String getObligate2() {
		return obligate2;
	}

	public void setObligate2(String obligate2) {
		this.obligate2 = obligate2;
	}

	public String getObligate3() {
		return obligate3;
	}

	public void setObligate3(String obligate3) {
		this.obligate3 = obligate3;
	}

	public String getObligate4() {
		return obligate4;
	}

	public void setObligate4(String obligate4) {
		this.obligate4 = obligate4;
	}

	public String getObligate5() {
		return obligate5;
	}

	public void setObligate5(String obligate5) {
		this.obligate5 = obligate5;
	}

	public String getObligate6() {
		return obligate6;
	}

	public void setObligate6(String obligate6) {
		this.obligate6 = obligate6;
	}
}
