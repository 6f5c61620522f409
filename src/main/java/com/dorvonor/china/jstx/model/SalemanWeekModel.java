/*
 * Plain string holder with six fields and six N-prefixed twins, each with its own getter and
 * setter; no logic links a field to its twin or checks any value.
 */
package com.dorvonor.china.jstx.model;

/**
 * One row of the salesman week report: this week's plan (no, work, time, place, performance,
 * reason) or, under the N-prefixed keys, next week's.
 */
public class SalemanWeekModel {
	/**
	 * Every value here, including no and time, is text; nothing converts or validates numbers or
	 * times, so callers must parse them themselves.
	 */
	private String no;
	private String work;
	private String time;
	private String place;
	private String performance;
	private String reason;
	/**
	 * The N fields begin with a capital letter, so a JavaBeans introspector reading getNno names
	 * the property nno while the field itself is Nno; tools that map by field and tools that map
	 * by getter therefore see different names for these six.
	 */
	private String Nno;
	private String Nwork;
	private String Ntime;
	private String Nplace;
	private String Nperformance;
	private String Nreason;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPerformance() {
		return performance;
	}

	public void setPerformance(String performance) {
		this.performance = performance;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getNno() {
		return Nno;
	}

	public void setNno(String Nno) {
		this.Nno = Nno;
	}

	public String getNwork() {
		return Nwork;
	}

	public void setNwork(String Nwork) {
		this.Nwork = Nwork;
	}

	public String getNtime() {
		return Ntime;
	}

	public void setNtime(String Ntime) {
		this.Ntime = Ntime;
	}

	public String getNplace() {
		return Nplace;
	}

	public void setNplace(String Nplace) {
		this.Nplace = Nplace;
	}

	public String getNperformance() {
		return Nperformance;
	}

	public void setNperformance(String Nperformance) {
		this.Nperformance = Nperformance;
	}

	public String getNreason() {
		return Nreason;
	}

	public void setNreason(String Nreason) {
		this.Nreason = Nreason;
	}
}
