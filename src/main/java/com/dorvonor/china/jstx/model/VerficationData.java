/*
 * Serializable record that pairs a customer id with creation and activity time strings and a raw
 * JSON text payload.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class VerficationData implements Serializable{

	@Override
	public String toString() {
		// Debug text lists all four fields; json is printed whole, so a large payload gives a long
		// string.
		return "VerficationData [createtime=" + createtime + ", customerId="
				+ customerId + ", activitytime=" + activitytime + ", json="
				+ json + "]";
	}
	String createtime;
	String customerId;
	String activitytime;
	 /**
	  * Payload kept as unparsed text; this class never parses or validates it.
	  */
	 String json;
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getActivitytime() {
		return activitytime;
	}
	public void setActivitytime(String activitytime) {
		this.activitytime = activitytime;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}

}
