/*
 * One competitor promotion for an upload, with ids, type, price and effect as strings. It has
 * setters only, so its values leave the object only by serializing it.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/**
 * One promotion of a competitor's product, sent inside CompetitorUploadModel.
 */
public class CompetitorPromotionUploadModel implements Serializable {

	/**
	 * The underscored field names are the keys a field-based serializer such as Gson writes out,
	 * so renaming a field changes the uploaded keys.
	 */
	private String competition_id;
	private String promotion_effect;
	private String promotion_id;
	private String promotion_price;
	private String promotion_type;

	public void setCompetition_id(String competition_id) {
		this.competition_id = competition_id;
	}

	public void setPromotion_effect(String promotion_effect) {
		this.promotion_effect = promotion_effect;
	}

	public void setPromotion_id(String promotion_id) {
		this.promotion_id = promotion_id;
	}

	public void setPromotion_price(String promotion_price) {
		this.promotion_price = promotion_price;
	}

	public void setPromotion_type(String promotion_type) {
		this.promotion_type = promotion_type;
	}
}
