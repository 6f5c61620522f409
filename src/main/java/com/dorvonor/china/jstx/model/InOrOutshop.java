/*
 * Holds stock-movement figures for one SKU: a storyboard id, in and out quantities and an in-shop
 * status. It is a BaseBean subclass with an implicit no-arg constructor, so creating one runs
 * BaseBean's no-arg constructor.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class InOrOutshop extends BaseBean implements Serializable {

	private String skuNo;

	/**
	 * Each int field, including this one, reads 0 until its setter is called, so 0 cannot be told
	 * apart from never set.
	 */
	private int storyboardsId;

	private int inShop;

	private int outShop;

	private int inShopStatus;

	public String getSkuNo() {
		return skuNo;
	}

	public void setSkuNo(String skuNo) {
		this.skuNo = skuNo;
	}

	public int getStoryboardsId() {
		return storyboardsId;
	}

	public void setStoryboardsId(int storyboardsId) {
		this.storyboardsId = storyboardsId;
	}

	public int getInShop() {
		return inShop;
	}

	public void setInShop(int inShop) {
		this.inShop = inShop;
	}

	public int getOutShop() {
		return outShop;
	}

	public void setOutShop(int outShop) {
		this.outShop = outShop;
	}

	public int getInShopStatus() {
		return inShopStatus;
	}

	public void setInShopStatus(int inShopStatus) {
		this.inShopStatus = inShopStatus;
	}

}
