/*
 * A Serializable name and id pair that this class only exposes through getters.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class BarcodeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String id;

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
