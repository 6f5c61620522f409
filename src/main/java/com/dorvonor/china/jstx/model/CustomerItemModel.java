/*
 * A customer contact person: name, mobile number and record id. It is Serializable, as it must be
 * to sit in CustomerListModel's serialized linkman list.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class CustomerItemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String linkman;
	private String linkmanMobile;
	private String id;

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinkmanMobile() {
		return linkmanMobile;
	}

	public void setLinkmanMobile(String linkmanMobile) {
		this.linkmanMobile = linkmanMobile;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
