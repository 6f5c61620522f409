/*
 * Plain holder for one manufacture-date entry: the date, an info number and a database id as
 * strings, plus a list of photo strings. It is neither Serializable nor Parcelable.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

public class DateItemModel {
    private String manufactureDate;
    private String infoNum;
    /**
     * Stored and returned by reference, and null until setPhotoList is called.
     */
    private ArrayList<String> photoList;
    private String manufacture_db_id;

    public String getInfoNum() {
        return infoNum;
    }

    public void setInfoNum(String infoNum) {
        this.infoNum = infoNum;
    }

    public String getManufacture_db_id() {
        return manufacture_db_id;
    }

    public void setManufacture_db_id(String manufacture_db_id) {
        this.manufacture_db_id = manufacture_db_id;
    }

    public String getManufactureDate() {
        return manufactureDate;
    }

    public void setManufactureDate(String manufactureDate) {
        this.manufactureDate = manufactureDate;
    }

    public ArrayList<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<String> photoList) {
        this.photoList = photoList;
    }
}
