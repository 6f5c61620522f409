/*
 * Holds ten string fields for one day-work entry: a start time, from and to places, client type,
 * customer name, a name, telephone, done content, matters to solve and their deadline. Values
 * enter through the ten-argument constructor or the setters and leave through the getters or
 * toString. No field is validated, parsed or converted, so any of them may be null or hold any
 * text.
 */
package com.dorvonor.china.jstx.tools;

public final class SalemanDayworkBean  {
	/**
	 * Kept as free text, so no time format is enforced here.
	 */
	private String startTime;
	
	
	/**
	 * The unusual capitalisation is carried into the accessor names, so callers must use
	 * getFromPLace and setFromPLace exactly as spelled.
	 */
	private String FromPLace;
	private String ToPlace;
	private String ClientType;
	private String CustomerName;
	private String Name;
	private String Telephone;
	private String Donecontent;
	
	private String SolveTheMatters;
	private String SolveTheDeadline;
	
	/**
	 * Every parameter is a String and is assigned by position, so a swapped pair of arguments
	 * still compiles and silently stores values in the wrong fields.
	 */
	public SalemanDayworkBean(String startTime, String fromPLace,
			String toPlace, String clientType, String customerName,
			String name, String telephone, String donecontent,
			String solveTheMatters, String solveTheDeadline) {
		
		this.startTime = startTime;
		FromPLace = fromPLace;
		ToPlace = toPlace;
		ClientType = clientType;
		CustomerName = customerName;
		Name = name;
		Telephone = telephone;
		Donecontent = donecontent;
		SolveTheMatters = solveTheMatters;
		SolveTheDeadline = solveTheDeadline;
	}
	/**
	 * Lists every field by name in declaration order, and string concatenation prints an unset
	 * field as "null".
	 */
	@Override
	public String toString() {
		return "SalemanDayworkBean [startTime=" + startTime + ", FromPLace="
				+ FromPLace + ", ToPlace=" + ToPlace + ", ClientType="
				+ ClientType + ", CustomerName=" + CustomerName + ", Name="
				+ Name + ", Telephone=" + Telephone + ", Donecontent="
				+ Donecontent + ", SolveTheMatters=" + SolveTheMatters
				+ ", SolveTheDeadline=" + SolveTheDeadline + "]";
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getFromPLace() {
		return FromPLace;
	}
	public void setFromPLace(String fromPLace) {
		FromPLace = fromPLace;
	}
	public String getToPlace() {
		return ToPlace;
	}
	public void setToPlace(String toPlace) {
		ToPlace = toPlace;
	}
	public String getClientType() {
		return ClientType;
	}
	public void setClientType(String clientType) {
		ClientType = clientType;
	}
	public String getCustomerName() {
		return CustomerName;
	}
	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getTelephone() {
		return Telephone;
	}
	public void setTelephone(String telephone) {
		Telephone = telephone;
	}
	public String getDonecontent() {
		return Donecontent;
	}
	public void setDonecontent(String donecontent) {
		Donecontent = donecontent;
	}
	public String getSolveTheMatters() {
		return SolveTheMatters;
	}
	public void setSolveTheMatters(String solveTheMatters) {
		SolveTheMatters = solveTheMatters;
	}
	public String getSolveTheDeadline() {
		return SolveTheDeadline;
	}
	public void setSolveTheDeadline(String solveTheDeadline) {
		SolveTheDeadline = solveTheDeadline;
	}
	/**
	 * Leaves all ten fields null until setters fill them, for code that needs to create the object
	 * without arguments.
	 */
	public SalemanDayworkBean() {
		super();
		
	}
	
}
