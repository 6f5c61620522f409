/*
 * Holds one display (陈列) record: product, SN number, several price items as strings, a cost share
 * as BigDecimal, position, picture addresses, a remark and start and stop dates. The accessors are
 * named in pinyin, not after the English fields they read, so for example getChangping returns
 * productName. The class does no arithmetic, so totalPrice and proportionalCost keep whatever was
 * set and are not worked out from the price items.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ChenLieModel implements Serializable {
	/**
	 * 数据库字段
	 */

	private static final long serialVersionUID = 1L;
	private String productName; // 陈列品种
	private String snNo; // SN号
	private String materialPrice; // 供货
	private String veryPrice; // 特价
	private String standeesPrice; // 堆头
	private String bracketPrice; // 端架
	private String posterPrice; // 海报
	private String otherPrice; // 其它
	private String totalPrice; // 总价
	private String salesVolume; // 批销
	private BigDecimal proportionalCost; // 占比
	private String place; // 位置
	private ArrayList<String> picAddress; // 图片地址
	private String remark; // 说明
	private String createDate; // 陈列时间
	private String stopDate; // 陈列截止时间


	/**
	 * Reads and writes productName under the pinyin name 陈列品种.
	 */
	public String getChangping() {
		return productName;
	}

	public void setChangping(String changping) {
		this.productName = changping;
	}

	public String getSnNo() {
		return snNo;
	}

	public void setSnNo(String snNo) {
		this.snNo = snNo;
	}

	public String getGonghuo() {
		return materialPrice;
	}

	public void setGonghuo(String gonghuo) {
		this.materialPrice = gonghuo;
	}

	public String getTejia() {
		return veryPrice;
	}

	public void setTejia(String tejia) {
		this.veryPrice = tejia;
	}

	public String getDueitou() {
		return standeesPrice;
	}

	public void setDueitou(String dueitou) {
		this.standeesPrice = dueitou;
	}

	public String getDuanjia() {
		return bracketPrice;
	}

	public void setDuanjia(String duanjia) {
		this.bracketPrice = duanjia;
	}

	public String getHaibai() {
		return posterPrice;
	}

	public void setHaibai(String haibai) {
		this.posterPrice = haibai;
	}

	public String getQita() {
		return otherPrice;
	}

	public void setQita(String qita) {
		this.otherPrice = qita;
	}

	public String getZongjia() {
		return totalPrice;
	}

	public void setZongjia(String zongjia) {
		this.totalPrice = zongjia;
	}

	public String getXiaoliang() {
		return salesVolume;
	}

	public void setXiaoliang(String xiaoliang) {
		this.salesVolume = xiaoliang;
	}

	/**
	 * The only numeric field; the price items are plain strings, so any conversion happens in the
	 * caller.
	 */
	public BigDecimal getFeibi() {
		return proportionalCost;
	}

	public void setFeibi(BigDecimal feibi) {
		this.proportionalCost = feibi;
	}

	public String getWeizhi() {
		return place;
	}

	public void setWeizhi(String weizhi) {
		this.place = weizhi;
	}

	/**
	 * Returns the stored list itself, and the setter stores the caller's list, so changes on
	 * either side show up in the model. The list is null until it is set.
	 */
	public ArrayList<String> getBmps() {
		return picAddress;
	}

	public void setBmps(ArrayList<String> bmps) {
		this.picAddress = bmps;
	}

	public String getShuoming() {
		return remark;
	}

	public void setShuoming(String shuoming) {
		this.remark = shuoming;
	}

	/**
	 * getStarDate and setStarDate act on createDate, the display start time.
	 */
	public String getStarDate() {
		return createDate;
	}

	public void setStarDate(String starDate) {
		this.createDate = starDate;
	}
	
	public String getStopDate() {
		return stopDate;
	}

	public void setStopDate(String stopDate) {
		this.stopDate = stopDate;
	}

}
