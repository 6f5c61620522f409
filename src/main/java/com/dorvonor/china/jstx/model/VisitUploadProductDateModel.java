/*
 * Serializable holder for one product date entry with an image name, a manufacture date, a
 * database id and a unit count. All four are strings that stay null until set.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class VisitUploadProductDateModel implements Serializable {
    private String imageName;
    private String manufactureDate;//生产日期
    private String manufacture_db_id;//数据库Id
    /**
     * Unit count is text; convert it before any arithmetic, since no setter checks that it is
     * numeric.
     */
    private String infoNum;//单位数量

    public String getManufactureDate() {
        return manufactureDate;
    }

    public void setManufactureDate(String manufactureDate) {
        this.manufactureDate = manufactureDate;
    }

    public String getManufacture_db_id() {
        return manufacture_db_id;
    }

    public void setManufacture_db_id(String manufacture_db_id) {
        this.manufacture_db_id = manufacture_db_id;
    }

    public String getInfoNum() {
        return infoNum;
    }

    public void setInfoNum(String infoNum) {
        this.infoNum = infoNum;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
