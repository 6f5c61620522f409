package com.dorvonor.china.jstx.tools;

/**
 * 个人注册时填写到一半的资料（昵称、手机号、性别），离开注册页时暂存
 */
public class PersonageRegisterMode {
	private String name;
	private String phonenum;
	private String sex;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
