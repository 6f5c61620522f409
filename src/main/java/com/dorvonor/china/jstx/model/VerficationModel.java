package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

/**
 * 核销明细: 核销类型 (1 堆头, 2 端架, 3 陈列, 4 海报, 其它进货)、条码和照片。
 * 以 Gson 转成 detailJson 上传, 字段名即上传的键。
 */
public class VerficationModel {
    private int typeId;
    private String barcodeId;
    private ArrayList<String> pics;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }
}
