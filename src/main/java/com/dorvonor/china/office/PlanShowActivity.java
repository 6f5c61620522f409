/*
 * Shows one employee's plans for a single day as a pull-to-refresh list, with an on-duty row at
 * the top and an off-duty row at the bottom, and lets the user step to the previous or next day,
 * pick a date, or open a plan. The employee number and the starting date come from
 * SharedPrefereceHelper. The date text in tv_date is the shared state that each request reads:
 * loadData, loadbefore and loadnext all post the same getAll.htk body of personalNo, dealDate and
 * marks 0. parseResponse, an override of the base activity, turns a plan reply into list and
 * worklist and installs a new Myadapter. When the isplanclick flag is "1", it instead reads the
 * reply as visit records and offers them in a chooser. Choices are passed to other screens by
 * writing keys into SharedPrefereceHelper before starting them.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.PersonnalPlanModel;
import com.dorvonor.china.jstx.model.ShowSearch;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own refresh listener, so a pull from the start of parent calls onRefresh and
 * reloads the day shown in tv_date.
 */
public class PlanShowActivity extends NBActivity1 implements PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Last PlanList array read by parseResponse or reload.
	 */
	private JSONArray array;
	private String manage_personalNo,manage_date;
	private TextView tv_beforeday, tv_nextday;
	private String nextdate, beforedate;// 日期指针前后推移
	private PullToRefreshListView parent;
	private ListView listview;
	private Myadapter adapter;
	/**
	 * Plan rows of the current day, one per PlanList entry; Myadapter shows entry i at adapter
	 * position i+1.
	 */
	private ArrayList<PersonnalPlanModel> list;
	/**
	 * Clock records from the works array; Myadapter reads index 0 for the first row and index 1
	 * for the last, so it needs at least two entries.
	 */
	private ArrayList<PersonnalPlanModel> worklist;
	/**
	 * data object of the last successful plan reply, kept so reload can rebuild the lists without
	 * a new request.
	 */
	private JSONObject object3;
	private ImageView img_guiji;
	private TextView tv_date;
	/**
	 * Date the picker opens on, with the month zero-based as in Calendar; onDateSet overwrites
	 * these.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_TIMEPICK = 2;
	private static final int TIME_DIALOG_ID = 3;
	private String workTime;
	/**
	 * Loading dialog for day stepping; null when none is shown, and cleared by both
	 * closeProgressDialog and the dismiss listener.
	 */
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.works_fragment);
		// The saved date string is put into tv_date below and becomes the dealDate of every
		// request, so it must be in yyyy-MM-dd form for day stepping to parse it.
		manage_personalNo = SharedPrefereceHelper.getString("Manage_personalNo", "");
		manage_date=SharedPrefereceHelper.getString("Manage_date", "");
		InitUi();
	}

	private void InitUi() {
		TextView client = (TextView) findViewById(R.id.client);// 标题
		Button btn_file=(Button) findViewById(R.id.btn_file);
	        findViewById(R.id.tv_date1).setVisibility(View.INVISIBLE);
		findViewById(R.id.left_button).setVisibility(View.INVISIBLE);
		img_guiji=(ImageView) findViewById(R.id.img_guiji);
		img_guiji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//将员工编号存到缓存 ,传到轨迹界面进行轨迹显示
				SharedPrefereceHelper.putString("Track_personal", manage_personalNo);
				startActivity(new Intent(PlanShowActivity.this, PersonTrackActivity.class));
			}
		});
		btn_file.setVisibility(View.INVISIBLE);
		client.setText("查看计划");
		
		// 初始化控件
		parent = (PullToRefreshListView) findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);
		// 得到刷新列表里的ListView
		listview = parent.getRefreshableView();
		listview.setScrollbarFadingEnabled(true);
		listview.setDividerHeight(0);
		listview.setCacheColorHint(getResources().getColor(R.color.tm));
		listview.setSelector(android.R.color.transparent);
		listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 1 and list.size()+2 are left without action; any other position p
				// opens the plan at list index p-2. Example: with three plans, positions 2, 3 and
				// 4 map to indexes 0, 1 and 2.
				if(position==1||position==list.size()+2){
					
				}else{
					// Entries with typeSign "2" open the affair screen keyed by planNo; all others
					// open the check screen with the customer and the date now shown.
					if(list.get(position-2).getTypeSign().equals("2")){
						SharedPrefereceHelper.putString("planNo", list.get(position-2).getPlanNo());
						startActivity(new Intent(PlanShowActivity.this,ShowAffairActivity.class));
					}else{		
				//保存客户名到缓存
				SharedPrefereceHelper.putString("customerName", list.get(position-2).getCustomerName());
				SharedPrefereceHelper.putString("Manage_date", tv_date.getText().toString());
				SharedPrefereceHelper.putString("Person_customerNo", list.get(position-2).getCustomerNo());
				startActivity(new Intent(PlanShowActivity.this,CheckMsg1.class));}
		}
			}
		});
		// Gestures on the list step the day through MyGestureListener, just as the arrow labels
		// do.
		listview.setOnTouchListener(new MyGestureListener(this));
		tv_beforeday=(TextView) findViewById(R.id.tv_beforeday);
		tv_nextday=(TextView) findViewById(R.id.tv_nextday);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_date.setText(manage_date);
		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message is queued on the main thread, so setDateTime below runs before
				// handleMessage and the picker opens on today's date rather than the last one
				// picked.
				Message msg=new Message();
				msg.what=SHOW_DATAPICK;
				dateandtimeHandler.sendMessage(msg);
				setDateTime();
				
			}
		});
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		tv_beforeday.setOnClickListener(loadbeforeday);
		tv_nextday.setOnClickListener(loadnextday);
		// Clears the visit-record flag so the first reply is parsed as a plan list.
		SharedPrefereceHelper.putString("isplanclick", "");
		// Starts the first load: setRefreshing shows the header and the library then calls
		// onRefresh, which sends loadData.
		startRefreshLoading();
	}
	/**
	 * 加载数据
	 */
	public void loadData() {
		System.out.println("开始发送请求");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo", manage_personalNo);
		// dealDate is taken from the label, so callers must set tv_date first; marks is fixed at
		// 0.
		data.put("dealDate", tv_date.getText().toString());
		data.put("marks", 0);
		NBRequest1 nbRequest = new NBRequest1();
		// No progress dialog is opened here, unlike loadbefore and loadnext; the pull header is
		// the only indicator.
		nbRequest.sendRequest(m_handler, "/app/planTask/getAll.htk", data, "POST", "JSON");
	}
	@SuppressLint("NewApi")
	@Override
	public void parseResponse(NBRequest1 request) {
		// The refresh header is closed before parsing, so it also stops when the reply fails to
		// parse.
		parent.onRefreshComplete();
		System.out.println(request);
		try {
			JSONObject object = request.getJSONObject();

			// The flag selects how to read the reply: "1" means a visit-record list, and it is
			// reset to empty at once so the next reply goes back to the plan path.
			String isplanclick=SharedPrefereceHelper.getString("isplanclick", "");
			if(isplanclick.equals("1")){
				SharedPrefereceHelper.putString("isplanclick", "");
				if (object != null && object.has("data")) {
					List<ShowSearch> showlist = new ArrayList<ShowSearch>();
					// This local array hides the field, so the cached PlanList stays untouched.
					JSONArray array = object.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						ShowSearch search = new ShowSearch();
						JSONObject user = array.getJSONObject(i);
						search.setFinishStatus(user.getInt("finishStatus"));
						search.setInTime(user.getString("inTime"));
						search.setVisitDate(user.getString("visitDate"));
						search.setVisitNo(user.getInt("visitNo"));
						search.setSkuNo(user.getString("skuNo"));//加入商品代码
						search.setCustomerNo(user.getString("customerId"));//加入客户代码
						showlist.add(search);
					}
					// With no records, the user is told so, and the plan list is rebuilt from
					// object3 once the dialog is confirmed.
					if(array.length()==0){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
			       	 builder.setMessage("该客户无访问记录");
			       	 builder.setCancelable(false);
			       	 builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								reload();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			       	 AlertDialog dialog1 = builder.create();  
			       	 dialog1.show();
					}else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setIcon(com.dk.view.drop.R.drawable.ic_launcher);
						builder.setTitle("选择查看");
						// Each choice reads visitDate-inTime-status, where status is 未完成 for
						// finishStatus 0 and 已完成 for 1; for any other status isOk keeps the
						// previous entry's value, or null if no earlier entry had 0 or 1.
						String []cities = new String[showlist.size()];
						String isOk = null;
						for (int i = 0; i < showlist.size(); i++) {
							ShowSearch showSearch = showlist.get(i);
							String visitDate = showSearch.getVisitDate();
							String inTime = showSearch.getInTime();
							int finishStatus = showSearch.getFinishStatus();
							if (finishStatus == 0) {
								isOk = "未完成";
							}else if (finishStatus == 1) {
								isOk = "已完成";
							}
							String DateTime=visitDate+"-"+inTime+"-"+isOk;
							cities[i] = DateTime;
						}
						builder.setItems(cities, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which indexes cities, built in the same order as showlist, so it
								// picks the matching record.
								ShowSearch showSearch = showlist.get(which);
								SharedPrefereceHelper.putString("visitNo_check", showSearch.getVisitNo());
								SharedPrefereceHelper.putString("see_skuNo", showSearch.getSkuNo());//加入所选商品
								SharedPrefereceHelper.putString("see_customerNo", showSearch.getCustomerNo());//加入所选客户代码
								startActivity(new Intent(PlanShowActivity.this, CheckMsg1.class));
								System.out.println(showSearch.getVisitNo());
							}
						});
						builder.show();
						// reload runs right after the chooser is shown and restores the plan list
						// from object3 behind it.
						reload();
					}
					closeProgressDialog();		
				} 
			}else{
				if (object != null && object.has("success")) {
					// toString lets both a JSON boolean and the strings "true" or "false" match
					// the checks below.
					String x = object.get("success").toString();
					if (x.equals("false")) {
						String str = object.get("msg").toString();
						Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
						closeProgressDialog();
					}
					if (x.equals("true")) {
						// New lists replace the old ones; Myadapter and the click handler read
						// these fields directly, so they see the new data.
						list = new ArrayList<PersonnalPlanModel>();
						worklist= new ArrayList<PersonnalPlanModel>();
						object3 = object.getJSONObject("data");
						// A data object that carries workTime holds no plans: the value is kept
						// and the list is emptied by removing its adapter.
						if (object3.has("workTime")) {
							workTime = (String) object3.get("workTime");
							listview.setAdapter(null);
						} else {
						SharedPrefereceHelper.putString("personnal_name", object3.get("name").toString());
						array = object3.getJSONArray("PlanList");
						// The raw PlanList text is cached under personal_array.
						SharedPrefereceHelper.putString("personal_array", array.toString());
						List<HashMap<String, Object>> lst = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject object2 = array.getJSONObject(i);
							PersonnalPlanModel model = new PersonnalPlanModel();
							model.setCustomerNo(object2.getString("customerId"));
							model.setDealDate(object2.getString("dealDate"));
							model.setFinishTime(object2.getString("finishTime"));
							model.setPlanTitle(object2.getString("planTitle"));
							model.setStartTime(object2.getString("startTime"));
							model.setVehicleName(object2.getInt("vehicleName"));
							model.setPersonnelNo(object2.getString("personnelNo"));
							model.setCustomerName(object2.getString("customerName"));
							model.setAddress(object2.getString("address"));
							model.setPlanNo(object2.getInt("planNo"));
							model.setImportanceType(object2.getInt("importanceType"));
							model.setPlanStatus(object2.getInt("planStatus"));
							model.setTypeSign(object2.getString("typeSign"));
							if (object2.has("createrName")) {
								model.setCreaterName(object2.getString("createrName"));
							}
							if (object2.has("expectedDate")) {
								model.setExpectedDate(object2.getString("expectedDate"));
							}
							if (object2.has("planContent")) {
								model.setPlanContent(object2.getString("planContent"));
							}
							if (object2.has("dealDate")) {
								model.setDealDate(object2.getString("dealDate"));
							}
							// For the partner and cc fields the value "0" is stored as an empty
							// string, so partnerNo "0" becomes "" while "15" is kept; absent keys
							// leave the field unset.
							if (object2.has("partnerNo")) {
								if (object2.getString("partnerNo").equals("0")) {
									model.setPartnerNo("");
								}else {
									model.setPartnerNo(object2.getString("partnerNo"));
								}
							}
							if (object2.has("partnerName")) {
								if (object2.getString("partnerName").equals("0")) {
									model.setPartnerName("");
								}else {
									model.setPartnerName(object2.getString("partnerName"));
								}
							}
							if (object2.has("ccNo")) {
								if (object2.getString("ccNo").equals("0")) {
									model.setCcNo("");
								}else {
									model.setCcNo(object2.getString("ccNo"));
								}
							}
							if (object2.has("ccName")) {
								if (object2.getString("ccName").equals("0")) {
									model.setCcName("");
								}else {
									model.setCcName(object2.getString("ccName"));
								}
							}
							if (object2.has("typeName")) {
								model.setTypeName(object2.getString("typeName"));
							}
							list.add(model);
						}
						// works supplies the clock records shown in the first and last rows of the
						// list.
						JSONArray array2=object3.getJSONArray("works");
						for (int i = 0; i < array2.length(); i++) {
							JSONObject object2 = array2.getJSONObject(i);
							PersonnalPlanModel model = new PersonnalPlanModel();
							model.setWorkStatus(object2.getString("workStatus"));
							model.setWorkTime(object2.getString("workTime"));
							model.setMark(object2.getString("mark"));
							worklist.add(model);
						}
						// A new adapter is set each time so that getCount and the view types
						// reflect the new list sizes.
						adapter=new Myadapter();
		    				listview.setAdapter(adapter);
		    				adapter.notifyDataSetChanged();
					}
					closeProgressDialog();
					}
				}
			}
		} catch (JSONException e) {
			// A missing required key or a wrong type ends parsing at that entry; rows read before
			// it remain in list, but no new adapter is set.
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds list and worklist from object3 without a network call, so it needs an earlier
	 * successful plan reply that set object3, list and worklist. It reads fewer PlanList keys than
	 * parseResponse: typeNo is set here, while planNo, typeSign, typeName and the optional keys
	 * are not.
	 */
	public void reload() throws JSONException {
			// Clearing in place keeps the same list objects that the click handler and the adapter
			// read.
			list.clear();
	        worklist.clear();
            // Same branch as parseResponse, except that with workTime present only the value is
            // kept and the current adapter is left in place.
            if (object3.has("workTime")) {
            	workTime = (String) object3.get("workTime");
            } else {
			SharedPrefereceHelper.putString("personnal_name", object3.get("name").toString());
			array = object3.getJSONArray("PlanList");
			List<HashMap<String, Object>> lst = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject object2 = array.getJSONObject(i);
				PersonnalPlanModel model = new PersonnalPlanModel();
				model.setCustomerNo(object2.getString("customerId"));
				model.setDealDate(object2.getString("dealDate"));
				model.setFinishTime(object2.getString("finishTime"));
				model.setPlanTitle(object2.getString("planTitle"));
				model.setStartTime(object2.getString("startTime"));
				model.setTypeNo(object2.getString("typeNo"));
				model.setVehicleName(object2.getInt("vehicleName"));
				model.setPersonnelNo(object2.getString("personnelNo"));
				model.setCustomerName(object2.getString("customerName"));
				model.setAddress(object2.getString("address"));
				model.setPlanStatus(object2.getInt("planStatus"));
				list.add(model);
			}
			JSONArray array2=object3.getJSONArray("works");
			for (int i = 0; i < array2.length(); i++) {
				JSONObject object2 = array2.getJSONObject(i);
				PersonnalPlanModel model = new PersonnalPlanModel();
					model.setWorkStatus(object2.getString("workStatus"));
					model.setWorkTime(object2.getString("workTime"));
					model.setMark(object2.getString("mark"));
					worklist.add(model);
			}
			adapter=new Myadapter();
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 自动刷新
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		// Enables only pull-from-start and sets the start labels.
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();
	}

	/**
	 * Sets the pull mode from the two include flags and the label text for each enabled end. When
	 * first is true only the start labels are set, whatever the flags. Example: (false, true,
	 * true) gives Mode.BOTH and sets both label sets.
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
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
				proxy.setPullLabel(getResources().getString(R.string.pull_down_refresh));
				proxy.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
				proxy.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
			}
			if (includeEnd) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(false, true);
				proxy.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
				proxy.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
				proxy.setRefreshingLabel(getResources().getString(R.string.loading_more));
			}
		} else {
			ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
			proxy.setPullLabel(getResources().getString(R.string.pull_down_refresh));
			proxy.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
			proxy.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Every pull reloads the date currently in tv_date; no paging is done.
		loadData();
	}

	/**
	 * Cached views of a plan row inflated from personal_item.
	 */
	class ViewHolder {
		TextView tv_personal_intime, tv_personal_outtime, tv_car, tv_things, tv_address;
		ImageView img_normal, img_null;
	}

	/**
	 * Lays out list.size()+2 rows: position 0 is the on-duty record from worklist, the last
	 * position is the off-duty record, and each position between shows list entry position-1.
	 * Example: with two plans getCount is 4, positions 1 and 2 show list indexes 0 and 1, and
	 * position 3 is the off-duty row.
	 */
	public class Myadapter extends BaseAdapter {
		private PersonnalPlanModel planModel;
		String vehicleName1;
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;
		final int TYPE_3 = 2;

		/**
		 * With an empty list, position 0 is TYPE_1 and position 1 is TYPE_2, so the two clock rows
		 * appear with no plan rows between them.
		 */
		@Override
		public int getItemViewType(int position) {
			int p = position;
			if (p == 0) {
				return TYPE_1;
			} else if (p == list.size() + 1) {
				return TYPE_2;
			} else {
				return TYPE_3;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must match the three types above so that ListView recycles a convertView only into a
			// row of the same type, which makes the tag casts below hold.
			return 3;
		}

		@Override
		public int getCount() {
			return list.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Row data is read straight from list and worklist, so items and ids are not provided.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			ViewHolder1 viewHolder1 = null;
			ViewHolder2 viewHolder2 = null;
			int type = getItemViewType(position);
			// New row views are inflated and their holder is stored as the tag; reused views give
			// back the holder of the same type.
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					viewHolder1 = new ViewHolder1();
					convertView = getLayoutInflater().inflate(R.layout.personal_list_item1, null);
					viewHolder1.onduty_time = (TextView) convertView.findViewById(R.id.onduty_time);
                    viewHolder1.img_check_normal = (ImageView) convertView.findViewById(R.id.img_check_normal);
                    viewHolder1.img_check_null = (ImageView) convertView.findViewById(R.id.img_check_null);
					convertView.setTag(viewHolder1);
					break;
				case TYPE_2:
					viewHolder2 = new ViewHolder2();
					convertView = getLayoutInflater().inflate(R.layout.presonal_layout_item2, null);
					viewHolder2.offduty_time = (TextView) convertView.findViewById(R.id.offduty_time);
					viewHolder2.img_check_normal = (ImageView) convertView.findViewById(R.id.img_check_normal);
                    viewHolder2.img_check_null = (ImageView) convertView.findViewById(R.id.img_check_null);
					convertView.setTag(viewHolder2);
					break;
				case TYPE_3:
					viewholder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.personal_item, null);
					viewholder.tv_personal_intime = (TextView) convertView.findViewById(R.id.tv_personal_intime);
					viewholder.tv_personal_outtime = (TextView) convertView.findViewById(R.id.tv_personal_outtime);
					viewholder.tv_car = (TextView) convertView.findViewById(R.id.tv_car);
					viewholder.tv_things = (TextView) convertView.findViewById(R.id.tv_things);
					viewholder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
					viewholder.img_normal = (ImageView) convertView.findViewById(R.id.img_normal);
					viewholder.img_null = (ImageView) convertView.findViewById(R.id.img_null);
					convertView.setTag(viewholder);
					break;
				}

			} else {
				switch (type) {
				case TYPE_1:
					viewHolder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					viewHolder2 = (ViewHolder2) convertView.getTag();
					break;
				case TYPE_3:
					viewholder = (ViewHolder) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case TYPE_1:{
				if (position == 0) {
					PersonnalPlanModel model = worklist.get(0);
					String workTime = model.getWorkTime();
					String mark = model.getMark();
					String workStatus = model.getWorkStatus();
					viewHolder1.onduty_time.setText(workTime);
					// workStatus "1" shows the normal check image and "0" the empty one; other
					// values leave the images as the recycled view had them.
					if(workStatus.equals("1")){
						viewHolder1.img_check_normal.setVisibility(View.VISIBLE);
						viewHolder1.img_check_null.setVisibility(View.INVISIBLE);
					}else if(workStatus.equals("0")){
						viewHolder1.img_check_normal.setVisibility(View.INVISIBLE);
						viewHolder1.img_check_null.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			case TYPE_2:{
				if (position == list.size() + 1) {
					PersonnalPlanModel model = worklist.get(1);
					String workTime = model.getWorkTime();
					String mark = model.getMark();
					String workStatus = model.getWorkStatus();
					viewHolder2.offduty_time.setText(workTime);
					if(workStatus.equals("1")){
						viewHolder2.img_check_normal.setVisibility(View.VISIBLE);
						viewHolder2.img_check_null.setVisibility(View.INVISIBLE);
	                }else if(workStatus.equals("0")){
	                	viewHolder2.img_check_normal.setVisibility(View.INVISIBLE);
	                	viewHolder2.img_check_null.setVisibility(View.VISIBLE);
	                }
					}
				break;
			}
			case TYPE_3:{
				if (position == 0||position==list.size()+1||position==list.size()+2) {
				} else {
					// Shifts past the on-duty row at position 0.
					planModel = list.get(position - 1);
					viewholder.tv_personal_intime.setText(planModel.getStartTime());
					viewholder.tv_personal_outtime.setText(planModel.getFinishTime());
					planModel.getVehicleName();
					viewholder.tv_car.setText(planModel.getTypeName());
					String customerNo = planModel.getCustomerNo();
					String address = planModel.getAddress();
					String customerName = planModel.getCustomerName();
					if (customerNo.equals("0")) {
						address="";
					}
					int planStatus = planModel.getPlanStatus();
					// planStatus 3 shows the normal image; every other status shows the empty one.
					if (planStatus == 3) {
						viewholder.img_normal.setVisibility(View.VISIBLE);
						viewholder.img_null.setVisibility(View.INVISIBLE);
					}else {
						viewholder.img_normal.setVisibility(View.INVISIBLE);
						viewholder.img_null.setVisibility(View.VISIBLE);
					}
					// tv_address shows the customer name, not the address.
					viewholder.tv_address.setText(customerName);//名称
					viewholder.tv_things.setText(planModel.getPlanTitle());
				}
				break;
			}
			}
			return convertView;
		}
	}
	
    /**
     * The arrow labels step the shown day by one in each direction.
     */
    View.OnClickListener loadbeforeday = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadbefore();
		}
	};
	View.OnClickListener loadnextday = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadnext();
		}
	};
    /**
     * Calendar.add rolls over month and year, so the first of a month minus one day gives the last
     * day of the month before.
     */
    public static Date datePlus(Date base, int days) {
     Calendar cal = Calendar.getInstance();
     cal.setTime(base);
     cal.add(Calendar.DATE, days);
     return cal.getTime();
     }
    
    public static String convDate2Str(Date date, String format){
        // A null date yields an empty string instead of an exception.
        return date == null ? "": DateFormat.format(format, date).toString();
        }

    public static Date ConverToDate(String strDate) throws Exception
    {
      // Parses yyyy-MM-dd in the default time zone; text that does not parse throws
      // ParseException.
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      return df.parse(strDate);
    } 
    /**
     * 时间前移一天
     */
    private void loadbefore(){
		try {
	    		
			// If tv_date does not parse, the exception is caught below before the label changes or
			// any request is sent.
			beforedate=convDate2Str(datePlus(ConverToDate(tv_date.getText().toString()),-1),"yyyy-MM-dd");//前推一天
			// The label is moved first, so a later refresh or a date-based click uses the new day.
			tv_date.setText(beforedate);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("personalNo", manage_personalNo);
			data.put("dealDate", beforedate);
			data.put("marks", 0);
			NBRequest1 nbRequest = new NBRequest1();
			nbRequest.sendRequest(m_handler, "/app/planTask/getAll.htk", data, "POST", "JSON");
			// The dialog is closed in parseResponse when the reply is handled.
			showProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
    }
    /**
     * 时间后移一天
     */
    private void loadnext(){
		try {
	    		
			// Same as loadbefore with +1: the label advances one day, the request is sent and the
			// progress dialog opens.
			nextdate=convDate2Str(datePlus(ConverToDate(tv_date.getText().toString()),+1),"yyyy-MM-dd");//后推一天
			System.out.println("开始发送请求");
			tv_date.setText(nextdate);
			System.out.println("开始发送请求");
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("personalNo", manage_personalNo);
			data.put("dealDate", nextdate);
			data.put("marks", 0);
			NBRequest1 nbRequest = new NBRequest1();
			nbRequest.sendRequest(m_handler, "/app/planTask/getAll.htk", data, "POST", "JSON");
			showProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
    }
	 /**
	  * Resets the picker's start date to today, discarding the last picked date.
	  */
	 private void setDateTime(){
	        final Calendar c = Calendar.getInstance();
	        mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);
	    }
	    /**
	     * Created on the main thread while the activity is built, so messages are handled on the
	     * UI thread after the current callback returns.
	     */
	    Handler dateandtimeHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_DATAPICK:
					// Marks the picker as freshly opened. Only the first onDateSet after this is
					// used.
					SharedPrefereceHelper.putString("date_isFirst", "1");
					DatePickerDialog dialog =  new DatePickerDialog(PlanShowActivity.this,mDateSetListener,
		                    mYear,mMonth,mDay);
					dialog.show();
					// Sets the shown date again after show, using the same fields passed to the
					// constructor.
					dialog.updateDate(mYear, mMonth, mDay);
					break;
				}
			}
	    	
	    };
	    private  DatePickerDialog.OnDateSetListener mDateSetListener =
		        new DatePickerDialog.OnDateSetListener() {
		            @Override
		            public void onDateSet(DatePicker view,
		                    int year, int monthOfYear, int dayOfMonth) {
		                mYear = year;
		                mMonth = monthOfYear;
		                mDay = dayOfMonth;
		                // The first call made while the picker is shown flips the flag to "2",
		                // updates the date and reloads. Later calls are ignored.
		                if(SharedPrefereceHelper.getString("date_isFirst","").equals("1") && view.isShown()){
		                	SharedPrefereceHelper.putString("date_isFirst","2");
		                	// updateDateDisplay must run before loadData, which reads dealDate
		                	// from tv_date.
		                	updateDateDisplay();
			                loadData();
		                }
		            }
		        };
		        
		        
		        /**
		         * Formats the picked date as yyyy-MM-dd, adding one to the zero-based month and
		         * padding any month or day below 10 with a zero. Example: mMonth 0 and mDay 7 give
		         * -01-07 after the year.
		         */
		        private void updateDateDisplay() {
		    		StringBuilder date=new StringBuilder().append(mYear).append("-")
		                    .append(((mMonth + 1)<10)?("0" + (mMonth + 1)):(mMonth + 1)).append("-")
		                    .append((mDay < 10) ? ("0" + mDay) : mDay);
		    		tv_date.setText(date.toString());
		    		//将选中的日期存到缓存
		    		SharedPrefereceHelper.putString("personal_plan_date", date.toString());
		    		
		    	}
		        
		  
		      /**
		       * Maps the base class callbacks onto day stepping: left() loads the next day and
		       * right() the previous one, and each then returns the base result.
		       */
		      private class MyGestureListener extends GestureListener {
		      	  
		            public MyGestureListener(Context context) {
		                super(context);
		            }
		           @Override
		            public boolean left()
		            {
		        	    loadnext();
		                return super.left();
		            }
		            @Override
		            public boolean right()
		            {
		              loadbefore();
		            	return super.right();
		            }
		        }
		  //显示进度条
			private void showProgressDialog(){
				// Only one dialog exists at a time; a second step while it is shown reuses it.
				if (mDialog == null) {
					mDialog = new ProgressDialog(this);
					mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条

					mDialog.setMessage("正在加载 ，请等待...");
					mDialog.setIndeterminate(false);// 设置进度条是否为不明确
					mDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
					mDialog.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域对话框不消失
					mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Clearing the field on dismiss, including a back-press cancel, lets
							// the next step create a new dialog.
							mDialog = null;
						}
					});
					mDialog.show();
				}
			}
			// 取消进度条
			private void closeProgressDialog() {
				// Does nothing when no dialog is shown, as after a pull refresh.
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
			/**
			 * Holder for the on-duty row from personal_list_item1.
			 */
			class ViewHolder1 {
				TextView onduty_time;
				ImageView img_check_normal , img_check_null;
			}
			/**
			 * Holder for the off-duty row from presonal_layout_item2.
			 */
			class ViewHolder2 {
				TextView offduty_time;
				ImageView img_check_normal , img_check_null;
			}
}
