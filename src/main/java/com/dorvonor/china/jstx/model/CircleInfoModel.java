/*
 * Holds the details of one circle: id, name, number, owner name and icon, introduction and a list
 * of member items. Every field is read and written through plain accessors, and the class does no
 * checking.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleInfoModel implements Serializable{
	private static final long serialVersionUID = -7639204237211841164L;
	private String circleId;
	private String circleName;
	private String circleNumber;
	private String circleOwnerName;
	private String circleOwnerIcon;
	private String circleIntroduction;
	public String getCircleId() {
		return circleId;
	}
	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
	
	/**
	 * Null until setMembers is called. The getter returns the stored list itself, so a caller that
	 * adds or removes entries changes this model's members.
	 */
	private ArrayList<CircleMemberItem> members;

	public ArrayList<CircleMemberItem> getMembers() {
		return members;
	}
	public void setMembers(ArrayList<CircleMemberItem> members) {
		this.members = members;
	}
	public String getCircleName() {
		return circleName;
	}
	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}
	public String getCircleNumber() {
		return circleNumber;
	}
	public void setCircleNumber(String circleNumber) {
		this.circleNumber = circleNumber;
	}
	public String getCircleOwnerName() {
		return circleOwnerName;
	}
	public void setCircleOwnerName(String circleOwnerName) {
		this.circleOwnerName = circleOwnerName;
	}
	public String getCircleOwnerIcon() {
		return circleOwnerIcon;
	}
	public void setCircleOwnerIcon(String circleOwnerIcon) {
		this.circleOwnerIcon = circleOwnerIcon;
	}
	public String getCircleIntroduction() {
		return circleIntroduction;
	}
	public void setCircleIntroduction(String circleIntroduction) {
		this.circleIntroduction = circleIntroduction;
	}
}
