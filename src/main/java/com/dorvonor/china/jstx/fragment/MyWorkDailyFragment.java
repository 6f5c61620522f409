/*
 * Shows one month's work-item records in a pull-to-refresh list that loads page by page. initView
 * wires the month label and the list, then setRefreshing starts the first pull-down load. Each
 * pull, or a month picked in the dialog, leads to loadData with a page number, and parseResponse
 * merges the JSON reply into dataLists, which the adapter renders. The pull mode in effect when
 * the reply arrives decides whether the list is replaced or appended. The reply size decides
 * whether pulling up for another page stays enabled, and mCalendar holds the selected month for
 * both the label and the request.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.WorkDailyCreateActivity;
import com.dorvonor.china.jstx.adapter.WorkDailyListAdapter;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWorkDailyFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener{
	
	private static final String TIME_FORMAT = "%s年%s月事项跟踪表";
	private final static int CODE_CREATE = 99;
	
	private PullToRefreshListView pull_toRefreshView;
	private ListView lv_list;
	private WorkDailyListAdapter mAdapter;
	private TextView tv_date;
	private Calendar mCalendar;
	
	/**
	 * The adapter is given this same list instance, so it is filled and cleared in place and
	 * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
	 * old one.
	 */
	private ArrayList<JSONObject> dataLists = new ArrayList<>();
	/**
	 * start is the last page merged into dataLists and limit is the page size; a reply shorter
	 * than limit is taken as the last page.
	 */
	private int start=1,limit=10;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void initView() {
		tv_date = (TextView) mBaseView.findViewById(R.id.tv_date);
		tv_date.setOnClickListener(this);
		// Order matters: initCalendar writes the label through setDate, so tv_date is looked up
		// first, and initListView runs last because its setRefreshing starts a load that reads
		// mCalendar.
		initCalendar();
		initListView();
	}
	private void initCalendar(){
		mCalendar = Calendar.getInstance();
		DateUtil.getCalendarClearTime(mCalendar);
		setDate();
	}
	
	/**
	 * Left empty; the first load is started by setRefreshing in initListView instead.
	 */
	@Override
	public void loadData() {
	}
	
	private void initListView(){
		pull_toRefreshView = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
		pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_toRefreshView.setOnRefreshListener(this);
		lv_list = pull_toRefreshView.getRefreshableView();
		
		mAdapter = new WorkDailyListAdapter(mContext, dataLists);
		lv_list.setAdapter(mAdapter);
		
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The code treats list positions as one ahead of dataLists, so position 1 maps to
				// element 0; positions past the end are ignored.
				if (dataLists == null || position-1 >= dataLists.size()) {
					return;
				}
				JSONObject obj = dataLists.get(position-1);
				Intent intent = new Intent(getActivity(), WorkDailyCreateActivity.class);
				// The opened screen gets only the item's item_id, or an empty string when the
				// field is absent, since optString falls back to "".
				intent.putExtra("itemId", obj.optString("item_id"));
				getActivity().startActivity(intent);
			}
		});
		
		//开始加载数据
		pull_toRefreshView.setRefreshing();
	}
	
	private void setDate(){
		// Calendar.MONTH counts from zero, hence the +1: a MONTH value of 2 prints as 3.
		tv_date.setText(String.format(TIME_FORMAT, mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH)+1));
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_my_work_daily;
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.tv_date:
			 DialogUtils.showDateDialog(getActivity(), "选择月份", new DialogUtils.DialogClickReturnResultCallBack() {
				
				@Override
				public void cancleClick(Dialog dialog,String result) {
					dialog.dismiss();
					
				}
				
				@Override
				public void okClick(Dialog dialog,String result) {
					// result is read as year-month-day split on '-', so it needs at least three
					// numeric parts; the month part is lowered by one for Calendar, so a month
					// part of 04 sets MONTH to 3, and the label and a page-1 reload follow.
					String[] timeStr = result.split("-");
					mCalendar.set(Integer.valueOf(timeStr[0]), Integer.valueOf(timeStr[1])-1, Integer.valueOf(timeStr[2]));;
					setDate();
					pull_toRefreshView.setRefreshing();
					dialog.dismiss();
				}
			}, String.format("%d-%02d-00", mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH)+2), false);
			 
			
			
			break;

		default:
			break;
		}
	}
	
	private void loadData(final int loadPage){
		HashMap<String,Object> paramMaps = new HashMap<String, Object>();
		paramMaps.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
		paramMaps.put("start", loadPage);
		paramMaps.put("limit", limit);
		// Sends the selected month as year and month, with the month zero-padded: a MONTH value of
		// 0 gives a month part of 01.
		paramMaps.put("date", String.format("%02d-%02d", mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH)+1));

		NBRequest1 request = new NBRequest1();
		// Nothing here changes start; it moves only when parseResponse handles a successful reply.
		request.sendRequest1(resultHandler, "/app/workItem/getWorkInfo.htk", paramMaps,"POST", "JSON", 10000);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		loadData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Asks for the page after the last merged one, so with start 1 this requests page 2.
		loadData(start+1);
	}

	@Override
	protected void netErrorOperation(NBRequest1 request) {
		super.netErrorOperation(request);
		Toast.makeText(mContext, "网络异常，请连接网络！！！", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject json = request.getJSONObject();
		// A missing JSON body ends the spinner and leaves dataLists as it was.
		if (json == null) {
			pull_toRefreshView.onRefreshComplete();
			ToastUtils.showToast(mContext, R.string.networkUnavailable);
			return;
		}
		if (json != null && json.optBoolean("success")) {
			// getCurrentMode tells which gesture started this load: a pull-down reply resets start
			// to 1 and replaces the list, and a pull-up reply is appended while start moves on by
			// one.
			if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				start = 1;
				dataLists.clear();
			}else if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				start +=1;
			}
			pull_toRefreshView.onRefreshComplete();
			JSONArray jsonArray = json.optJSONArray("msg");
			if (jsonArray != null) {
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					dataLists.add(jsonArray.optJSONObject(i));
				}
				// With limit 10: page 1 returns 10 rows, so the mode becomes BOTH and pull-up asks
				// for page 2; if that returns 4, start becomes 2, the list holds 14, and only
				// pull-down stays open.
				if (size != limit) {
					pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else {
					pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
			// This also runs after a pull-down has cleared the list, so an empty month shows an
			// empty list with this notice.
			if(jsonArray == null || jsonArray.length()==0){
				ToastUtils.showToast(mContext, "暂无事项跟踪表信息");
			}
			mAdapter.notifyDataSetChanged();
		}else {
			pull_toRefreshView.onRefreshComplete();
			ToastUtils.showToast(mContext, "获取数据失败,请联系管理员");
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return for request code CODE_CREATE reloads the list from page 1.
		if (resultCode == Activity.RESULT_OK && requestCode == CODE_CREATE) {
			pull_toRefreshView.setRefreshing();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
}
