/*
 * Holds one track point row. All six fields are strings named after the track table's columns, and
 * TrackDatabaseUtils copies them in and out.
 */
package com.dorvonor.china.jstx.tools;

public final class TrackBean {
    public String userID;
    public String latitude;
    public String longitude;
    public String creatAt;
    public String flag;
    public String remark;

    public TrackBean(String userID, String latitude, String longitude, String creatAt, String flag, String remark) {
        this.userID = userID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.creatAt = creatAt;
        this.flag = flag;
        this.remark = remark;
    }
    public TrackBean() {
    }
}
