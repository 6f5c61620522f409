/*
 * Serializable holder for one promotion entry tied to a visit upload: several cost amounts, a
 * promotion type and its id, a database id and an image name, all kept as strings. Each field is
 * read and written only through its plain getter and setter, with no validation or conversion, so
 * any number formatting or parsing is left to the code that fills or reads it.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class VisitUploadPromotionModel implements Serializable {

    public String getTotalCosts() {
        return totalCosts;
    }

    public void setTotalCosts(String totalCosts) {
        this.totalCosts = totalCosts;
    }

    /**
     * Kept as a String, like every amount here, so callers must parse it before doing arithmetic;
     * nothing in this class checks that it holds a number.
     */
    private String totalCosts;

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    private String promotionType;

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    private String promotionPrice;

    public String getCost() {
        return cost;}

    public void setCost(String cost) {
        this.cost = cost;
    }

    private String cost; //促销费用

    public String getSuppliesCost() {
        return suppliesCost;
    }

    public void setSuppliesCost(String suppliesCost) {
        this.suppliesCost = suppliesCost;
    }

    private String suppliesCost;//物料费用

    public String getStaffCost() {
        return staffCost;
    }

    public void setStaffCost(String staffCost) {
        this.staffCost = staffCost;
    }

    private String staffCost;

    public String getPromotion_db_id() {
        return promotion_db_id;
    }

    public void setPromotion_db_id(String promotion_db_id) {
        this.promotion_db_id = promotion_db_id;
    }

    private String promotion_db_id;


    public String getPromotionTypeId() {
        return promotionTypeId;
    }

    public void setPromotionTypeId(String promotionTypeId) {
        this.promotionTypeId = promotionTypeId;
    }

    private String promotionTypeId;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Only the name is stored here, never the image bytes.
     */
    private String imageName;


}
