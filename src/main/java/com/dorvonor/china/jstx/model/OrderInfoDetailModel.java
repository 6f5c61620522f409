/*
 * One line of an order. It holds the product, price, quantity and cost total, a return count and
 * return cost, a position string, and a showTotal flag. It also carries packing type, return total
 * and total price, fields that OrderDetailModel holds too; the two copies are set separately and
 * nothing here keeps them in step. Quantity and return_count are ints, while money values are
 * strings, so nothing here computes cost_total from price and quantity.
 */
package com.dorvonor.china.jstx.model;

public class OrderInfoDetailModel {
    private String id;
    private String order_form_id;
    private String product_no;
    private String product_name;
    private String price;
    /**
     * quantity and return_count default to 0 when never set, while the string fields default to
     * null.
     */
    private int quantity;
    private String cost_total;
    private String trademark_name;
    private String taste;
    private String orderPos;
    private int return_count;
    private String return_cost_total;
    /**
     * Defaults to false; this class never changes it except through setShowTotal.
     */
    private boolean showTotal = false;
    /**
     * These three fields mirror same-named fields in OrderDetailModel but are assigned
     * independently.
     */
    private String returnTotal;
    private String packingType;
    private String totalPrice;

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getPackingType() {
        return packingType;
    }

    public void setPackingType(String packingType) {
        this.packingType = packingType;
    }

    public String getReturnTotal() {
        return returnTotal;
    }

    public void setReturnTotal(String returnTotal) {
        this.returnTotal = returnTotal;
    }

    public boolean isShowTotal() {
        return showTotal;
    }

    public void setShowTotal(boolean showTotal) {
        this.showTotal = showTotal;
    }

    public int getReturn_count() {
        return return_count;
    }

    public void setReturn_count(int return_count) {
        this.return_count = return_count;
    }

    public String getReturn_cost_total() {
        return return_cost_total;
    }

    public void setReturn_cost_total(String return_cost_total) {
        this.return_cost_total = return_cost_total;
    }

    public String getOrderPos() {
        return orderPos;
    }

    public void setOrderPos(String orderPos) {
        this.orderPos = orderPos;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setOrder_form_id(String order_form_id) {
        this.order_form_id = order_form_id;
    }

    public String getOrder_form_id() {
        return order_form_id;
    }

    public void setProduct_no(String product_no) {
        this.product_no = product_no;
    }

    public String getProduct_no() {
        return product_no;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Accepts any int, including negative values; no range is checked.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setCost_total(String cost_total) {
        this.cost_total = cost_total;
    }

    public String getCost_total() {
        return cost_total;
    }

    public void setTrademark_name(String trademark_name) {
        this.trademark_name = trademark_name;
    }

    public String getTrademark_name() {
        return trademark_name;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    public String getTaste() {
        return taste;
    }


}
