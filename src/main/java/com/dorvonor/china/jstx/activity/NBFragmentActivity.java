/*
 * Gives FragmentActivity screens a main-thread Handler, which subclasses may replace.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

/**
 * 带 m_handler 的 FragmentActivity 基类。
 */
public class NBFragmentActivity extends FragmentActivity {

	protected Handler m_handler = new Handler(Looper.getMainLooper());
}
