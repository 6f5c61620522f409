/*
 * Holds one verification type as a plain bean. Only typeName has a getter, so typId, status and
 * date are written through their setters but never read back inside this class.
 */
package com.dorvonor.china.jstx.model;

/**
 * 核销类型 (/app/verificationType/getAll.htk 的一项)。
 */
public class VerficationType {
    private int typId;
    private String typeName;
    private int status;
    private String date;

    public void setTypId(int typId) {
        this.typId = typId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
