/*
 * Collects the figures for one promotion entry: type name and id, price, the cost parts, a total
 * and a list of photo paths. Every amount is held as a String and nothing here adds the parts up,
 * so the total stays consistent with the separate costs only if whoever sets the values keeps it
 * so. The fields are public and also have getters and setters, so values can be changed either
 * way.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemPromotionModel implements Serializable {

    /**
     * Public like every field here, so direct assignment skips the setters.
     */
    public String promotion_db_id;// 缓存
    public String promotionType;// 促销类型
    public String promotionTypeId;// 促销类型
    public String promotionPrice;// 促销价格
    public String cost;// 促销花费
    public String suppliesCost;// 物料费
    public String staffCost;// 促销员费
    /**
     * A separate stored value, not computed from cost, suppliesCost and staffCost.
     */
    public String totalCosts;// 合计费用
    /**
     * Has no initialiser, so it is null until setPromotionPhotoList is called or the field is
     * assigned.
     */
    public ArrayList<String> promotionPhotoList;// 上传图片列表

    public String getPromotionTypeId() {
        return promotionTypeId;
    }

    public void setPromotionTypeId(String promotionTypeId) {
        this.promotionTypeId = promotionTypeId;
    }

    public String getPromotion_db_id() {
        return promotion_db_id;
    }

    public void setPromotion_db_id(String promotion_db_id) {
        this.promotion_db_id = promotion_db_id;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getSuppliesCost() {
        return suppliesCost;
    }

    public void setSuppliesCost(String suppliesCost) {
        this.suppliesCost = suppliesCost;
    }

    public String getStaffCost() {
        return staffCost;
    }

    public void setStaffCost(String staffCost) {
        this.staffCost = staffCost;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getTotalCosts() {
        return totalCosts;
    }

    public void setTotalCosts(String totalCosts) {
        this.totalCosts = totalCosts;
    }

    /**
     * Returns the stored list itself, so a caller that adds paths changes this model's list.
     */
    public ArrayList<String> getPromotionPhotoList() {
        return promotionPhotoList;
    }

    public void setPromotionPhotoList(ArrayList<String> promotionPhotoList) {
        this.promotionPhotoList = promotionPhotoList;
    }

}
