/*
 * Groups ManageOrderDetailInfo rows under one area name, with a flag saying whether the detail
 * list is shown expanded. It parcels the group together with its nested rows, and the rows are
 * rebuilt through their own CREATOR.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ManageOrderInfo implements Parcelable {
    /**
     * Starts true, so a new group shows its details until setShowDetail(false) is called.
     */
    boolean isShowDetail = true;//是否显示详细列表
    String areaName;
    ArrayList<ManageOrderDetailInfo> detailList;

    public ManageOrderInfo() {
    }

    protected ManageOrderInfo(Parcel in) {
        // The flag travels as a single byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        isShowDetail = in.readByte() != 0;
        areaName = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list, so
        // readers of detailList must handle null.
        detailList = in.createTypedArrayList(ManageOrderDetailInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isShowDetail ? 1 : 0));
        dest.writeString(areaName);
        dest.writeTypedList(detailList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ManageOrderInfo> CREATOR = new Creator<ManageOrderInfo>() {
        @Override
        public ManageOrderInfo createFromParcel(Parcel in) {
            return new ManageOrderInfo(in);
        }

        @Override
        public ManageOrderInfo[] newArray(int size) {
            return new ManageOrderInfo[size];
        }
    };

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public ArrayList<ManageOrderDetailInfo> getDetailList() {
        return detailList;
    }

    public void setDetailList(ArrayList<ManageOrderDetailInfo> detailList) {
        this.detailList = detailList;
    }

    public boolean isShowDetail() {
        return isShowDetail;
    }

    public void setShowDetail(boolean showDetail) {
        isShowDetail = showDetail;
    }


}
