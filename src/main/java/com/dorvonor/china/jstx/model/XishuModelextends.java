/*
 * Serializable record, extending BaseBean, for one plan item: start time, customer name, type
 * name, deal date, plan title, customer number, personnel number and an int plan number. The only
 * constructor takes all eight values and copies them into public fields, so callers can read or
 * change them either directly or through the getters and setters.
 */
package com.dorvonor.china.jstx.model;

import com.dorvonor.china.exception.DataInvalidException;

import java.io.Serializable;

public class XishuModelextends extends BaseBean implements Serializable {

    /**
     * No statement in the body throws, yet callers must catch or declare DataInvalidException
     * because it is declared here. Because this is the only constructor, the class has no
     * no-argument constructor. Seven adjacent String parameters mean a swapped argument, such as
     * customerName and typeName, still compiles but lands in the wrong field.
     */
    public XishuModelextends(String startTime, String customerName, String typeName, String dealDate,String planTitle,String CustomerNo,String PersonnelNo,int PlanNo) throws DataInvalidException {
        this.startTime = startTime;
        this.customerName = customerName;
        this.typeName = typeName;
        this.dealDate = dealDate;
        this.planTitle = planTitle;
        this.CustomerNo = CustomerNo;
        this.PersonnelNo = PersonnelNo;
        this.PlanNo = PlanNo;
    }
    public String getPersonnelNo() {
        return PersonnelNo;
    }

    public void setPersonnelNo(String personnelNo) {
        PersonnelNo = personnelNo;
    }
    public int getPlanNo() {
        return PlanNo;
    }

    public void setPlanNo(int planNo) {
        PlanNo = planNo;
    }

    /**
     * Public, so code may bypass the setters; the capitalised names PlanNo, PersonnelNo and
     * CustomerNo are still reached through getPlanNo, getPersonnelNo and getCustomerNo.
     */
    public int PlanNo;
    public String PersonnelNo;

    public String getCustomerNo() {
        return CustomerNo;
    }

    public void setCustomerNo(String customerNo) {
        CustomerNo = customerNo;
    }

    public String CustomerNo;

    public String startTime;

    public String customerName;

    public String typeName;


    public String dealDate;

    public String planTitle;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDealDate() {
        return dealDate;
    }

    public void setDealDate(String dealDate) {
        this.dealDate = dealDate;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }
}
