package com.dorvonor.china.jstx.model;


/** A number and its name from the customer lists (area, grade, status, type). */
public class Client_list_model {

	private String name;
	private String no;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}
}
