package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 巡店条码实体类
 *
 */

public class VisitBarcodeMode implements Serializable{
	/**
	 * Each field below is null or false until set, and no setter checks its input.
	 */
	private String barcodeId;//tb_barcode数据库的ID，唯一
	private String barcodeName;//条码名称
	/**
	 * Count is kept as text, so parse it before arithmetic.
	 */
	private String barcodeNum;//条码数量
	/**
	 * The list reference is stored and returned directly, with no copy, and is null until set.
	 */
	private ArrayList<String> photoAddressList;//图片url数组
	private String infoId;//关联公司数据的Id
	private String product_no;//产品ID
	/**
	 * In-memory selection state, false by default. The accessors follow the boolean bean pattern
	 * isChecked and setChecked, so bean tools name the property checked.
	 */
	private boolean isChecked;

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getProduct_no() {
		return product_no;
	}

	public void setProduct_no(String product_no) {
		this.product_no = product_no;
	}

	public String getBarcodeName() {
		return barcodeName;
	}

	public void setBarcodeName(String barcodeName) {
		this.barcodeName = barcodeName;
	}

	public String getBarcodeId() {
		return barcodeId;
	}

	public void setBarcodeId(String barcodeId) {
		this.barcodeId = barcodeId;
	}

	public String getBarcodeNum() {
		return barcodeNum;
	}

	public void setBarcodeNum(String barcodeNum) {
		this.barcodeNum = barcodeNum;
	}

	public ArrayList<String> getPhotoAddressList() {
		return photoAddressList;
	}

	public void setPhotoAddressList(ArrayList<String> photoAddressList) {
		this.photoAddressList = photoAddressList;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}
}
