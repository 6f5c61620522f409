/*
 * Holds one row of product sales figures, pairing int sales counts with String volume fields and a
 * name. It does not extend BaseBean and has no logic. Nothing here computes one figure from
 * another, so a caller fills each field itself.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class ProductRankModel implements Serializable{

    /**
     * AnSales begins with a capital letter, so setAnSales can assign it without "this."; its
     * parameter anSales differs only in case and does not shadow the field.
     */
    private int AnSales;
    private int monSales;
    private int actualSales;
    /**
     * The volume values are Strings while the sales values are ints, so an unset volume reads as
     * null and an unset sales count reads as 0.
     */
    private String saleVolume;
    private String name;
    private int planSales;
    private String planVolume;
    private String monVolume;
    private String anVolume;

    public String getPlanVolume() {
        return planVolume;
    }

    public void setPlanVolume(String planVolume) {
        this.planVolume = planVolume;
    }

    public String getMonVolume() {
        return monVolume;
    }

    public void setMonVolume(String monVolume) {
        this.monVolume = monVolume;
    }

    public String getAnVolume() {
        return anVolume;
    }

    public void setAnVolume(String anVolume) {
        this.anVolume = anVolume;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPlanSales() {
        return planSales;
    }

    public void setPlanSales(int planSales) {
        this.planSales = planSales;
    }

    public int getActualSales() {
        return actualSales;
    }

    public void setActualSales(int actualSales) {
        this.actualSales = actualSales;
    }

    public String getSaleVolume() {
        return saleVolume;
    }

    public void setSaleVolume(String saleVolume) {
        this.saleVolume = saleVolume;
    }

    public int getMonSales() {
        return monSales;
    }

    public void setMonSales(int monSales) {
        this.monSales = monSales;
    }

    public int getAnSales() {
        return AnSales;
    }

    public void setAnSales(int anSales) {
        AnSales = anSales;
    }
}
