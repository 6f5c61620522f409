/*
 * Parcelable holder of product details tied to a barcode number: name, id, creator and updater,
 * wholesale and retail prices, and taste, all as strings. The Parcel constructor sits above the
 * field declarations and reads ten strings in the same order writeToParcel writes them, so the two
 * must change together. Prices stay strings, so any arithmetic needs parsing first.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BarcodeContentModel implements Parcelable {
    /**
     * Read order is product_name, id, creator name and id, updater name and id, both prices,
     * product_no, then taste, matching writeToParcel line for line.
     */
    protected BarcodeContentModel(Parcel in) {
        product_name = in.readString();
        id = in.readString();
        create_emp_name = in.readString();
        create_emp_id = in.readString();
        update_emp_name = in.readString();
        update_emp_id = in.readString();
        initial_price = in.readString();
        final_price = in.readString();
        product_no = in.readString();
        taste = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<BarcodeContentModel> CREATOR = new Creator<BarcodeContentModel>() {
        @Override
        public BarcodeContentModel createFromParcel(Parcel in) {
            return new BarcodeContentModel(in);
        }

        @Override
        public BarcodeContentModel[] newArray(int size) {
            return new BarcodeContentModel[size];
        }
    };

    public String getTaste() {
        return taste;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    /** 开始字段*/
    String product_name; // 产品详情里的name
    String id; // 产品详情里的id
    String create_emp_name; // 创建人的名字
    String create_emp_id; // 创建人的id
    String update_emp_name; // 更新人的名字
    String update_emp_id; // 更新人的id
    /**
     * Prices are held as text: compared as strings, "9.00" sorts after "10.00", so numeric work
     * must parse them.
     */
    String initial_price; // 批发价
    String final_price;// 零售价
    String product_no; //产品条形码
    String taste; // 产品口味

    /**
     * Empty constructor for building instances directly; all fields start as null.
     */
    public BarcodeContentModel() {
    }

    /**
     * 0 means the parcel contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order, the same order the Parcel constructor reads; null
     * values come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product_name);
        dest.writeString(id);
        dest.writeString(create_emp_name);
        dest.writeString(create_emp_id);
        dest.writeString(update_emp_name);
        dest.writeString(update_emp_id);
        dest.writeString(initial_price);
        dest.writeString(final_price);
        dest.writeString(product_no);
        dest.writeString(taste);
    }

    public String getUpdate_emp_id() {
        return update_emp_id;
    }

    public void setUpdate_emp_id(String update_emp_id) {
        this.update_emp_id = update_emp_id;
    }

    public String getUpdate_emp_name() {
        return update_emp_name;
    }

    public void setUpdate_emp_name(String update_emp_name) {
        this.update_emp_name = update_emp_name;
    }

    public String getProduct_no() {
        return product_no;
    }

    public void setProduct_no(String product_no) {
        this.product_no = product_no;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreate_emp_name() {
        return create_emp_name;
    }

    public void setCreate_emp_name(String create_emp_name) {
        this.create_emp_name = create_emp_name;
    }

    public String getCreate_emp_id() {
        return create_emp_id;
    }

    public void setCreate_emp_id(String create_emp_id) {
        this.create_emp_id = create_emp_id;
    }

    public String getInitial_price() {
        return initial_price;
    }

    public void setInitial_price(String initial_price) {
        this.initial_price = initial_price;
    }

    public String getFinal_price() {
        return final_price;
    }

    public void setFinal_price(String final_price) {
        this.final_price = final_price;
    }
}
