/*
 * Serializable bean, extending BaseBean, that describes one widget on a list screen: its type
 * code, whether it is shown, and its position. The type and shown flag are strings to compare as
 * text; the position is an int that reads 0 until set.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class SeeList_client extends BaseBean implements Serializable {
    private String widgetType; // 版块类型(0订单,1查账,2收支,3投入,4考勤)
    private String storeDisplay; // 1显示0不显示
    private int storeId; // 模块显示时的位置

    public String getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }

    public String getStoreDisplay() {
        return storeDisplay;
    }

    public void setStoreDisplay(String storeDisplay) {
        this.storeDisplay = storeDisplay;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }
}
