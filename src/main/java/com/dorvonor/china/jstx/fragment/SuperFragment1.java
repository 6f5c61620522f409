/*
 * Abstract base fragment, matching SuperFragment but built around NBRequest1. It inflates
 * getLayoutId(), then calls initData() and initView(). Results posted to resultHandler are
 * dispatched to parseResponse, then to the hooks dissmisshead/notifyData/dismissDialog according
 * to the response code. After parsing, a reply that reports a missing OA authorisation also opens
 * a dialog that leads to ShenqinActivity. Unlike SuperFragment, dissmisshead and notifyData are
 * empty defaults here rather than abstract.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.ShenqinActivity;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.Worker;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public abstract class SuperFragment1 extends BaseFragment {
	public Worker worker;
	/** handler 系列 ***/
	public ActivityHandler activityHandler;

	/**
	 * Application context, set in onCreateView, so it is null before the view exists.
	 */
	public Context mContext;

	protected View mBaseView;

	private ProgressDialog progressDialog;
	/**
	 * Created once in onCreate; subclasses pass it to NBRequest1 so replies come back to
	 * MyHandler.
	 */
	protected Handler resultHandler; // 用于发起网络请求
	/**
	 * Separate from progressDialog: showProgressDialog/dismissProgressDialog use this one, and
	 * showDialog/dismissDialog use the other.
	 */
	private ProgressDialog m_progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null == resultHandler) {
			resultHandler = new MyHandler(getActivity(), this);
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

	public void initView() {

	}

	public void initData() {

	}

	public void showDialog() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), "", "加载中", true, true);
		} else {
			progressDialog.show();
		}

	}
	/**
	 * The dialog cannot be dismissed by back or outside taps; only the confirm button opens
	 * ShenqinActivity, and the cancel button just closes it.
	 */
	public void showShenqinAlertDialog(String meg){

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(meg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(getActivity(), ShenqinActivity.class));

			}
		});
		builder.setNegativeButton("取消",null);
		builder.create().show();
	}
	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	// 解析数据，刷新界面
	public void dissmisshead() {
	};

	/**
	 * Empty default; the handler calls it only when the response code is "0".
	 */
	public void notifyData() {
	};

	class ActivityHandler extends Handler {
		private Context mContext;

		public ActivityHandler(Looper loop, Context context) {
			super(loop);
			mContext = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * Holds the activity and fragment weakly and ignores a message once either has been collected.
	 */
	private class MyHandler extends Handler {
		private WeakReference<SuperFragment1> fragments;
		private WeakReference<Activity> activitys;

		public MyHandler(Activity act, SuperFragment1 fragment) {
			fragments = new WeakReference<SuperFragment1>(fragment);
			activitys = new WeakReference<Activity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			SuperFragment1 fragment = fragments.get();
			Activity _act = activitys.get();
			if (_act == null || fragment == null) {
				return;
			}
			switch (msg.what) {
			case SysConstants.NET_ERROR: // 请求失败
				NBRequest1 result2 = (NBRequest1) msg.obj;
				if (result2 != null) {
					Toast.makeText(_act, "网络异常，请检查网络是否开启", Toast.LENGTH_SHORT).show();
				}
				// The request-based error hook always runs, even with a null request, while the
				// URL-based hook runs only when a request object exists.
				netErrorOperation(result2);
				if (result2 != null) {
					netErrorOperation(result2.getUrl());
				}
				break;
			case SysConstants.RESPONSE_SUCCESS: // 请求成功
				NBRequest1 result = (NBRequest1) msg.obj;
				if (null != result) {
					DebugLog.logi("jstxActivity---> : " + result.getUrl() + ",m_requestTag: " + result.getRequestTag());

					String code = result.getCode();
					parseResponse(result);
					// Read after parseResponse, so the authorisation dialog appears on top of
					// whatever the subclass has already shown.
					JSONObject jsonObject = result.getJSONObject();

					if(jsonObject!=null){
						// optString turns a boolean false into "false", so this matches whether
						// the server sends success as a boolean or a string; the msg text must
						// match exactly.
						if("false".equals(jsonObject.optString("success")) &&"个人号未授权oa权限,请联系管理员!".equals(jsonObject.optString("msg")) ){

							showShenqinAlertDialog("个人号未授权OA权限,是否申请权限!");
						}
					}

					// Code "0" adds notifyData to the hooks; any other code only runs dissmisshead
					// and dismissDialog.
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

	/**
	 * Empty hook taking any number of strings, for subclasses to override.
	 */
	public void operateData(String... result) {

	}

	public void showLoading(boolean cancelable) {
		showProgressDialog(R.string.netLoading, cancelable);
	}

	public void showProgressDialog(int strId, boolean cancelable) {
		showProgressDialog(getString(strId), cancelable);
	}

	/**
	 * Dismisses any dialog still showing before opening a new one. When the fragment is detached,
	 * nothing is shown and the field is left null.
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

	/**
	 * Returns null, so no dialog is created unless a subclass overrides this.
	 */
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** 请求网络返回后如何解析数据 */
	public abstract void parseResponse(NBRequest1 request);

	protected void netErrorOperation(NBRequest1 request) {

	}

	protected void netErrorOperation(String url) {

	}

	/**
	 * Returns false, so the key is reported as not consumed unless a subclass overrides it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}

	/** 加载界面 */
	public abstract void loadData();

	/** 获得布局界面的ID */
	public abstract int getLayoutId(); 

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
