/*
 * Carries one order header as twelve string fields, read and written through unchecked getters and
 * setters and printed by toString. It implements Serializable, so Java object serialization can
 * write and read whole instances.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Changing fields
 * or methods changes that value, and data serialized earlier can then no longer be read back.
 */
public class OrderModel  implements Serializable{

	/**
	 * 	"fid":"飞燕网id",
	 * "fapproverid":"审核人id",
	 * "fcreatorid":"订货人id",
	 * "fapprovedate":"审核时间",
	 * "fcustid":"网点名称id",
	 * "fcreatedate":"订货人时间",
	 * "fdate":"订货单日期",
	 * "fbillno":"订货单号",
	 * "sfname":"审核人名称",
	 * "fCustomerName":"网点名称",
	 * "fname":"订货人名称"
	 */
	String fid,fapproverid,fcreatorid,fapprovedate,fcustid,fcreatedate,
	       fdate,fbillno,sfname,fCustomerName,fname,fnumber;
	
	public OrderModel() {
		super();
	}


	@Override
	public String toString() {
		return "OrderModel [fid=" + fid + ", fapproverid="
				+ fapproverid + ", fcreatorid=" + fcreatorid + ", fapprovedate=" + fapprovedate + ", fcustid="
				+ fcustid + ", fcreatedate=" + fcreatedate + ", fdate=" + fdate
				+ ", fbillno=" + fbillno + ", sfname=" + sfname
				+ ", fCustomerName=" + fCustomerName + ", fname=" + fname + ", fnumber=" + fnumber  +"]";
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFapproverid() {
		return fapproverid;
	}
	public void setFapproverid(String fapproverid) {
		this.fapproverid = fapproverid;
	}
	public String getFcreatorid() {
		return fcreatorid;
	}
	public void setFcreatorid(String fcreatorid) {
		this.fcreatorid = fcreatorid;
	}
	public String getFapprovedate() {
		return fapprovedate;
	}
	public void setFapprovedate(String fapprovedate) {
		this.fapprovedate = fapprovedate;
	}
	public String getFcustid() {
		return fcustid;
	}
	public void setFcustid(String fcustid) {
		this.fcustid = fcustid;
	}
	public String getFcreatedate() {
		return fcreatedate;
	}
	public void setFcreatedate(String fcreatedate) {
		this.fcreatedate = fcreatedate;
	}
	public String getFdate() {
		return fdate;
	}
	public void setFdate(String fdate) {
		this.fdate = fdate;
	}
	public String getFbillno() {
		return fbillno;
	}
	public void setFbillno(String fbillno) {
		this.fbillno = fbillno;
	}
	public String getSfname() {
		return sfname;
	}
	public void setSfname(String sfname) {
		this.sfname = sfname;
	}
	/**
	 * Keeps the lower-case f after get and set, so under JavaBeans naming the property is
	 * fCustomerName, the same as the field.
	 */
	public String getfCustomerName() {
		return fCustomerName;
	}
	public void setfCustomerName(String fCustomerName) {
		this.fCustomerName = fCustomerName;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}


	public String getFnumber() {
		return fnumber;
	}


	public void setFnumber(String fnumber) {
		this.fnumber = fnumber;
	}
	
	
	
}
