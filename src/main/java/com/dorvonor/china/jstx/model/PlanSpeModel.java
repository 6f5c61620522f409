/*
 * Carries a smaller set of plan fields, namely title, customer, importance, type, dates and a
 * personal number, through plain getters and setters with no logic between them. The fields have
 * package access, so classes in this package can read or write them without the accessors. Several
 * fields overlap PersonnalPlanModel but differ in form: typeNo is an int here and a String there,
 * and the person field is personalNo rather than personnelNo, so copying data between the two
 * needs a conversion.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class PlanSpeModel extends BaseBean implements Serializable {

    String dealDate; //处理时间
    String customerNo; // 客户编号
    String planTitle; //主题
    int importanceType; //重要状态
    int vehicleName;// 门店类型
    /**
     * A text value such as "5" must go through Integer.parseInt before setTypeNo, and parseInt
     * throws NumberFormatException on non-numeric text.
     */
    int typeNo;// 类型编号
    String startTime; //开始时间
    String finishTime; //结束时间
    String personalNo; //个人编号

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public int getImportanceType() {
        return importanceType;
    }

    public void setImportanceType(int importanceType) {
        this.importanceType = importanceType;
    }

    public int getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(int vehicleName) {
        this.vehicleName = vehicleName;
    }

    public int getTypeNo() {
        return typeNo;
    }

    public void setTypeNo(int typeNo) {
        this.typeNo = typeNo;
    }

    public String getDealDate() {
        return dealDate;
    }

    public void setDealDate(String dealDate) {
        this.dealDate = dealDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getPersonalNo() {
        return personalNo;
    }

    public void setPersonalNo(String personalNo) {
        this.personalNo = personalNo;
    }
}
