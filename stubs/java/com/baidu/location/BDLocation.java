/*
 * Stand-in for the Baidu location SDK (no registry serves it): one position fix, or the code of
 * why there is none.
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocationFail = 67;
    public static final int TypeNetWorkLocation = 161;

    double latitude;
    double longitude;
    String addrStr;
    int locType;
    float radius;
    String time;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public float getRadius() {
        return radius;
    }

    public String getTime() {
        return time;
    }
}
