/*
 * Holds an order's packing type, return total and total price together with its line items as
 * OrderInfoDetailModel objects. It implements neither Serializable nor Parcelable, so it cannot be
 * put into an Intent extra as it stands.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

public class OrderDetailModel {
	private String packingType;
	private String returnTotal;
	private ArrayList<OrderInfoDetailModel> infoModel;
	private String totalPrice;

	public String getPackingType() {
		return packingType;
	}

	public void setPackingType(String packingType) {
		this.packingType = packingType;
	}

	public String getReturnTotal() {
		return returnTotal;
	}

	public void setReturnTotal(String returnTotal) {
		this.returnTotal = returnTotal;
	}

	/**
	 * Returns the stored list, not a copy; it is null until setInfoModel is called.
	 */
	public ArrayList<OrderInfoDetailModel> getInfoModel() {
		return infoModel;
	}

	public void setInfoModel(ArrayList<OrderInfoDetailModel> infoModel) {
		this.infoModel = infoModel;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
}
