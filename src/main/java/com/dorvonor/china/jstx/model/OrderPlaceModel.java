/*
 * Represents one product line of an order as fifteen fields and implements Parcelable. The public
 * no-argument constructor builds an empty line to be filled through setters. The protected Parcel
 * constructor rebuilds a line from the exact sequence writeToParcel produces, and CREATOR simply
 * delegates to it. Apart from the int oldPos, every value, including price, quantity and totals,
 * is a string, so the class neither calculates nor validates amounts.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderPlaceModel implements Parcelable {
	private String trademarkName;
	private String taste;
	private String productName;
	private String productNo;
	private String price;
	private String quantity;
	private String costTotal;
	private String packingType;
	/**
	 * The only int field; it starts at 0 and, unlike the strings, can never hold null.
	 */
	private int oldPos;
	private String orderFormId;
	private String orderFormChildId;
	private String productGrouping;
	private String returnCount;
	private String returnCostTotal;
	private String difference;


	public OrderPlaceModel() {
	}

	/**
	 * Reads fifteen values in the order they are written below: eight strings, the int oldPos,
	 * then six strings. A change to one side must be mirrored on the other, or later fields
	 * receive shifted values.
	 */
	protected OrderPlaceModel(Parcel in) {
		trademarkName = in.readString();
		taste = in.readString();
		productName = in.readString();
		productNo = in.readString();
		price = in.readString();
		quantity = in.readString();
		costTotal = in.readString();
		packingType = in.readString();
		oldPos = in.readInt();
		orderFormId = in.readString();
		orderFormChildId = in.readString();
		productGrouping = in.readString();
		returnCount = in.readString();
		returnCostTotal = in.readString();
		difference = in.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trademarkName);
		dest.writeString(taste);
		dest.writeString(productName);
		dest.writeString(productNo);
		dest.writeString(price);
		dest.writeString(quantity);
		dest.writeString(costTotal);
		dest.writeString(packingType);
		// Written with writeInt to match readInt in the constructor; writing it as a string would
		// make the reader misread this slot and every one after it.
		dest.writeInt(oldPos);
		dest.writeString(orderFormId);
		dest.writeString(orderFormChildId);
		dest.writeString(productGrouping);
		dest.writeString(returnCount);
		dest.writeString(returnCostTotal);
		dest.writeString(difference);
	}

	/**
	 * createFromParcel hands the Parcel to the protected constructor, which is why that
	 * constructor can stay non-public.
	 */
	public static final Creator<OrderPlaceModel> CREATOR = new Creator<OrderPlaceModel>() {
		@Override
		public OrderPlaceModel createFromParcel(Parcel in) {
			return new OrderPlaceModel(in);
		}

		@Override
		public OrderPlaceModel[] newArray(int size) {
			// Allocates a null-filled array of the given size for reading arrays from a Parcel.
			return new OrderPlaceModel[size];
		}
	};

	/**
	 * @return the packingType
	 */
	public String getPackingType() {
		return packingType;
	}

	/**
	 * @param packingType
	 *            the packingType to set
	 */
	public void setPackingType(String packingType) {
		this.packingType = packingType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getCostTotal() {
		return costTotal;
	}

	public void setCostTotal(String costTotal) {
		this.costTotal = costTotal;
	}

	public int getOldPos() {
		return oldPos;
	}

	public void setOldPos(int oldPos) {
		this.oldPos = oldPos;
	}

	public String getTrademarkName() {
		return trademarkName;
	}

	public void setTrademarkName(String trademarkName) {
		this.trademarkName = trademarkName;
	}

	public String getTaste() {
		return taste;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}

	public String getOrderFormId() {
		return orderFormId;
	}

	public void setOrderFormId(String orderFormId) {
		this.orderFormId = orderFormId;
	}

	public String getOrderFormChildId() {
		return orderFormChildId;
	}

	public void setOrderFormChildId(String orderFormChildId) {
		this.orderFormChildId = orderFormChildId;
	}

	public String getProductGrouping() {
		return productGrouping;
	}

	public void setProductGrouping(String productGrouping) {
		this.productGrouping = productGrouping;
	}

	public String getReturnCount() {
		return returnCount;
	}

	public void setReturnCount(String returnCount) {
		this.returnCount = returnCount;
	}

	public String getReturnCostTotal() {
		return returnCostTotal;
	}

	public void setReturnCostTotal(String returnCostTotal) {
		this.returnCostTotal = returnCostTotal;
	}

	public String getDifference() {
		return difference;
	}

	public void setDifference(String difference) {
		this.difference = difference;
	}
}
