/*
 * Key names code, msssage and body, plus the result codes "0" for success and "1" for failure.
 */
package com.dorvonor.china.jstx.constans;

public class PubConstans {

	/**
	 * 请求类型
	 */
	public static final String CODE = "code";
	/**
	 * 请求消息
	 */
	public static final String MESSAGE = "msssage";
	/**
	 * 请求内容
	 */
	public static final String BODY = "body";

	public static final String CODE_SUCCEED = "0";
	
	public static final String CODE_FAIL = "1";
	

}
