/*
 * Holds a context and an object list, and checks whether a string contains a character in the
 * U+4E00 to U+9FA5 range.
 */
package com.dorvonor.china.jstx;

import android.content.Context;

import java.util.ArrayList;

public class Search {
	private ArrayList<Object> list;
	private Context mContext;
	private ArrayList<Object> data;

	public Search(Context context, ArrayList<Object> list) {
		this.list = list;
		this.mContext = context;
		data = new ArrayList<Object>();

	}

	/**
	 * 判断是否有中文
	 */
	public boolean isHaveChina(String s) {
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// Each character is tested alone, so the first one in range returns true; an empty
			// string returns false.
			if (String.valueOf(ch).matches("[\u4e00-\u9fa5]")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 搜索
	 */
	private ArrayList<Object> Search(String str) {
		data.clear();
		if (isHaveChina(str)) {
			for (int i = 0; i < list.size(); i++) {
			}
		} else {

			for (int i = 0; i < list.size(); i++) {
			}
		}

		return list;
	}

}
