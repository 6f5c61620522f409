/*
 * A read-only customer record: name, coordinates, addresses, contact persons, barcodes, company
 * and customer types, group id and region data. With getters only, every value arrives through
 * deserialization. Java serialization of it succeeds only if every element in its lists
 * (CustomerItemModel, BarcodeModel, RegionsModel) is serializable, otherwise
 * NotSerializableException is thrown.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Latitude and longitude are strings, so map code must parse them first, and parsing fails on
	 * null or empty values.
	 */
	private String lat;
	private String lng;
	private String address;
	private String pointAddress;
	/**
	 * Any of the lists may be null when the source omits them, so check before iterating.
	 */
	private ArrayList<CustomerItemModel> linkman;
	private ArrayList<BarcodeModel> barcode;
	private String companyTypeName;
	private String id;
	private String typeName;
	private String customerBlocId;
	private String customerType;
	private String customerid;
	private String regionName;
	private ArrayList<RegionsModel> regions;
	private String type;

	public String getName() {
		return name;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getAddress() {
		return address;
	}

	public String getPointAddress() {
		return pointAddress;
	}

	public ArrayList<CustomerItemModel> getLinkman() {
		return linkman;
	}

	public ArrayList<BarcodeModel> getBarcode() {
		return barcode;
	}

	public String getCompanyTypeName() {
		return companyTypeName;
	}

	public String getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getCustomerBlocId() {
		return customerBlocId;
	}

	public String getCustomerType() {
		return customerType;
	}

	public String getCustomerid() {
		return customerid;
	}

	public String getRegionName() {
		return regionName;
	}

	public ArrayList<RegionsModel> getRegions() {
		return regions;
	}

	public String getType() {
		return type;
	}
}
