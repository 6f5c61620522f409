package com.dorvonor.china.jstx.tools;

import java.io.Serializable;

/**
 * A value kept by CacheManager under its key (the key is also the cache file's name).
 */
public class CacheData<T extends Serializable> implements Serializable {

	private final String key;
	private final T data;

	public CacheData(String key, T data) {
		this.key = key;
		this.data = data;
	}

	public String getKey() {
		return key;
	}

	public T getData() {
		return data;
	}
}
