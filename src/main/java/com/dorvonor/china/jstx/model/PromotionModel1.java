/*
 * Holds the same kind of promotion record as PromotionModel, with getter and setter pairs and no
 * logic, but in a flatter form: picAddress is a single String, an int segu1 is added and visitNo
 * is absent. Apart from segu1 every value is a String, so prices, quantities and stock figures
 * need converting before any arithmetic. Package-access fields let code in this package read or
 * write them directly.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/**
 * Extends BaseBean and declares no constructor, so a new instance starts with null strings and
 * segu1 at 0.
 */
public class PromotionModel1 extends BaseBean implements Serializable {

    /**
     * segu1 is a plain int that defaults to 0; no value is checked or restricted here, so the
     * meaning of each value rests with the code that reads getSegu1.
     */
    int segu1;//判断流程

    String transferDate;//申请日期
    String transferMoney;//返利金额
    String indentDate;
    /**
     * indentQuantity and unitPrice are kept apart as text; an order total such as 3 × 4.0 = 12.0
     * has to be worked out by the caller.
     */
    String indentQuantity;// 订单数量
    String unitPrice;//订单单价

    String barcodeIn;//入口包数
    String barcodeAdd;//补助总额
    String activity;//活动名称
    String price;//费用

    String standeesPrice;
    String otherPrice;
    String remark;

    String detailId;
    String personalNo;
    String name;//促销品名称
    String customerId;
    String place;//地点
    String materialPrice;//物料价格
    String posterPrice;//海报价格
    String salesNo;//销售组
    String sequ;
    /**
     * totalPrice is stored separately from materialPrice, posterPrice, veryPrice, bracketPrice and
     * the other cost fields; setting bracketPrice to "50", for example, leaves totalPrice as it
     * was.
     */
    String totalPrice;//总费用
    String createDate;//创建时间
    String promotionId;
    String groupId;

    /**
     * Where PromotionModel keeps an ArrayList of addresses, this holds a single String, so a
     * caller converting between them must join a list of several addresses, or reduce it to one
     * value.
     */
    String picAddress;//拍照上传

    String period;

    /**
     * currentIn, currentSale and currentRepertory are independent; the class does not check that
     * stock matches incoming minus sold, so values such as "10", "4" and "5" are stored exactly as
     * given.
     */
    String currentIn;//本期入库
    String currentSale;//本期销售
    String currentRepertory;//现有库存
    String articleNo;

    String veryPrice;//大瓶装+小瓶装费用
    String bracketPrice;//支架费用
    /**
     * snNo is an ordinary settable String; nothing here enforces uniqueness.
     */
    String snNo;//唯一标识号
    /**
     * proportionalCost is text only; nothing here applies it to price or totalPrice.
     */
    String proportionalCost;//销售费用按比例折扣
    String salesVolume;//销量

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getIndentDate() {
        return indentDate;
    }

    public void setIndentDate(String indentDate) {
        this.indentDate = indentDate;
    }

    public String getTransferDate() {
        return transferDate;
    }

    public void setTransferDate(String transferDate) {
        this.transferDate = transferDate;
    }

    public String getTransferMoney() {
        return transferMoney;
    }

    public void setTransferMoney(String transferMoney) {
        this.transferMoney = transferMoney;
    }

    public String getIndentQuantity() {
        return indentQuantity;
    }

    public void setIndentQuantity(String indentQuantity) {
        this.indentQuantity = indentQuantity;
    }

    public String getArticleNo() {
        return articleNo;
    }

    public void setArticleNo(String articleNo) {
        this.articleNo = articleNo;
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

    public String getBarcodeIn() {
        return barcodeIn;
    }

    public void setBarcodeIn(String barcodeIn) {
        this.barcodeIn = barcodeIn;
    }

    public String getBarcodeAdd() {
        return barcodeAdd;
    }

    public void setBarcodeAdd(String barcodeAdd) {
        this.barcodeAdd = barcodeAdd;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public int getSegu1() {
        return segu1;
    }

    public void setSegu1(int segu1) {
        this.segu1 = segu1;
    }

    public String getPersonalNo() {
        return personalNo;
    }

    public void setPersonalNo(String personalNo) {
        this.personalNo = personalNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getMaterialPrice() {
        return materialPrice;
    }

    public void setMaterialPrice(String materialPrice) {
        this.materialPrice = materialPrice;
    }

    public String getSalesNo() {
        return salesNo;
    }

    public void setSalesNo(String salesNo) {
        this.salesNo = salesNo;
    }

    public String getOtherPrice() {
        return otherPrice;
    }

    public void setOtherPrice(String otherPrice) {
        this.otherPrice = otherPrice;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStandeesPrice() {
        return standeesPrice;
    }

    public void setStandeesPrice(String standeesPrice) {
        this.standeesPrice = standeesPrice;
    }

    public String getSequ() {
        return sequ;
    }

    public void setSequ(String sequ) {
        this.sequ = sequ;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getPosterPrice() {
        return posterPrice;
    }

    public void setPosterPrice(String posterPrice) {
        this.posterPrice = posterPrice;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getVeryPrice() {
        return veryPrice;
    }

    public void setVeryPrice(String veryPrice) {
        this.veryPrice = veryPrice;
    }

    public String getBracketPrice() {
        return bracketPrice;
    }

    public void setBracketPrice(String bracketPrice) {
        this.bracketPrice = bracketPrice;
    }

    public String getSnNo() {
        return snNo;
    }

    public void setSnNo(String snNo) {
        this.snNo = snNo;
    }

    public String getProportionalCost() {
        return proportionalCost;
    }

    public void setProportionalCost(String proportionalCost) {
        this.proportionalCost = proportionalCost;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public void setSalesVolume(String salesVolume) {
        this.salesVolume = salesVolume;
    }

    public String getPicAddress() {
        return picAddress;
    }

    public void setPicAddress(String picAddress) {
        this.picAddress = picAddress;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * time is declared after its accessors; Java resolves fields regardless of declaration order,
     * so moving it changes nothing.
     */
    String time;
}
