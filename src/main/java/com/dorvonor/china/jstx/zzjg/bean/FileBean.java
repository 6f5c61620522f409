/*
 * Data holder for one node of an organization tree: its id, parent id and label, a leaf flag, and
 * the person's status, icon, limit, post, company, department and personal number, all kept as
 * strings. Each field carries a TreeNode annotation matching its role.
 */
package com.dorvonor.china.jstx.zzjg.bean;

public class FileBean {
	@TreeNodeId(type = String.class)
	private String _id;
	@TreeNodePid(type = String.class)
	private String parentId;
	@TreeNodeLabel
	private String name;
	@TreeNodeLeaf
	private String leaf;
	@TreeNodeuserStatus
	private String userStatus;
	@TreeNodeImgIcon
	private String imgIcon;
	@TreeNodeuserlimit
	private String limit;
	@TreeNodeuserpostName
	private String postName;
	@TreeNodecompanyName
	private String companyName;
	@TreeNodedeptName
	private String deptName;
	/**
	 * Only the eleven-argument constructor or setPersonalNo assigns this field. The ten-argument
	 * constructor leaves it null.
	 */
	@TreeNodepersonalNo
	private String personalNo;

	public String getPersonalNo() {
		return personalNo;
	}

	public void setPersonalNo(String personalNo) {
		this.personalNo = personalNo;
	}

	/**
	 * Sets every field except personalNo. The parameter imgIcons is stored in the imgIcon field.
	 */
	public  FileBean(String _id, String parentId, String name, String leaf, String userStatus, String imgIcons,String limit,String postName,String companyName,String deptName ){
		this._id = _id;
		this.parentId = parentId;
		this.name = name;
		this.leaf = leaf;
		this.userStatus = userStatus;
		this.imgIcon= imgIcons;
		this.limit =limit;
		this.postName=postName;
		this.companyName = companyName;
		this.deptName = deptName;
	}
	/**
	 * Same as the ten-argument constructor, with personalNo added as the last argument.
	 */
	public  FileBean(String _id, String parentId, String name, String leaf, String userStatus, String imgIcons,String limit,String postName,String companyName,String deptName,String personalNo ){
		this._id = _id;
		this.parentId = parentId;
		this.name = name;
		this.leaf = leaf;
		this.userStatus = userStatus;
		this.imgIcon= imgIcons;
		this.limit =limit;
		this.postName=postName;
		this.companyName = companyName;
		this.deptName = deptName;
		this.personalNo = personalNo;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

	public void setLeaf(String leaf) {
		this.leaf = leaf;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getImgIcon() {
		return imgIcon;
	}

	public void setImgIcon(String imgIcon) {
		this.imgIcon = imgIcon;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}
}
