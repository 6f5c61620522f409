package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class RegionsModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String region;
	private String regionName;

	public String getRegion() {
		return region;
	}

	public String getRegionName() {
		return regionName;
	}
}
