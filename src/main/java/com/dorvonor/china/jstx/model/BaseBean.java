/*
 * Abstract Serializable base for beans. The JSONObject constructor only rejects null, by throwing
 * DataInvalidException, and compareTo always returns 0, so any two beans compare as equal.
 */
package com.dorvonor.china.jstx.model;

import com.dorvonor.china.exception.DataInvalidException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 使用注意： 只实现compareTo。
 */
public abstract class BaseBean implements Serializable, Comparable<BaseBean> {

	private static final long serialVersionUID = 1L;

	public BaseBean(JSONObject jsonData) throws DataInvalidException {
		if (jsonData == null) {
			throw new DataInvalidException();
		}
	}

	public BaseBean() {
	}

	@Override
	public int compareTo(BaseBean another) {
		return 0;
	}

}
