/*
 * Row state for the cost table: customer id, name, rank, whether the row is expanded, and the
 * detail list loaded for it.
 */
package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

/**
 * 终端费用表的一行 (客户): 点开后加载的费用明细放在 endCustomerBeanLists, spread 表示已展开。
 */
public class CostCustomerBean {
    private String id;
    private String name;
    private int franking;// 排名
    /**
     * Defaults to false, so every new row starts collapsed.
     */
    private boolean spread;
    /**
     * Created eagerly and has no setter, so callers add details straight into the returned list,
     * and it is empty rather than null until then.
     */
    private ArrayList<CostEndCusomerBean> endCustomerBeanLists = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFranking(int franking) {
        this.franking = franking;
    }

    public boolean isSpread() {
        return spread;
    }

    public void setSpread(boolean spread) {
        this.spread = spread;
    }

    public ArrayList<CostEndCusomerBean> getEndCustomerBeanLists() {
        return endCustomerBeanLists;
    }
}
