/*
 * Per-product sales figures for the order screen viewed by customer: product name, achieved,
 * yearly, monthly and planned sales. All values are strings.
 */
package com.dorvonor.china.jstx.model;

/**
 * 订单界面按客户查看的详细界面BEAN
 */

public class OrderDetailOfCustomerModel {

	String productName;//商品名称
	String actualSales;//当月已实现目标
	String AnSales;//年度目标
	String monSales;//月份目标
	String planSales;//计划销售金额

	public String getPlanSales() {
		return planSales;
	}

	public void setPlanSales(String planSales) {
		this.planSales = planSales;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getActualSales() {
		return actualSales;
	}

	public void setActualSales(String actualSales) {
		this.actualSales = actualSales;
	}

	public String getAnSales() {
		return AnSales;
	}

	/**
	 * The parameter differs from the field AnSales only in case, so the plain assignment still
	 * writes the field.
	 */
	public void setAnSales(String anSales) {
		AnSales = anSales;
	}

	public String getMonSales() {
		return monSales;
	}

	public void setMonSales(String monSales) {
		this.monSales = monSales;
	}
}
