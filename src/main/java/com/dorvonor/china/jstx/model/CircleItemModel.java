/*
 * Holds one circle entry for a list, made of an id, an icon and a name, each read and written
 * through plain accessors.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class CircleItemModel implements Serializable{
	private static final long serialVersionUID = 4359624386202141553L;
	private String circleId;
	private String circleIcon;
	private String circleName;
	public String getCircleId() {
		return circleId;
	}
	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
	public String getCircleIcon() {
		return circleIcon;
	}
	public void setCircleIcon(String circleIcon) {
		this.circleIcon = circleIcon;
	}
	public String getCircleName() {
		return circleName;
	}
	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}
}
