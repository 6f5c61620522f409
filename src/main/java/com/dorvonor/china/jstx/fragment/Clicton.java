/*
 * Carries six values set through the constructor or setters, on top of a BaseBean built from a
 * JSON object; nothing in this class reads that JSON itself.
 */
package com.dorvonor.china.jstx.fragment;

import com.dorvonor.china.exception.DataInvalidException;
import com.dorvonor.china.jstx.model.BaseBean;

import java.io.Serializable;

import org.json.JSONObject;

public class Clicton extends BaseBean implements Serializable{
	int changeId;
	
	/**
	 * Lists all six fields of this class and leaves out anything BaseBean holds.
	 */
	@Override
	public String toString() {
		return "Clicton [changeId=" + changeId + ", empNo=" + empNo
				+ ", name=" + name + ", hasChange=" + hasChange
				+ ", changeDate=" + changeDate + ", interfaceSign="
				+ interfaceSign + "]";
	}
	String empNo;
	String name;
	int hasChange;
	String changeDate;
	int interfaceSign;
	/**
	 * The six values come from the arguments, not from jsonData; the DataInvalidException this
	 * constructor declares can only come from super(jsonData), its one call.
	 */
	public Clicton(JSONObject jsonData, int changeId, String empNo,
			String name, int hasChange, String changeDate, int interfaceSign)
			throws DataInvalidException {
		super(jsonData);
		this.changeId = changeId;
		this.empNo = empNo;
		this.name = name;
		this.hasChange = hasChange;
		this.changeDate = changeDate;
		this.interfaceSign = interfaceSign;
	}
	public int getChangeId() {
		return changeId;
	}
	public void setChangeId(int changeId) {
		this.changeId = changeId;
	}
	public String getEmpNo() {
		return empNo;
	}
	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getHasChange() {
		return hasChange;
	}
	public void setHasChange(int hasChange) {
		this.hasChange = hasChange;
	}
	public String getChangeDate() {
		return changeDate;
	}
	public void setChangeDate(String changeDate) {
		this.changeDate = changeDate;
	}
	public int getInterfaceSign() {
		return interfaceSign;
	}
	public void setInterfaceSign(int interfaceSign) {
		this.interfaceSign = interfaceSign;
	}


	
}
