/*
 * Serializable record of one competing product noted during a visit: several prices, production
 * date, sales, stock, spec, product and brand names. It also carries ids that tie it to an outlet,
 * a visit, a sign-in and the user who created it. Every value is a string, so parsing or
 * validating numbers and dates is left to callers. setData copies another instance's values into
 * this one, which lets an existing object be refreshed in place without replacing the reference
 * others hold.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class NewCompetitorModel implements Serializable{
	private String amazingPrice;//特价
	private String bargainPrice;//购销
	private String competitionId;
	private String competitionName;//竞品商品名字
	private String createUserId;//动销人id
	private String price;//通货
	private String producedTime;//生产日期
	private String salesCount;//销量
	private String screentoneNo;//网点编号
	private String signNo;//拜访签到ID
	private String spec;//规格
	private String stock;//库存
	private String trademarkName;//商标名字
	private String visitNo;//拜访编号

	public String getSignNo() {
		return signNo;
	}

	public void setSignNo(String signNo) {
		this.signNo = signNo;
	}

	public String getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(String salesCount) {
		this.salesCount = salesCount;
	}

	public String getCompetitionId() {
		return competitionId;
	}


	public void setCompetitionId(String competitionId) {
		this.competitionId = competitionId;
	}

	public String getVisitNo() {
		return visitNo;
	}

	public void setVisitNo(String visitNo) {
		this.visitNo = visitNo;
	}

	public String getScreentoneNo() {
		return screentoneNo;
	}

	public void setScreentoneNo(String screentoneNo) {
		this.screentoneNo = screentoneNo;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCompetitionName() {
		return competitionName;
	}

	public void setCompetitionName(String competitionName) {
		this.competitionName = competitionName;
	}

	public String getTrademarkName() {
		return trademarkName;
	}

	public void setTrademarkName(String trademarkName) {
		this.trademarkName = trademarkName;
	}

	public String getProducedTime() {
		return producedTime;
	}

	public void setProducedTime(String producedTime) {
		this.producedTime = producedTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getBargainPrice() {
		return bargainPrice;
	}

	public void setBargainPrice(String bargainPrice) {
		this.bargainPrice = bargainPrice;
	}

	public String getAmazingPrice() {
		return amazingPrice;
	}

	public void setAmazingPrice(String amazingPrice) {
		this.amazingPrice = amazingPrice;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	/**
	 * Copies thirteen of the fourteen fields from datas; signNo is not copied, so this object
	 * keeps its own sign-in id. A null datas throws NullPointerException on the first getter call.
	 * Since the values are immutable Strings, later changes to datas do not affect this object.
	 */
	public void setData(NewCompetitorModel datas){
		this.competitionId=datas.getCompetitionId();
		this.visitNo=datas.getVisitNo();
		this.producedTime=datas.getProducedTime();
		this.createUserId=datas.getCreateUserId();
		this.amazingPrice=datas.getAmazingPrice();
		this.bargainPrice=datas.getBargainPrice();
		this.competitionName=datas.getCompetitionName();
		this.price=datas.getPrice();
		this.salesCount=datas.getSalesCount();
		this.screentoneNo=datas.getScreentoneNo();
		this.spec=datas.getSpec();
		this.stock=datas.getStock();
		this.trademarkName=datas.getTrademarkName();
	}
}
