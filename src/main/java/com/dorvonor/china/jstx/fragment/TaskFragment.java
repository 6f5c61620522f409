/*
 * Shows the plan tasks for one date, taken from the server, as a list, and opens a detail screen
 * when a row is tapped. onCreateView builds the view once and starts the first load. After that,
 * the date arrows, the date picker, a pull-down refresh and a "Specific" broadcast each send
 * personalNo plus the text shown in tv_date to /app/planTask/getAll.htk, with resultHandler as the
 * callback. parseResponse receives the NBRequest1 result, rebuilds the shared list and notifies
 * MyAdapter, which draws each row. The item click handler reads from the same list, so the list,
 * the adapter and the click handler must stay in step.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.PlanTrion;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.SeeListsActivity;
import com.dorvonor.china.jstx.model.PersonnaModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.GestureListener;
import com.dorvonor.china.office.NewCustomerListActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskFragment extends SuperFragment1 implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>{
	private TextView tv_date;
	private ListView listview;
	private View BaseView;
	/**
	 * date holds today's text from creation, while beforedate and nextdate hold the neighbouring
	 * day that was last worked out by the arrow buttons.
	 */
	private String date,nextdate,beforedate;
	private SimpleDateFormat sDateFormat;
	private MyAdapter myAdapter;
	/**
	 * Written only by parseResponse and read by the adapter and the click handler. Its indexes
	 * match adapter positions but not ListView positions.
	 */
	private List<PersonnaModel> list = new ArrayList<PersonnaModel>();
	private MyReceiver1 receiver3;
	private PullToRefreshListView parent;


	private String name;
	private ProgressDialog mDialog;
	private PopupWindow pw2;
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//注册广播
		receiver3=new MyReceiver1();
		IntentFilter filter1=new IntentFilter();
		filter1.addAction("Specific");
		getActivity().registerReceiver(receiver3, filter1);
		// Runs on every onCreateView call, not only the first, because it sits above the
		// cached-view check.
		SharedPrefereceHelper.putString("setisfor","2");
		// The inflated view is cached, so setup and the first load run only once. The lines above
		// it still run on every call, so the receiver is registered again each time the view is
		// created, and onDestroyView unregisters it.
		if(BaseView==null){
			BaseView = inflater.inflate(R.layout.personal_fragmen, container, false);
			tv_date = (TextView)BaseView.findViewById(R.id.tv_date1);
			tv_date.setOnClickListener(this);
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = sDateFormat.format(new java.util.Date());
			tv_date.setText(date);
			View arrow_left = BaseView.findViewById(R.id.arrow_left);
			arrow_left.setOnClickListener(this);
			View arrow_right = BaseView.findViewById(R.id.arrow_right);
			arrow_right.setOnClickListener(this);
			parent = (PullToRefreshListView) BaseView.findViewById(R.id.scroll_parent);
			parent.setOnRefreshListener(this);
			listview = parent.getRefreshableView();
			listview.setScrollbarFadingEnabled(true);
		    listview.setDividerHeight(0);
		    listview.setFooterDividersEnabled(true);
		    listview.setHeaderDividersEnabled(true);
		    listview.setSelector(android.R.color.transparent);
		    listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// This is a field of the listener, so it keeps its value between clicks. Each
				// branch below assigns it before it is put into the intent.
				private boolean changed = true;
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// The pull-to-refresh ListView adds a header row at position 0, so the tapped
					// row's list index is position - 1.
					boolean isvisit=list.get(position-1).getIsvisit();
					//判断是否拜访过
					if (isvisit) {
						changed = false;
						SharedPrefereceHelper.putString("inShopStatus", "0");
					} else {
						SharedPrefereceHelper.putString("inShopStatus", "1");
						// Today's date is formatted and parsed again to drop the time of day. A
						// task dated today then compares equal (0) and stays editable, while a
						// task one day earlier compares negative and is not.
						DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
						Calendar c1 = Calendar.getInstance();
						Calendar c2 = Calendar.getInstance();
						try {
							c1.setTime(dateformat.parse(list.get(position-1).getTaskDate()));
							c2.setTime(dateformat.parse(dateformat.format(new java.util.Date())));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						int result = c1.compareTo(c2);
						if (result >= 0) {
							changed = true;
						} else {
							changed = false;
						}
					}
					// A taskType of "3" opens SeeListsActivity with the visit details. Any other
					// value opens PlanTrion with only the task id and the assist flag.
					String isSalesman = list.get(position-1).getTaskType();
					if("3".equals(isSalesman)){
						Intent intent = new Intent(getActivity(),SeeListsActivity.class);
						intent.putExtra("customerId", list.get(position-1).getCustomerId());
						intent.putExtra("visitNo", list.get(position-1).getVisitNo());
						intent.putExtra("taskId", list.get(position-1).getTaskId());
						intent.putExtra("customerName", list.get(position-1).getCustomerName());
						intent.putExtra("isvisit", list.get(position-1).getIsvisit());
						intent.putExtra("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
						intent.putExtra("ischanged", changed);  //拜访完成后是否可编辑
						SharedPrefereceHelper.putString("taskContent",list.get(position-1).getTaskContent());
						// Saves the date being viewed so the next screen can read it from shared
						// preferences.
						SharedPrefereceHelper.putString("tv_date",tv_date.getText().toString());
						SharedPrefereceHelper.putString("visitNo", "");
						startActivity(intent);
					}else{
						Intent intent=new Intent(getActivity(),PlanTrion.class);
						intent.putExtra("taskId", list.get(position-1).getTaskId());
						intent.putExtra("TaskType", list.get(position-1).getAssist());
						startActivity(intent);
					}
				}
			});
			// Swipe gestures on the list are handled by MyGestureListener.
			listview.setOnTouchListener(new MyGestureListener(getActivity().getApplicationContext()));
			myAdapter = new MyAdapter();
			listview.setAdapter(myAdapter);
			// loadDataa shows the progress dialog and sends the request. startRefreshLoading then
			// switches to pull-from-start mode and shows the refresh header.
			loadDataa("0");
			startRefreshLoading();
		}
		return BaseView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver is unregistered once and the field is cleared, so a second call does
		// nothing.
		if (receiver3 != null) {
			getActivity().unregisterReceiver(receiver3);
			receiver3 = null;
		}
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// startRefreshLoading sets PULL_FROM_START, so in practice only the header branch runs,
		// and it reloads the date that is shown.
		if (refreshView.isHeaderShown()) {
			loadDataa("0");
	    } else if (refreshView.isFooterShown()) {
	    	loadDataa("1");
	    }
	}

	private GestureDetector mGestureDetector = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 根据不同布局中的id获取控件
		case R.id.tv_date1:
			// sendMessage only queues the message. setDateTime fills mYear, mMonth and mDay before
			// the handler runs, so the picker opens on today and not on the date shown.
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
			setDateTime();
			break;
		case R.id.arrow_left:
			try {
				// Moves back one day from the shown text. Calendar rolls over, so the first day of
				// a month becomes the last day of the month before.
				beforedate=convDate2Str(datePlus(ConverToDate(tv_date.getText().toString()),-1),"yyyy-MM-dd");
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_date.setText(beforedate);
			loadDataa("0");
			break;
		case R.id.arrow_right:
			try {
				// Everything is inside one try block, so if the shown text cannot be parsed,
				// neither the label nor the list changes.
				nextdate = convDate2Str(datePlus(ConverToDate(tv_date.getText().toString()), 1),"yyyy-MM-dd");
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String date = sDateFormat.format(new java.util.Date());
				sDateFormat.parse(nextdate);
				sDateFormat.parse(date);
				tv_date.setText(nextdate);
				loadDataa("0");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	/**date + day*/
	public static Date datePlus(Date base,int day){
		Calendar cal = Calendar.getInstance();
		cal.setTime(base);
		cal.add(Calendar.DATE,day);
		return cal.getTime();
	}


	/**
	 * A null date gives an empty string. The pattern follows android.text.format.DateFormat rules.
	 */
	public static String convDate2Str(Date date,String format){
		if(date==null)return "";
		return android.text.format.DateFormat.format(format,date).toString();
	}

	/**
	 * Throws ParseException for text that does not begin with a yyyy-MM-dd date.
	 */
	public static Date ConverToDate(String strDate) throws Exception {
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	return df.parse(strDate);
}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void loadData() {

	}

	@Override
	public void parseResponse(NBRequest1 request) {
		// The dialog and the refresh indicator are closed before parsing, so both end even when
		// the response is null or reports failure.
		closeProgressDialog();
		parent.onRefreshComplete();

		JSONObject response = request.getJSONObject();
		// success is compared as text, so a JSON boolean true and the string "true" are treated
		// the same way.
		if(response != null && response.has("success")){
			try {
				Object zanshi = response.get("success");
				String x = zanshi.toString();
				if(x.equals("false") == true){
					Object s = response.get("msg");
					String msg = s.toString();
					// On failure the server's msg is shown and the previous rows stay in place.
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			if(x.equals("true")){
			// getJSONArray runs before list.clear(), so if "data" is missing the exception leaves
			// the old rows untouched.
			JSONArray listData = response.getJSONArray("data");
			// The response's "result" value is stored under the isSalesman key for use elsewhere.
			SharedPrefereceHelper.putString("isSalesman", response.get("result").toString());
			list.clear();
			for(int i = 0;i<listData.length();i++){
				JSONObject object = listData.getJSONObject(i);
				PersonnaModel personnaModel = new PersonnaModel();
				// A non-empty taskTitle takes priority over customerName as the row's display
				// name.
				if(!object.getString("taskTitle").equals("")){
					personnaModel.setCustomerName(object.getString("taskTitle"));
				}else if(object.has("customerName")){
					personnaModel.setCustomerName(object.getString("customerName"));
				}
                if(object.has("taskId")){
					personnaModel.setTaskId(object.getString("taskId"));
				}
				if(object.has("taskDate")){
					personnaModel.setTaskDate(object.getString("taskDate"));
				}
				if(object.has("customerId")){
					personnaModel.setCustomerId(object.getString("customerId"));
				}
				if(object.has("visitNo")){
					personnaModel.setVisitNo(object.getString("visitNo"));
				}
				if(object.has("address")){
					personnaModel.setAddress(object.getString("address"));
				}
				if(object.has("taskImportance")){
					personnaModel.setTaskImportance(object.getString("taskImportance"));
				}
				if(object.has("name")){
					personnaModel.setName(object.getString("name"));
				}
				if(object.has("userId")){
					personnaModel.setUserId(object.getString("userId"));
				}
				if(object.has("taskTraffic")){
					personnaModel.setTaskTraffic(object.getString("taskTraffic"));
				}
				if(object.has("taskType")){
					personnaModel.setTaskType(object.getString("taskType"));
				}
				if(object.has("isvisit")){
					personnaModel.setIsvisit(object.getBoolean("isvisit"));
				}
				if(object.has("taskContent")){
					personnaModel.setTaskContent(object.getString("taskContent"));
				}
				if(object.has("assist")){
					personnaModel.setAssist(object.getString("assist"));
				}
				list.add(personnaModel);
			}
			// The adapter reads list directly, so it must be notified after the rebuild.
			myAdapter.notifyDataSetChanged();
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	public void startRefreshLoading() {
		Log.d("m_tag","====== 开始加载 === ");
		// The arguments give pull-from-start mode with header labels only, then setRefreshing
		// shows the header right away.
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();
	}

	/**
	 * The refresh mode comes from the two include flags. When first is true, only the start labels
	 * are set, whatever includeStart is.
	 */
	private void initPullToRefreshLabel(boolean first, boolean includeStart, boolean includeEnd) {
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
				ILoadingLayout startLabels = parent
						.getLoadingLayoutProxy(true, false);
				// getResources needs the fragment to be attached, so the labels are skipped when
				// it is not.
				if(isAdded() == true){
					startLabels.setPullLabel(getResources()
						.getString(R.string.pull_down_refresh));
					startLabels.setReleaseLabel(getResources().getString(
						R.string.release_to_refresh));
					startLabels.setRefreshingLabel(getResources()
						.getString(R.string.refreshing_now));
				}
			}

			if (includeEnd) {
				ILoadingLayout endLabels = parent.getLoadingLayoutProxy(
						false, true);
				if(isAdded() == true){
					endLabels.setPullLabel(getResources().getString(
						R.string.pull_up_loading_more));
					endLabels.setReleaseLabel(getResources().getString(
							R.string.release_to_loading_more));
					endLabels.setRefreshingLabel(getResources().getString(
							R.string.loading_more));
				}
			}
		} else {
			ILoadingLayout startLabels = parent
					.getLoadingLayoutProxy(true, false);
			if(isAdded() == true){
				startLabels.setPullLabel(getResources()
					.getString(R.string.pull_down_refresh));
				startLabels.setReleaseLabel(getResources().getString(
					R.string.release_to_refresh));
				startLabels.setRefreshingLabel(getResources()
					.getString(R.string.refreshing_now));
			}
		}
	}

	@Override
	public void dissmisshead() {

	}

	@Override
	public void notifyData() {
		
	}

	private class MyGestureListener extends GestureListener{
		public MyGestureListener(Context context) {
			super(context);
		}
		/**
		 * 滑向左边
		 */
		@Override
		public boolean left() {
			// A left swipe broadcasts the "TaskUIFragment" action with Task "1" and direction
			// "left". Whoever registered for that action decides what happens next.
			Intent intent = new Intent();		
		    intent.setAction("TaskUIFragment");
		    intent.putExtra("Task", "1");
		    intent.putExtra("direction", "left");
		    getActivity().sendBroadcast(intent);
			return super.left();
		}
		/**
		 * 滑向右边
		 */
		@Override
		public boolean right() {
			return super.right();
		}
		/**
		 * 双击响应
		 */
		@Override
		public boolean doubleclick() {
			return super.doubleclick();
		}
	}
	/**
	 * Sends the same request as ladddong, but adds marks = 1 and shows no progress dialog.
	 * parseResponse still closes the dialog and the refresh indicator.
	 */
	public void loadmsg(){
		HashMap<String,Object> data=new HashMap<String,Object>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("dealDate", tv_date.getText().toString());
		data.put("marks", 1);
		NBRequest1  nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/planTask/getAll.htk", data, "POST", "JSON");	
	}
	private static final int SHOW_DATAPICK = 0;
	/**
	 * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
	 * messages are handled on that thread.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
				dialog.show();
				dialog.updateDate(mYear, mMonth, mDay);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Sets the picker's starting values to today.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	private int mYear;
	private int mMonth;
	private int mDay;

	private DatePickerDialog.OnDateSetListener mDateSetListener = 
        new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, as in Calendar, and updateDateDisplay adds one.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
			loadmsg();
		}
	};
	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		// Builds yyyy-MM-dd text with zero padding, so the arrow buttons can parse it again. For
		// example, year Y, month index 2 and day 5 become "Y-03-05".
		StringBuilder datebuilder = new StringBuilder().append(mYear).append(
				"-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay);
		tv_date.setText(datebuilder.toString());
		// The chosen date is also saved to preferences under personal_plan_date.
		SharedPrefereceHelper.putString("personal_plan_date", datebuilder.toString());
	}
	private int msgpos=0;
	private void showProgressDialog() {
		// Keeps only one dialog at a time. The dismiss listener clears the field whether the
		// dialog is cancelled with the back key or closed by closeProgressDialog.
		if (mDialog == null) {
			mDialog = new ProgressDialog(getActivity());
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
	class MyReceiver1 extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Marks the in-shop status as "1" and reloads the date that is shown.
			if("Specific".equals(intent.getAction())){
				SharedPrefereceHelper.putString("inShopStatus","1");
				loadDataa("0");
			}
		}	
	}
	/**
	 * 加载数据
	 */
	private void loadDataa(String Typ) {
		HashMap<String,Object> data = new HashMap<String,Object>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		if(Typ.equals("0")){
			data.put("dealDate", tv_date.getText().toString());
			ladddong(data);
		}
	}

	/**
	 * Shows the dialog before sending. parseResponse closes it when the result arrives.
	 */
	private void ladddong(HashMap<String,Object> data) {
		showProgressDialog();
		NBRequest1  nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/planTask/getAll.htk", data, "POST", "JSON");	
	}

	/**
	 * Holds the row's text views so a recycled row skips the findViewById calls.
	 */
	class ViewHolder {
		TextView  text_name;
		TextView  text_zhuantai;
		TextView  text_dizhi;
	}
	private class MyAdapter extends BaseAdapter{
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
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				// The row is inflated with no parent, so the layout root's own layout params are
				// not applied.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.come_round, null);
				holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
				holder.text_zhuantai = (TextView) convertView.findViewById(R.id.text_zhuantai);
				holder.text_dizhi = (TextView) convertView.findViewById(R.id.text_dizhi);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			PersonnaModel model = list.get(position);
			holder.text_name.setText(model.getCustomerName());
			if (Tool.isEmpty(model.getAddress())) {
				holder.text_dizhi.setVisibility(View.GONE);
			} else {
				holder.text_dizhi.setVisibility(View.VISIBLE);
				holder.text_dizhi.setText(model.getAddress());
			}
			//任务类型不为3时显示协助或日程，为3时显示拜访状态
			if(!model.getTaskType().equals("3")){
					if(model.getAssist().equals("1")){// 1为协助
						holder.text_zhuantai.setText("协助");
					}else{
						holder.text_zhuantai.setText("日程");
					}
			}else{
				if(model.getIsvisit()){ // 拜访过显示为已拜访
					holder.text_zhuantai.setText("已拜访");
					holder.text_zhuantai.setTextColor(getResources().getColor(R.color.manage_text));
				}else{
					DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
					Calendar c1 = Calendar.getInstance();
					Calendar c2 = Calendar.getInstance();
					try {
						c1.setTime(dateformat.parse(model.getTaskDate()));
						c2.setTime(dateformat.parse(dateformat.format(new java.util.Date())));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					int result = c1.compareTo(c2);
					// Same date rule as the click handler: a task dated today or later is 待拜访, an
					// earlier one is 已过期.
					if (result>=0) { //拜访日期不早于当前日期
						holder.text_zhuantai.setText("待拜访");
						holder.text_zhuantai.setTextColor(getActivity().getResources().getColor(R.color.salmon));
					} else { //拜访日期在当前日期之前
						holder.text_zhuantai.setText("已过期");
						holder.text_zhuantai.setTextColor(getResources().getColor(R.color.manage_text));
					}
				}

			}
			return convertView;
		}
	}
	/**
	 * Opens a menu popup near the top-right of the activity window, with two text options.
	 */
	public void ShowPopu() {
		// 获取自定义布局choose_work的视图
		View popunwindwow = LayoutInflater.from(getActivity()).inflate(R.layout.choose_work, null);
		final int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		pw2 = new PopupWindow(popunwindwow,100, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置PopupWindow的View
		pw2.setContentView(popunwindwow);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pw2.setBackgroundDrawable(dw);
		pw2.setFocusable(true);
		pw2.setOutsideTouchable(true);
		// This width, half the screen plus 20 pixels, replaces the 100 passed to the constructor.
		pw2.setWidth(w/2+20);
		//     for  title height
		int titleHeight = getActivity().getWindow().findViewById(R.id.includess).getHeight();
		//     for  ROOT height
		int root_height = getActivity().findViewById(R.id.task_relat).getHeight();
		//     for  content top
		int content_height = getActivity().getWindow().findViewById(android.R.id.content).getTop();
		// The y offset adds the title height, the header height and the content top, so the popup
		// appears just below the header.
		int height = titleHeight+root_height+content_height;
		pw2.showAtLocation((View) getActivity().findViewById(R.id.relat),Gravity.RIGHT+Gravity.TOP,0,height);
		TextView tv_addplan=(TextView) popunwindwow.findViewById(R.id.tv_addPlan);
		TextView tv_addClient=(TextView) popunwindwow.findViewById(R.id.tv_addClient);
		tv_addplan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option dismisses the popup first. The tv_addPlan option then opens
				// NewCustomerListActivity.
				pw2.dismiss();
				getActivity().startActivity(new Intent(getActivity(), NewCustomerListActivity.class));
			}
		});
		tv_addClient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw2.dismiss();
			}
		});
	}
}
