/*
 * Abstract base fragment that inflates the layout named by getLayoutId() and then calls initData()
 * and initView() in that order. It provides progress and alert dialog helpers and turns network
 * results into callbacks. Results arrive as Messages on resultHandler: msg.what selects failure or
 * success and msg.obj holds the NBRequest. On success, parseResponse runs first and
 * dissmisshead/notifyData/dismissDialog follow, depending on the response code.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Worker;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public abstract class SuperFragment extends BaseFragment {
	/**
	 * Application context, set in onCreateView, so it is null before the view is created.
	 */
	public Context mContext;
	protected View mBaseView;

	public Worker worker;
	/**
	 * Used only by showDialog/dismissDialog; it is separate from m_progressDialog, and closing one
	 * does not close the other.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created once in onCreate, so it is null until then.
	 */
	protected Handler resultHandler; // 用于发起网络请求
	private AlertDialog m_alertdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == resultHandler) {
			resultHandler = new MyHandler(this, getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		super.onCreateView(inflater, container, savedInstanceState);
		mBaseView = inflater.inflate(getLayoutId(), container, false);
		initData();
		initView();
		return mBaseView;
	}

	public abstract void parseResponse(NBRequest request);// 去解析网络加载返回的数据
	public abstract void dissmisshead();
	public abstract int getLayoutId();

	public abstract void notifyData();

	public abstract void loadData();

	protected void netErrorOperation(NBRequest request) {

	}

	public void showLoading(boolean cancelable) {
		showProgressDialog(R.string.netLoading, cancelable);
	}

	public void showProgressDialog(int strId, boolean cancelable) {
		showProgressDialog(getString(strId), cancelable);
	}

	private ProgressDialog m_progressDialog = null;

	/**
	 * Any dialog still showing is dismissed first, so at most one of these is open. If the
	 * fragment is detached, nothing is shown and the field stays null.
	 */
	public void showProgressDialog(String str, boolean cancelable) {
		if (null != m_progressDialog && m_progressDialog.isShowing()) {
			m_progressDialog.dismiss();
		}
		m_progressDialog = null;
		if (null != getActivity()) {
			m_progressDialog = ProgressDialog.show(getActivity(), "", str, true, cancelable);
		}
	}

	public void dismissProgressDialog() {
		if (null != m_progressDialog && m_progressDialog.isShowing()) {
			m_progressDialog.dismiss();
		}
		m_progressDialog = null;
	}

	public void alertDialog(int msgId) {
		alertDialog(msgId, R.string.ok);
	}

	public void alertDialog(int msgId, int positiveButtonStrId) {
		alertDialog(getString(msgId), getString(positiveButtonStrId));
	}

	public void alertDialog(String msgStr, String positiveButtonStr) {
		// While an alert is showing, further calls are dropped rather than queued or stacked.
		if (m_alertdialog == null || !m_alertdialog.isShowing()) {
			m_alertdialog = new AlertDialog.Builder(getActivity()).setMessage(msgStr)
					.setPositiveButton(positiveButtonStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
			// Not shown while the activity is finishing, because a dialog cannot be attached to a
			// closing window.
			if (!getActivity().isFinishing()) {
				m_alertdialog.show();
			}
		}

	}

	public void alertDialog(String msgStr) {
		alertDialog(msgStr, getString(R.string.ok));
	}

	public void initView() {

	}

	public void initData() {

	}

	public void showDialog() {
		// The first call creates a cancelable dialog, and later calls re-show that same instance.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), "", "加载中", true, true);
		} else {
			progressDialog.show();
		}

	}

	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Holds the fragment and activity through weak references, and drops a message once either has
	 * been collected.
	 */
	private class MyHandler extends Handler {
		private WeakReference<SuperFragment> fragments;
		private WeakReference<Activity> activitys;

		public MyHandler(SuperFragment fragment, Activity _activity) {
			fragments = new WeakReference<SuperFragment>(fragment);
			activitys = new WeakReference<Activity>(_activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SuperFragment fragment = fragments.get();
			Activity _activity = activitys.get();
			if (fragment == null || _activity == null) {
				return;
			}
			switch (msg.what) {
			// netErrorOperation runs even when no request
			// object came with the message.
			case SysConstants.NET_ERROR: // 请求失败
				NBRequest result2 = (NBRequest) msg.obj;
				if (result2 != null) {
					// The toast appears only when a request object came with the message.
					ToastUtils.showToast(_activity,"网络异常，请检查网络是否开启");
				}
				netErrorOperation(result2);
				break;
			case SysConstants.RESPONSE_SUCCESS: // 请求成功
				NBRequest result = (NBRequest) msg.obj;
				// A success message with no request object is ignored entirely.
				if (null == result) {
					return;

				}
				if (null != result && null != _activity) {
					DebugLog.logi("jstxActivity---> : " + result.getUrl() + ",m_requestTag: " + result.getRequestTag());

					String code = result.getCode();
					// parseResponse runs for every non-null response, whatever its code. Code "0"
					// then calls dissmisshead, notifyData and dismissDialog; any other code skips
					// notifyData.
					parseResponse(result);
					if (code.equals("0")) {

						dissmisshead();
						notifyData();
						dismissDialog();

					} else {

						dissmisshead();
						dismissDialog();
					}

				}
				break;
			}

		}
	}

	@Override
	public void onDestroy() {
		// Dismisses a still-open alert so its window does not outlive the fragment.
		if (m_alertdialog != null && m_alertdialog.isShowing()) {
			m_alertdialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
