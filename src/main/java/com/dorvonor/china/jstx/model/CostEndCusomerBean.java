/*
 * Holds one row of cost and sales figures for an end-customer screentone: counts and most fees as
 * doubles, several ratios, prices and fees as strings, plus dates, remarks and a display flag.
 * Values arrive either one at a time through the setters or all together through setData, which
 * copies a JSONObject's keys into the same-named fields. setData reads with the lenient opt
 * methods, so a missing key does not throw but leaves a default that depends on the field's type.
 * isShowNo, productNumber and orderNum are not touched by setData and keep whatever a caller last
 * set.
 */
package com.dorvonor.china.jstx.model;

import org.json.JSONObject;

public class CostEndCusomerBean {
    private String screentoneNo;
    private String screentoneName;
    private String type;
    private String productType;
    private String salaType;
    private String placeType;
    /**
     * preSellCount, planSellCount and actualSellCount are all filled by setData through optDouble,
     * so a missing one becomes NaN.
     */
    private double preSellCount;
    private double planSellCount;//任务销量
    private double actualSellCount;//任务完成量
    private double lastSellCount;//上期任务完成量
    private String executePrice;
    private String giveRatio;
    private String startTime;
    private String endTime;

    /**
     * Defaults to false and changes only through setShowNo.
     */
    private boolean isShowNo;

    public boolean isShowNo() {
        return isShowNo;
    }

    /**
     * The setter drops the is prefix, following the usual boolean property naming.
     */
    public void setShowNo(boolean showNo) {
        isShowNo = showNo;
    }

    private double executeCount;
    private double executeFee;

    public double getLastSellCount() {
        return lastSellCount;
    }

    public void setLastSellCount(double lastSellCount) {
        this.lastSellCount = lastSellCount;
    }

    /**
     * This accessor pair sits ahead of its field; Java allows a method body to use a field
     * declared further down.
     */
    public double getExecuteContriveCount() {
        return executeContriveCount;
    }

    public void setExecuteContriveCount(double executeContriveCount) {
        this.executeContriveCount = executeContriveCount;
    }

    /**
     * Filled by setData from the executeContriveCount key, next to executeContriveFee; a missing
     * key yields NaN, not 0.
     */
    private double executeContriveCount;
    private double executeContriveFee;
    /**
     * planSellFee, applyFee and planRatio stay as strings from the JSON, while actualSellFee and
     * currentApplyFee below are doubles.
     */
    private String planSellFee;
    private String applyFee;
    private String planRatio;
    private double actualSellFee;
    private double currentApplyFee;
    /**
     * An int, unlike planRatio and completionRate, which are strings; setData reads it with
     * optInt, which truncates a fractional value, so 12.7 in the JSON becomes 12, and a missing
     * key gives 0.
     */
    private int actualRatio;
    private String completionRate;
    /**
     * actualApproveFee, executeCost and chargingFee are doubles, whereas overFee between them is a
     * string; setData reads each with the matching opt method.
     */
    private double actualApproveFee;
    private double executeCost;
    private String overFee;
    private double chargingFee;
    private String remark;
    private String chargingReason;

    /**
     * Neither productNumber nor orderNum is read by setData; both stay 0 until their setters run.
     */
    private int productNumber;
    private int orderNum;

    public String getScreentoneNo() {
        return screentoneNo;
    }

    public void setScreentoneNo(String screentoneNo) {
        this.screentoneNo = screentoneNo;
    }

    public String getScreentoneName() {
        return screentoneName;
    }

    public void setScreentoneName(String screentoneName) {
        this.screentoneName = screentoneName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getSalaType() {
        return salaType;
    }

    public void setSalaType(String salaType) {
        this.salaType = salaType;
    }

    public String getPlaceType() {
        return placeType;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public double getPreSellCount() {
        return preSellCount;
    }

    public void setPreSellCount(double preSellCount) {
        this.preSellCount = preSellCount;
    }

    public double getPlanSellCount() {
        return planSellCount;
    }

    public void setPlanSellCount(double planSellCount) {
        this.planSellCount = planSellCount;
    }

    public double getActualSellCount() {
        return actualSellCount;
    }

    public void setActualSellCount(double actualSellCount) {
        this.actualSellCount = actualSellCount;
    }

    public String getExecutePrice() {
        return executePrice;
    }

    public void setExecutePrice(String executePrice) {
        this.executePrice = executePrice;
    }

    public String getGiveRatio() {
        return giveRatio;
    }

    public void setGiveRatio(String giveRatio) {
        this.giveRatio = giveRatio;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getExecuteCount() {
        return executeCount;
    }

    public void setExecuteCount(double executeCount) {
        this.executeCount = executeCount;
    }

    public double getExecuteFee() {
        return executeFee;
    }

    public void setExecuteFee(double executeFee) {
        this.executeFee = executeFee;
    }

    public double getExecuteContriveFee() {
        return executeContriveFee;
    }

    public void setExecuteContriveFee(double executeContriveFee) {
        this.executeContriveFee = executeContriveFee;
    }

    public String getPlanSellFee() {
        return planSellFee;
    }

    public void setPlanSellFee(String planSellFee) {
        this.planSellFee = planSellFee;
    }

    public String getApplyFee() {
        return applyFee;
    }

    public void setApplyFee(String applyFee) {
        this.applyFee = applyFee;
    }

    public String getPlanRatio() {
        return planRatio;
    }

    public void setPlanRatio(String planRatio) {
        this.planRatio = planRatio;
    }

    public double getActualSellFee() {
        return actualSellFee;
    }

    public void setActualSellFee(double actualSellFee) {
        this.actualSellFee = actualSellFee;
    }

    public double getCurrentApplyFee() {
        return currentApplyFee;
    }

    public void setCurrentApplyFee(double currentApplyFee) {
        this.currentApplyFee = currentApplyFee;
    }

    public int getActualRatio() {
        return actualRatio;
    }

    public void setActualRatio(int actualRatio) {
        this.actualRatio = actualRatio;
    }

    public String getCompletionRate() {
        return completionRate;
    }

    public void setCompletionRate(String completionRate) {
        this.completionRate = completionRate;
    }

    public double getActualApproveFee() {
        return actualApproveFee;
    }

    public void setActualApproveFee(double actualApproveFee) {
        this.actualApproveFee = actualApproveFee;
    }

    public double getExecuteCost() {
        return executeCost;
    }

    public void setExecuteCost(double executeCost) {
        this.executeCost = executeCost;
    }

    public String getOverFee() {
        return overFee;
    }

    public void setOverFee(String overFee) {
        this.overFee = overFee;
    }

    public double getChargingFee() {
        return chargingFee;
    }

    public void setChargingFee(double chargingFee) {
        this.chargingFee = chargingFee;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getChargingReason() {
        return chargingReason;
    }

    public void setChargingReason(String chargingReason) {
        this.chargingReason = chargingReason;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * Overwrites every field it lists from jsonData. Calling it again replaces earlier values,
     * with defaults wherever keys are absent. jsonData must not be null.
     */
    public void setData(JSONObject jsonData) {
        // optString returns an empty string for a missing key, so these string fields end up as ""
        // rather than null after setData.
        this.screentoneNo = jsonData.optString("screentoneNo");
        this.screentoneName = jsonData.optString("screentoneName");
        this.type = jsonData.optString("type");
        this.productType = jsonData.optString("productType");
        this.salaType = jsonData.optString("salaType");
        this.placeType = jsonData.optString("placeType");
        // optDouble accepts a number or a numeric string, so either 5 or "5" gives 5.0. A missing
        // key or non-numeric text gives NaN, which spreads through any sum or ratio built from it
        // and makes every comparison false.
        this.preSellCount = jsonData.optDouble("preSellCount");
        this.planSellCount = jsonData.optDouble("planSellCount");
        this.actualSellCount = jsonData.optDouble("actualSellCount");
        this.executePrice = jsonData.optString("executePrice");
        this.giveRatio = jsonData.optString("giveRatio");
        this.startTime = jsonData.optString("startTime");
        this.endTime = jsonData.optString("endTime");
        this.executeCount = jsonData.optDouble("executeCount");
        this.executeFee = jsonData.optDouble("executeFee");
        this.executeContriveCount = jsonData.optDouble("executeContriveCount");
        this.executeContriveFee = jsonData.optDouble("executeContriveFee");
        this.planSellFee = jsonData.optString("planSellFee");
        this.applyFee = jsonData.optString("applyFee");
        this.planRatio = jsonData.optString("planRatio");
        this.actualSellFee = jsonData.optDouble("actualSellFee");
        this.currentApplyFee = jsonData.optDouble("currentApplyFee");
        // optInt gives 0 for a missing key, not NaN as the double fields do.
        this.actualRatio = jsonData.optInt("actualRatio");
        this.completionRate = jsonData.optString("completionRate");
        this.actualApproveFee = jsonData.optDouble("actualApproveFee");
        this.executeCost = jsonData.optDouble("executeCost");
        this.overFee = jsonData.optString("overFee");
        this.chargingFee = jsonData.optDouble("chargingFee");
        this.remark = jsonData.optString("remark");
        this.chargingReason = jsonData.optString("chargingReason");
        // Passes 0 as the fallback, so unlike the other double fields a missing lastSellCount
        // becomes 0.0 instead of NaN, and a row without last-period data reads as zero.
        this.lastSellCount = jsonData.optDouble("lastSellCount", 0);
    }
}
