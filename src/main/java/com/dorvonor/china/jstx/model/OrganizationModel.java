/*
 * Plain holder of four strings, id, text, leaf and pid, with getters and setters for the first
 * three and only a setter for pid.
 */
package com.dorvonor.china.jstx.model;

public class OrganizationModel {

	private String id;
	private String text;
	private String leaf;
	private String pid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLeaf() {
		return leaf;
	}

	public void setLeaf(String leaf) {
		this.leaf = leaf;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
