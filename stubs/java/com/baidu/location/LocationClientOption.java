/*
 * Stand-in for the Baidu location SDK (no registry serves it): how to locate. Only whether an
 * address is wanted changes what the stand-in hands on; the rest is kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan;
    boolean isNeedAddress;
    String addrType;
    int priority;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
        isNeedAddress |= "all".equals(addrType);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
