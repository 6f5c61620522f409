/*
 * Shows one subordinate's tasks for a chosen date in a pull-to-refresh list and opens a detail
 * screen for the tapped task. onCreate reads the person number, name, job and picture URL from the
 * launching intent and registers a receiver for the "Specific" broadcast. It then fills the header
 * and sets today's date in tv_date. loadDataa posts the person number and the tv_date text to the
 * getAll endpoint through NBRequest1 with m_handler. parseResponse, which overrides the base
 * activity, refills the shared list field and sets a new adapter on the list. The date picker only
 * rewrites tv_date, so a new date takes effect on the next load.
 */
package com.dorvonor.china.jstx;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.PersonnaModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends NBActivity1 implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Registered in onCreate and unregistered in onDestroy; each "Specific" broadcast reloads the
	 * tasks for the current date.
	 */
	private MyReceiver1 receiver;
	private PullToRefreshListView parent;
	private ListView listview;
	/**
	 * Backs both the adapter and the item clicks; a successful response clears it and refills it.
	 */
	private List<PersonnaModel> list = new ArrayList<PersonnaModel>();
	/**
	 * Taken from the intent; when it is empty, handUI shows a toast and never starts a load.
	 */
	private String personalNo;
	private TextView client;
	private android.app.ProgressDialog mDialog;
	private TextView tv_date;
	private TextView editT_rqi;
	/**
	 * mYear, mMonth and mDay hold the selected date, with mMonth zero-based as Calendar and
	 * DatePicker use it, so the display adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Passed to showDialog; onCreateDialog maps only this id to the date picker.
	 */
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * The what value a tap on the date sends to dateandtimeHandler.
	 */
	private static final int SHOW_DATAPICK = 5;
	private String starTime;
	private TextView tv_name;
	private TextView tv_jobname;
	private String subname;
	private String subpersonjob;
	private ImageView img_sub;
	private String picurl;
	private ImageDownLoad imgdownLoad;
	/**
	 * The whiteboard screenshot is written to this path, which is then handed to
	 * HanDwritingActivity.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		imgdownLoad = ImageDownLoad.getInstance(this);
		personalNo = getIntent().getStringExtra("personalNo");
		subname = getIntent().getStringExtra("subpersonname");
		subpersonjob = getIntent().getStringExtra("subpersonjob");
		picurl = getIntent().getStringExtra("pic");
		receiver = new MyReceiver1();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("Specific");
		// The receiver must stay registered until onDestroy, which unregisters it.
		registerReceiver(receiver, filter1);
		// initUI must run first, because handUI uses the views it looks up.
		initUI();
		handUI();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initUI() {
		client = (TextView) findViewById(R.id.client);
		tv_name = (TextView) findViewById(R.id.tv_subname);
		tv_jobname = (TextView) findViewById(R.id.tv_postname);
		img_sub = (ImageView) findViewById(R.id.img_sub);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.tv_date1);
	}

	private void handUI() {
		client.setText("下属事务");
		tv_name.setText(subname);
		tv_jobname.setText(subpersonjob);
		imgdownLoad.downLoadImageUserIcon1(img_sub, picurl);
		tv_date.setOnClickListener(this);
		// tv_date must hold today's date before the first load, because loadDataa sends that text
		// as dealDate.
		setDateTime();
		parent = (PullToRefreshListView) findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);
		listview = parent.getRefreshableView();
		listview.setScrollbarFadingEnabled(true);
		listview.setDividerHeight(0);
		listview.setCacheColorHint(getResources().getColor(R.color.tm));
		listview.setSelector(android.R.color.transparent);
		listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPrefereceHelper.putString("inShopStatus", "0");
				// Click positions run one ahead of list indices, so 1 is subtracted throughout;
				// for example, tapping the first task gives position 1 and reads list.get(0).
				String isSalesman = list.get(position - 1).getTaskType();
				// Task type "3" opens the visit list with customer, visit and task ids and stores
				// the task content and current date text in shared preferences; any other type
				// opens PlanTrion with only the task id and type.
				if ("3".equals(isSalesman)) {
					Intent intent = new Intent(PersonActivity.this,
							SeeKListActivity1.class);
					intent.putExtra("customerId",
							list.get(position - 1).getCustomerId());
					intent.putExtra("visitNo",
							list.get(position - 1).getVisitNo());
					intent.putExtra("taskId", list.get(position - 1).getTaskId());
					intent.putExtra("customerName",
							list.get(position - 1).getCustomerName());
					intent.putExtra("personalNo", personalNo);
					SharedPrefereceHelper.putString("taskContent", list.get(
							position - 1).getTaskContent());
					SharedPrefereceHelper.putString("tv_date",
							tv_date.getText().toString());
					// visitNo is cleared in preferences while the item's value still travels as an
					// intent extra.
					SharedPrefereceHelper.putString("visitNo", "");
					startActivity(intent);

				} else {
					Intent intent = new Intent(PersonActivity.this,
							PlanTrion.class);
					intent.putExtra("taskId", list.get(position - 1).getTaskId());
					intent.putExtra("TaskType", list.get(position - 1)
							.getTaskType());
					startActivity(intent);
				}
			}
		});
		if (personalNo.equals("")) {
			Toast.makeText(this, "个人号未绑定", Toast.LENGTH_SHORT).show();
		} else {
			// loadDataa shows the progress dialog and sends the request, and startRefreshLoading
			// shows the header spinner; parseResponse stops both.
			loadDataa("0");
			startRefreshLoading();
		}

	}

	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		// Enables only pulling from the top, with the header labels set; pulling up is disabled.
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();
	}

	/**
	 * The flags choose the mode: both gives BOTH, start only gives PULL_FROM_START, end only gives
	 * PULL_FROM_END, and neither gives DISABLED. When first is true, only the header labels are
	 * set, whatever the flags are.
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
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
				proxy.setPullLabel(getResources().getString(
						R.string.pull_down_refresh));
				proxy.setReleaseLabel(getResources().getString(
						R.string.release_to_refresh));
				proxy.setRefreshingLabel(getResources().getString(
						R.string.refreshing_now));
			}
			if (includeEnd) {
				ILoadingLayout proxy = parent
						.getLoadingLayoutProxy(false, true);
				proxy.setPullLabel(getResources().getString(
						R.string.pull_up_loading_more));
				proxy.setReleaseLabel(getResources().getString(
						R.string.release_to_loading_more));
				proxy.setRefreshingLabel(getResources().getString(
						R.string.loading_more));
			}
		} else {
			ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
			proxy.setPullLabel(getResources().getString(
					R.string.pull_down_refresh));
			proxy.setReleaseLabel(getResources().getString(
					R.string.release_to_refresh));
			proxy.setRefreshingLabel(getResources().getString(
					R.string.refreshing_now));

		}
	}

	private void loadDataa(String Typ) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo", personalNo);
		// Only "0" sends a request; any other Typ, such as the "1" from a footer pull, builds the
		// map and returns without one.
		if (Typ.equals("0")) {
			data.put("dealDate", tv_date.getText().toString());
			ladddong(data);
		}
	}

	private void ladddong(HashMap<String, Object> data) {
		showProgressDialog();
		NBRequest1 nbRequest = new NBRequest1();
		// The reply comes back through m_handler; the dialog opened above stays up until
		// parseResponse closes it.
		nbRequest.sendRequest1(m_handler, "/app/planTask/getAll.htk", data,
				"POST", "JSON", 10000);
	}

	private void showProgressDialog() {
		// A dialog is built only when none is showing, so overlapping loads share one. The dismiss
		// listener clears the field when the user cancels, so the next load can show a new dialog.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull reloads the current date, and a footer pull passes "1".
		if (refreshView.isHeaderShown()) {
			// 下拉刷新
			loadDataa("0");
		} else if (refreshView.isFooterShown()) {
			// 上拉加载更多
			loadDataa("1");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			// The screen is captured before the handwriting screen starts, so the file at filePath
			// exists when that screen opens.
			ScreenShot.shoot(this, filePath);// 截屏保存
			Intent intent3 = new Intent(PersonActivity.this,
					HanDwritingActivity.class);
			intent3.putExtra("path", filePath);// 传递白板图片路径
			startActivity(intent3);
			break;
		case R.id.tv_date1:
			// Tells mDateSetListener that this picker belongs to tv_date ("1").
			SharedPrefereceHelper.putString("witchdate","1");
			Message msg = new Message();
			// If the view is not tv_date, what stays 0 and the handler does nothing.
			if (tv_date.equals((TextView) v)) {
				msg.what = SHOW_DATAPICK;
			}
			dateandtimeHandler.sendMessage(msg);
			break;
		}
	}

	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				// On first use, showDialog calls onCreateDialog with this id.
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	@Override
	public void parseResponse(NBRequest1 request) {
		// Both loading indicators stop before parsing, so they also stop when the reply is null or
		// reports failure.
		closeProgressDialog();
		parent.onRefreshComplete();
		JSONObject json = request.getJSONObject();
		if (json != null && json.has("success")) {
			JSONArray array;
			try {
				Object success = json.get("success");
				String x = success.toString();
				// success is compared as text, so both a boolean true and the string "true" are
				// accepted.
				if (x.equals("false")) {
					Object msgValue = json.get("msg");
					String str = msgValue.toString();
					Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				}
				if (x.equals("true")) {
					// A missing data array throws before the list is cleared, so the old rows
					// stay.
					array = json.getJSONArray("data");
					if (array.length() == 0) {
						Toast.makeText(this, "没有任何数据", Toast.LENGTH_SHORT)
								.show();
					}
					// The response's "result" value is stored under isSalesman for other screens.
					SharedPrefereceHelper.putString("isSalesman",
							json.get("result").toString());
					// Clearing first makes each response replace the rows rather than add to them.
					// If an item later throws, for example because it lacks taskTitle, the list
					// stays partly refilled and the previous adapter stays in place.
					list.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						PersonnaModel model = new PersonnaModel();
						// A non-empty taskTitle becomes the display name; otherwise customerName
						// is used if present.
						if (!item.getString("taskTitle").equals("")) {
							model.setCustomerName(item.getString("taskTitle"));
						} else {
							if (item.has("customerName")) {
								model.setCustomerName(item
										.getString("customerName"));
							}
						}
						if (item.has("taskId")) {
							model.setTaskId(item.getString("taskId"));
						}
						if (item.has("taskDate")) {
							model.setTaskDate(item.getString("taskDate"));
						}
						if (item.has("customerId")) {
							model.setCustomerId(item.getString("customerId"));
						}
						if (item.has("visitNo")) {
							model.setVisitNo(item.getString("visitNo"));
						}
						if (item.has("address")) {
							model.setAddress(item.getString("address"));
						}
						if (item.has("taskImportance")) {
							model.setTaskImportance(item
									.getString("taskImportance"));
						}
						if (item.has("name")) {
							model.setName(item.getString("name"));
						}
						if (item.has("userId")) {
							model.setUserId(item.getString("userId"));
						}
						if (item.has("taskTraffic")) {
							model.setTaskTraffic(item.getString("taskTraffic"));
						}
						if (item.has("taskType")) {
							model.setTaskType(item.getString("taskType"));
						}
						if (item.has("isvisit")) {
							model.setIsvisit(item.getBoolean("isvisit"));
						}
						if (item.has("taskContent")) {
							model.setTaskContent(item.getString("taskContent"));
						}
						list.add(model);
					}
					// A fresh adapter is set instead of notifying the old one; it reads the same
					// list field.
					myAdapter adapter = new myAdapter();
					listview.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Captures today's date. For example, with mMonth 2 and mDay 5, starTime and the display get
	 * "-03-05" after the year.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// 转变为字符串
		starTime = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay).toString();
		updateDateDisplay();
	}

	private void updateDateDisplay() {
		tv_date.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * Stores the picked date but does not reload. tv_date changes only when witchdate is "1", and
	 * "2" leaves it alone.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String witchdate = SharedPrefereceHelper.getString("witchdate",
					"");
			if (witchdate.equals("1")) {
				updateDateDisplay();
			} else if (witchdate.equals("2")) {
			}
		}
	};

	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	private class myAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.come_round, null);
				holder.text_name = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.text_zhuantai = (TextView) convertView
						.findViewById(R.id.text_zhuantai);
				holder.text_dizhi = (TextView) convertView
						.findViewById(R.id.text_dizhi);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.lin_date = (LinearLayout) convertView
						.findViewById(R.id.lin_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Here position is already a zero-based list index, unlike in the click listener.
			PersonnaModel model = list.get(position);
			holder.text_name.setText(model.getCustomerName());
			holder.tv_date.setText(model.getTaskDate());
			// 同一日期的后续条目隐藏日期栏
			holder.lin_date.setVisibility(View.VISIBLE);
			// Only adjacent rows are compared. For example, dates A, A, B show headers at rows 0
			// and 2 and hide the header at row 1.
			if (position >= 1) {
				String a = model.getTaskDate();
				String b = list.get(position - 1).getTaskDate();
				if (a.equals(b)) {
					holder.lin_date.setVisibility(View.GONE);
				}
			}
			// Non-"3" tasks are labelled as affairs; type "3" rows show visited or to-visit from
			// isvisit, with the second in the salmon colour.
			if (!model.getTaskType().equals("3")) {
				holder.text_zhuantai.setText("事务");
				holder.text_zhuantai.setTextColor(getResources().getColor(
						R.color.manage_text));
			} else {
				if (model.getIsvisit()) {
					holder.text_zhuantai.setText("已拜访");
					holder.text_zhuantai.setTextColor(getResources().getColor(
							R.color.manage_text));
				} else {
					holder.text_zhuantai.setText("待拜访");
					holder.text_zhuantai.setTextColor(getResources().getColor(
							R.color.salmon));
				}
			}

			return convertView;
		}

	}

	/**
	 * Caches each row's views in the row's tag so getView skips repeated lookups.
	 */
	class ViewHolder {
		TextView text_name, text_zhuantai, text_dizhi, tv_date;
		LinearLayout lin_date;
	}

	/**
	 * 广播接受
	 * 
	 */
	class MyReceiver1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("Specific".equals(intent.getAction())) {
				// 在这里处理出来的逻辑
				loadDataa("0");
			}
		}
	}
}
