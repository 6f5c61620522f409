/*
 * Holds nine string fields of order summary figures, including totals and rates, and implements
 * Parcelable. The protected Parcel constructor and writeToParcel handle the fields in one shared
 * sequence, and CREATOR calls that constructor. All values, rates included, stay strings, so any
 * parsing or percent formatting is left to callers.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderSummaryInfoModel implements Parcelable {
	String costOfLastYear; //上年同期
	String countProductNo;
	String costOfLast;//上期费用
	String linkRate;
	String screentoneNo;
	String orderCostTotal; //费用总额
	String sceentoneName;
	String periodicRate;
	/**
	 * Kept as a string here, while OrderInfoModel stores its quantityTotal as an int.
	 */
	String quantityTotal;

	public OrderSummaryInfoModel() {
	}

	/**
	 * Reads the nine strings in exactly the order writeToParcel writes them. Because every slot is
	 * a string, a mismatch would not fail; a dropped read, for example, would silently put the
	 * linkRate value into costOfLast.
	 */
	protected OrderSummaryInfoModel(Parcel in) {
		costOfLastYear = in.readString();
		countProductNo = in.readString();
		costOfLast = in.readString();
		linkRate = in.readString();
		screentoneNo = in.readString();
		orderCostTotal = in.readString();
		sceentoneName = in.readString();
		periodicRate = in.readString();
		quantityTotal = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(costOfLastYear);
		dest.writeString(countProductNo);
		dest.writeString(costOfLast);
		dest.writeString(linkRate);
		dest.writeString(screentoneNo);
		dest.writeString(orderCostTotal);
		dest.writeString(sceentoneName);
		dest.writeString(periodicRate);
		dest.writeString(quantityTotal);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are part of the contents.
		return 0;
	}

	/**
	 * Android looks up this field by the exact name CREATOR when unmarshalling.
	 */
	public static final Creator<OrderSummaryInfoModel> CREATOR = new Creator<OrderSummaryInfoModel>() {
		@Override
		public OrderSummaryInfoModel createFromParcel(Parcel in) {
			return new OrderSummaryInfoModel(in);
		}

		@Override
		public OrderSummaryInfoModel[] newArray(int size) {
			return new OrderSummaryInfoModel[size];
		}
	};

	public String getCostOfLastYear() {
		return costOfLastYear;
	}

	public void setCostOfLastYear(String costOfLastYear) {
		this.costOfLastYear = costOfLastYear;
	}

	public String getCountProductNo() {
		return countProductNo;
	}

	public void setCountProductNo(String countProductNo) {
		this.countProductNo = countProductNo;
	}

	public String getCostOfLast() {
		return costOfLast;
	}

	public void setCostOfLast(String costOfLast) {
		this.costOfLast = costOfLast;
	}

	public String getLinkRate() {
		return linkRate;
	}

	public void setLinkRate(String linkRate) {
		this.linkRate = linkRate;
	}

	public String getScreentoneNo() {
		return screentoneNo;
	}

	public void setScreentoneNo(String screentoneNo) {
		this.screentoneNo = screentoneNo;
	}

	public String getOrderCostTotal() {
		return orderCostTotal;
	}

	public void setOrderCostTotal(String orderCostTotal) {
		this.orderCostTotal = orderCostTotal;
	}

	public String getSceentoneName() {
		return sceentoneName;
	}

	public void setSceentoneName(String sceentoneName) {
		this.sceentoneName = sceentoneName;
	}

	public String getPeriodicRate() {
		return periodicRate;
	}

	public void setPeriodicRate(String periodicRate) {
		this.periodicRate = periodicRate;
	}

	public String getQuantityTotal() {
		return quantityTotal;
	}

	public void setQuantityTotal(String quantityTotal) {
		this.quantityTotal = quantityTotal;
	}
}
