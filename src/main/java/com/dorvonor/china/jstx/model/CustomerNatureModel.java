/*
 * A company type option with its display name and id, read-only here and serializable for passing
 * between screens.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/** A company type (app/customer/getType.htk, getCompanyType.htk). */
public class CustomerNatureModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String typeName;
	private String typeId;

	public String getTypeName() {
		return typeName;
	}

	public String getTypeId() {
		return typeId;
	}
}
