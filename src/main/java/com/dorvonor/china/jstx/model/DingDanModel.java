/*
 * Serializable holder for one order line. Quantity and unit price are kept as strings, so a caller
 * computing a line total must parse both first.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class DingDanModel implements Serializable {

	/**
	 * Fixed at 1L so the stream ID does not change when fields change.
	 */
	private static final long serialVersionUID = 1L;
	
	private String productName;
	private String snNo;
	private String indentQuantity;
	private String unitPrice;
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getSnNo() {
		return snNo;
	}
	public void setSnNo(String snNo) {
		this.snNo = snNo;
	}
	public String getIndentQuantity() {
		return indentQuantity;
	}
	public void setIndentQuantity(String indentQuantity) {
		this.indentQuantity = indentQuantity;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	
	

}
