/*
 * Plain holder for one person's visit records on a date: a list of VisitRecordModel items, the
 * date and a name with getters and setters, and a userId that has a setter but no getter.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

public class MyVisitModel {

	private ArrayList<VisitRecordModel> list;
	private String date;
	private String name;
	private String userId;

	public ArrayList<VisitRecordModel> getList() {
		return list;
	}

	public void setList(ArrayList<VisitRecordModel> list) {
		this.list = list;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
