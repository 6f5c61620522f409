/*
 * Serializable product entry with a barcode, product id, info id, name and a list of
 * ItemPromotionModel entries.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NewPromotionModel implements Serializable{
	/**
	 * Fields are public, so callers can read or assign them directly, bypassing the setters.
	 */
	public String barcodeId;//条形码
	/**
	 * The field starts with a capital letter, while its accessors are getProductId and
	 * setProductId.
	 */
	public String ProductId;//商品ID 货号
	public String infoId;//商品信息id
	public String productName;//商品名称
	public ArrayList<ItemPromotionModel> promotions;//宣传推广

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Returns the stored list itself, so changes made by callers show up in this model.
	 */
	public ArrayList<ItemPromotionModel> getPromotions() {
		return promotions;
	}

	public void setPromotions(ArrayList<ItemPromotionModel> promotions) {
		this.promotions = promotions;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getBarcodeId() {
		return barcodeId;
	}

	public void setBarcodeId(String barcodeId) {
		this.barcodeId = barcodeId;
	}
}
