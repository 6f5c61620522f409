package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

/**
 * 一条核销记录: 主表信息和它的明细 (每个类型一组照片)。
 */
public class VerficationLookModel {
    private String verficationNo;
    private String activitytime;
    private String createtime;
    private String cusomerId;
    private ArrayList<VerficationModel> list;

    public void setVerficationNo(String verficationNo) {
        this.verficationNo = verficationNo;
    }

    public void setActivitytime(String activitytime) {
        this.activitytime = activitytime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setCusomerId(String cusomerId) {
        this.cusomerId = cusomerId;
    }

    /**
     * Returns the stored list itself, not a copy, or null before setList runs.
     */
    public ArrayList<VerficationModel> getList() {
        return list;
    }

    public void setList(ArrayList<VerficationModel> list) {
        this.list = list;
    }
}
