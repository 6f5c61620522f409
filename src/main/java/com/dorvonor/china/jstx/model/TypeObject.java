/*
 * Pairs an int row type with a value of any type T; neither has a setter, so both are fixed at
 * construction.
 */
package com.dorvonor.china.jstx.model;

/**
 * 多类型列表的一行: 行类型与其数据
 */
public class TypeObject<T> {

	private int type;
	private T object;

	public TypeObject(int type, T object) {
		this.type = type;
		this.object = object;
	}

	public int getType() {
		return type;
	}

	public T getObject() {
		return object;
	}
}
