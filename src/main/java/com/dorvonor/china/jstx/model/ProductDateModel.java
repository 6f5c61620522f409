/*
 * Holder tying a productId, productName and infoId to a list of DateItemModel items; every field
 * has a plain getter and setter and nothing is checked.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

/**
 * A product of a visit with its production dates.
 */
public class ProductDateModel {

	private String productId;
	private String productName;
	private String infoId;
	private ArrayList<DateItemModel> manufacture_date;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits through it change this model; it is
	 * null until setManufacture_date runs.
	 */
	public ArrayList<DateItemModel> getManufacture_date() {
		return manufacture_date;
	}

	public void setManufacture_date(ArrayList<DateItemModel> manufacture_date) {
		this.manufacture_date = manufacture_date;
	}
}
