/*
 * Shows the signed-in user's customers in a pull-to-refresh list. A pull, startRefreshLoading or a
 * changeClient_ui broadcast leads to onRefresh and then loadData. loadData posts personalNo to
 * /app/customer/getAll.htk. The search icon sends the same request with an added name filter.
 * parseResponse, the base activity's response hook, turns the data array into Clientvo rows in
 * list, which SeeAdapter renders. Tapping a row or its label icon copies that row's fields into
 * shared preferences before opening Client_information or Client_onemap, since the intents carry
 * no extras.
 */
package com.dorvonor.china.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.Clientvo;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeeActivity extends NBActivity1 implements PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView parent; // 这是下拉ListView
	private ListView listview;
	/**
	 * The rows behind SeeAdapter. parseResponse replaces the whole list and the search click
	 * clears it, and the adapter reads this field on every call.
	 */
	private List<Clientvo> list = new ArrayList<Clientvo>();
	private SeeAdapter adapter2;
	private DBAdapter dbAdapter;
	private Clientvo clientvo;
	private ArrayList<Integer> id_cache;
	private ArrayList<Integer> db_id;
	private String salesmanNo;
	private String skuNo;
	private String typeNo;
	private String customerNo;
	private String vid;
	private EditText edt_client_search;
	private int pageStartRow = 0;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_activity);
		edt_client_search = (EditText) findViewById(R.id.edt_client_search);
		ImageView img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("开始发送请求");
				HashMap<String, String> data = new HashMap<String, String>();
				// The list is emptied and redrawn before the request goes out. If that request
				// then fails, parseResponse does not restore anything, so the list stays empty.
				list.clear();
				notifyData();
				data.put("personalNo", SharedPrefereceHelper.getString(
						"userAisinNum",""));
				data.put("name", edt_client_search.getText().toString()+"");
				// The field is cleared only after its text has been read into the request.
				edt_client_search.setText(""); 
				NBRequest1 nbRequest = new NBRequest1();
				nbRequest.sendRequest(m_handler,"/app/customer/getAll.htk",
						data, "POST", "JSON");
			}
		});
		parent = (PullToRefreshListView) findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);
		listview = parent.getRefreshableView();
		listview.setScrollbarFadingEnabled(true);
		listview.setCacheColorHint(R.color.tm);
		listview.setSelector(android.R.color.transparent);
		listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// This later call replaces the cache colour hint set above, so transparent is the one that
		// applies.
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The intent has no extras. The chosen row reaches the next screen only through
				// the preference keys written below.
				Intent intent = new Intent(SeeActivity.this,Client_information.class);
				SharedPrefereceHelper helper = new SharedPrefereceHelper();
				// the pull-to-refresh header occupies position 0
				helper.putString("typeName", list.get(position - 1).getTypeName());
				helper.putString("address", list.get(position - 1).getAdress());
				helper.putString("contact", list.get(position - 1).getContact());
				helper.putString("customerName", list.get(position - 1).getCustomerName());
				helper.putString("typeNo", list.get(position - 1).getTypeNo());
				helper.putString("see_customerNo", list.get(position - 1).getCustomerNo());
				helper.putString("areaName", list.get(position - 1).getAreaName());
				helper.putString("areaNo", list.get(position - 1).getAreaNo());
				helper.putString("gradeName", list.get(position - 1).getGradeName());
				helper.putString("gradeNo", list.get(position - 1).getGradeNo());
				helper.putString("statusName", list.get(position - 1).getStatusName());
				helper.putString("statusNo", list.get(position - 1).getStatusNo());
				helper.putString("phone", list.get(position - 1).getPhone());
				helper.putString("see_lat", list.get(position - 1).getLat());
				helper.putString("see_lng", list.get(position - 1).getLng());
				helper.putString("see_locationName", list.get(position - 1).getLocationName());
				helper.putString("see_customerId", list.get(position - 1).getCustomerId());
				startActivity(intent);
			}

		});
		// Registered here and unregistered in onDestroy. The two calls must stay paired, or the
		// receiver outlives the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("changeClient_ui");
		registerReceiver(receiver, filter);
		// setRefreshing shows the header, and through the library's refresh listener it leads to
		// onRefresh. The first load therefore goes through loadData.
		startRefreshLoading();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
				// The filter holds only this action, so every broadcast delivered here passes the
				// check.
				if (intent.getAction().equals("changeClient_ui")) {
					startRefreshLoading();
				}
		}
	};

	/**
	 * Sends the same request as the search icon but without a name, so the server returns every
	 * customer for personalNo.
	 */
	public void loadData() {
		System.out.println("开始发送请求");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum",""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler,
				"/app/customer/getAll.htk", data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		// Rows are parsed into a new list, which replaces the shown one only once every row has
		// parsed, so a failed or malformed response leaves the rows shown.
		List<Clientvo> rows = new ArrayList<Clientvo>();
		// Called before any parsing, so the refresh header closes even when the response is null,
		// reports failure or throws.
		parent.onRefreshComplete();
		JSONObject object;
		List<String> list2 = new ArrayList<String>();
		try {
			object = request.getJSONObject();
			if (object != null) {
				if (object.has("success")) {
					Object obcode = object.get("success");
					String x = obcode.toString();
					// success is compared as text, so a boolean true and the string "true" both
					// match. Any other value, or a missing success key, changes nothing and shows
					// no message.
					if (x.equals("false")) {
						Object msgValue = object.get("msg");
						String msg = msgValue.toString();
						Toast.makeText(SeeActivity.this, msg, Toast.LENGTH_SHORT)
								.show();

					} else if (x.equals("true")) {
						JSONArray array = object.getJSONArray("data");
						// Saves the row count of this response in preferences.
						SharedPrefereceHelper.putString("array.length", array.length());
						for (int i = 0; i < array.length(); i++) {
							JSONObject user = array.getJSONObject(i);
							Clientvo clientvo = new Clientvo();
							clientvo.setCustomerName(user.getString("customerName"));
							clientvo.setContact(user.getString("linkman"));
							// Only phone is read with optString, which gives an empty string when
							// it is missing. Every other field uses getString, so a single row
							// without one of them stops the whole parse.
							clientvo.setPhone(user.optString("phone"));
							clientvo.setCustomerId(user.getString("customerId"));
							clientvo.setAdress(user.getString("adress"));
							clientvo.setLat(user.getString("lat"));
							clientvo.setLng(user.getString("lng"));
							clientvo.setTypeName(user.getString("typeName"));
							clientvo.setGradeName(user.getString("gradeName"));
							clientvo.setAreaName(user.getString("areaName"));
							clientvo.setStatusName(user.getString("statusName"));
							clientvo.setAreaNo(user.getString("areaNo"));
							clientvo.setTypeNo(user.getString("typeNo"));
							clientvo.setCustomerNo(user.getString("customerNo"));
							clientvo.setGradeNo(user.getString("gradeNo"));
							clientvo.setStatusNo(user.getString("statusNo"));
							clientvo.setLocationName(user.getString("locationName"));
							// Each row's coordinates and name are stored under keys that start
							// with its index. For example, row 2 writes "2lat", "2lng" and
							// "2customerName".
							SharedPrefereceHelper.putString(i+"lat", user.getString("lat"));
							SharedPrefereceHelper.putString(i+"lng", user.getString("lng"));
							SharedPrefereceHelper.putString(i+"customerName", user.getString("customerName"));
							rows.add(clientvo);
						}
						// SeeAdapter reads the outer list field, so list is assigned before the
						// new adapter is set. That order is what makes the new rows appear.
						list = rows;
						adapter2 = new SeeAdapter();
						listview.setAdapter(adapter2);
						adapter2.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * adapter2 stays null until the first successful response, so a search before then only clears
	 * the list.
	 */
	public void notifyData() {
		if (adapter2 != null) {
			adapter2.notifyDataSetChanged();
		}
	}

	class SeeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Clientvo. Callers index list directly, as the
			// item click listener does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One holder is shared by the whole adapter and is overwritten on every getView call. It
		 * therefore refers to the row bound most recently, not to any fixed row.
		 */
		private ViewHolder holder;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Clientvo cvo = list.get(position);
			holder = null;
			// A fresh row is inflated and its views are stored in the tag. A recycled row reuses
			// the holder from its tag instead of looking the views up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.see_listview_item, null);
				holder.name_text = (TextView) convertView
						.findViewById(R.id.name_text);
				holder.num_text = (TextView) convertView
						.findViewById(R.id.num_text);
				holder.address_text = (TextView) convertView
						.findViewById(R.id.address_text);
				holder.img_label = (ImageView) convertView
						.findViewById(R.id.see_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name_text.setText(cvo.getCustomerName());
			holder.num_text.setText(cvo.getPhone());
			holder.address_text.setText(cvo.getAdress());
			// A new listener is attached on every bind, so a recycled icon always opens the row it
			// is currently showing.
			holder.img_label.setOnClickListener(new lvButtonListener(position));
			return convertView;
		}

		class lvButtonListener implements View.OnClickListener {
			private int position;
			private Clientvo clientvo;

			lvButtonListener(int pos) {
				position = pos;
				// The row is captured when the listener is built. If list is later replaced, this
				// listener keeps the old row until the view is bound again.
				clientvo = list.get(pos);
			}

			@Override
			public void onClick(View v) {
				final int vid = v.getId();
				// Every row's icon has the id see_label. That means the shared holder, whichever
				// row it last pointed to, gives the same id, and a tap on any row's icon passes
				// this check.
				if (vid == holder.img_label.getId()) {
					SharedPrefereceHelper.putString("see_lat", clientvo.getLat());
					SharedPrefereceHelper.putString("see_lng", clientvo.getLng());
					SharedPrefereceHelper.putString("customerName", clientvo.getCustomerName());
					startActivity(new Intent(SeeActivity.this, Client_onemap.class));
				}
			}
		}

	}

	/**
	 * Only pull-down refresh is enabled. Calling initPullToRefreshLabel with (false, true, false)
	 * sets PULL_FROM_START and the start labels, and leaves no pull-up loading.
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();
	}
	/**
	 * With first set to true, the start labels are always applied whatever the include flags say.
	 * With first set to false, labels are set only for the ends that are included.
	 */
	private void initPullToRefreshLabel(boolean first, boolean includeStart,
			boolean includeEnd) {
		if (includeStart && includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.BOTH);
		} else if (includeStart) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			parent.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		if (!first) {
			if (includeStart) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(
						true, false);
				proxy.setPullLabel(getResources().getString(
						R.string.pull_down_refresh));
				proxy.setReleaseLabel(getResources().getString(
						R.string.release_to_refresh));
				proxy.setRefreshingLabel(getResources().getString(
						R.string.refreshing_now));
			}

			if (includeEnd) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(
						false, true);
				proxy.setPullLabel(getResources().getString(
						R.string.pull_up_loading_more));
				proxy.setReleaseLabel(getResources().getString(
						R.string.release_to_loading_more));
				proxy.setRefreshingLabel(getResources().getString(
						R.string.loading_more));
			}
		} else {
			ILoadingLayout proxy = parent.getLoadingLayoutProxy(true,
					false);
			proxy.setPullLabel(getResources().getString(
					R.string.pull_down_refresh));
			proxy.setReleaseLabel(getResources().getString(
					R.string.release_to_refresh));
			proxy.setRefreshingLabel(getResources().getString(
					R.string.refreshing_now));
		}
	}
	@Override
	public void LeftAction(View v) {
		finish();
	}

	public void SearchAction(View v) {
		startActivity(new Intent(this, SearchActivity.class));
	}

	public void ScreenAction(View v) {

	}

	/**
	 * Both the pull gesture and startRefreshLoading end up here, so every refresh runs the same
	 * unfiltered request.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

	/**
	 * Caches one row's views in that row's tag, so getView avoids looking them up again on
	 * recycled rows.
	 */
	public class ViewHolder {
		TextView name_text;
		TextView num_text;
		TextView address_text;
		ImageView img_label;
	}
}
