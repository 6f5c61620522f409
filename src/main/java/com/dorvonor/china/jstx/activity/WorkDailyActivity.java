/*
 * Lists work-tracking entries for one month in a pull-to-refresh list, fetched page by page from
 * the server for the stored user id. Every load goes through the refresh widget: setRefreshing or
 * a pull-down calls loadData(1), and a pull-up calls loadData(start + 1). parseResponse then
 * clears or appends dataLists, advances start, and enables pull-up only when a full page of limit
 * rows came back. Picking a month in the date dialog, or returning RESULT_OK from the create
 * screen, starts a fresh first-page load. Tapping a row opens the create screen with that row's
 * item_id.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.WorkDailyListAdapter;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.AreaPopWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkDailyActivity extends NBActivity1 implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {
	/**
	 * Request code for the create screen; only this code together with RESULT_OK triggers a
	 * reload.
	 */
	private static final int CODE_CREATE = 99;
	/**
	 * Title filled with the year and the 1-based month.
	 */
	private static final String TIME_FORMAT = "%s年%s月事项跟踪表";
	private TextView tv_client;
	private Button btn_file;
	private PullToRefreshListView pull_toRefreshView;// 上拉刷新
	private ListView lv_list;
	private WorkDailyListAdapter mAdapter;
	/**
	 * Shared with WorkDailyListAdapter and changed in place, so notifyDataSetChanged is enough to
	 * redraw.
	 */
	private ArrayList<JSONObject> dataLists = new ArrayList<JSONObject>();
	/**
	 * start is the last page loaded (1-based). limit is both the page size and the test for
	 * whether more pages may exist.
	 */
	private int start = 1, limit = 10;

	/******** 日期选择 **********/
	private Calendar mCalendar;
	private AreaPopWindow popupWindow;
	private TextView tv_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_daily);
		initTitle();
		initView();
		initListView();
		// Runs after initView because setDate writes to tv_date.
		initCalendar();
	}

	private void initTitle() {
		tv_client = (TextView) findViewById(R.id.client);
		btn_file = (Button) findViewById(R.id.btn_file);
		tv_client.setText("事项跟踪表");
		btn_file.setText("新建");
		btn_file.setOnClickListener(this);
	}

	private void initCalendar() {
		mCalendar = Calendar.getInstance();
		DateUtil.getCalendarClearTime(mCalendar);
		setDate();
	}

	private void setDate() {
		// Calendar.MONTH is zero-based, hence the + 1.
		tv_date.setText(String.format(TIME_FORMAT, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH) + 1));
	}

	private void initView() {
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setOnClickListener(this);
	}

	private void initListView() {

		pull_toRefreshView = (PullToRefreshListView) findViewById(R.id.scroll_parent);
		pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_toRefreshView.setOnRefreshListener(this);
		lv_list = pull_toRefreshView.getRefreshableView();
		mAdapter = new WorkDailyListAdapter(this, dataLists);
		lv_list.setAdapter(mAdapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions sit one past the data index, hence position - 1; the size check
				// skips positions past the data.
				if (dataLists != null && position - 1 < dataLists.size()) {
					JSONObject json = dataLists.get(position - 1);
					Intent intent = new Intent(WorkDailyActivity.this,
							WorkDailyCreateActivity.class);
					// Only item_id is passed, and no result is requested, so coming back from this
					// screen does not reload the list.
					intent.putExtra("itemId", json.optString("item_id"));
					startActivity(intent);
				}
			}

		});

		// Starts the first load; the refresh listener's pull-down callback calls loadData(1).
		pull_toRefreshView.setRefreshing();
	}

	/** 加载事项跟踪表列表 */
	private void loadData(int loadPage) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("userId",
				SharedPrefereceHelper.getString("oa_userid", ""));
		data.put("start", loadPage);
		data.put("limit", limit);
		// Sent as year-month with the month zero-padded: a Calendar month of 2 is sent as "03".
		data.put("date", String.format("%02d-%02d", mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH) + 1));
		NBRequest1 m_Request = new NBRequest1();
		m_Request.sendRequest1(m_handler, "/app/workItem/getWorkInfo.htk", data,
				"POST", "JSON", 10000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_date:
			DialogUtils.showDateDialog(this, "选择月份",
					new DialogUtils.DialogClickReturnResultCallBack() {

						@Override
						public void cancleClick(Dialog dialog, String result) {
							dialog.dismiss();
						}

						@Override
						public void okClick(Dialog dialog, String result) {
							// The result is split as year-month-day; the month is reduced by 1 to
							// match Calendar's zero-based months.
							String[] strings = result.split("-");
							mCalendar.set(Integer.valueOf(strings[0]),
									Integer.valueOf(strings[1]) - 1,
									Integer.valueOf(strings[2]));
							setDate();
							// Reloads page 1 for the chosen month through the refresh listener.
							pull_toRefreshView.setRefreshing();
							dialog.dismiss();
						}

					}, String.format("%d-%02d-00", mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH) + 2), false);
			break;
		case R.id.btn_file:
			// 新建
			Intent intent = new Intent(this, WorkDailyCreateActivity.class);
			// The result returns in onActivityResult with CODE_CREATE.
			startActivityForResult(intent, CODE_CREATE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == CODE_CREATE) {
			pull_toRefreshView.setRefreshing();
		}
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		super.parseResponse(request);
		JSONObject jsonObject = request.getJSONObject();
		// With no JSON reply, the spinner stops and the list is left unchanged.
		if (jsonObject == null) {
			pull_toRefreshView.onRefreshComplete();
			showToast(R.string.networkUnavailable);
		} else {
			if (jsonObject != null && jsonObject.optBoolean("success")) {
				// The mode that fired the refresh decides the paging. A pull-down resets start to
				// 1 and clears the list; a pull-up moves start to the page just requested.
				if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					start = 1;
					dataLists.clear();
				} else if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// Example: after page 1, a pull-up requests start + 1 = 2, and this line sets
					// start to 2, so the next pull-up asks for page 3.
					start++;
				}
				pull_toRefreshView.onRefreshComplete();
				JSONArray datas = jsonObject.optJSONArray("msg");
				if (datas != null) {
					int lenght = datas.length();
					for (int i = 0; i < lenght; i++) {
						dataLists.add(datas.optJSONObject(i));
					}
					// A full page of 10 rows means more may exist, so pull-up is enabled; a
					// shorter page switches back to pull-down only.
					if (lenght == limit) {
						pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

					}
				}
				// An empty or missing msg array adds nothing but still shows the notice.
				if (datas == null || datas.length() == 0) {
					ToastUtils.showToast(WorkDailyActivity.this, "暂无事项跟踪表信息");
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// When success is false or absent, the list stays as it was.
				pull_toRefreshView.onRefreshComplete();
				showToast("获取数据失败,请联系管理员");
			}
		}
	}

	@Override
	protected void netErrorOperation() {
		// Shows a toast and dismisses the base class's progress dialog.
		Toast.makeText(this, "网络异常，请连接网络！！！", Toast.LENGTH_SHORT).show();
		dismissProgressDialog();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// A pull-down always reloads from the first page.
		loadData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Requests the page after the last one loaded; start itself only advances once the reply
		// succeeds.
		loadData(start + 1);
	}

}
