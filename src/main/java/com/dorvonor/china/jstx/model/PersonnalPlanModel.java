/*
 * Holds one personal plan record as a plain data carrier, with private fields reached only through
 * getter and setter pairs and no logic tying one field to another. Dates and times such as
 * expectedDate, finishedDate, startTime, finishTime and dealDate are kept as text, so nothing here
 * parses, orders or checks them, and callers must agree on a format among themselves. The only
 * non-default starting state belongs to the two scan fields at the end. Each field declared here
 * is non-transient, so it is written out with the object when it is serialized.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/**
 * Extends BaseBean and declares no constructor, so instances come from the implicit no-argument
 * constructor with null strings and zero ints, apart from the two fields initialised at the
 * bottom.
 */
public class PersonnalPlanModel extends BaseBean implements Serializable {

    /**
     * partORcc is a plain int; nothing in this class limits which values it may hold, so the
     * meaning of each value is settled by the code that sets and reads it.
     */
    private int partORcc;// 合作方或客户联系人标识
    private String completion;// 完成情况
    private String typeName;
    private String finishedDate;
    private String planContent;// 计划内容
    private String partnerNo;// 合作方编号
    private String partnerName;// 合作方名称
    private String ccNo;// 客户联系人编号
    private String ccName;// 客户联系人名称
    private String expectedDate;// 预计完成时间
    private String createrName;
    private String typeSign;
    /**
     * planStatus and importanceType default to 0 when never set, so 0 cannot be told apart from
     * "not assigned" using these fields alone; completion and workStatus are separate String
     * fields, and setting one of the three leaves the others unchanged.
     */
    private int planStatus;// 计划完成情况
    private int importanceType;// 重要状态
    private int planNo;// 计划
    private String address;// 地址
    private String customerName;//客户名称
    private String workStatus;// 完成情况
    /**
     * workTime holds a count as a String, so a caller that wants to add a visit must parse it
     * first, e.g. "3" to 3, then add 1 and store "4".
     */
    private String workTime;// 拜访次数
    private String mark;// 历史说明
    private String personnelNo;// 人员
    /**
     * vehicleName is an int, unlike the other name fields, so its getter and setter take and
     * return a number rather than text.
     */
    private int vehicleName;// 门店类型
    private String typeNo;// 类型编号

    public int getPartORcc() {
        return partORcc;
    }

    public void setPartORcc(int partORcc) {
        this.partORcc = partORcc;
    }

    public String getCompletion() {
        return completion;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getFinishedDate() {
        return finishedDate;
    }

    public void setFinishedDate(String finishedDate) {
        this.finishedDate = finishedDate;
    }

    public String getPlanContent() {
        return planContent;
    }

    public void setPlanContent(String planContent) {
        this.planContent = planContent;
    }

    public String getPartnerNo() {
        return partnerNo;
    }

    public void setPartnerNo(String partnerNo) {
        this.partnerNo = partnerNo;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getCcNo() {
        return ccNo;
    }

    public void setCcNo(String ccNo) {
        this.ccNo = ccNo;
    }

    public String getCcName() {
        return ccName;
    }

    public void setCcName(String ccName) {
        this.ccName = ccName;
    }

    public String getExpectedDate() {
        return expectedDate;
    }

    public void setExpectedDate(String expectedDate) {
        this.expectedDate = expectedDate;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getTypeSign() {
        return typeSign;
    }

    public void setTypeSign(String typeSign) {
        this.typeSign = typeSign;
    }

    public int getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(int planStatus) {
        this.planStatus = planStatus;
    }

    public int getImportanceType() {
        return importanceType;
    }

    public void setImportanceType(int importanceType) {
        this.importanceType = importanceType;
    }

    public int getPlanNo() {
        return planNo;
    }

    public void setPlanNo(int planNo) {
        this.planNo = planNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getPersonnelNo() {
        return personnelNo;
    }

    public void setPersonnelNo(String personnelNo) {
        this.personnelNo = personnelNo;
    }

    public int getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(int vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getTypeNo() {
        return typeNo;
    }

    public void setTypeNo(String typeNo) {
        this.typeNo = typeNo;
    }

    /**
     * The getter reads planTitle, which is declared further down; Java resolves fields regardless
     * of where they appear in the class, so this order has no effect.
     */
    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    private String planTitle;//计划主题
    private String customerNo;// 客户编号
    private String startTime; //开始时间
    private String finishTime; //结束时间
    private String dealDate; //处理时间

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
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

    public String getDealDate() {
        return dealDate;
    }

    public void setDealDate(String dealDate) {
        this.dealDate = dealDate;
    }

    /**
     * Both fields start at 22 on construction, so a fresh instance reports 22 from both getters
     * until a setter runs; a deserialized instance keeps whatever values were serialized.
     */
    private int planscan = 22;
    private int scanstatus = 22; //推送变更状态

    public int getPlanscan() {
        return planscan;
    }

    /**
     * Any int is accepted, including 22 itself, so reading 22 cannot show whether the setter was
     * ever called.
     */
    public void setPlanscan(int planscan) {
        this.planscan = planscan;
    }

    public int getScanstatus() {
        return scanstatus;
    }

    public void setScanstatus(int scanstatus) {
        this.scanstatus = scanstatus;
    }
}
