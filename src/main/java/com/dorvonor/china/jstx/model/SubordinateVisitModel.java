/*
 * Serializable pairing of a list of SingleSubVisitModel entries with one time string. The list is
 * stored and returned as the same reference and is null until setSingleDayList is called.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SubordinateVisitModel implements Serializable{
	private ArrayList<SingleSubVisitModel> singleDayList;
	private String time;

	public ArrayList<SingleSubVisitModel> getSingleDayList() {
		return singleDayList;
	}

	public void setSingleDayList(ArrayList<SingleSubVisitModel> singleDayList) {
		this.singleDayList = singleDayList;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
