package com.dorvonor.china.jstx.model;

/**
 * One level of an address pick (province, city, district, room). The area dialogs keep one per
 * level: saveValue copies the chosen item in, clean empties the levels below it.
 */
public class AddressModel {

	private String id;
	private String name;
	private String latitude;
	private String longitude;
	private String parentId;
	private String shortName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void clean() {
		id = null;
		name = null;
		latitude = null;
		longitude = null;
		parentId = null;
		shortName = null;
	}

	public void saveValue(AddressModel model) {
		id = model.id;
		name = model.name;
		latitude = model.latitude;
		longitude = model.longitude;
		parentId = model.parentId;
		shortName = model.shortName;
	}
}
