/*
 * Shows one daily report as a table of work rows, with a header of name, date and a "nodule"
 * field, and lets the user swipe between reports. The "view_type" extra picks the source: "me"
 * reads stored reports from the local daytable through DBManager, and "he" posts the user id from
 * "mDistantId" to the report service, then builds the reports from the reply in parseResponse.
 * Either way the reports land in tables, and the one whose time equals the "contentTime" extra
 * becomes pos. getList turns that report's JSON into the list field plus the name, date and nodule
 * fields, which MyAdapter and the three header views read. The gesture listener moves pos and
 * repeats that parse and refresh.
 */
package com.dorvonor.china.jstx.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.Table;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.GestureListener;
import com.dorvonor.china.jstx.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableActivity extends NBActivity {

	private DBManager dbManager;
	/**
	 * Reports in display order; null until loaded, and in the "he" case until the server answers.
	 */
	private List<Table> tables;
	/**
	 * Time of the report to open first, compared with each Table's time; defaults to 0 when the
	 * extra is absent.
	 */
	private long contentTime;
	/**
	 * workjsons holds the JSON of the report on screen; it stays unchanged if no report time
	 * matches contentTime, and when null getList yields an empty list.
	 */
	private String workjsons, mDistantId = "";
	private List<HashMap<String, String>> list;
	private LinearLayout tab_layout;
	private ListViewForScrollView listView;
	private MyAdapter adapter;
	/**
	 * Index into tables of the report on screen; swipes keep it between 0 and tables.size() - 1.
	 */
	private int pos = 0;
	/**
	 * Header values set as a side effect of getList; a report lacking one of these keys leaves the
	 * previous report's value in place.
	 */
	private String date, name, nodule;
	private TextView nameTextView, timeTextView, noduleTextView;

	private String view_type; // 是看自己日报还是看别人的
	private JSONObject jsonObject;
	private ProgressDialog dialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		dbManager.closeDB();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablayout);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取报表信息...");
		dialog.setCancelable(false);
		contentTime = getIntent().getLongExtra("contentTime", 0);
		view_type = getIntent().getStringExtra("view_type");
		dbManager = new DBManager(this);
		tab_layout = (LinearLayout) findViewById(R.id.tab_layout);
		list = new ArrayList<HashMap<String, String>>();
		tab_layout.setLongClickable(true);
		// Marked long-clickable so the layout keeps receiving the touch sequence the gesture
		// listener works from.
		tab_layout.setOnTouchListener(new MyGestureListener(this));
		listView = (ListViewForScrollView) findViewById(R.id.lv);
		nameTextView = (TextView) findViewById(R.id.name);
		timeTextView = (TextView) findViewById(R.id.time);
		noduleTextView = (TextView) findViewById(R.id.nodule);
		if ("he".equals(view_type)) {
			mDistantId = getIntent().getStringExtra("mDistantId");
			allquest(mDistantId);
		} else if ("me".equals(view_type)) {
			tables = dbManager.query("daytable");
			if (tables == null) {
				tables = new ArrayList<Table>();
			}

			// There is no break, so if several reports share contentTime the last one wins; with
			// times 100, 200, 300 and contentTime 200, pos becomes 1.
			for (int i = 0; i < tables.size(); i++) {
				if (contentTime == tables.get(i).getTime()) {
					pos = i;
					workjsons = tables.get(i).getJson();
				}

			}
			// getList must run before the header setters, since it is what fills name, date and
			// nodule.
			list = getList(workjsons);
			nameTextView.setText(name);
			timeTextView.setText(date);
			noduleTextView.setText(nodule);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Swipes step through tables: left moves to the previous index and right to the next, each
	 * reparsing the report and refreshing list and header.
	 */
	private class MyGestureListener extends GestureListener {

		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			// At the first report a toast is shown and pos stays; from pos 1 a left swipe shows
			// the report at index 0.
			if (pos == 0) {
				Toast.makeText(TableActivity.this, "没有更多日报了", Toast.LENGTH_LONG)
						.show();
			} else {
				pos--;
				workjsons = tables.get(pos).getJson();
				list = getList(workjsons);
				// MyAdapter reads the outer list field, so replacing it and notifying is enough;
				// no new adapter is needed.
				adapter.notifyDataSetChanged();
				nameTextView.setText(name);
				timeTextView.setText(date);
				noduleTextView.setText(nodule);
			}
			Log.e("test", "向左滑");
			return super.left();
		}

		@Override
		public boolean right() {
			// Also covers a reply that never filled tables; with three reports, pos 2 is the last
			// and shows the toast.
			if (tables == null || pos >= tables.size() - 1) {
				Toast.makeText(TableActivity.this, "没有更多日报了", Toast.LENGTH_LONG)
						.show();
			} else {
				pos++;
				workjsons = tables.get(pos).getJson();
				list = getList(workjsons);
				adapter.notifyDataSetChanged();
				nameTextView.setText(name);
				timeTextView.setText(date);
				noduleTextView.setText(nodule);
			}
			Log.e("test", "向右滑");
			return super.right();
		}

	}

	/**
	 * Binds each parsed work row into tablayout_item, numbering rows from 1.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled through a ViewHolder tag, so the findViewById lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(TableActivity.this,
						R.layout.tablayout_item, null);
				viewHolder = new ViewHolder();
				viewHolder.num = (TextView) convertView.findViewById(R.id.num);
				viewHolder.job = (TextView) convertView.findViewById(R.id.job);
				viewHolder.donetime = (TextView) convertView
						.findViewById(R.id.donetime);
				viewHolder.donetime_jh = (TextView) convertView
						.findViewById(R.id.donetime_jh);
				viewHolder.donetime_sj = (TextView) convertView
						.findViewById(R.id.donetime_sj);
				viewHolder.address = (TextView) convertView.findViewById(R.id.address);
				viewHolder.donecontent = (TextView) convertView
						.findViewById(R.id.donecontent);
				viewHolder.nodone = (TextView) convertView.findViewById(R.id.nodone);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.num.setText("" + (position + 1));
			viewHolder.job.setText(list.get(position).get("workContent"));
			viewHolder.donetime.setText(list.get(position).get("workTime"));
			viewHolder.donetime_jh.setText(list.get(position).get("workTime_jh"));
			viewHolder.donetime_sj.setText(list.get(position).get("workTime_sj"));
			viewHolder.address.setText(list.get(position).get("workAddress"));
			// A workOk of "ok" shows a check and "no" shows a cross; any other value, or null when
			// the key is missing, is shown as is.
			if ("ok".equals(list.get(position).get("workOk"))) {
				viewHolder.donecontent.setText("√");
			} else if ("no".equals(list.get(position).get("workOk"))) {
				viewHolder.donecontent.setText("×");
			} else {
				viewHolder.donecontent.setText(list.get(position).get("workOk"));
			}
			viewHolder.nodone.setText(list.get(position).get("workOn"));
			return convertView;
		}

	}

	/**
	 * Builds a fresh list, so callers must assign the result to the field. Each element of the
	 * "content" array becomes a map holding only the keys present in that element, and missing
	 * keys later show as null text.
	 */
	public List<HashMap<String, String>> getList(String json) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (json == null) {
			return list;
		}
		try {
			// This sets the field jsonObject; the loop's local of the same name shadows it, so the
			// date, name and nodule lookups after the loop read the top-level report object.
			jsonObject = new JSONObject(json);
			if (jsonObject.has("content")) {
				JSONArray array = jsonObject.getJSONArray("content");
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject jsonObject = array.getJSONObject(i);
					if (jsonObject.has("workAddress")) {
						map.put("workAddress",
								jsonObject.getString("workAddress"));
					}
					if (jsonObject.has("workContent")) {
						map.put("workContent",
								jsonObject.getString("workContent"));
					}
					if (jsonObject.has("workOk")) {
						map.put("workOk", jsonObject.getString("workOk"));
					}
					if (jsonObject.has("workOn")) {
						map.put("workOn", jsonObject.getString("workOn"));
					}
					if (jsonObject.has("workTime")) {
						map.put("workTime", jsonObject.getString("workTime"));
					}
					if (jsonObject.has("workTime_jh")) {
						map.put("workTime_jh",
								jsonObject.getString("workTime_jh"));
					}
					if (jsonObject.has("workTime_sj")) {
						map.put("workTime_sj",
								jsonObject.getString("workTime_sj"));
					}
					list.add(map);
				}
			}
			if (jsonObject.has("date")) {
				date = jsonObject.getString("date");
			}
			if (jsonObject.has("name")) {
				name = jsonObject.getString("name");
			}
			if (jsonObject.has("nodule")) {
				nodule = jsonObject.getString("nodule");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	static class ViewHolder {
		public TextView num, job, nodone, donetime, donecontent, address,
				donetime_jh, donetime_sj;
	}

	private void allquest(String userid) {
		// The dialog cannot be cancelled by the user; parseResponse dismisses it.
		dialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userid);
		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "report/getDailyReportsByUser.ctl",
				map, "POST", "JSON");
	}

	/**
	 * Each element of "body" becomes a Table whose time is its numeric "id" and whose JSON is the
	 * element itself, so getList later reads that element's "content", "date", "name" and
	 * "nodule". The starting report is then chosen by matching contentTime, as in onCreate.
	 */
	@Override
	public void parseResponse(NBRequest response) {
		super.parseResponse(response);
		dialog.dismiss();
		JSONObject jsonObj = response.getJSONObject();
		if (jsonObj == null) {
			showToast(R.string.net_connect_error);
		} else {
			// A code of 0 means success; any other code, or none, shows the server's message and
			// keeps the current views.
			int result = jsonObj.optInt("code", -1);
			if (result == 0) {
				if (jsonObj.has("body")) {
					// tables is replaced only when the reply has a body; a successful reply
					// without one leaves the screen as it was.
					tables = new ArrayList<Table>();
					try {
						JSONArray array = jsonObj.getJSONArray("body");
						for (int i = 0; i < array.length(); i++) {
							Table table = new Table();
							JSONObject jsonObject = array.getJSONObject(i);
							if (jsonObject.has("id")) {
								table.setTime(Long.parseLong(jsonObject
										.getString("id")));
							}
							table.setJson(jsonObject.toString());
							tables.add(table);
						}
						if (tables == null) {
							tables = new ArrayList<Table>();
						}
						for (int i = 0; i < tables.size(); i++) {
							Log.d("tablesjson",
									"tablesjson==============="
											+ tables.get(i).getJson());
							Log.d("tablestime",
									"tablestime==============="
											+ tables.get(i).getTime());
							Log.d("contentTime",
									"contentTime===============" + contentTime);
							if (contentTime == tables.get(i).getTime()) {
								pos = i;
								workjsons = tables.get(i).getJson();
							}

						}
						list = getList(workjsons);
						// The adapter is created only after tables and list are filled, so in the
						// "he" case no rows show until the reply is parsed.
						adapter = new MyAdapter();
						listView.setAdapter(adapter);
						nameTextView.setText(name);
						timeTextView.setText(date);
						noduleTextView.setText(nodule);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(TableActivity.this, response.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
