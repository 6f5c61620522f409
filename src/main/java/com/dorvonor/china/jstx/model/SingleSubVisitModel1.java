/*
 * Holder for one entry: name, userId, an int visitCount, a visiable flag and a list of
 * VisitContentModel items, all read and written through plain getters and setters.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

/**
 * One subordinate's visits of a day: who, how many terminals, and the visits once loaded.
 */
public class SingleSubVisitModel1 {

	private String name;
	private String userId;
	private int visitCount;
	/**
	 * visiable is a primitive boolean that starts false, and it is stored apart from subVisitList,
	 * so setting one never changes the other.
	 */
	private boolean visiable;
	/**
	 * Null until setSubVisitList runs; getSubVisitList returns the stored list itself.
	 */
	private ArrayList<VisitContentModel> subVisitList;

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

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public boolean isVisiable() {
		return visiable;
	}

	public void setVisiable(boolean visiable) {
		this.visiable = visiable;
	}

	public ArrayList<VisitContentModel> getSubVisitList() {
		return subVisitList;
	}

	public void setSubVisitList(ArrayList<VisitContentModel> subVisitList) {
		this.subVisitList = subVisitList;
	}
}
