/*
 * Describes a product line with names, prices, a number, a taste and a selection flag, and can be
 * passed between Android components as a Parcelable. writeToParcel writes the fields in one fixed
 * order, and the protected Parcel constructor reads them back in that same order. CREATOR is the
 * entry point the framework uses to rebuild instances, by calling that constructor. The public
 * no-arg constructor makes an empty item that is then filled by setters.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemBarcode implements Parcelable {
    String productName;
    String productGrouping;
    /**
     * Both prices are kept as text, so no arithmetic or number check happens in this class.
     */
    String initialPrice;
    String finalPrice;
    String productNo;
    boolean isSelected = false;
    String id;
    /**
     * An int position that defaults to 0 and goes through the parcel alongside the strings.
     */
    int parentPos;
    String taste;



    public ItemBarcode() {

    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductGrouping() {
        return productGrouping;
    }

    public void setProductGrouping(String productGrouping) {
        this.productGrouping = productGrouping;
    }

    public String getInitialPrice() {
        return initialPrice;
    }

    public void setInitialPrice(String initialPrice) {
        this.initialPrice = initialPrice;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public int getParentPos() {
        return parentPos;
    }

    public void setParentPos(int parentPos) {
        this.parentPos = parentPos;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getTaste() {
        return taste;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    /**
     * The reads must stay in the same order and use the same types as writeToParcel. Adding a
     * field means adding it at the same position in both methods, or later values would be read
     * into the wrong fields.
     */
    protected ItemBarcode(Parcel in) {
        // Decodes the flag from the single byte that writeToParcel wrote: 1 becomes true and 0
        // becomes false.
        isSelected = in.readByte() != 0;
        parentPos = in.readInt();
        id = in.readString();
        productName = in.readString();
        productGrouping = in.readString();
        initialPrice = in.readString();
        finalPrice = in.readString();
        productNo = in.readString();
        taste=in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only primitives and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Android Parcel has no boolean write here, so the flag is written as byte 1 for true and
        // 0 for false.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(parentPos);
        dest.writeString(id);
        dest.writeString(productName);
        dest.writeString(productGrouping);
        dest.writeString(initialPrice);
        dest.writeString(finalPrice);
        dest.writeString(productNo);
        dest.writeString(taste);
    }

    /**
     * Must be a public static field named CREATOR for the Parcelable contract. The framework
     * reaches it by reflection, which is why the unused warning is suppressed.
     */
    @SuppressWarnings("unused")
    public static final Creator<ItemBarcode> CREATOR = new Creator<ItemBarcode>() {
        @Override
        public ItemBarcode createFromParcel(Parcel in) {
            return new ItemBarcode(in);
        }

        @Override
        public ItemBarcode[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework fills when it
            // unparcels a list or array.
            return new ItemBarcode[size];
        }
    };

}
