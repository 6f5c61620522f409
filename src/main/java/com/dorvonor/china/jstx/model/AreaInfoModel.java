/*
 * Parcelable holder of per-area figures, namely user counts, planned and actual sales, outlet
 * count and the assigned user, all kept as strings. The Parcel constructor reads the nine strings
 * in exactly the order writeToParcel writes them. A field added to one must be added at the same
 * position in the other, or every later field is read into the wrong slot. Android rebuilds
 * instances through CREATOR.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
* 区域信息的实体数据类
* */

public class AreaInfoModel implements Parcelable {
    /** 开始字段 */
     String areaNo; // 区域编号
     String peopleCount; // 用户数量
     String planSaleCount; // 计划销量
     String areaName; // 区域名字
     String userId; // 派单普通用户ID 用于派单
     String actualSaleCount; // 实际销量
     String screentoneCount; // 网点数量
    String userName; // 普通用户名字
    String customerCount;// 用户数量

    /**
     * Example of why order matters: if writeToParcel wrote userName before areaName but this
     * constructor read areaName first, the user name would land in areaName.
     */
    protected AreaInfoModel(Parcel in) {
        areaNo = in.readString();
        peopleCount = in.readString();
        planSaleCount = in.readString();
        areaName = in.readString();
        userId = in.readString();
        actualSaleCount = in.readString();
        screentoneCount = in.readString();
        userName = in.readString();
        customerCount = in.readString();
    }

    /**
     * Required static field; Android looks it up to rebuild single objects and arrays from a
     * Parcel.
     */
    public static final Creator<AreaInfoModel> CREATOR = new Creator<AreaInfoModel>() {
        @Override
        public AreaInfoModel createFromParcel(Parcel in) {
            return new AreaInfoModel(in);
        }

        @Override
        public AreaInfoModel[] newArray(int size) {
            return new AreaInfoModel[size];
        }
    };

    /**
     * No-argument constructor for building instances directly; every field starts as null.
     */
    public AreaInfoModel(){

    }
    public String getAreaNo() {
        return areaNo;
    }

    public void setAreaNo(String areaNo) {
        this.areaNo = areaNo;
    }

    public String getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(String peopleCount) {
        this.peopleCount = peopleCount;
    }

    public String getPlanSaleCount() {
        return planSaleCount;
    }

    public void setPlanSaleCount(String planSaleCount) {
        this.planSaleCount = planSaleCount;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getActualSaleCount() {
        return actualSaleCount;
    }

    public void setActualSaleCount(String actualSaleCount) {
        this.actualSaleCount = actualSaleCount;
    }

    public String getScreentoneCount() {
        return screentoneCount;
    }

    public void setScreentoneCount(String screentoneCount) {
        this.screentoneCount = screentoneCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCustomerCount() {
        return customerCount;
    }

    public void setCustomerCount(String customerCount) {
        this.customerCount = customerCount;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null field is written as a null string and comes back as null through the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(areaNo);
        parcel.writeString(peopleCount);
        parcel.writeString(planSaleCount);
        parcel.writeString(areaName);
        parcel.writeString(userId);
        parcel.writeString(actualSaleCount);
        parcel.writeString(screentoneCount);
        parcel.writeString(userName);
        parcel.writeString(customerCount);
    }
}
