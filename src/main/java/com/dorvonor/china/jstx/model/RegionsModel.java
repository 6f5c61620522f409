package com.dorvonor.china.jstx.model;


/** A region of the customer area list. */
public class RegionsModel {

	private String region;
	private String regionName;

	public String getRegion() {
		return region;
	}

	public String getRegionName() {
		return regionName;
	}
}
