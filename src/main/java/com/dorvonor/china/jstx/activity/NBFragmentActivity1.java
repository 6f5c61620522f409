/*
 * Does NBActivity1-style reply handling for a FragmentActivity. The constructor swaps the
 * inherited m_handler for a ReplyHandler. For each of the three handled replies it closes the
 * loading dialog, then calls parseResponse on success, or shows a toast and calls
 * netErrorOperation on a network error. There is no processError check and no url-based error
 * hook.
 */
package com.dorvonor.china.jstx.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SysConstants;

import java.lang.ref.WeakReference;

/**
 * 按 NBRequest1 解析返回的 FragmentActivity 基类: m_handler 收到 what 3 交给 parseResponse,
 * what 2 (网络异常) 提示并调用 netErrorOperation。
 */
public class NBFragmentActivity1 extends NBFragmentActivity {

	private ProgressDialog m_progressDialog = null;

	public NBFragmentActivity1() {
		// The field initializer in NBFragmentActivity has already run when this body executes, so
		// this assignment replaces the plain Handler, and requests given m_handler reach
		// ReplyHandler.
		m_handler = new ReplyHandler(this);
	}

	/**
	 * 只持有界面的弱引用, 界面回收后的消息丢弃。
	 */
	static class ReplyHandler extends Handler {
		private final WeakReference<NBFragmentActivity1> activitys;

		ReplyHandler(NBFragmentActivity1 activity) {
			super(Looper.getMainLooper());
			activitys = new WeakReference<NBFragmentActivity1>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NBFragmentActivity1 activity = activitys.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case SysConstants.RESPONSE_SUCCESS:
				activity.dismissProgressDialog();
				if (msg.obj instanceof NBRequest1) {
					activity.parseResponse((NBRequest1) msg.obj);
				}
				break;
			case SysConstants.NET_ERROR:
				activity.dismissProgressDialog();
				activity.showToast("网络异常，请检查网络是否开启");
				activity.netErrorOperation();
				break;
			case SysConstants.DISSMISS:
				activity.dismissProgressDialog();
				break;
			}
		}
	}

	/** 解析网络返回的数据 */
	public void parseResponse(NBRequest1 request) {

	}

	/** 网络异常 */
	protected void netErrorOperation() {

	}

	/** 标题栏的返回 */
	public void LeftAction(View v) {
		finish();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int strId) {
		showToast(getString(strId));
	}

	/**
	 * 同时只有一个加载框, 已显示的先关闭。界面结束后不再显示。
	 */
	public void showProgressDialog(String str, boolean cancelable) {
		dismissProgressDialog();
		if (!isFinishing()) {
			m_progressDialog = ProgressDialog.show(this, "", str, true, cancelable);
		}
	}

	public void dismissProgressDialog() {
		if (null != m_progressDialog && m_progressDialog.isShowing()) {
			m_progressDialog.dismiss();
		}
		// Reset even if the user had cancelled the dialog, so the next showProgressDialog starts
		// from null.
		m_progressDialog = null;
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}
}
