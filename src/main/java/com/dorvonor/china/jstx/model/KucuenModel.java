/*
 * Holds one stock record for a product, with its name, ids, product and repertory numbers, period,
 * quantities in, sold and on hand, a remark and a sequence number. Every value is kept as a
 * String, so quantities are not parsed or checked here. getName and setName are extra accessors
 * for the same productName field, not a separate name.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class KucuenModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 商品名字
     */
    private String productName;
    /**
     * The three id-like fields are free text with no format or uniqueness enforced by this class.
     */
    private String detailId;
    private String groupId;
    /**
     * 商品号
     */
    private String snNo;
    private String repertoryNo;
    /**
     * 库库期
     */
    private String period;
    /**
     * 入库
     */
    private String currentIn;
    /**
     * 销售数量
     */
    private String currentSale;
    /**
     * 当前库方
     */
    private String currentRepertory;
    /**
     * 备注：
     */
    private String remark;
    /**
     * 序号
     */
    private String sequ;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSnNo() {
        return snNo;
    }

    public void setSnNo(String snNo) {
        this.snNo = snNo;
    }

    public String getRepertoryNo() {
        return repertoryNo;
    }

    public void setRepertoryNo(String repertoryNo) {
        this.repertoryNo = repertoryNo;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getCurrentIn() {
        return currentIn;
    }

    public void setCurrentIn(String currentIn) {
        this.currentIn = currentIn;
    }

    public String getCurrentSale() {
        return currentSale;
    }

    public void setCurrentSale(String currentSale) {
        this.currentSale = currentSale;
    }

    public String getCurrentRepertory() {
        return currentRepertory;
    }

    public void setCurrentRepertory(String currentRepertory) {
        this.currentRepertory = currentRepertory;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSequ() {
        return sequ;
    }

    public void setSequ(String sequ) {
        this.sequ = sequ;
    }

    /**
     * Alias for getProductName; both read the same field.
     */
    public String getName() {
        return productName;
    }

    /**
     * Writes productName, so calling it replaces whatever setProductName stored, and the reverse.
     */
    public void setName(String name) {
        this.productName = name;
    }

}
