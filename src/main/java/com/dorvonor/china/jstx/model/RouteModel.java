package com.dorvonor.china.jstx.model;

import java.util.ArrayList;

/**
 * Plain holder for a route: its name, id, a list of VisitPlanModel items and an open flag, with
 * getters and setters, plus a creator id and creation time that have setters only.
 */
public class RouteModel {

	private String routeName;
	private ArrayList<VisitPlanModel> itemList;
	private String routeId;
	/**
	 * open is a primitive boolean, so a new route reads as closed (false) until setOpen(true) is
	 * called.
	 */
	private boolean open;
	private String createEmpId;
	private String createTime;

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public ArrayList<VisitPlanModel> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<VisitPlanModel> itemList) {
		this.itemList = itemList;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setCreateEmpId(String createEmpId) {
		this.createEmpId = createEmpId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
