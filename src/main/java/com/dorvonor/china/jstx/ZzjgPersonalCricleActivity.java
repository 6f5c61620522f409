/*
 * Shows an organization tree under the title "允许查看" and returns selected ids to the caller as one
 * comma-joined string. Entries come from the local store for the current user; only when none are
 * stored is the department list requested from the server and parsed in parseResponse. Both
 * sources fill mDatas and build the same kind of tree adapter. The confirm button returns the
 * filtered selection under "Val", while both the back arrow and the hardware back key return the
 * stored "isSelected" preference instead.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.db.ZZJG;
import com.dorvonor.china.jstx.model.ZzjgModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.zzjg.bean.FileBean;
import com.dorvonor.china.jstx.zzjg.bean.Node;
import com.dorvonor.china.jstx.zzjg.bean.SimpleTreeAdapterCricle;
import com.dorvonor.china.jstx.zzjg.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZzjgPersonalCricleActivity extends NBActivity {
	private ListView listview;
	private ArrayList<FileBean> mDatas;
	private SimpleTreeAdapterCricle<FileBean> mAdapter;
	private ArrayList<ZzjgModel> list;
	private Object mStartModel;
	private HashMap<String, Boolean> map;
	private String text;
	private int userStatus;
	private String imgIcon;
	private ArrayList<ZzjgModel> zzlist;
	private String userid;
	private String users = "";
	private String cricleID = "";
	/**
	 * Collects the ids for the result; it is a field, so each confirm click appends to what
	 * earlier clicks left in it.
	 */
	private StringBuilder builder = new StringBuilder();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zzjg_cricle);
		listview = (ListView) findViewById(R.id.listView1);
		userid = SharedPrefereceHelper.getString("userid", "");
		SharedPrefereceHelper.putString("ZZJG", "1");
		// Clears the "users" preference on entry so that no earlier list carries over.
		SharedPrefereceHelper.putString("users", "");
		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Returns the "isSelected" preference unchanged, the same as the hardware back
				// key.
				intent.putExtra("Val", SharedPrefereceHelper.getString("isSelected", ""));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("允许查看");

		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("确定");

		btn_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ignores the tap while nothing has loaded yet, so the screen stays open.
				if (mAdapter == null) {
					return;
				}
				// Clears the "isSelected" preference before returning, so it is not returned again
				// later.
				SharedPrefereceHelper.putString("isSelected", "");
				Intent intent = new Intent();
				HashMap<String, String> selectedList = mAdapter.getSelectedList();
				Iterator<Map.Entry<String, String>> iter = selectedList.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String val = entry.getValue();
					// A value passes only if "users" does not contain it, it is longer than six
					// characters and it is not the current user id; with userid "1234567", the
					// value "7654321" is kept while "1234567" and "12345" are dropped.
					if (!users.contains(val)) {
						if(val.length()>6) {
							if(!userid.equals(val)) {
								builder.append(val).append(",");
							}
						}
					}
				}
				// The result has a trailing comma, e.g. "7654321,", or is empty when nothing
				// passes the filter.
				intent.putExtra("Val", builder.toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// The local store is tried first; a network request is made only when it returns no rows.
		zzlist = ZZJG.fetchUserAllZZJG(this, userid);
		mDatas = new ArrayList<FileBean>();
		if (zzlist.size() > 0) {
			for (int i = 0; i < zzlist.size(); i++) {
				ZzjgModel bean = zzlist.get(i);
				mDatas.add(new FileBean(bean.getcId(), bean.getpId(), bean.getName(), bean.getObligate1(), bean.getUserStatus(), bean
						.getImgIcon(), bean.getObligate2(), bean.getObligate3(), "", ""));
			}		
			try {
				mAdapter = new SimpleTreeAdapterCricle<FileBean>(listview, this, mDatas, 0);
				noteClick();
				listview.setAdapter(mAdapter);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			loadDatas();
		}
	}

	@SuppressWarnings("deprecation")
	private void loadDatas() {
		showProgressDialog("正在加载中。。。", true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userAisinNum", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest1(m_handler, "chat/getDepartment.ctl", data, "POST", "JSON", 50000000);
	}

	@Override
	public void parseResponse(NBRequest request) {
		Log.e("刷新开始---", "-----------");
		JSONObject jsonObj = request.getJSONObject();
		if (jsonObj != null) {
			// A missing or non-numeric code counts as -1 and only closes the progress dialog.
			int code = jsonObj.optInt("code", -1);
			// Code 1 shows the toast and then reaches the else branch below, since it is not 0,
			// which closes the dialog.
			if (code == 1) {
				Toast.makeText(ZzjgPersonalCricleActivity.this, "没有权限或没有被激活，请联系管理员授权", Toast.LENGTH_SHORT).show();
			}
			if (code == 0 && jsonObj.has("message")) {
				try {
					JSONArray array = jsonObj.getJSONArray("message");

					// Drops any stored entries so the server reply replaces them rather than
					// adding to them.
					if (mDatas.size() > 0) {
						mDatas.clear();
					}
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						Gson gson = new Gson();
						mDatas.add(new FileBean(jsonObject.optString("id"), jsonObject.optString("pid"), jsonObject.optString("text"),
								jsonObject.optString("leaf"), jsonObject.optString("userStatus"), jsonObject.optString("imgIcon"),
								jsonObject.optString("limit"), jsonObject.optString("postName"), jsonObject.optString("companyName"),
								jsonObject.optString("deptName")));
					}
					try {
						// Replaces any earlier adapter, so selections made before the reply
						// arrived are lost.
						mAdapter = new SimpleTreeAdapterCricle<FileBean>(listview, this, mDatas, 0);
						noteClick();
						listview.setAdapter(mAdapter);
						dismissProgressDialog();
					} catch (IllegalAccessException e) {
						dismissProgressDialog();
						e.printStackTrace();
					}
					Log.e("刷新结束--", "---------");
				} catch (JSONException e) {
					dismissProgressDialog();
					e.printStackTrace();
				}
			} else {
				dismissProgressDialog();
			}
		} else {
			dismissProgressDialog();
		}
	}

	private void noteClick() {
		mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
			@Override
			public void onClick(Node node, int position) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		SharedPrefereceHelper.putString("ZZJG", "");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("Val", SharedPrefereceHelper.getString("isSelected", ""));
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
		return false;
	}

}
