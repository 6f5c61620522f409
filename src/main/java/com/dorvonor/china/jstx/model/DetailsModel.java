/*
 * A serializable row with a string getter and setter for every field. Numeric-looking values such
 * as the price and barcode fees are kept as text.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/** One shelf-entry (进场) row of a store visit: a product, its barcode fees, activity and price. */
public class DetailsModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String activity;
	private String barcodeAdd;
	private String barcodeIn;
	/**
	 * Stored as text, so any sum or comparison needs parsing and must cope with null or empty
	 * strings.
	 */
	private String price;
	private String snNo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getBarcodeAdd() {
		return barcodeAdd;
	}

	public void setBarcodeAdd(String barcodeAdd) {
		this.barcodeAdd = barcodeAdd;
	}

	public String getBarcodeIn() {
		return barcodeIn;
	}

	public void setBarcodeIn(String barcodeIn) {
		this.barcodeIn = barcodeIn;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSnNo() {
		return snNo;
	}

	public void setSnNo(String snNo) {
		this.snNo = snNo;
	}
}
