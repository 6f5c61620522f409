/*
 * Serializable record of one own-product entry from a visit: purchase, unit and special prices,
 * product number and name, brand, taste, production date, sales, stock and a total amount. It also
 * carries the visit and sign-in ids that link it to the visit. Every value is a string, so numeric
 * handling is left to callers.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class NewProductModel implements  Serializable{
	private String bargainPrice;//购销
	private String unitPrice;//单价
	private String amazingPrice;//特价
	private String productNo;//商品编号
	private String productName;//商品名字
	private String stock;//库存
	private String trademarkName;//商标名字
	private String dateOfManufactuer;//添加生产日期
	private String taste;//口味
	private String salesCount;//销量
	private String visitNo;//拜访编号
	private String signNo;//拜访签到ID
	/**
	 * costTotal is stored as given; nothing here derives it from unitPrice and salesCount or keeps
	 * them consistent.
	 */
	private String costTotal;//总金额

	public String getCostTotal() {
		return costTotal;
	}

	public void setCostTotal(String costTotal) {
		this.costTotal = costTotal;
	}

	public String getTaste() {
		return taste;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}

	public String getTrademarkName() {
		return trademarkName;
	}

	public void setTrademarkName(String trademarkName) {
		this.trademarkName = trademarkName;
	}

	public String getDateOfManufactuer() {
		return dateOfManufactuer;
	}

	/**
	 * Stores the date string unchanged; no format is checked or converted here.
	 */
	public void setDateOfManufactuer(String dateOfManufactuer) {
		this.dateOfManufactuer = dateOfManufactuer;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getBargainPrice() {
		return bargainPrice;
	}

	public void setBargainPrice(String bargainPrice) {
		this.bargainPrice = bargainPrice;
	}

	public String getAmazingPrice() {
		return amazingPrice;
	}

	public void setAmazingPrice(String amazingPrice) {
		this.amazingPrice = amazingPrice;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getVisitNo() {
		return visitNo;
	}

	public void setVisitNo(String visitNo) {
		this.visitNo = visitNo;
	}

	public String getSignNo() {
		return signNo;
	}

	public void setSignNo(String signNo) {
		this.signNo = signNo;
	}

	public String getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(String salesCount) {
		this.salesCount = salesCount;
	}
}
