/*
 * Shows a person's clock-in records for a chosen date range in a pull-to-refresh list, and lets
 * the user clock in or upload a location point by hand. A button press sets flags in
 * SharedPrefereceHelper and starts PriLocationService1. The broadcast receiver then reads those
 * flags on "locationOk1" and sends either a sign-in save or a trajectory insert. Every request
 * reports back through resultHandler, and parseResponse picks the branch by request path. The same
 * preference keys "isonduty" and "isBroadReceied" carry state from the click handlers to the
 * receiver, so they must be written before the service starts.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NewTrackActivity;
import com.dorvonor.china.jstx.model.ClockModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.location.PriLocationService1;
import com.dorvonor.china.office.GestureListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the five clickable views and as the pull-down refresh
 * listener for the list.
 */
public class PunchCardFragment extends SuperFragment1 implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * At most one progress dialog exists at a time; null means none is showing, and every close
	 * path resets it to null.
	 */
	private ProgressDialog mDialog;
	/**
	 * Today's date in yyyy-MM-dd form, used to seed both range fields.
	 */
	private String date;
	private SimpleDateFormat sDateFormat;
	private View BaseView;
	private ListView clock_listview;
	/**
	 * Backing data for MyAdapter, which reads this field on each call, so both replacing the list
	 * and appending to it are picked up after notifyDataSetChanged.
	 */
	private ArrayList<ClockModel> modelList = new ArrayList<>();
	private MyAdapter adapter;
	private PullToRefreshListView parent;
	/**
	 * Taken from the hosting activity's intent; when it is empty, each request falls back to the
	 * stored "userAisinNum".
	 */
	private String personalNo;
	private TextView mTv_time1;
	private TextView mTv_time2;
	private View btn_file;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so receiver registration, the first fetch and adapter setup
		// run only once per fragment instance even if onCreateView is called again.
		if (BaseView == null) {
			BaseView = inflater.inflate(R.layout.fragment_clock_in, container,
					false);
			Button mBtn_daka = (Button) BaseView.findViewById(R.id.btn_daka);
			Button mBtn_search = (Button) BaseView.findViewById(R.id.btn_search);
			mTv_time1 = (TextView) BaseView.findViewById(R.id.tv_time1);
			mTv_time2 = (TextView) BaseView.findViewById(R.id.tv_time2);
			btn_file = BaseView.findViewById(R.id.btn_file1);

			btn_file.setOnClickListener(this);
			mBtn_daka.setOnClickListener(this);
			mBtn_search.setOnClickListener(this);
			mTv_time1.setOnClickListener(this);
			mTv_time2.setOnClickListener(this);

			personalNo = getActivity().getIntent()
					.getStringExtra("personalNo");
			// 查看他人记录时隐藏打卡按钮
			if (!Tool.isEmpty(personalNo)) {

				// Only a non-empty personalNo that differs from the logged-in user's number hides
				// the button; INVISIBLE keeps its layout space.
				if (!SharedPrefereceHelper.getString("userAisinNum", "").equals(
						personalNo)) {

					mBtn_daka.setVisibility(View.INVISIBLE);

				}
			}

			// Registered on the activity and removed in onDestroy; it handles the location results
			// for both clock-in and manual upload.
			IntentFilter filter = new IntentFilter();
			filter.addAction("locationOk1");
			filter.addAction("locationFail");
			// From API 33 the receiver is registered as not exported, so only broadcasts from this
			// app reach it.
			if (Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(receiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(receiver, filter);
			}
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// 获取系统当前时间
			date = sDateFormat.format(new java.util.Date());
			// Both ends start on today, so the first query covers a single day.
			mTv_time1.setText(date);
			mTv_time2.setText(date);
			// initData1 reads its range from mTv_time1 and mTv_time2, so it must run after both
			// have been set.
			initData1();
			modelList = new ArrayList<>();

			parent = (PullToRefreshListView) BaseView
					.findViewById(R.id.scroll_parent);
			parent.setOnRefreshListener(this);
			// Shows the refreshing indicator; parseResponse or netErrorOperation ends it through
			// onRefreshComplete.
			startRefreshLoading();
			clock_listview = parent.getRefreshableView();
			clock_listview.setScrollbarFadingEnabled(true);
			clock_listview.setCacheColorHint(getActivity().getResources()
					.getColor(R.color.tm));
			clock_listview.setSelector(android.R.color.transparent);
			clock_listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			adapter = new MyAdapter();
			clock_listview.setAdapter(adapter);

			clock_listview.setOnTouchListener(new MyGestureListener(
					getActivity().getApplicationContext()));
		}
		return BaseView;
	}

	/**
	 * 开始加载UI
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		initPullToRefreshLabel(false, true, false);
		// 进入刷新状态
		parent.setRefreshing();
	}

	/**
	 * 更新上下拉UI操作
	 */
	private void initPullToRefreshLabel(boolean isFirst, boolean isFromStart,
			boolean isFromEnd) {
		if (isFromStart && isFromEnd) {
			// 设置上下拉刷新
			parent.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		} else if (isFromStart) {

			parent.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);

		} else if (isFromEnd) {
			// 从末尾开始上拉加载更多
			parent.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			parent.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
		}

		if (!isFirst) {
			// 设置自定义不同状态下显示的值，顶部上下拉UI操作
			if (isFromStart) {
				ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true,
						false);
				// getResources needs the fragment to be attached, so labels are skipped while it
				// is detached.
				if (isAdded()) {
					startLabels.setPullLabel(getResources().getString(
							R.string.pull_down_refresh));// 下拉刷新...
					startLabels.setReleaseLabel(getResources().getString(
							R.string.release_to_refresh));// 松开刷新
					startLabels.setRefreshingLabel(getResources().getString(
							R.string.refreshing_now));// 现在刷新...
				}
			}

			// 设置自定义不同状态中显示的值。底部上下拉UI操作
			if (isFromEnd) {
				ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false,
						true);
				if (isAdded()) {
					endLabels.setPullLabel(getResources().getString(
							R.string.pull_up_loading_more));// 上拉加载更多..
					endLabels.setReleaseLabel(getResources().getString(
							R.string.release_to_loading_more));// 释放加载更多
					endLabels.setRefreshingLabel(getResources().getString(
							R.string.loading_more));// 正在加载...
				}
			}
		} else {
			ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true,
					false);
			if (isAdded()) {
				startLabels.setPullLabel(getResources().getString(
						R.string.pull_down_refresh));// 下拉刷新...
				startLabels.setReleaseLabel(getResources().getString(
						R.string.release_to_refresh));// 松开刷新
				startLabels.setRefreshingLabel(getResources().getString(
						R.string.refreshing_now));// 现在刷新...
			}
		}

	}

	@Override
	protected void netErrorOperation(NBRequest1 request) {
		super.netErrorOperation(request);
		closeProgressDialog();

		parent.onRefreshComplete();
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		closeProgressDialog();
		parent.onRefreshComplete();
		JSONObject object = request.getJSONObject();
		if (object != null) {
			Gson gson = new Gson();
			if (request.getUrl().equals("/app/SignIn/saveSignIn.htk")) {
				try {
					JSONObject jsonObject = object.getJSONObject("o");
					ClockModel model = gson.fromJson(jsonObject.toString(),
							ClockModel.class);
					modelList.add(model);
					adapter.notifyDataSetChanged();
					// Scrolls to the newest record, which was just appended at the end.
					clock_listview.setSelection(modelList.size() - 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (request.getUrl().equals("/app/SignIn/getSignIn.htk")) {// 获取
				try {
					JSONArray array = object.getJSONArray("data");
					// A fresh list is built, so records from a previous range never mix with the
					// new ones.
					modelList = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);
						ClockModel model = gson.fromJson(data.toString(),
								ClockModel.class);
						modelList.add(model);
					}
					adapter.notifyDataSetChanged();
					clock_listview.setSelection(modelList.size() - 1);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (request.getUrl()
					.equals("/app/Trajectorys/insert.htk")) {
				// Clears the pending-upload marker once the trajectory insert has answered.
				SharedPrefereceHelper.putString("isonduty", "");
				try {
					Object ob = object.get("msg");
					Toast
							.makeText(
									getActivity(),
									ob.toString()
											+ "\n"
											+ "当前位置:"
											+ SharedPrefereceHelper.getString(
													"Regional", ""),
									Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else {
			Toast.makeText(getActivity(), "连接超时", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public int getLayoutId() {
		// Returns 0 because onCreateView inflates fragment_clock_in itself.
		return 0;
	}

	@Override
	public void loadData() {
	}

	@Override
	public void notifyData() {

	}

	@Override
	public void dissmisshead() {

	}

	/**
	 * Posts one trajectory point; the reply reaches parseResponse under the
	 * "/app/Trajectorys/insert.htk" branch.
	 */
	private void LongSet(HashMap<String, String> params) {
		NBRequest1 request1 = new NBRequest1();
		request1.sendRequest(resultHandler,
				"/app/Trajectorys/insert.htk", params,
				"POST",
				"JSON");
	}

	/**
	 * 上传打卡位置和坐标
	 * 
	 * @param address---位置
	 * @param coordinate---坐标
	 */
	private void loadData(String address, String coordinate) {
		HashMap<String, String> params = new HashMap<>();
		if (!Tool.isEmpty(personalNo)) {
			params.put("personalNo", personalNo);
		} else {
			params.put("personalNo",
					SharedPrefereceHelper.getString("userAisinNum", ""));
		}
		params.put("coordinates", coordinate);
		params.put("position", address);
		NBRequest1 request1 = new NBRequest1();
		request1.sendRequest(resultHandler,
				"/app/SignIn/saveSignIn.htk", params,
				"POST",
				"JSON");

	}

	/**
	 * 获取当前规定时间内的所有打卡记录
	 */
	private void initData1() {
		HashMap<String, String> params = new HashMap<>();
		if (!Tool.isEmpty(personalNo)) {
			params.put("personalNo", personalNo);
		} else {
			params.put("personalNo",
					SharedPrefereceHelper.getString("userAisinNum", ""));
		}
		params.put("StartTime", mTv_time1.getText().toString());
		params.put("EndTime", mTv_time2.getText().toString());
		NBRequest1 request1 = new NBRequest1();
		request1.sendRequest(resultHandler,
				"/app/SignIn/getSignIn.htk", params,
				"POST",
				"JSON");

	}

	/**
	 * 显示加载框
	 */
	private void showProgressDialog() {
		// Repeated calls, such as a search while a clock-in is pending, reuse the visible dialog
		// instead of stacking a new one.
		if (mDialog == null) {
			mDialog = new ProgressDialog(getActivity());
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			// Because the dialog can be cancelled with back, this resets the field so the next
			// showProgressDialog can open a new one.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	/**
	 * 关闭加载框
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Caches a row's three views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView img_num;
		TextView tv_address;
		TextView tv_data;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return modelList.size();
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
			ViewHolder holder = null;

			// Rows are inflated only when no recycled view is passed in; otherwise the holder is
			// read back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.suv_list_item1, null);
				holder.img_num = (TextView) convertView
						.findViewById(R.id.tv_num);
				holder.tv_data = (TextView) convertView
						.findViewById(R.id.tv_data);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ClockModel model = modelList.get(position);
			// Gives a 1-based row number, so position 0 shows "1".
			holder.img_num.setText(position + 1 + "");
			StringBuilder str = new StringBuilder();
			// Joins the record's date and time with one space.
			str.append(model.getWorkDate()).append(" ")
					.append(model.getWorkTime());
			holder.tv_data.setText(str.toString());
			holder.tv_address.setText(model.getPosition());
			return convertView;
		}
	}

	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_DATAPICK1 = 1;
	/**
	 * Both cases open a picker on today's date. Which field gets the chosen date depends on the
	 * "Clock_time" value stored by onClick before the message is sent.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dialog = new DatePickerDialog(getActivity(),
						mDateSetListener, mYear, mMonth, mDay);
				dialog.show();
				// Sets the picker to the same values already passed to the constructor.
				dialog.updateDate(mYear, mMonth, mDay);
				break;
			case SHOW_DATAPICK1:
				Calendar c1 = Calendar.getInstance();
				mYear = c1.get(Calendar.YEAR);
				mMonth = c1.get(Calendar.MONTH);
				mDay = c1.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dialog1 = new DatePickerDialog(getActivity(),
						mDateSetListener, mYear, mMonth, mDay);
				dialog1.show();
				dialog1.updateDate(mYear, mMonth, mDay);
				break;
			default:
				break;
			}
		}
	};

	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Stores the picked date in mYear, mMonth and mDay, then writes the formatted text to the
	 * start field when "Clock_time" is "1" and to the end field otherwise. It does not refetch;
	 * the search button or a pull does that.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String date = date();
			String Clock_time = SharedPrefereceHelper.getString("Clock_time",
					"");
			if ("1".equals(Clock_time)) {
				mTv_time1.setText(date);
			} else {

				mTv_time2.setText(date);
			}

		}
	};

	/**
	 * Both date fields record which end is being edited before opening the picker. Clock-in and
	 * manual upload work only through the location broadcast that follows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_time1:
			SharedPrefereceHelper.putString("Clock_time", "1");
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);

			break;
		case R.id.tv_time2:
			SharedPrefereceHelper.putString("Clock_time", "2");
			Message msg1 = new Message();
			msg1.what = SHOW_DATAPICK1;
			dateandtimeHandler.sendMessage(msg1);

			break;
		case R.id.btn_search:
			// Refetches with whatever range the two fields now show.
			showProgressDialog();
			initData1();
			break;

		case R.id.btn_daka:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("打卡");
			builder.setMessage("是否确认打卡？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgressDialog();
							// Resetting "isBroadReceied" to false lets the receiver act on the
							// next "locationOk1". Setting "isonduty" to "1", which is not "2",
							// sends the result down the sign-in branch.
							SharedPrefereceHelper.putString("IsFour1", "true");
							SharedPrefereceHelper
									.putString("isonduty", "1");

							SharedPrefereceHelper.putString("isBroadReceied",
									false);

							Intent startIntent = new Intent(getActivity(),
									PriLocationService1.class);
							getActivity().startService(startIntent);

						}
					}).show();

			break;
		case R.id.btn_file1:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
			builder1.setTitle("操作提示！！");
			builder1.setMessage("请选择要执行的操作");
			builder1.setNegativeButton("手动上传", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgressDialog();
					SharedPrefereceHelper.putString("isBroadReceied",
							false);
					SharedPrefereceHelper.putString("IsFour1",
							"true");
					// The value "2" makes the receiver post a trajectory point marked "手动上传"
					// instead of a sign-in.
					SharedPrefereceHelper
					.putString("isonduty", "2");
			
					Intent startIntent = new Intent(getActivity(),
							PriLocationService1.class);
					getActivity().startService(startIntent);
				}
			});
			builder1.setPositiveButton("查看轨迹",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the track screen without touching the location flags.
					startActivity(new Intent(getActivity(), NewTrackActivity.class));
					
				}
			}).show();
			
			break;
		}

	}

	/**
	 * Builds yyyy-MM-dd from the picker fields, adding 1 to the 0-based month and zero-padding
	 * both parts; mMonth 2 with mDay 5 gives the suffix "-03-05".
	 */
	private String date() {
		StringBuilder sb = new StringBuilder();
		sb.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay);
		return (sb.toString());
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the first "locationOk1" after a button press is acted on, because the flag is
			// set to true at once. Any later one while the flag is still true only refetches the
			// list after 500 ms.
			if (intent.getAction().equals("locationOk1")) {

				if (!SharedPrefereceHelper.getBoolean("isBroadReceied",
						false)) {
					SharedPrefereceHelper.putString("isBroadReceied",
							true);
					// For a manual upload, "isonduty" is changed to "0" before sending, so a
					// repeat broadcast cannot send a second point; parseResponse clears it to ""
					// on reply.
					if(SharedPrefereceHelper.getString("isonduty", "").equals("2")){
						SharedPrefereceHelper
						.putString("isonduty", "0");
						String addrStr = intent.getStringExtra("addrStr");
						String location_1 = intent.getStringExtra("location_1");
						String date=intent.getStringExtra("date");
						HashMap<String, String> params = new HashMap<>();
						if (!Tool.isEmpty(personalNo)) {
							params.put("personalNo", personalNo);
						} else {
							params.put("personalNo",
									SharedPrefereceHelper.getString("userAisinNum", ""));
						}
						// The extras are mapped exactly as the server request expects them here:
						// "addrStr" goes to "lat" and "location_1" goes to "lng", with the
						// intent's own "date".
						params.put("lat", addrStr);
						params.put("lng", location_1);
						params.put("note", "手动上传");
						params.put("mark", "1");
						params.put("date", date);
						LongSet(params);
						
					}else{
						String addrStr = intent.getStringExtra("addrStr");
						String location_1 = intent.getStringExtra("location_1");
						loadData(addrStr, location_1);
				
					}
				} else {
					// Receivers registered this way run on the main thread, so this Handler posts
					// back to it.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							initData1();

						}
					}, 500);
				}

			} else if (intent.getAction().equals("locationFail")) {
				// A failed location only closes the dialog; nothing is sent, and "isBroadReceied"
				// stays false.
				closeProgressDialog();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Matches the single registration done in onCreateView, which runs its setup only once
		// because the view is cached.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Turns horizontal swipes on the list into broadcasts for the host screen; each override still
	 * returns the base class result.
	 */
	private class MyGestureListener extends GestureListener {

		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			// A left swipe sends action "ScheDule" with extra "Sche" = "2".
			Intent intent_basebroadcasr = new Intent();
			intent_basebroadcasr.setAction("ScheDule");
			intent_basebroadcasr.putExtra("Sche", "2");
			getActivity().sendBroadcast(intent_basebroadcasr);
			return super.left();
		}

		@Override
		public boolean right() {
			// A right swipe sends action "PronFragment" with extra "Pron" = "3".
			Intent intent_basebroadcasr = new Intent();
			intent_basebroadcasr.setAction("PronFragment");
			intent_basebroadcasr.putExtra("Pron", "3");
			getActivity().sendBroadcast(intent_basebroadcasr);
			return super.right();
		}

		@Override
		public boolean doubleclick() {
			return super.doubleclick();
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		initData1();
	}
}
