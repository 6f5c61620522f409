/*
 * Groups the subordinate visit records of one date: a date string and a list of
 * SingleSubVisitModel1 items, both null until set.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

public class SubVisitModel {
	String date;
	ArrayList<SingleSubVisitModel1> subVisitList;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public ArrayList<SingleSubVisitModel1> getSubVisitList() {
		return subVisitList;
	}
	public void setSubVisitList(ArrayList<SingleSubVisitModel1> subVisitList) {
		this.subVisitList = subVisitList;
	}
}
