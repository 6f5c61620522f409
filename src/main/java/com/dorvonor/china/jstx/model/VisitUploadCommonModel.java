/*
 * Set-only bean: every field has a setter and none has a getter, so values leave the object only
 * by field access. Gson serializes by reading fields and, by default, omits null ones, so a row
 * that never had, for example, promotionList set carries no such key.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

/**
 * One product row of a visit upload (stock, sales, display, production dates or promotions),
 * sent as JSON (Gson) in the "data" field of the BaseVisitCreate save requests.
 */
public class VisitUploadCommonModel {

	private String dataType;
	private String id;
	private String infoId;
	private String productId;
	private String requestType;
	private String userId;
	private String visitNo;
	private String barcodeId;
	private String imageName;
	private String infoNum;
	/**
	 * Gson uses the field name as the key, so this goes out as manufacture_date, with the
	 * underscore, beside camelCase keys.
	 */
	private ArrayList<VisitUploadProductDateModel> manufacture_date;
	private ArrayList<VisitUploadPromotionModel> promotionList;

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVisitNo(String visitNo) {
		this.visitNo = visitNo;
	}

	public void setBarcodeId(String barcodeId) {
		this.barcodeId = barcodeId;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setInfoNum(String infoNum) {
		this.infoNum = infoNum;
	}

	public void setManufacture_date(
			ArrayList<VisitUploadProductDateModel> manufacture_date) {
		// Stores the caller's list itself rather than a copy, so changes made to that list after
		// this call still show up when the row is serialized.
		this.manufacture_date = manufacture_date;
	}

	public void setPromotionList(ArrayList<VisitUploadPromotionModel> promotionList) {
		this.promotionList = promotionList;
	}
}
