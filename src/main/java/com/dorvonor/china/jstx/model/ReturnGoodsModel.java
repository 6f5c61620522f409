/*
 * Represents one returned-goods line item and implements Parcelable so that it can be written to
 * and rebuilt from an Android Parcel. The fields are Strings plus an int oldPos, exposed through
 * plain accessors. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order, and CREATOR is what Android uses to rebuild instances from a Parcel.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReturnGoodsModel implements Parcelable {

    String productNo;
    String productName;
    String screentoneNo;
    String barCodeId;
    String price;
    String returnChildId;
    String salesReturnId;
    String quantity;
    String costTotal;

    //商品适类
    String productGrouping;
    /**
     * oldPos is the only int field; it defaults to 0 and travels through the Parcel with writeInt
     * and readInt.
     */
    int oldPos;
    /**
     * Builds an empty item with null strings; it is needed because declaring the Parcel
     * constructor removes Java's implicit default constructor.
     */
    public ReturnGoodsModel() {
    }

    public String getProductGrouping() {
        return productGrouping;
    }

    public void setProductGrouping(String productGrouping) {
        this.productGrouping = productGrouping;
    }

    public int getOldPos() {
        return oldPos;
    }

    public void setOldPos(int oldPos) {
        this.oldPos = oldPos;
    }

    public String getCostTotal() {
        return costTotal;
    }

    public void setCostTotal(String costTotal) {
        this.costTotal = costTotal;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getScreentoneNo() {
        return screentoneNo;
    }

    public void setScreentoneNo(String screentoneNo) {
        this.screentoneNo = screentoneNo;
    }

    public String getBarCodeId() {
        return barCodeId;
    }

    public void setBarCodeId(String barCodeId) {
        this.barCodeId = barCodeId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReturnChildId() {
        return returnChildId;
    }

    public void setReturnChildId(String returnChildId) {
        this.returnChildId = returnChildId;
    }

    public String getSalesReturnId() {
        return salesReturnId;
    }

    public void setSalesReturnId(String salesReturnId) {
        this.salesReturnId = salesReturnId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and an int are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productNo);
        dest.writeString(this.productName);
        dest.writeString(this.screentoneNo);
        dest.writeString(this.barCodeId);
        dest.writeString(this.price);
        dest.writeString(this.returnChildId);
        dest.writeString(this.salesReturnId);
        dest.writeString(this.quantity);
        dest.writeString(this.productGrouping);
        dest.writeInt(this.oldPos);
        dest.writeString(this.costTotal);
    }

    /**
     * Reads values back in the order writeToParcel wrote them; a null written with writeString
     * comes back as null, so unset strings survive the round trip.
     */
    protected ReturnGoodsModel(Parcel in) {
        this.productNo = in.readString();
        this.productName = in.readString();
        this.screentoneNo = in.readString();
        this.barCodeId = in.readString();
        this.price = in.readString();
        this.returnChildId = in.readString();
        this.salesReturnId = in.readString();
        this.quantity = in.readString();
        this.productGrouping = in.readString();
        this.oldPos = in.readInt();
        this.costTotal = in.readString();
    }

    /**
     * Android looks for this public static final field by the name CREATOR when unparceling;
     * createFromParcel hands the Parcel to the protected constructor, and newArray returns an
     * array of the requested size filled with nulls.
     */
    public static final Creator<ReturnGoodsModel> CREATOR = new Creator<ReturnGoodsModel>() {
        @Override
        public ReturnGoodsModel createFromParcel(Parcel source) {
            return new ReturnGoodsModel(source);
        }

        @Override
        public ReturnGoodsModel[] newArray(int size) {
            return new ReturnGoodsModel[size];
        }
    };
}
