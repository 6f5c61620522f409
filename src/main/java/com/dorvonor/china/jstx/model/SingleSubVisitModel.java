package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

/**
 * One subordinate's visit records of a day.
 */
public class SingleSubVisitModel {

	private String name;
	private ArrayList<VisitRecordModel> list;

	public String getName() {
		return name;
	}

	public ArrayList<VisitRecordModel> getList() {
		return list;
	}
}
