/*
 * Plain data holder: every field is a String that starts as null and is read and written only
 * through its matching getter and setter, with no validation, conversion or links between fields.
 * Nothing in the class orders the calls or derives one value from another, so any field may be
 * null or empty when read.
 */
package com.dorvonor.china.jstx.activity;

public class WorkModeD {
	/**
	 * Several fields start with a capital letter while their getters and setters use a lower-case
	 * letter after get/set, so the accessor names, not the field names, are what JavaBeans-style
	 * property lookup would see.
	 */
	private String Tounfinished_no;
	
	private String Tounfinished_reason;
	
	private String Tounfinished_solve;
	
	private String ToWorkContent;
	
	private String ToWorkTime;
	
	private String Toremark;
	
	private String self_evaluation;
	
	private String work_useTime;
	
	/**
	 * This field is lower case while the two after it are capitalized; the accessors for all three
	 * still share the getUnfinished_/setUnfinished_ form.
	 */
	private String unfinished_no;
	
	private String Unfinished_reason;
	
	private String Unfinished_solve;
	
	private String workTime_jh;
	
	private String workTime_sj;
	
	private String weeklyId;
	private String id;
	private String workContent;
	private String workTime;
	private String workAddress;
	private String workOk;
	private String workOn;
	
	
	public String getTounfinished_no() {
		return Tounfinished_no;
	}
	/**
	 * The assignment works without this. only because the parameter's lower-case first letter
	 * differs from the capitalized field; renaming the parameter to match the field would make the
	 * line assign the parameter to itself and leave the field null.
	 */
	public void setTounfinished_no(String tounfinished_no) {
		Tounfinished_no = tounfinished_no;
	}
	public String getTounfinished_reason() {
		return Tounfinished_reason;
	}
	public void setTounfinished_reason(String tounfinished_reason) {
		Tounfinished_reason = tounfinished_reason;
	}
	public String getTounfinished_solve() {
		return Tounfinished_solve;
	}
	public void setTounfinished_solve(String tounfinished_solve) {
		Tounfinished_solve = tounfinished_solve;
	}
	public String getToWorkContent() {
		return ToWorkContent;
	}
	public void setToWorkContent(String toWorkContent) {
		ToWorkContent = toWorkContent;
	}
	public String getToWorkTime() {
		return ToWorkTime;
	}
	public void setToWorkTime(String toWorkTime) {
		ToWorkTime = toWorkTime;
	}
	public String getToremark() {
		return Toremark;
	}
	public void setToremark(String toremark) {
		Toremark = toremark;
	}
	public String getSelf_evaluation() {
		return self_evaluation;
	}
	/**
	 * Here parameter and field share a name, so this. is required to reach the field.
	 */
	public void setSelf_evaluation(String self_evaluation) {
		this.self_evaluation = self_evaluation;
	}
	public String getWork_useTime() {
		return work_useTime;
	}
	public void setWork_useTime(String work_useTime) {
		this.work_useTime = work_useTime;
	}
	public String getUnfinished_no() {
		return unfinished_no;
	}
	public void setUnfinished_no(String unfinished_no) {
		this.unfinished_no = unfinished_no;
	}
	public String getUnfinished_reason() {
		return Unfinished_reason;
	}
	public void setUnfinished_reason(String unfinished_reason) {
		Unfinished_reason = unfinished_reason;
	}
	public String getUnfinished_solve() {
		return Unfinished_solve;
	}
	public void setUnfinished_solve(String unfinished_solve) {
		Unfinished_solve = unfinished_solve;
	}
	public String getWorkTime_jh() {
		return workTime_jh;
	}
	public void setWorkTime_jh(String workTime_jh) {
		this.workTime_jh = workTime_jh;
	}
	public String getWorkTime_sj() {
		return workTime_sj;
	}
	public void setWorkTime_sj(String workTime_sj) {
		this.workTime_sj = workTime_sj;
	}
	public String getWeeklyId() {
		return weeklyId;
	}
	public void setWeeklyId(String weeklyId) {
		this.weeklyId = weeklyId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWorkContent() {
		return workContent;
	}
	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}
	public String getWorkTime() {
		return workTime;
	}
	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}
	public String getWorkAddress() {
		return workAddress;
	}
	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}
	public String getWorkOk() {
		return workOk;
	}
	public void setWorkOk(String workOk) {
		this.workOk = workOk;
	}
	public String getWorkOn() {
		return workOn;
	}
	public void setWorkOn(String workOn) {
		this.workOn = workOn;
	}
	
	
}
