package com.dorvonor.china.jstx.zzjg.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the organisation tree, built by TreeListViewAdapter from a bean's TreeNode* fields.
 * A node without children is a leaf; the level counts the ancestors.
 */
public class Node {
	private String id;
	/** Id of the parent; a node whose parent is not in the data is a root. */
	private String pId;
	private String name;
	private String leaf;
	private String userStatus;
	private String imgIcon;
	private String limit;
	private String postName;
	private String companyName;
	private String deptName;
	private String personalNo;

	private boolean isExpand;
	private int icon = -1;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	Node() {
	}

	public String getId() {
		return id;
	}

	void setId(String id) {
		this.id = id;
	}

	public String getpId() {
		return pId;
	}

	void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLeaf() {
		return leaf;
	}

	void setLeaf(String leaf) {
		this.leaf = leaf;
	}

	public String getUserStatus() {
		return userStatus;
	}

	void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getImgIcon() {
		return imgIcon;
	}

	void setImgIcon(String imgIcon) {
		this.imgIcon = imgIcon;
	}

	public String getLimit() {
		return limit;
	}

	void setLimit(String limit) {
		this.limit = limit;
	}

	public String getPostName() {
		return postName;
	}

	void setPostName(String postName) {
		this.postName = postName;
	}

	public String getCompanyName() {
		return companyName;
	}

	void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDeptName() {
		return deptName;
	}

	void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getPersonalNo() {
		return personalNo;
	}

	void setPersonalNo(String personalNo) {
		this.personalNo = personalNo;
	}

	public int getIcon() {
		return icon;
	}

	void setIcon(int icon) {
		this.icon = icon;
	}

	public Node getParent() {
		return parent;
	}

	void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	boolean isExpand() {
		return isExpand;
	}

	/**
	 * Collapsing a node collapses everything below it too, so that opening it again shows one
	 * level only.
	 */
	void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		if (!isExpand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	/** True when every ancestor is open, that is when the node shows in the list. */
	boolean isVisible() {
		for (Node p = parent; p != null; p = p.parent) {
			if (!p.isExpand) {
				return false;
			}
		}
		return true;
	}
}
