/*
 * Holds one row of a per-user, per-area sales summary: planned and current sales, the previous
 * period's and previous year's sales, the rates that go with them, a head count and a row id. It
 * can be passed between Android components as a Parcel. The Parcel constructor reads the fields
 * back in exactly the order writeToParcel writes them. CREATOR is the hook that typed-list calls
 * such as createTypedArrayList use to rebuild instances. Counts and rates are kept as ready-made
 * strings, so nothing here parses, computes or formats them.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 随员工展开 收起 的详细列表
 */
public class ManageOrderDetailInfo implements Parcelable {
    /**
     * Fields have package access, so other classes in this package can read or write them directly
     * without the setters.
     */
    String userId;
    String userName;
    String areaNo;
    String areaName;
    /**
     * peopleCount and rowId are the only int fields; they are 0 when never set, while the string
     * fields start as null.
     */
    int peopleCount;
    String planSaleCount;
    String nowSaleCount;
    String completionRate;
    String lastSaleCount;
    String linkRate;
    String lastYearSaleCount;
    String periodicRate;
    int rowId;

    public ManageOrderDetailInfo() {
    }

    /**
     * Reads four strings, an int, seven strings and then an int, the same sequence writeToParcel
     * uses. Adding, removing or reordering a field on only one side shifts every later read and
     * silently corrupts the rebuilt object rather than failing.
     */
    protected ManageOrderDetailInfo(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        areaNo = in.readString();
        areaName = in.readString();
        peopleCount = in.readInt();
        planSaleCount = in.readString();
        nowSaleCount = in.readString();
        completionRate = in.readString();
        lastSaleCount = in.readString();
        linkRate = in.readString();
        lastYearSaleCount = in.readString();
        periodicRate = in.readString();
        rowId = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR; ManageOrderInfo hands it to createTypedArrayList to
     * rebuild its detailList.
     */
    public static final Creator<ManageOrderDetailInfo> CREATOR = new Creator<ManageOrderDetailInfo>() {
        @Override
        public ManageOrderDetailInfo createFromParcel(Parcel in) {
            return new ManageOrderDetailInfo(in);
        }

        @Override
        public ManageOrderDetailInfo[] newArray(int size) {
            // Returns an array of nulls of the given size, which the framework then fills.
            return new ManageOrderDetailInfo[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAreaNo() {
        return areaNo;
    }

    public void setAreaNo(String areaNo) {
        this.areaNo = areaNo;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public String getPlanSaleCount() {
        return planSaleCount;
    }

    public void setPlanSaleCount(String planSaleCount) {
        this.planSaleCount = planSaleCount;
    }

    public String getNowSaleCount() {
        return nowSaleCount;
    }

    public void setNowSaleCount(String nowSaleCount) {
        this.nowSaleCount = nowSaleCount;
    }

    public String getCompletionRate() {
        return completionRate;
    }

    public void setCompletionRate(String completionRate) {
        this.completionRate = completionRate;
    }

    public String getLastSaleCount() {
        return lastSaleCount;
    }

    public void setLastSaleCount(String lastSaleCount) {
        this.lastSaleCount = lastSaleCount;
    }

    public String getLinkRate() {
        return linkRate;
    }

    public void setLinkRate(String linkRate) {
        this.linkRate = linkRate;
    }

    public String getLastYearSaleCount() {
        return lastYearSaleCount;
    }

    public void setLastYearSaleCount(String lastYearSaleCount) {
        this.lastYearSaleCount = lastYearSaleCount;
    }

    public String getPeriodicRate() {
        return periodicRate;
    }

    public void setPeriodicRate(String periodicRate) {
        this.periodicRate = periodicRate;
    }


    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field, including the int positions of peopleCount and rowId.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(areaNo);
        dest.writeString(areaName);
        dest.writeInt(peopleCount);
        dest.writeString(planSaleCount);
        dest.writeString(nowSaleCount);
        dest.writeString(completionRate);
        dest.writeString(lastSaleCount);
        dest.writeString(linkRate);
        dest.writeString(lastYearSaleCount);
        dest.writeString(periodicRate);
        dest.writeInt(rowId);
    }
}
