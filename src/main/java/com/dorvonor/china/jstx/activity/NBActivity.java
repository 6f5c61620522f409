/*
 * Base screen that turns request replies posted to m_handler into calls on overridable hooks, so
 * subclasses only fill in parseResponse, processError and the two netErrorOperation methods. Each
 * of the three handled what values closes the loading dialog first, so a spinner started with
 * showNetLoading ends however the request finishes. Other what values are ignored. The loading and
 * alert dialogs are kept in fields so that each has one instance at a time, and onDestroy closes
 * both. mUserID is read from preferences in onCreate, so a subclass sees it only after calling
 * super.onCreate.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;

import java.lang.ref.WeakReference;

/**
 * 界面基类: m_handler 接收 NBRequest 的返回 (what 3 成功, 2 网络异常),
 * 先 processError 检查, 通过后交给子类的 parseResponse。另有加载框、提示与返回键。
 */
@SuppressWarnings("deprecation")
public class NBActivity extends Activity {

	/** 网络请求的返回发到这里 */
	protected Handler m_handler = new ReplyHandler(this);

	/** 当前用户的userid */
	protected String mUserID;

	/**
	 * The loading dialog on screen, or null; dismissProgressDialog always resets it to null.
	 */
	private ProgressDialog m_progressDialog = null;
	private AlertDialog m_alertdialog;

	/**
	 * 只持有界面的弱引用, 界面回收后的消息丢弃。
	 */
	static class ReplyHandler extends Handler {
		private final WeakReference<NBActivity> activitys;

		ReplyHandler(NBActivity activity) {
			// Bound to the main looper, so replies posted from a request's worker thread run
			// handleReply on the UI thread, where toasts and dialogs may be touched.
			super(Looper.getMainLooper());
			activitys = new WeakReference<NBActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NBActivity activity = activitys.get();
			if (activity != null) {
				activity.handleReply(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserID = SharedPrefereceHelper.getString("userid", "");
	}

	/**
	 * Package-private so NBActivity1, in the same package, can override it; it is reached only
	 * through ReplyHandler.
	 */
	void handleReply(Message msg) {
		switch (msg.what) {
		case SysConstants.RESPONSE_SUCCESS:
			dismissProgressDialog();
			// The instanceof test also rejects a null obj, and a reply that fails processError
			// never reaches parseResponse.
			if (msg.obj instanceof NBRequest && processError((NBRequest) msg.obj)) {
				parseResponse((NBRequest) msg.obj);
			}
			break;
		case SysConstants.NET_ERROR:
			dismissProgressDialog();
			showToast("网络异常，请检查网络是否开启");
			// The no-argument hook runs for every network error; the url hook runs in addition
			// only when obj is an NBRequest1, so a subclass overriding both gets two calls.
			netErrorOperation();
			if (msg.obj instanceof NBRequest1) {
				netErrorOperation(((NBRequest1) msg.obj).getUrl());
			}
			break;
		case SysConstants.DISSMISS:
			dismissProgressDialog();
			break;
		}
	}

	/** 解析网络返回的数据 */
	public void parseResponse(NBRequest request) {

	}

	/** 返回false时不再交给parseResponse */
	public boolean processError(NBRequest request) {
		return processCommonError(request);
	}

	/** 没有返回或返回不是JSON时提示并返回false */
	public boolean processCommonError(NBRequest request) {
		// This is the default check: a subclass that overrides processError skips it unless it
		// calls this method itself.
		if (request.getJSONObject() == null) {
			showToast(R.string.net_connect_error);
			return false;
		}
		return true;
	}

	/** 网络异常 */
	protected void netErrorOperation() {

	}

	/** 网络异常, url 为请求时传入的地址 */
	protected void netErrorOperation(String url) {

	}

	/** 标题栏的返回 */
	public void LeftAction(View v) {
		finish();
	}

	public void actFinish() {
		finish();
	}

	/** 有可用网络时为true, 否则提示 */
	public boolean checkInternet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager is handled like having no active network: the toast is shown
		// and false is returned.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		showToast(R.string.net_connect_error);
		return false;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int strId) {
		showToast(getString(strId));
	}

	public void showLoading(boolean cancelable) {
		showProgressDialog(R.string.netLoading, cancelable);
	}

	public void showNetLoading() {
		showLoading(true);
	}

	public void dismissNetLoading() {
		dismissProgressDialog();
	}

	public void showProgressDialog(String str) {
		showProgressDialog(str, true);
	}

	public void showProgressDialog(int strId, boolean cancelable) {
		showProgressDialog(getString(strId), cancelable);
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
		// Reset even when the dialog was already hidden, for example after the user cancelled it,
		// so the next show starts from null.
		m_progressDialog = null;
	}

	public void alertDialog(int msgId) {
		alertDialog(getString(msgId));
	}

	/** 上一个提示还在显示时不再弹出 */
	public void alertDialog(String msgStr) {
		if (m_alertdialog == null || !m_alertdialog.isShowing()) {
			m_alertdialog = new AlertDialog.Builder(this).setMessage(msgStr)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
			// The dialog is built even while finishing but only shown while the screen lives; a
			// built-but-unshown dialog is replaced on the next call because isShowing is false.
			if (!isFinishing()) {
				m_alertdialog.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		// Both dialogs are closed before super.onDestroy, because a dialog still showing when its
		// window goes away leaks that window.
		if (m_alertdialog != null && m_alertdialog.isShowing()) {
			m_alertdialog.dismiss();
		}
		super.onDestroy();
	}
}
