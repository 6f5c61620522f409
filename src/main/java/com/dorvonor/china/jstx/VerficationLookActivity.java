/*
 * Shows a pageable, filterable list of verification records fetched from the server, with each row
 * listing its detail groups and their photos. Startup sends two requests: one for the type labels
 * and one for the first page of ten rows. parseResponse handles both replies and tells them apart
 * by URL. The field msg is the paging offset shared by loadDataByDate, parseResponse and
 * onRefresh: a fresh query resets it to zero, each page's row count advances it, and a zero value
 * makes the next reply replace list rather than append to it. The filter popup fills tv_start,
 * tv_end and tv_check, and its confirm button reads them back into the current filter.
 */
package com.dorvonor.china.jstx;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.VerficationLookPhotoAdapter;
import com.dorvonor.china.jstx.model.VerficationLookModel;
import com.dorvonor.china.jstx.model.VerficationModel;
import com.dorvonor.china.jstx.model.VerficationType;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.office.ViewPagerActivity2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the filter button and as the refresh listener for both pull
 * directions of the list.
 */
public class VerficationLookActivity extends NBActivity1 implements OnClickListener,
		OnRefreshListener<ListView> {
	/**
	 * Message codes for dateHandler; both cases build the same date picker, preset to today.
	 */
	private static final int SHOW_DATEPICK1 = 1;
	private static final int SHOW_DATEPICK2 = 2;
	private TextView tv_client;
	private Button tv_select;
	private PullToRefreshListView parent;
	private MyAdapter adapter;
	private ListView lv_data;
	/**
	 * Rows shown by MyAdapter; cleared when a reply arrives while msg is zero, otherwise appended
	 * to.
	 */
	private ArrayList<VerficationLookModel>list=new ArrayList<VerficationLookModel>();
	private PopupWindow pw;
	private TextView tv_vertype,tv_check;
	private TextView tv_start,tv_end,tv_type;
	/**
	 * Type labels for the filter grid, rebuilt on each type reply with 全部 always first.
	 */
	private ArrayList<String>typeNamelist=new ArrayList<String>();
	private ArrayList<String> namelist = new ArrayList<String>();
	/**
	 * Paging offset sent as start; it equals the number of rows received since the last reset.
	 */
	private int msg=0;
	/**
	 * Current filter, null until the popup is confirmed; header refresh and footer loading resend
	 * these same values.
	 */
	private String starttime=null;
	private String endtime=null;
	private String type=null;
	/**
	 * Server-side total from the o field of the last list reply, compared with list.size() to
	 * decide whether more pages exist.
	 */
	private int count;
	private String select_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verfication_look);
		initView();
	}

	/**
	 * Wires the pull-to-refresh list and adapter, then issues the type request and the first page
	 * request; parseResponse handles each reply by its URL, independent of the other.
	 */
	private void initView() {
		tv_client=(TextView) findViewById(R.id.client);
		tv_select=(Button) findViewById(R.id.btn_file);
		tv_select.setText("筛选");
		parent=(PullToRefreshListView) findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);
		// The ListView inside the pull-to-refresh wrapper; the adapter goes on this view, not on
		// the wrapper.
		lv_data=parent.getRefreshableView();
		lv_data.setScrollbarFadingEnabled(true);
		lv_data.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    adapter=new MyAdapter();
		loadType();
		// Enables both pull directions before the first page request goes out. The refreshing
		// header is not started here: its listener would request the first page a second time.
		initPullToRefreshLabel(false, true, true);
		// The filter fields are still null here, so this request sends null times, an empty typeId
		// and start 0.
		loadDataByDate(starttime, endtime,type);
		lv_data.setAdapter(adapter);
		tv_client.setText("查看核销记录");
		setOnclick();
	}

	/**
	 * Requests the verification type names; the reply fills typeNamelist for the filter grid.
	 */
	private void loadType() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("customerId", "14642347831091280");
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler,
				"/app/verificationType/getAll.htk", data, "POST", "JSON");
	}

	private void setOnclick() {
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		tv_select.setOnClickListener(this);
	}

	/**
	 * Opens a DatePickerDialog preset to today through the shared year, month and day fields; the
	 * picked date goes to onDateSetListener.
	 */
	private Handler dateHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATEPICK1:
				Calendar ca = Calendar.getInstance();
				year = ca.get(Calendar.YEAR);
				month = ca.get(Calendar.MONTH);
				day = ca.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePicker1 = new DatePickerDialog(
						VerficationLookActivity.this, onDateSetListener, year,
						month, day);
				datePicker1.show();
				datePicker1.updateDate(year, month, day);
				break;
			case SHOW_DATEPICK2:
				Calendar ca2 = Calendar.getInstance();
				year = ca2.get(Calendar.YEAR);
				month = ca2.get(Calendar.MONTH);
				day = ca2.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePicker2 = new DatePickerDialog(
						VerficationLookActivity.this, onDateSetListener, year,
						month, day);
				datePicker2.show();
				datePicker2.updateDate(year, month, day);
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * DatePickerDialog的时间更改监听器
	 */
	private android.app.DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date in the shared fields, formats it and writes it to the popup field
		// recorded under the key time1; if no start or end value is recorded, no field is updated.
		@Override
		public void onDateSet(DatePicker dp, int newYear, int newMonth,
				int newDay) {
			year = newYear;
			month = newMonth;
			day = newDay;
			String date = getDateString();
			String str = SharedPrefereceHelper.getString("time1", "");
			if (!("".equals(str)) && str.equals("start")) {
				tv_start.setText(date);
			} else if (!("".equals(str)) && str.equals("end")) {
				tv_end.setText(date);
			}
		}
	};
	/**
	 * Shared between the picker callback and getDateString; month is zero-based, as Calendar and
	 * DatePicker use it.
	 */
	private int year;                                                                                 
	private int day;
	private int month;
	/**
	 * Formats the shared fields as year-MM-dd, adding one to the zero-based month and zero-padding
	 * both parts; for example, month 8 and day 7 give -09-07 after the year.
	 */
	public String getDateString() {
		StringBuilder sb = new StringBuilder();
		sb.append(year).append("-");
		if (month + 1 < 10) {
			sb.append("0" + (month + 1));
		} else {
			sb.append(month + 1);
		}
		sb.append("-");
		if (day < 10) {
			sb.append("0" + day);
		} else {
			sb.append(day);
		}
		return sb.toString();
	}

	/**
	 * Puts the list into the refreshing state with both directions enabled; the request itself is
	 * left to onRefresh.
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		initPullToRefreshLabel(false, true, true);
		parent.setRefreshing();
	}

	/**
	 * Maps the type label to an id and sends a query for ten rows, newest first, starting at the
	 * current offset msg; the reply lands in parseResponse.
	 */
	private void loadDataByDate(String starttime,String endtime, String type) {
		showProgressDialog("正在加载数据...", true);
		int typeId;
		// The labels 堆头, 端架, 陈列 and 海报 map to ids 1 to 4, the same ids MyAdapter turns back into
		// labels; any other label falls through to 161.
		if ("堆头".equals(type)) {
			typeId = 1;
		} else if ("端架".equals(type)) {
			typeId = 2;
		} else if ("陈列".equals(type)) {
			typeId = 3;
		} else if ("海报".equals(type)) {
			typeId = 4;
		} else {
			typeId = 161;
		}
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("customerId", "14642347831091280");
		data.put("starTime", starttime);
		data.put("endTime", endtime);
		data.put("limit", "10");
		// Offset of the first row wanted: zero for a fresh query, otherwise the count already
		// received, e.g. 10 for the second page.
		data.put("start", msg + "");
		data.put("dir", "DESC");
		data.put("sort", "");
		// 全部, null and empty all send an empty typeId, so 161 is sent only for other labels.
		if ("全部".equals(type) || (type == null) || (type.equals(""))) {
			data.put("typeId", "");
		} else {
			data.put("typeId", typeId + "");
		}
		NBRequest1 request=new NBRequest1();
		request.sendRequest(m_handler, "/app/verification/getAll.htk", data, "POST", "JSON");
	}

	/**
	 * Opens the filter popup when the filter button is tapped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_file:
			showSelectPopu();
			break;
		}

	}

	/**
	 * Builds a new full-screen popup on each call and rebinds tv_start, tv_end and tv_check to its
	 * views, so the date callback and confirm button act on the popup now showing.
	 */
	private void showSelectPopu() {
		View contentView = getLayoutInflater().inflate(R.layout.popu_chathistory_check, null);
		final PopupWindow popu=new PopupWindow(contentView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popu.setContentView(contentView);
		// A background drawable is set so that touches outside the popup can dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		popu.setBackgroundDrawable(dw);
		popu.setFocusable(true);
		popu.setOutsideTouchable(true);
		popu.showAsDropDown(findViewById(R.id.btn_file));
		tv_start = (TextView) contentView.findViewById(R.id.tv_time1);
		tv_check=(TextView) contentView.findViewById(R.id.tv_check);
		// 开始时间
		contentView.findViewById(R.id.tv_time1).setOnClickListener(
		new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records which field the picker result belongs to; onDateSetListener
						// reads this key back.
						SharedPrefereceHelper.putString("time1", "start");
						Message msg = new Message();
						msg.what = SHOW_DATEPICK2;
						dateHandler.sendMessage(msg);
					}
				});
		// 结束时间
		tv_end = (TextView) contentView.findViewById(R.id.tv_time2);
		contentView.findViewById(R.id.tv_time2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPrefereceHelper.putString("time1", "end");
						Message msg = new Message();
						msg.what = SHOW_DATEPICK2;
						dateHandler.sendMessage(msg);

					}
				});
		// 取消
		contentView.findViewById(R.id.lin_bottom).setOnClickListener(
		new OnClickListener() {
					@Override
					public void onClick(View v) {
						popu.dismiss();
					}
				});
		// 确定
		contentView.findViewById(R.id.tv_makesure).setOnClickListener(
		new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the chosen values back from the popup and resets the offset, so
						// the reply replaces the list rather than appending to it.
						starttime = tv_start.getText().toString();
						endtime = tv_end.getText().toString();
						type=tv_check.getText().toString();
						msg = 0;
						loadDataByDate(starttime, endtime,type);
						popu.dismiss();
					}
				});
		GridView gv_select = (GridView) contentView.findViewById(R.id.gv_selection);

		ArrayList<HashMap<String, Object>> gv_list = new ArrayList<HashMap<String, Object>>();

		// One grid cell per type label, with 全部 first once the type reply has arrived; before that
		// the grid is empty.
		for (int i = 0; i < typeNamelist.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("tvTextName", typeNamelist.get(i));
			gv_list.add(map);

		}
		SimpleAdapter gvAdapter = new SimpleAdapter(this, gv_list,
						R.layout.item_popu_select, new String[] { "tvTextName" }, new int[] { R.id.tv_popu });
		gv_select.setAdapter(gvAdapter);
		gv_select.setOnItemClickListener(new MyOnItemClick());

	}
	/**
	 * Highlights the tapped cell and resets every other cell it reaches by child index, then
	 * copies the tapped label into tv_check, which the confirm button reads as the type filter.
	 */
	class MyOnItemClick implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				for (int i = 0; i < parent.getCount(); i++) {
					
					TextView tv_select = (TextView) parent.getChildAt(i).findViewById(R.id.tv_popu);
					if(position==i){
						tv_select.setBackgroundResource(R.drawable.radiochecked);
						tv_select.setTextColor(Color.WHITE);
						// 选中的类型内容
						select_content = tv_select.getText().toString();
						tv_check.setText(select_content);
					}else{
						tv_select.setBackgroundResource(R.drawable.radionormal);
						tv_select.setTextColor(Color.BLACK);
					}
				}
		}
		
	}
	
	/**
	 * Cached row views; getView fills and uses lin_data.
	 */
	class ViewHolder{
		LinearLayout lin_data;
		TextView  tv_date;
	}

	/**
	 * Handles both replies, choosing the branch by request URL, and ignores any reply whose
	 * success flag is not true.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void parseResponse(NBRequest1 request) {
		// Stopping the progress dialog and refresh indicator first makes sure they end even when
		// the reply fails or parsing throws.
		dismissProgressDialog();
		parent.onRefreshComplete();
		// Re-enables both pull directions after a footer load or the end of the list.
		initPullToRefreshLabel(false, true, true);
		JSONObject jsonObject = request.getJSONObject();
		try {
			if (jsonObject != null && jsonObject.optBoolean("success") == true) {
				if (request.getUrl().equals("/app/verification/getAll.htk")) {
					// A zero offset marks a fresh query, so the old rows are dropped before this
					// page is added.
					if(msg==0){
					 list.clear();
					}
					count=jsonObject.optInt("o");
					JSONArray array1=jsonObject.getJSONArray("msg");
					// Rows are collected here and appended only after the whole page parses, so a
					// JSONException mid-page adds no rows and leaves msg unchanged.
					ArrayList<VerficationLookModel>middlelist=new ArrayList<VerficationLookModel>();
					for (int i = 0; i < array1.length(); i++) {
						 VerficationLookModel model=new VerficationLookModel();
						  JSONObject data1=array1.getJSONObject(i);
						  // Each record carries its header in baseVerificationPri and its groups
						  // in baseVerificationDetailVos; each group holds a typeId and a pics
						  // array.
						  JSONObject data2=data1.getJSONObject("baseVerificationPri");
						  model.setVerficationNo(data2.optString("verificationNo"));
						  model.setActivitytime(data2.optString("activityTime"));
						  model.setCreatetime(data2.optString("createTime"));
						  model.setCusomerId(data2.optString("customerId"));
						  JSONArray array2=data1.getJSONArray("baseVerificationDetailVos");
						  ArrayList<VerficationModel>list2=new ArrayList<VerficationModel>();
						   for (int j = 0; j < array2.length(); j++) {
							   VerficationModel typepicmodel=new VerficationModel();
							   JSONObject data3=array2.getJSONObject(j);
							   typepicmodel.setTypeId(data3.optInt("typeId"));
							   JSONArray array3=data3.getJSONArray("pics");
							   ArrayList<String>pathlist=new ArrayList<String>();
							   for (int k = 0; k < array3.length(); k++) {
								   JSONObject obj=array3.getJSONObject(k);
								   String picpath=obj.optString("address");
							       // Photo addresses from the server are prefixed with
							       // NetConstants.GETbaifan to form the paths the grid and viewer
							       // load.
							       String path=NetConstants.GETbaifan +picpath ;
								   pathlist.add(path);
							   }
							   typepicmodel.setPics(pathlist);
							   list2.add(typepicmodel);
						   }
						    model.setList(list2);
							middlelist.add(model);
					}
					// Advancing by the rows actually returned keeps the offset right for a short
					// last page, e.g. 20 plus 3 gives 23.
					msg+=array1.length();
					list.addAll(middlelist);
					adapter.notifyDataSetChanged();
				}else if (request.getUrl().equals("/app/verificationType/getAll.htk")) {
					// Cleared first so that a repeated type reply does not duplicate labels.
					typeNamelist.clear();
					namelist.clear();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// 全部 always comes first; picking it makes loadDataByDate send an empty typeId.
					typeNamelist.add("全部");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject type = (JSONObject) jsonArray.get(i);
						VerficationType model = new VerficationType();
						HashMap<String, String> map = new HashMap<String, String>();
						model.setTypeName(type.optString("typeName"));
						model.setStatus(type.optInt("status"));
						model.setDate(type.optString("createTime"));
						model.setTypId(type.optInt("typeId"));
						
						map.put("typeName", type.optString("typeName"));
						typeNamelist.add(type.optString("typeName"));
						namelist.add(type.optString("typeName"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description : 设置listview的模式
	 * 
	 * @param isComment
	 *            : 是否是评论列表
	 * @param includeStart
	 *            : 是否包含下拉刷新
	 * @param includeEnd
	 *            : 是否包含加载更多
	 */
	private void initPullToRefreshLabel(boolean isComment,
			boolean includeStart, boolean includeEnd) {
		// 设置模式
		if (includeStart && includeEnd) {
			// Picks the mode from the two flags: only includeEnd gives PULL_FROM_END, and neither
			// flag gives DISABLED.
			parent.setMode(Mode.BOTH);
		} else if (includeStart) {
			parent.setMode(Mode.PULL_FROM_START);
		} else if (includeEnd) {
			parent.setMode(Mode.PULL_FROM_END);
		} else {
			parent.setMode(Mode.DISABLED);
		}
		// 设置label
		if (!isComment) {
			// Labels are set only for the enabled ends; when isComment is true, only the header
			// labels are set, whatever the flags say.
			if (includeStart) {
				ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true,
						false);
				startLabels.setPullLabel(getResources().getString(
						R.string.pull_down_refresh));// 刚下拉时，显示的提示
				startLabels.setReleaseLabel(getResources().getString(
						R.string.release_to_refresh));// 下来达到一定距离时，显示的提示
				startLabels.setRefreshingLabel(getResources().getString(
						R.string.refreshing_now));// 刷新时
														// ，显示的提示
			}
			if (includeEnd) {
				ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false,
						true);
				endLabels.setPullLabel(getResources().getString(
						R.string.pull_up_loading_more));// 刚开始上拉时，显示的提示
				endLabels.setReleaseLabel(getResources().getString(
						R.string.release_to_loading_more));// 上拉到一定距离时，显示的提示
				endLabels.setRefreshingLabel(getResources().getString(
						R.string.loading_more));// 刷新时，显示的提示
			}
		} else {
			ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true,
					false);
			startLabels.setPullLabel(getResources().getString(
					R.string.pull_down_refresh));// 刚下拉时，显示的提示
			startLabels.setReleaseLabel(getResources().getString(
					R.string.release_to_refresh));// 下来达到一定距离时，显示的提示
			startLabels.setRefreshingLabel(getResources().getString(
					R.string.refreshing_now));// 刷新时
		}
	}

	/**
	 * Pull-down restarts from offset zero with the current filter, while pull-up asks for the next
	 * page only when count exceeds the rows held. For example, with count 23 and 20 rows held,
	 * start 20 is requested; with 23 rows held, the toast is shown instead.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.isHeaderShown()) {
			msg=0;
		   loadDataByDate(starttime, endtime, type);
		} else	if (refreshView.isFooterShown()) {
				// More pages remain only while the server total exceeds the rows held. Once they
				// are equal, only pull-down stays enabled until the next response.
				if(count-list.size()>0){
					// Limits pulling to the footer while the next page loads; parseResponse then
					// restores both directions.
					initPullToRefreshLabel(false, false, true);
					parent.setRefreshing();
				loadDataByDate(starttime, endtime, type);
				}else {
					initPullToRefreshLabel(false, true, false);
					Toast.makeText(this, "已经没有更多的数据了", Toast.LENGTH_SHORT).show();
				}
			}
		}
		/**
		 * Binds list as one row per record; getView rebuilds the row content on every call.
		 */
		class MyAdapter extends BaseAdapter{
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
				ViewHolder holder=null;
				// Inflates a row and tags it with a holder only when it is new; recycled rows
				// reuse their holder.
				if(convertView==null){
					holder=new ViewHolder();
					convertView=getLayoutInflater().inflate(R.layout.verfication_item, null);
					holder.lin_data=(LinearLayout) convertView.findViewById(R.id.lin_data);
					convertView.setTag(holder);
				}else{
				  holder=(ViewHolder) convertView.getTag();
				}
				// A recycled row still holds the views of the record it showed before, so they are
				// cleared before this record's groups are added.
				holder.lin_data.removeAllViews();
				
				VerficationLookModel data=list.get(position);
				ArrayList<VerficationModel> list2=data.getList();
				// A record with no groups yields an empty row.
				if(list2!=null&&list2.size()!=0){
					for (int i=0;i<list2.size();i++) {
					  VerficationModel model1=list2.get(i);
					   int typeId=model1.getTypeId();
					   // Each group gets a header line, with the type label at the left and the
					   // record's createTime at the right, followed by a three-column photo grid.
					   RelativeLayout reLayout=new RelativeLayout(VerficationLookActivity.this);
					   reLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					   TextView tv_time=new TextView(VerficationLookActivity.this);
					   tv_time.setText(data.getCreatetime());
					   RelativeLayout.LayoutParams layoutParams=
							   new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					   layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					   reLayout.addView(tv_time, layoutParams);
					   
					   TextView tv_type=new TextView(VerficationLookActivity.this);
					   tv_type.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  					   // Ids 1 to 4 get the same labels that loadDataByDate maps from; any other
  					   // id is shown as 进货.
  					   if(typeId==1){
						   tv_type.setText("堆头");
					   }else if (typeId==2) {
						   tv_type.setText("端架");
					   }else if (typeId==3) {
						   tv_type.setText("陈列");
					   }else if (typeId==4) {
						   tv_type.setText("海报");
					   }else {
						   tv_type.setText("进货");
					   }
					   RelativeLayout.LayoutParams layoutParams1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					   layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					   reLayout.addView(tv_type, layoutParams1);
					   holder.lin_data.addView(reLayout);
					   
					   // Declared final so the click listener below can pass this group's full
					   // list to the viewer.
					   final ArrayList<String>pics=model1.getPics();
				       MyGridView gridView=new MyGridView(VerficationLookActivity.this);
				       VerficationLookPhotoAdapter bmpAdapter=new VerficationLookPhotoAdapter(VerficationLookActivity.this, pics);
				       gridView.setAdapter(bmpAdapter);
				       gridView.setNumColumns(3);
				       gridView.setPadding(0, 10, 30, 10);
				       gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				       gridView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Opens ViewPagerActivity2 with all of this group's photo paths and
							// the tapped index, flagged as coming from verification.
							Intent intent=new Intent(VerficationLookActivity.this, ViewPagerActivity2.class);
							intent.putExtra("bitmaplist", pics);
							intent.putExtra("pos", position);
							intent.putExtra("verfication", true);
							startActivity(intent);
						}
					});
				       holder.lin_data.addView(gridView);
					}
				}
				return convertView;
			}	
		}
}
