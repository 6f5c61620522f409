/*
 * Carries one area's management summary, with counts, area identity and level, a list of sub-areas
 * and paging state, and passes between Android components as a Parcelable. Counts are kept as
 * Strings. loadPage and showLoadMore track how far the sub-area list has been paged and whether
 * more can be loaded. writeToParcel and the Parcel constructor must go through the fields in the
 * same order, with the sub-area list written and read through AreaInfoModel's CREATOR.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ManageBaseInfoModel implements Parcelable {
    boolean isVisiable;
    String salemanCount;
    String areaName;
    String areaNo;
    String peopleCount;
    String screentoneCount;
    String customerCount;
    /**
     * Has no initialiser, so it is null until setAreaList is called or a parcel supplies it.
     */
    ArrayList<AreaInfoModel> areaList;
    String areaLevel;
    /**
     * Starts at 1, so a fresh model reports page 1 before any paging happens.
     */
    int loadPage = 1;
    /**
     * Starts false; set it to true to make the model report that more sub-areas can be loaded.
     */
    boolean showLoadMore = false;


    public ManageBaseInfoModel() {
    }

    public boolean isShowLoadMore() {
        return showLoadMore;
    }

    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
    }

    public int getLoadPage() {
        return loadPage;
    }

    public void setLoadPage(int loadPage) {
        this.loadPage = loadPage;
    }

    public String getAreaLevel() {
        return areaLevel;
    }

    public void setAreaLevel(String areaLevel) {
        this.areaLevel = areaLevel;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public boolean isVisiable() {
        return isVisiable;
    }

    public void setVisiable(boolean visiable) {
        isVisiable = visiable;
    }

    public String getSalemanCount() {
        return salemanCount;
    }

    public void setSalemanCount(String salemanCount) {
        this.salemanCount = salemanCount;
    }

    public String getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(String peopleCount) {
        this.peopleCount = peopleCount;
    }

    public String getScreentoneCount() {
        return screentoneCount;
    }

    public void setScreentoneCount(String screentoneCount) {
        this.screentoneCount = screentoneCount;
    }

    public String getCustomerCount() {
        return customerCount;
    }

    public void setCustomerCount(String customerCount) {
        this.customerCount = customerCount;
    }

    /**
     * Returns the stored list itself, so appending a new page of results through it changes this
     * model.
     */
    public ArrayList<AreaInfoModel> getAreaList() {
        return areaList;
    }

    public void setAreaList(ArrayList<AreaInfoModel> areaList) {
        this.areaList = areaList;
    }

    public String getAreaNo() {
        return areaNo;
    }

    public void setAreaNo(String areaNo) {
        this.areaNo = areaNo;
    }

    /**
     * Field initialisers run first, but every field is then replaced with the value read from the
     * parcel, including loadPage. The read order must match writeToParcel exactly.
     */
    protected ManageBaseInfoModel(Parcel in) {
        isVisiable = in.readByte() != 0;
        salemanCount = in.readString();
        areaName = in.readString();
        areaNo = in.readString();
        peopleCount = in.readString();
        screentoneCount = in.readString();
        customerCount = in.readString();
        // areaLevel is read after customerCount and before the list, matching where writeToParcel
        // puts it.
        areaLevel=in.readString();
        // Pairs with writeTypedList; a null list is written as a -1 length and comes back as null,
        // not as an empty list.
        areaList = in.createTypedArrayList(AreaInfoModel.CREATOR);
        loadPage = in.readInt();
        showLoadMore = in.readByte() != 0;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isVisiable ? 1 : 0));
        dest.writeString(salemanCount);
        dest.writeString(areaName);
        dest.writeString(areaNo);
        dest.writeString(peopleCount);
        dest.writeString(screentoneCount);
        dest.writeString(customerCount);
        dest.writeString(areaLevel);
        // Each AreaInfoModel writes itself here, so the list must be written at this position for
        // createTypedArrayList to read it back in order.
        dest.writeTypedList(areaList);
        dest.writeInt(loadPage);
        // Written last, as byte 1 or 0, matching the final readByte in the Parcel constructor.
        dest.writeByte((byte) (showLoadMore ? 1 : 0));
    }

    /**
     * The framework finds CREATOR by name through reflection, so the field must stay public
     * static, and the unused warning is suppressed.
     */
    @SuppressWarnings("unused")
    public static final Creator<ManageBaseInfoModel> CREATOR = new Creator<ManageBaseInfoModel>() {
        @Override
        public ManageBaseInfoModel createFromParcel(Parcel in) {
            return new ManageBaseInfoModel(in);
        }

        @Override
        public ManageBaseInfoModel[] newArray(int size) {
            return new ManageBaseInfoModel[size];
        }
    };
}
