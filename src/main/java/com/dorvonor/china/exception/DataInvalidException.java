/*
 * A checked exception with no message or state of its own, thrown for invalid input data such as a
 * null JSON.
 */
package com.dorvonor.china.exception;

/**
 * 用于构造数据模型的数据无效 (如JSON为null)。
 */
public class DataInvalidException extends Exception {

	private static final long serialVersionUID = 1L;
}
