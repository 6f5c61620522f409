/*
 * Holds one end-customer row together with its expandable list of EndCusDetaiContentModel details
 * and the paging state for that list. A new row starts collapsed, on load page 1, with the
 * load-more flag set and no detail list. Fields have package access, so same-package code can
 * change them without the setters.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

public class EndCustomerContentModel {
    String customerName;
    String customerId;
    int screentoneNumber;
    int productNumber;
    boolean isShowDetail = false;
    /**
     * Null until setDetailList runs. The getter returns the stored list itself, so adding to it
     * changes this row's details.
     */
    ArrayList<EndCusDetaiContentModel> detailList;
    int loadPage = 1;
    /**
     * Defaults to true and changes only through setShowItemLoadMore or direct package access.
     */
    boolean showItemLoadMore = true;

    public boolean isShowItemLoadMore() {
        return showItemLoadMore;
    }

    public void setShowItemLoadMore(boolean showItemLoadMore) {
        this.showItemLoadMore = showItemLoadMore;
    }

    public int getLoadPage() {
        return loadPage;
    }

    public void setLoadPage(int loadPage) {
        this.loadPage = loadPage;
    }

    public boolean isShowDetail() {
        return isShowDetail;
    }

    public void setShowDetail(boolean showDetail) {
        isShowDetail = showDetail;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getScreentoneNumber() {
        return screentoneNumber;
    }

    public void setScreentoneNumber(int screentoneNumber) {
        this.screentoneNumber = screentoneNumber;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public ArrayList<EndCusDetaiContentModel> getDetailList() {
        return detailList;
    }

    public void setDetailList(ArrayList<EndCusDetaiContentModel> detailList) {
        this.detailList = detailList;
    }
}
