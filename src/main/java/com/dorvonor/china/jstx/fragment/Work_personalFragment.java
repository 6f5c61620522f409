/*
 * Builds the personal work screen from a JSON catalogue: each entry of data.personal becomes a
 * titled section holding a grid of icon-and-name items. Loading runs once per view creation.
 * onCreateView sets the stored "isFirst" flag to "1" and calls the NetState receiver directly. The
 * receiver flips the flag to "2" and either renders the cached "Work_result" text, when neither
 * mobile nor Wi-Fi is connected, or starts MyAsyn. MyAsyn posts to the project endpoint off the
 * main thread, caches a non-null response under "Work_result" and renders it, or falls back to the
 * cache on null. Works2Fragment uses the same two keys and endpoint.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.Work_First_Model;
import com.dorvonor.china.jstx.model.Work_Second_Modle;
import com.dorvonor.china.jstx.network.HttpConnectNet;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work_personalFragment extends Fragment {
	private View layout;
	private LinearLayout work_main_layout;
	/**
	 * Grids of the sections, added in the same order as first_list.
	 */
	private List<View> Viewlist;
	private MyAsyn asyn;
	/**
	 * One model per top-level module, in JSON order; second_list holds that module's item list at
	 * the same index while parsing succeeds.
	 */
	private List<Work_First_Model> first_list;
	private ArrayList<List<Work_Second_Modle>> second_list;
	/**
	 * Item list of the module being parsed; it is replaced for each module, so after initUI it
	 * refers to the last module's items.
	 */
	private List<Work_Second_Modle> second_list1;
	private List<Work_Second_Modle> list;
	private Context mContext;
	private NetState receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		layout = inflater.inflate(R.layout.fragment_work_personal, container, false);
		// 标志：只在首次触发时加载数据
		SharedPrefereceHelper.putString("isFirst", "1");
		/** 判断网络变化的广播 */
		receiver = new NetState();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Each view creation registers a new receiver and onDestroyView unregisters it; the two
		// must stay paired, since unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		getActivity().registerReceiver(receiver, filter);
		// 主动触发一次，检查网络并加载数据
		receiver.onReceive(getActivity(), null);

		return layout;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		if (asyn != null) {
			// cancel(false) lets a running request finish, but AsyncTask then calls onCancelled
			// instead of onPostExecute, so initUI does not run against a destroyed view.
			asyn.cancel(false);
		}
		super.onDestroyView();
	}

	/**
	 * Decodes Base64 with DEFAULT flags and then decodes the bytes as an image. Any exception,
	 * such as malformed Base64, is printed and yields null. BitmapFactory also returns null when
	 * the bytes are not a decodable image.
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public int getLayoutId() {
		return 0;
	}

	/**
	 * Parses the text and builds one section per entry of data.personal, but only when the
	 * top-level "success" value reads "true". Text that is not a JSON object, or a missing field,
	 * throws JSONException, which is caught at the end; parsing stops there and the sections
	 * already built stay.
	 */
	private void initUI(String str) {
		first_list = new ArrayList<Work_First_Model>();
		second_list = new ArrayList<List<Work_Second_Modle>>();

		LayoutInflater flater = LayoutInflater.from(getActivity());
		work_main_layout = (LinearLayout) layout.findViewById(R.id.work_personal);
		Viewlist = new ArrayList<View>();

		try {
			JSONObject object = new JSONObject(str);
			if (object != null) {
				// 判断后台接口访问是否成功
				if (object.has("success")) {
					// toString lets both a JSON boolean true and the string "true" pass.
					String success = object.get("success").toString();
					if (success.equals("true")) {
						JSONObject object2 = object.getJSONObject("data");
						// personal为一级目录
						JSONArray jsonArray = object2.getJSONArray("personal");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Work_First_Model work_First_Model = new Work_First_Model();// 自定义类，封装个人工作
																						// 一级目录的数据
							work_First_Model.setEnabled(jsonObject.getString("enabled"));
							work_First_Model.setModuleName(jsonObject.getString("moduleName"));
							work_First_Model.setModuleNo(jsonObject.getInt("moduleNo"));
							work_First_Model.setModuleSorting(jsonObject.getInt("moduleSorting"));
							work_First_Model.setPersonnelNo(jsonObject.getString("personnelNo"));
							first_list.add(work_First_Model);

							// 动态加载布局文件进主视图，个人工作的
							RelativeLayout relativeLayout = (RelativeLayout) flater.inflate(R.layout.work_sec_layout,
									null);
							// The section is attached and titled before its items are parsed, so a
							// JSONException inside this module's items leaves a titled section
							// with an empty grid.
							work_main_layout.addView(relativeLayout);
							MyGridView project_grid = (MyGridView) relativeLayout.findViewById(R.id.project_grid);
							// 个人工作一级目录名称
							TextView model_title = (TextView) relativeLayout.findViewById(R.id.model_title);
							work_First_Model.getModuleNo();
							model_title.setText(work_First_Model.getModuleName());

							// Viewlist这个List中的内容是MyGrideView.
							Viewlist.add(project_grid);

							// 循环向SecondList中一直添加
							second_list1 = new ArrayList<Work_Second_Modle>();
							JSONArray jsonArray2 = jsonObject.getJSONArray("list");
							// Rows for the grid adapter, one per item in JSON order:
							// "img_grid_work" holds the decoded bitmap (null when undecodable) and
							// "tv_grid_work" holds the project name.
							ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
							for (int j = 0; j < jsonArray2.length(); j++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObj = jsonArray2.getJSONObject(j);
								Work_Second_Modle work_Second_Modle = new Work_Second_Modle();// 自定义类，封装个人工作
																								// 二级目录的数据
								// 图标数据
								work_Second_Modle.setDirectoryNo(jsonObj.getString("directoryNo"));
								work_Second_Modle.setEnabled(jsonObj.getString("enabled"));
								work_Second_Modle.setModuleNo(jsonObj.getInt("moduleNo"));
								work_Second_Modle.setPersonnelNo(jsonObj.getString("personnelNo"));
								work_Second_Modle.setProjectIcon(jsonObj.getString("projectIcon"));
								work_Second_Modle.setProjectMark(jsonObj.getString("projectMark"));
								work_Second_Modle.setProjectName(jsonObj.getString("projectName"));
								work_Second_Modle.setProjectSorting(jsonObj.getInt("projectSorting"));
								// 加载图标和名称的数据
								Bitmap bitmap = stringtoBitmap(jsonObj.getString("projectIcon"));
								String tv_title = jsonObj.getString("projectName");
								map.put("img_grid_work", bitmap);
								map.put("tv_grid_work", tv_title);// 生成图片的内容用于封装至item中

								lstImageItem.add(map);

								second_list1.add(work_Second_Modle);
							}

							second_list.add(second_list1);
							SimpleAdapter adapter = new SimpleAdapter(getActivity(), lstImageItem,
									R.layout.work_thr_layout, new String[] { "img_grid_work", "tv_grid_work", },
									new int[] { R.id.img_grid_work, R.id.tv_grid_work });

							// SimpleAdapter默认不能绑定Bitmap，用ViewBinder把Bitmap设置到ImageView
							adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

								@Override
								public boolean setViewValue(View view, Object data, String textRepresentation) {
									// Returning false for any other view or value hands binding
									// back to SimpleAdapter, which sets the name text itself.
									if (view instanceof ImageView && data instanceof Bitmap) {
										ImageView iv = (ImageView) view;
										iv.setImageBitmap((Bitmap) data);
										return true;
									} else
										return false;
								}
							});
							project_grid.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class MyAsyn extends AsyncTask<String, Integer, String> {
		private HttpConnectNet httpRequest;

		@Override
		protected String doInBackground(String... params) {
			try {
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("", "");
				httpRequest = new HttpConnectNet();
				httpRequest.openHttp("/app/Project/getAll.htk", params2, "POST");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The body returned here is handed to onPostExecute on the main thread.
			return httpRequest.getResponseBody();
		}

		@Override
		protected void onPostExecute(String result) {
			// With no response body, the copy cached by an earlier successful call is rendered
			// instead.
			if (result == null) {
				String result1 = SharedPrefereceHelper.getString("Work_result", "");
				Work_personalFragment.this.initUI(result1);
			} else {
				// The raw text is cached before parsing, so even a response whose "success" is not
				// "true" replaces the cache.
				SharedPrefereceHelper.putString("Work_result", result);
				Work_personalFragment.this.initUI(result);

			}
			super.onPostExecute(result);
		}
	}

	class NetState extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 找到网络状态的标志，加载网络数据
			String isFirst = SharedPrefereceHelper.getString("isFirst", "");
			// 判断网络状态，wifi,gprs
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(manager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(manager.TYPE_WIFI);

			if (isFirst != null) {
				if (isFirst.equals("1")) {
					// The flag is set to "2" before loading starts, so only the first call after
					// onCreateView loads; later connectivity broadcasts do nothing.
					SharedPrefereceHelper.putString("isFirst", "2");
					// Offline means neither the mobile nor the Wi-Fi NetworkInfo reports
					// connected. A null NetworkInfo, as returned for a type the device lacks,
					// counts as disconnected, and other network types are not checked.
					if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
						// 没有网络加载缓存数据
						String result = SharedPrefereceHelper.getString("Work_result", "");
						Work_personalFragment.this.initUI(result);
					} else {
						// 网络存在加载网络数据
						asyn = new MyAsyn();
						asyn.execute();
					}
				}
			}

		}
	};
}
