/*
 * Extends VisitCommonModel with a checked state, four string status fields that default to "0" and
 * a free-text field that defaults to empty. clean() puts each of these back to the same defaults
 * so one instance can be reused. It leaves all state inherited from VisitCommonModel untouched.
 */
package com.dorvonor.china.jstx.model;

public class VisitPlanModel extends VisitCommonModel{
    private boolean isCheck = false;
    private String checkIn = "0";
    private String promotion = "0";
    private String orderForm = "0";
    private String stock = "0";
    private String other = "";


    /**
     * Resets the same values as the field initializers; when adding a field, update both, or a
     * reused instance keeps its old value.
     */
    public void clean() {
        isCheck = false;
        this.checkIn = "0";
        this.promotion = "0";
        this.orderForm = "0";
        this.stock = "0";
        this.other = "";
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(String checkIn) {
        this.checkIn = checkIn;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public String getOrderForm() {
        return orderForm;
    }

    public void setOrderForm(String orderForm) {
        this.orderForm = orderForm;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    /**
     * Prints only the six fields declared here, not any inherited from VisitCommonModel.
     */
    @Override
    public String toString() {
        return "VisitPlanModel{" +
                "isCheck=" + isCheck +
                ", checkIn='" + checkIn + '\'' +
                ", promotion='" + promotion + '\'' +
                ", orderForm='" + orderForm + '\'' +
                ", stock='" + stock + '\'' +
                ", other='" + other + '\'' +
                '}';
    }
}
