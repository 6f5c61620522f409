/*
 * Holds one detail row shown under an end customer; EndCustomerContentModel keeps a list of these.
 * Fields have package access, so code in this package can set them directly without the setters.
 * Cost, sales and totalSales are strings, while countActivity and productNumber are ints that read
 * 0 until set.
 */
package com.dorvonor.china.jstx.model;

public class EndCusDetaiContentModel {
    String screentoneName;
    String screentoneArea;
    String userName;
    int countActivity;
    String cost;
    String sales;
    int productNumber;
    String totalSales;

    /**
     * Starts at 1 rather than 0 and changes only through setLoadPage or direct package access.
     */
    int loadPage = 1;

    public int getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getScreentoneName() {
        return screentoneName;
    }

    public void setScreentoneName(String screentoneName) {
        this.screentoneName = screentoneName;
    }

    public String getScreentoneArea() {
        return screentoneArea;
    }

    public void setScreentoneArea(String screentoneArea) {
        this.screentoneArea = screentoneArea;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCountActivity() {
        return countActivity;
    }

    public void setCountActivity(int countActivity) {
        this.countActivity = countActivity;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getTotalSales() {
        return totalSales;
    }

    public void setTotalSales(String totalSales) {
        this.totalSales = totalSales;
    }

    public int getLoadPage() {
        return loadPage;
    }

    public void setLoadPage(int loadPage) {
        this.loadPage = loadPage;
    }
}
