/*
 * Builds a client model from a JSON object: the parent constructor runs first with the whole
 * object, then the nine listed keys are copied in when present.
 */
package com.dorvonor.china.jstx.model;

import com.dorvonor.china.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientModel extends Clientvo {
	public ClientModel() {}

	public ClientModel(JSONObject o) throws DataInvalidException, JSONException {
		super(o);
		// Each has() check skips a missing key instead of letting getString throw JSONException.
		// Keys that are absent leave the field as the parent constructor set it.
		if (o.has("typeName")) {
			this.setTypeName(o.getString("typeName"));
		}
		if (o.has("salesmanNo")) {
			this.setSalesmanNo(o.getString("salesmanNo"));
		}
		if (o.has("gradeName")) {
			this.setGradeName(o.getString("gradeName"));
		}
		if (o.has("customerNo")) {
			this.setCustomerNo(o.getString("customerNo"));
		}
		if (o.has("typeNo")) {
			this.setTypeNo(o.getString("typeNo"));
		}
		if (o.has("customerName")) {
			this.setCustomerName(o.getString("customerName"));
		}
		if (o.has("contact")) {
			this.setContact(o.getString("contact"));
		}
		if (o.has("phone")) {
			this.setPhone(o.getString("phone"));
		}
		// The JSON key is spelled "adress", matching the setter.
		if (o.has("adress")) {
			this.setAdress(o.getString("adress"));
		}
	}
}
