/*
 * Shows one weekly report as two tables (this week's rows and next week's rows) with name, date
 * and summary text, and lets the user swipe through a list of reports. When view_type is "me" the
 * list comes from the local "weektable" query; when it is "he" it is fetched from the server for
 * mDistantId and built in parseResponse. Both paths pick the entry whose time equals the
 * contentTime extra. getList parses that entry's JSON into list1, list2, name, date and nodule,
 * which are then bound through new MyAdapter instances. MyGestureListener moves pos along tables
 * and repeats the same parse-and-bind steps, and dbManager stays open until onDestroy.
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

/** 周报*/
public class WeekTableActivity extends NBActivity {
	/**
	 * JSON of the report on screen. It stays empty when no entry matches contentTime; getList's
	 * parse then throws, the exception is caught, and both tables come out empty.
	 */
	private String weeks = "";
	/**
	 * Reports the swipes move through, in the order the database query or the server body returned
	 * them; pos indexes into this list.
	 */
	private List<Table> tables;
	private LinearLayout tab_layout;
	private DBManager dbManager;
	/**
	 * Index into tables of the report on screen; left() stops at 0 and right() at tables.size() -
	 * 1. It stays 0 when nothing matches contentTime.
	 */
	private int pos = 0;
	/**
	 * Key of the report to open first, compared with Table.getTime(); on the server path that time
	 * is the parsed "id" field. It defaults to 0 when the extra is absent.
	 */
	private long contentTime;
	private JSONObject jsonObject;
	private MyAdapter adapter1,adapter2;
	private List<HashMap<String, String>> list1,list2;
	private ListViewForScrollView listview1,listview2;
	private TextView nameTextView,timeTextView,noduleTextView;
	/**
	 * date, name and nodule are only overwritten when the parsed JSON has the key, so a report
	 * lacking one keeps the previous report's value.
	 */
	private String date;
	private String name;
	private String nodule ;
	/**
	 * Picks the data source: "he" loads from the server and "me" from the local database; any
	 * other value leaves the views unbound.
	 */
	private String view_type;
	//加载弹框
	private ProgressDialog dialog;
	
	/**
	 * User id sent as userId when view_type is "he".
	 */
	private String mDistantId = "";
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the DBManager created in onCreate.
		dbManager.closeDB();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_table);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取报表信息...");
		dialog.setCancelable(false);
		contentTime = getIntent().getLongExtra("contentTime", 0);// 选择的某天的周报
		view_type = getIntent().getStringExtra("view_type");
		dbManager = new DBManager(this);		
		tab_layout = (LinearLayout) findViewById(R.id.tab_layout);
		tab_layout.setLongClickable(true);
		// Swipes on the tab area reach MyGestureListener.left() and right(), which page through
		// tables.
		tab_layout.setOnTouchListener(new MyGestureListener(this));
		// Must run before either branch, because both branches write to these views.
		initview();
		if("he".equals(view_type)){
			mDistantId = getIntent().getStringExtra("mDistantId");
			// Binding happens later, in parseResponse, once the request returns.
			allWeekquest(mDistantId);
		}else if("me".equals(view_type)){
			tables = dbManager.query("weektable");// 查询所有的周报
			if (tables == null) {
				tables = new ArrayList<Table>();
			}
			// There is no break, so if several entries share contentTime, the last one sets both
			// pos and weeks.
			for (int i = 0; i < tables.size(); i++) {
				if (contentTime == tables.get(i).getTime()) {
					pos = i;
					weeks = tables.get(i).getJson();
				}
			}
			// getList fills list1, list2, name, date and nodule, which the following lines read.
			getList(weeks);
			adapter1 = new MyAdapter(list1);
			adapter2 = new MyAdapter(list2);
			listview1.setAdapter(adapter1);
			listview2.setAdapter(adapter2);
			nameTextView.setText(name);
			timeTextView.setText(date);
			noduleTextView.setText(nodule);
		}
	}

	private void initview(){
		listview1 = (ListViewForScrollView) findViewById(R.id.lv1);
		listview2 = (ListViewForScrollView) findViewById(R.id.lv2);
		nameTextView = (TextView) findViewById(R.id.name);
		timeTextView = (TextView) findViewById(R.id.time);
		noduleTextView = (TextView) findViewById(R.id.nodule);
	}
	/**
	 * 获取所有周报
	 * @param userid
	 */
	private void allWeekquest(String userid){
		// Stays up until parseResponse dismisses it; because it is not cancelable, the user waits
		// for the reply.
		dialog.show();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userId",userid);
		data.put("type","0");
		NBRequest m_Request = new NBRequest();
		// The reply comes back through m_handler to parseResponse.
		m_Request.sendRequest(m_handler, "report/getWeeklyReportsByUser.ctl", data, "POST", "JSON");
	}
	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		// Dismissed first so the dialog closes on every outcome, including a null reply.
		dialog.dismiss();
		JSONObject jsonObj = request.getJSONObject();
		if (jsonObj == null) {
			showToast(R.string.net_connect_error);
		} else {
			// A missing code reads as -1 and leads to the toast with the request's message.
			int code = jsonObj.optInt("code", -1);
			if (code == 0) {
				if (jsonObj.has("body")) {
					try {
						// Replaces any earlier list, so pos now refers to the server's order.
						tables = new ArrayList<Table>();
						JSONArray jsonArray2 = jsonObj.getJSONArray("body");
						for (int i = 0; i < jsonArray2.length(); i++) {
							Table table = new Table();
							JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
							if(jsonObject2.has("id")){
								// The "id" string is parsed as a long and becomes the time that
								// contentTime is matched against.
								table.setTime(Long.parseLong(jsonObject2.getString("id")));
							}
							// The whole entry is kept as JSON so getList can parse it again on
							// each swipe.
							table.setJson(jsonObject2.toString());
							tables.add(table);
						}
						if (tables == null) {
							tables = new ArrayList<Table>();
						}
						for (int i = 0; i < tables.size(); i++) {
							Log.d("tablesjson","tablesjson==============="+tables.get(i).getJson());
							Log.d("tablestime","tablestime==============="+tables.get(i).getTime());
							Log.d("contentTime","contentTime==============="+contentTime);
							if (contentTime == tables.get(i).getTime()) {
								pos = i;
								weeks = tables.get(i).getJson();
							}
						}
						getList(weeks);
						adapter1 = new MyAdapter(list1);
						adapter2 = new MyAdapter(list2);
						listview1.setAdapter(adapter1);
						listview2.setAdapter(adapter2);
						nameTextView.setText(name);
						timeTextView.setText(date);
						noduleTextView.setText(nodule);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(this, request.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * 获取表格
	 */
	private void getList(String json) {
		// New lists on every call, so adapters built from earlier lists keep their own rows.
		list1 = new ArrayList<HashMap<String, String>>();
		list2 = new ArrayList<HashMap<String, String>>();
		try {
			// Expected shape: week and nextweek arrays plus date, name and nodule strings. Each
			// row has workAddress, workContent, workOk, workOn and workTime.
			jsonObject = new JSONObject(json);
			if (jsonObject.has("week")) {
				JSONArray array = jsonObject.getJSONArray("week");
				for (int i = 0; i < array.length(); i++) {
					// A missing key is simply absent from the map, and getView passes the null
					// lookup straight to setText.
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject jsonObject2 = array.getJSONObject(i);
					if (jsonObject2.has("workAddress")) {
						map.put("workAddress", jsonObject2.getString("workAddress"));
					}
					if (jsonObject2.has("workContent")) {
						map.put("workContent", jsonObject2.getString("workContent"));
					}
					if (jsonObject2.has("workOk")) {
						map.put("workOk", jsonObject2.getString("workOk"));
					}
					if (jsonObject2.has("workOn")) {
						map.put("workOn", jsonObject2.getString("workOn"));
					}
					if (jsonObject2.has("workTime")) {
						map.put("workTime", jsonObject2.getString("workTime"));
					}
					list1.add(map);
				}
			}
			if (jsonObject.has("nextweek")) {
				JSONArray array = jsonObject.getJSONArray("nextweek");
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject jsonObject2 = array.getJSONObject(i);
					if (jsonObject2.has("workAddress")) {
						map.put("workAddress", jsonObject2.getString("workAddress"));
					}
					if (jsonObject2.has("workContent")) {
						map.put("workContent", jsonObject2.getString("workContent"));
					}
					if (jsonObject2.has("workOk")) {
						map.put("workOk", jsonObject2.getString("workOk"));
					}
					if (jsonObject2.has("workOn")) {
						map.put("workOn", jsonObject2.getString("workOn"));
					}
					if (jsonObject2.has("workTime")) {
						map.put("workTime", jsonObject2.getString("workTime"));
					}
					list2.add(map);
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
	}

	/**
	 * Holds one row's views so getView looks them up only once per inflated row.
	 */
	static class ViewHolder {
		public TextView num;
		public TextView job;
		public TextView donetime;
		public TextView address;
		public TextView donecontent;
		public TextView nodone;
	}

	/*
	 * 表格适配器
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * The caller's list1 or list2, held by reference and read by position.
		 */
		private List<HashMap<String, String>> list;

		public MyAdapter(List<HashMap<String, String>> list) {
			this.list = list;
		}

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
			ViewHolder holder;
			// Recycled rows reuse the holder stored as their tag; new rows are inflated and tagged
			// once.
			if (convertView == null) {
				convertView = View.inflate(WeekTableActivity.this, R.layout.tablayout_item_wee1l, null);
				holder = new ViewHolder();
				// 缓存控件
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.job = (TextView) convertView.findViewById(R.id.job);
				holder.donetime = (TextView) convertView.findViewById(R.id.donetime);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.donecontent = (TextView) convertView.findViewById(R.id.donecontent);
				holder.nodone = (TextView) convertView.findViewById(R.id.nodone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 赋值
			holder.num.setText(position + 1 + "");
			holder.job.setText(list.get(position).get("workContent"));
			holder.donetime.setText(list.get(position).get("workTime"));
			holder.address.setText(list.get(position).get("workAddress"));
			// "ok" shows a check and "no" a cross. Any other or missing value clears the cell,
			// which matters because a recycled row still holds its last text.
			if ("ok".equals(list.get(position).get("workOk"))) {
				holder.donecontent.setText("√");
			} else if ("no".equals(list.get(position).get("workOk"))) {
				holder.donecontent.setText("×");
			} else {
				holder.donecontent.setText("");
			}
			holder.nodone.setText(list.get(position).get("workOn"));
			return convertView;
		}
	}
	
	/*
	 * 
	 * 重写GestureListener控件
	 */
	private class MyGestureListener extends GestureListener {
		public MyGestureListener(Context context) {
			super(context);
		}

		// 周报向左滑重写的方法
		@Override
		public boolean left() {
			// A left swipe moves to the previous entry in tables; at index 0 it only shows a
			// toast.
			if (pos == 0) {
				Toast.makeText(WeekTableActivity.this, "没有更多周报了", Toast.LENGTH_LONG).show();
			} else {
				pos--;
				// Re-parses and rebinds the same way onCreate does, so the tables, name, date and
				// nodule all follow pos.
				weeks = tables.get(pos).getJson();
				getList(weeks);
				adapter1 = new MyAdapter(list1);
				adapter2 = new MyAdapter(list2);
				listview1.setAdapter(adapter1);
				listview2.setAdapter(adapter2);
				nameTextView.setText(name);
				timeTextView.setText(date);
				noduleTextView.setText(nodule);
			}
			Log.e("test", "向左滑");
			// The return value comes from the base GestureListener in both branches.
			return super.left();
		}

		// 周报向右滑重写的方法
		@Override
		public boolean right() {
			// Covers tables still being null before the "he" reply arrives. An empty list gives
			// size() - 1 = -1, so pos 0 also stops here.
			if (tables == null || pos >= tables.size() - 1) {
				Toast.makeText(WeekTableActivity.this, "没有更多周报了", Toast.LENGTH_LONG).show();
			} else {
				// Example: with 3 reports and pos at 1, pos becomes 2, and the next right swipe
				// stops because 2 >= 3 - 1.
				pos++;
				weeks = tables.get(pos).getJson();
				getList(weeks);
				adapter1 = new MyAdapter(list1);
				adapter2 = new MyAdapter(list2);
				listview1.setAdapter(adapter1);
				listview2.setAdapter(adapter2);
				nameTextView.setText(name);
				timeTextView.setText(date);
				noduleTextView.setText(nodule);
			}
			Log.e("test", "向右滑");
			return super.right();
		}
	}
}
