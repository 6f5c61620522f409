package com.dorvonor.china.jstx.fragment;

import android.support.v4.app.Fragment;

/**
 * 各个标签页的基类。宿主界面用 setValue 把搜索内容交给当前页, 子类在 operate 中处理。
 */
public class BaseFragment extends Fragment {

	// 宿主传入的搜索内容
	private String value;

	public void setValue(String value) {
		this.value = value;
		operate(value);
	}

	public String getValue() {
		return value;
	}

	/** 收到宿主传入的内容 */
	public void operate(String value) {

	}
}
