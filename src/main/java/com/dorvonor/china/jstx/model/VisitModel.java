package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

/**
 * The visits of one day in my visit records (planned or done).
 */
public class VisitModel {

	private String date;
	private ArrayList<VisitContentModel> visitList;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<VisitContentModel> getVisitList() {
		return visitList;
	}

	public void setVisitList(ArrayList<VisitContentModel> visitList) {
		this.visitList = visitList;
	}
}
