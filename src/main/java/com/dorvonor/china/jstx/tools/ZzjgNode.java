/*
 * Holds process-wide static caches for organization data: image URLs, user status and leaf flags,
 * all keyed by string.
 */
package com.dorvonor.china.jstx.tools;

import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * 组织机构
 */
public class ZzjgNode {
	public static WeakHashMap<String, String> imgUrl = new WeakHashMap<String, String>();
	public static WeakHashMap<String, String> userStatusList = new WeakHashMap<String, String>();
	public static HashMap<String, Boolean> leafList = new HashMap<String, Boolean>();

	/**
	 * leafList is left untouched here.
	 */
	public static void clearCache() {
		imgUrl.clear();
		userStatusList.clear();
	}
}
