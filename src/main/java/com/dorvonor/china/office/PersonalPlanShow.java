/*
 * Shows one person's plans for a single day as a list framed by an on-duty row and an off-duty
 * row, and lets the user step between days by tapping or swiping. The first open, a
 * pull-to-refresh and each day change post personalNo, dealDate and marks to the plan task
 * endpoint, and parseResponse turns the reply into the list and worklist fields that Myadapter
 * reads. Tapping a plan or the add button compares the shown date with today and then shows a
 * toast, opens a read-only check screen, or opens an edit or create screen. Chosen values reach
 * those screens through SharedPrefereceHelper keys, not intent extras. When the isplanclick key
 * holds "1", the next reply is read as visit records and offered in a chooser dialog instead.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Acts as its own pull-to-refresh listener, so a pull on the list reloads the shown day through
 * onRefresh.
 */
public class PersonalPlanShow extends NBActivity1 implements PullToRefreshBase.OnRefreshListener<ListView>{
	private TextView tv_date,tv_beforeday,tv_nextday;
	private PullToRefreshListView parent;
	private ListView listview;
	private Myadapter adapter;
	private ProgressDialog mDialog;
	/**
	 * Last PlanList array read from a successful reply; its JSON text is also saved under
	 * personal_array.
	 */
	private JSONArray array;
	/**
	 * Plan rows in display order; the adapter shows entry i at list position i + 1, between the
	 * two duty rows.
	 */
	private ArrayList<PersonnalPlanModel> list;
	/**
	 * Work-time rows: index 0 feeds the on-duty row and index 1 the off-duty row, so it needs at
	 * least two entries once an adapter is set.
	 */
	private ArrayList<PersonnalPlanModel> worklist;
	private String workTime;
	/**
	 * Data object of the last successful plan reply, kept so reload can rebuild the lists without
	 * sending a new request.
	 */
	private JSONObject object3;
	private String personal_plan_date,manage_personalNo,manage_date;
	private String beforedate,nextdate;
	private String date;
	
	/**
	 * Today and the shown date, both parsed at day precision by the click handlers and then
	 * compared field by field.
	 */
	private Date dt1;
	private Date dt2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.works_fragment);
		manage_personalNo  = SharedPrefereceHelper.getString("Manage_personalNo", "");
		manage_date = SharedPrefereceHelper.getString("Manage_date", "");
		InitUi();
	}

	private void InitUi(){
		 TextView client = (TextView) findViewById(R.id.client);
		 
		 Button btn_file = (Button) findViewById(R.id.btn_file);
		 btn_file.setVisibility(View.GONE);
		 findViewById(R.id.left_button).setVisibility(View.INVISIBLE);
		 
		 tv_date = (TextView) findViewById(R.id.tv_date);
		 tv_beforeday = (TextView) findViewById(R.id.tv_beforeday);
		 tv_nextday = (TextView) findViewById(R.id.tv_nextday);
		 
		 LinearLayout linear = (LinearLayout) findViewById(R.id.LinearLayout1);
		 
		 client.setText("查看计划");
		 parent = (PullToRefreshListView) findViewById(R.id.scroll_parent);
		 parent.setOnRefreshListener(this);
		 listview = parent.getRefreshableView();
		 listview.setScrollbarFadingEnabled(true);
		 listview.setDividerHeight(0);
		 listview.setCacheColorHint(getResources().getColor(R.color.tm));
		 listview.setSelector(android.R.color.transparent); //透明
		 listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		 
		 listview.setOnTouchListener(new MyGestureListener(this));
		 
		 // The shown date comes from whatever the previous screen stored under personal_plan_date;
		 // it is sent as dealDate and must be yyyy-MM-dd for the day arithmetic below to parse it.
		 personal_plan_date = SharedPrefereceHelper.getString("personal_plan_date", "");
		 tv_date.setText(personal_plan_date);
		
		 // Clearing isplanclick makes the first reply be read as a plan list rather than as visit
		 // records.
		 SharedPrefereceHelper.putString("isplanclick", "");
		 
		 // Puts the list into its refreshing state; the load request itself goes out through
		 // onRefresh, which calls loadData.
		 startRefreshLoading();
		 
		 this.tv_beforeday.setOnClickListener(loadbeforeday);
		 this.tv_nextday.setOnClickListener(loadnextday);
		 
		 ImageView plan_add = (ImageView) findViewById(R.id.plan_add);
		 plan_add.setVisibility(View.VISIBLE);
		 plan_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Formatting now and parsing it back drops the time of day, so dt1 and dt2 differ
				// only in their calendar fields.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				date = sDateFormat.format(new java.util.Date()); 
				
				try {
					dt1  = sDateFormat.parse(date);
					dt2  = sDateFormat.parse(tv_date.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Checks go year, then month, then day, and a later field is looked at only when
				// the earlier ones are equal. Example: today in December and a shown date in
				// January of the next year gives a smaller year for dt1 and opens the create
				// screen; the reverse shows the toast saying earlier plans cannot be added.
				// Date.getYear counts from 1900 on both sides, so only the comparison matters.
				if (dt1.getYear()>dt2.getYear()) {
					Toast.makeText(PersonalPlanShow.this, "以前计划无法添加", Toast.LENGTH_SHORT).show();
				}
				
				else if(dt1.getYear()<dt2.getYear()){
					// The create screen reads plan_date and inwhere from shared preferences, and
					// this screen finishes so it is not left behind.
					SharedPrefereceHelper.putString("plan_date", tv_date.getText().toString());
					SharedPrefereceHelper.putString("inwhere", "2");
					Intent intent = new Intent(PersonalPlanShow.this,SpecificPlan.class);
					startActivity(intent);
					PersonalPlanShow.this.finish();
				}
				
				else if (dt1.getMonth()>dt2.getMonth()) {
					Toast.makeText(PersonalPlanShow.this, "以前计划无法添加", Toast.LENGTH_SHORT).show();
				}
				
				else if(dt1.getMonth()<dt2.getMonth()){
					SharedPrefereceHelper.putString("plan_date", tv_date.getText().toString());
					SharedPrefereceHelper.putString("inwhere", "2");
					Intent intent = new Intent(PersonalPlanShow.this,SpecificPlan.class);
					startActivity(intent);
					PersonalPlanShow.this.finish();
				}
				
				else if (date.equals(tv_date.getText().toString())) {
					SharedPrefereceHelper.putString("plan_date", tv_date.getText().toString());
					SharedPrefereceHelper.putString("inwhere", "2");
					Intent intent = new Intent(PersonalPlanShow.this,SpecificPlan.class);
					startActivity(intent);
					PersonalPlanShow.this.finish();
				}
				
				else if	(dt1.getDate()>dt2.getDate()) {
					Toast.makeText(PersonalPlanShow.this, "以前计划无法添加", Toast.LENGTH_SHORT).show();
				}
				
				else{
					SharedPrefereceHelper.putString("plan_date", tv_date.getText().toString());
					SharedPrefereceHelper.putString("inwhere", "2");
					Intent intent = new Intent(PersonalPlanShow.this,SpecificPlan.class);
					startActivity(intent);
					PersonalPlanShow.this.finish();
				}
				
			}
		});  
		 
		 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				date = sDateFormat.format(new java.util.Date()); 
				
				try {
					dt1  = sDateFormat.parse(date);
					dt2  = sDateFormat.parse(tv_date.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Click positions run one ahead of adapter positions: position 1 is the on-duty
				// row and list.size()+2 the off-duty row, and both are ignored. Example: with
				// three plans, positions 2, 3 and 4 map to list indexes 0, 1 and 2, and position 5
				// is the off-duty row.
				if (position == 1 ) {
					return;
				}
				else if (position == list.size()+2) {
					return;
				}
				else{
					// Every field of the chosen plan is stored under a PlanShow_ key before any
					// branch, so the check and edit screens can both read them; the current date
					// is stored as well, so a return here can show the same day.
					SharedPrefereceHelper.putString("personal_plan_date", tv_date.getText().toString());
					SharedPrefereceHelper.putString("PlanShow_planNo", list.get(position-2).getPlanNo());
					SharedPrefereceHelper.putString("PlanShow_customerNo", list.get(position-2).getCustomerNo());
					SharedPrefereceHelper.putString("PlanShow_customerName", list.get(position-2).getCustomerName());
					SharedPrefereceHelper.putString("PlanShow_importanceType", list.get(position-2).getImportanceType());
					SharedPrefereceHelper.putString("PlanShow_startTime", list.get(position-2).getStartTime());
					SharedPrefereceHelper.putString("PlanShow_finishTime", list.get(position-2).getFinishTime());
					SharedPrefereceHelper.putString("PlanShow_dealDate", list.get(position-2).getDealDate());
					SharedPrefereceHelper.putString("PlanShow_planTitle", list.get(position-2).getPlanTitle());
					SharedPrefereceHelper.putString("PlanShow_vehicleName", list.get(position-2).getVehicleName());
					
					
					// Same year, month, day order as the add button: a past date opens CheckMsg
					// for the plan's customer and keeps this screen, while a future date opens
					// ModificationPlan and finishes this one.
					if (dt1.getYear()>dt2.getYear()) {
						SharedPrefereceHelper.putString("Manage_date", tv_date.getText().toString());
						SharedPrefereceHelper.putString("Person_customerNo", list.get(position-2).getCustomerNo());
						Intent intent = new Intent(PersonalPlanShow.this,CheckMsg.class);
						startActivity(intent);
					}
					
					else if(dt1.getYear()<dt2.getYear()){
						SharedPrefereceHelper.putString("wherein", "2");
						Intent intent = new Intent(PersonalPlanShow.this,ModificationPlan.class);
						startActivity(intent);
						PersonalPlanShow.this.finish();
					}
					
					else if (dt1.getMonth()>dt2.getMonth()) {
						SharedPrefereceHelper.putString("Manage_date", tv_date.getText().toString());
						SharedPrefereceHelper.putString("Person_customerNo", list.get(position-2).getCustomerNo());
						Intent intent = new Intent(PersonalPlanShow.this,CheckMsg.class);
						startActivity(intent);
					}
					
					else if(dt1.getMonth()<dt2.getMonth()){
						SharedPrefereceHelper.putString("wherein", "2");
						Intent intent = new Intent(PersonalPlanShow.this,ModificationPlan.class);
						startActivity(intent);
						PersonalPlanShow.this.finish();
					}
					
					else if	(dt1.getDate()>dt2.getDate()) {
						SharedPrefereceHelper.putString("Manage_date", tv_date.getText().toString());
						SharedPrefereceHelper.putString("Person_customerNo", list.get(position-2).getCustomerNo());
						Intent intent = new Intent(PersonalPlanShow.this,CheckMsg.class);
						startActivity(intent);
					}
					
					else if(dt1.getDate()<dt2.getDate()){
						SharedPrefereceHelper.putString("wherein", "2");
						Intent intent = new Intent(PersonalPlanShow.this,ModificationPlan.class);
						startActivity(intent);
						PersonalPlanShow.this.finish();
					}
					
					else if (date.equals(tv_date.getText().toString())) {
						Toast.makeText(PersonalPlanShow.this, "当天计划无法修改", Toast.LENGTH_SHORT).show();
					}
				}
			}
    	 
    	 });
		 
	}
	
	/**
	 * Requests the plans for the date currently on screen; the reply is handled in parseResponse.
	 */
	public void  loadData() {
		System.out.println("开始发送请求");
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// personalNo comes from the userAisinNum preference, with an empty string sent if it was
		// never stored.
		paramsMap.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		paramsMap.put("dealDate", tv_date.getText().toString());
		paramsMap.put("marks", 1);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/planTask/getAll.htk", paramsMap, "POST", "JSON");
	}

	@SuppressLint("NewApi")
	@Override
	public void parseResponse(NBRequest1 request) {
		// Ends the pull-to-refresh spinner first, so it stops even when the body below throws a
		// JSONException.
		parent.onRefreshComplete();
		
		System.out.println(request);
			List<ShowSearch>  showlist = new ArrayList<ShowSearch>();
		
		try {
			JSONObject object = request.getJSONObject();
			
			// isplanclick decides how this reply is read: "1" means visit records for one
			// customer, and anything else means the day's plan list.
			String isplanclick = SharedPrefereceHelper.getString("isplanclick", "");
			
			if (isplanclick.equals("1"))
			{
				
				// Cleared at once, so only the single reply that follows the flag is treated as
				// visit records.
				SharedPrefereceHelper.putString("isplanclick", "");
				
				if (object!=null&&object.has("data")) {
					
					JSONArray array = object.getJSONArray("data");
					
					for (int i = 0; i < array.length(); i++) {
						
						ShowSearch showSearch = new ShowSearch();
						
						JSONObject arrayobject = array.getJSONObject(i);
						
						// getInt and getString throw JSONException on a missing key, which skips
						// the remaining records and both dialogs below.
						showSearch.setFinishStatus(arrayobject.getInt("finishStatus"));
						showSearch.setInTime(arrayobject.getString("inTime"));
						showSearch.setVisitDate(arrayobject.getString("visitDate"));
						showSearch.setVisitNo(arrayobject.getInt("visitNo"));
						showSearch.setSkuNo(arrayobject.getString("skuNo"));
						showSearch.setCustomerNo(arrayobject.getString("customerNo"));
						
						
						showlist.add(showSearch);
						
						
					}
					
					// With no records, a notice that cannot be cancelled is shown, and its button
					// rebuilds the plan list from object3 through reload.
					if (array.length() == 0) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("该客户无访问记录");
						
						builder.setCancelable(false);
						
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									try {
										reload();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
						});
						
						builder.create().show();
						
					}else {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setIcon(com.dk.view.drop.R.drawable.ic_launcher);
						builder.setTitle("选择查看");
						
						String[] s = new String[showlist.size()];
						
						String isOk = null;
						
						// Each chooser entry reads visitDate-inTime-status, where finishStatus 0
						// shows as not finished and 1 as finished; entries keep showlist order, so
						// the chosen index maps straight back to its record.
						for (int i = 0; i < showlist.size(); i++) {
							
							ShowSearch showSearch = showlist.get(i);
							
							String visitDate = showSearch.getVisitDate();
							
							String inTime = showSearch.getInTime();
							
							int finishStatus = showSearch.getFinishStatus();
							
							
							if (finishStatus==0) {
								isOk = "未完成";
								
							}else if(finishStatus==1){
								isOk = "已完成";
							}
							String DateTime = visitDate + "-" +inTime + "-" + isOk;
							s[i] = DateTime;
							
						}
						
						builder.setItems(s, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// The chosen visit is passed to CheckMsg through visitNo_check,
								// see_skuNo and Person_customerNo.
								ShowSearch showSearch = showlist.get(which);
								SharedPrefereceHelper.putString("visitNo_check", showSearch.getVisitNo());
								SharedPrefereceHelper.putString("see_skuNo", showSearch.getSkuNo());
								SharedPrefereceHelper.putString("Person_customerNo", showSearch.getCustomerNo());
								
								Intent intent = new Intent(PersonalPlanShow.this,CheckMsg.class);
								startActivity(intent);
								System.out.println(showSearch.getVisitNo());
							}
						});
					
						builder.show();
					
						// Rebuilds the plan list from the cached object3 while the chooser is
						// open; reload needs an earlier successful plan reply to have set list,
						// worklist and object3.
						reload();
					
					}
					closeProgressDialog();
					
				} 
				
			}else {
				if (object!=null&&object.has("success")) {
					// Fresh lists on each plan response; the adapter reads these fields directly,
					// so it is taken off the list until a new one is set for these rows.
					list = new ArrayList<PersonnalPlanModel>();
					worklist = new ArrayList<PersonnalPlanModel>();
					listview.setAdapter(null);
					
					// success is read as an Object and compared by its text, so a JSON boolean and
					// the strings "true" and "false" are treated alike.
					Object success = object.get("success");
					String x = success.toString();
					if (x.equals("false")) {
						Object object2 = object.get("msg");
						String str = object2.toString();
						Toast.makeText(this,str, Toast.LENGTH_SHORT).show();
						closeProgressDialog();
					}
					
					if (x.equals("true")) {
						object3 = object.getJSONObject("data");
						// A data object that carries workTime only stores that value; the list
						// view then keeps no adapter and shows nothing for the day.
						if (object3.has("workTime")) {
							workTime = (String) object3.get("workTime");
						}else {
							
							SharedPrefereceHelper.putString("personnal_name", object3.get("name").toString());
							
							array = object3.getJSONArray("PlanList");
							SharedPrefereceHelper.putString("personal_array", array.toString());
							
							ArrayList<HashMap<String,String>> arrayList =new ArrayList<HashMap<String,String>>();
							// Each PlanList entry must carry all thirteen keys read below, where
							// customerId feeds customerNo and vehicleName, planNo, importanceType
							// and planStatus must be numeric for getInt; a missing key throws and
							// leaves the list partly filled with no adapter set.
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
									JSONObject obj_j = array.getJSONObject(i);
									PersonnalPlanModel model=new PersonnalPlanModel();
									model.setCustomerNo(obj_j.getString("customerId"));
									model.setDealDate(obj_j.getString("dealDate"));
									model.setFinishTime(obj_j.getString("finishTime"));
									model.setPlanTitle(obj_j.getString("planTitle"));
									model.setStartTime(obj_j.getString("startTime"));
									model.setTypeNo(obj_j.getString("typeNo"));
									model.setVehicleName(obj_j.getInt("vehicleName"));
									model.setPersonnelNo(obj_j.getString("personnelNo"));
									model.setCustomerName(obj_j.getString("customerName"));
									model.setAddress(obj_j.getString("address"));
									model.setPlanNo(obj_j.getInt("planNo"));
									model.setImportanceType(obj_j.getInt("importanceType"));
									model.setPlanStatus(obj_j.getInt("planStatus"));
									
								list.add(model);
							}
							
							// works entries become worklist in reply order; the adapter expects
							// the on-duty entry first and the off-duty entry second.
							JSONArray array1 = object3.getJSONArray("works");
							
							for (int i = 0; i < array1.length(); i++) {
								JSONObject obj_j = array1.getJSONObject(i);
								PersonnalPlanModel model=new PersonnalPlanModel();
								model.setWorkStatus(obj_j.getString("workStatus"));
								model.setWorkTime(obj_j.getString("workTime"));
								model.setMark(obj_j.getString("mark"));
								worklist.add(model);
							}
							
							// A new adapter is set only after both lists are complete, because
							// getCount and getView read list and worklist on every call.
							adapter = new Myadapter();
							listview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						closeProgressDialog();
					}
					

				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds list and worklist from object3, the data of the last successful plan reply, in the
	 * same way parseResponse does, and sets a new adapter without sending any request.
	 */
	public void reload() throws JSONException {
		// Clearing rather than replacing keeps the same list objects that any current adapter
		// reads.
		list.clear();
		worklist.clear();
		
		if (object3.has("workTime")) {
			workTime = (String) object3.get("workTime");
		}else {
			SharedPrefereceHelper.putString("personnal_name", object3.get("name").toString());
			array = object3.getJSONArray("PlanList");
			SharedPrefereceHelper.putString("personal_array", array.toString());
			
			ArrayList<HashMap<String,String>> arrayList =new ArrayList<HashMap<String,String>>();
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
					JSONObject obj_j = array.getJSONObject(i);
					PersonnalPlanModel model=new PersonnalPlanModel();
					model.setCustomerNo(obj_j.getString("customerId"));
					model.setDealDate(obj_j.getString("dealDate"));
					model.setFinishTime(obj_j.getString("finishTime"));
					model.setPlanTitle(obj_j.getString("planTitle"));
					model.setStartTime(obj_j.getString("startTime"));
					model.setTypeNo(obj_j.getString("typeNo"));
					model.setVehicleName(obj_j.getInt("vehicleName"));
					model.setPersonnelNo(obj_j.getString("personnelNo"));
					model.setCustomerName(obj_j.getString("customerName"));
					model.setAddress(obj_j.getString("address"));
					model.setPlanNo(obj_j.getInt("planNo"));
					model.setImportanceType(obj_j.getInt("importanceType"));
					model.setPlanStatus(obj_j.getInt("planStatus"));
					
				list.add(model);
			}
			
			JSONArray array1 = object3.getJSONArray("works");
			
			for (int i = 0; i < array1.length(); i++) {
				JSONObject obj_j = array1.getJSONObject(i);
				PersonnalPlanModel model=new PersonnalPlanModel();
				model.setWorkStatus(obj_j.getString("workStatus"));
				model.setWorkTime(obj_j.getString("workTime"));
				model.setMark(obj_j.getString("mark"));
				worklist.add(model);
			}
			
			adapter = new Myadapter();
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Enables only the pull-from-start mode with its labels, then starts a refresh.
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();
	}
	
	
	/**
	 * Mode follows the two label flags: both true gives BOTH, only the start flag gives
	 * PULL_FROM_START, only the end flag gives PULL_FROM_END, and neither gives DISABLED. Example:
	 * startRefreshLoading passes (false, true, false), so only pull-down works and only the start
	 * labels are set. With isFirst true, the start labels are set whatever the flags say.
	 */
	private void initPullToRefreshLabel(boolean isFirst, boolean isStartLabeDefault, boolean isEndLabelDefault) {
		if(isStartLabeDefault && isEndLabelDefault) {
			parent.setMode(PullToRefreshBase.Mode.BOTH);
		} else if(isStartLabeDefault) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if(isEndLabelDefault) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			parent.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		
		if(!isFirst) {
			if(isStartLabeDefault) {
				ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
				startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
				startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
				startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
			}
			
			if (isEndLabelDefault) {
				ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false, true);
				endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
				endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
				endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));
			}
		}else {
			ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
			startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
			startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
			startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
		}
		
		
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}
	
	
	
	/**
	 * Lays out list.size()+2 rows: the on-duty row at 0, one row per plan, then the off-duty row
	 * at list.size()+1. Example: with three plans, getCount is 5, positions 1 to 3 show plans 0 to
	 * 2, and position 4 is off-duty. With no plans the two duty rows sit next to each other, and
	 * worklist still needs two entries.
	 */
	public class Myadapter extends BaseAdapter{
		
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;
		final int TYPE_3 = 2;
		
		/**
		 * Transport text, kept in a field across calls to getView.
		 */
		private String vehicleName1;

		private PersonnalPlanModel planModel;

		/**
		 * The three view types let ListView recycle each row kind only into a row of the same
		 * kind, so the getTag casts in getView match the holder that was stored.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_1;
			}else if (position == 1 + list.size()) {
				return TYPE_2;
			}else {
				return TYPE_3;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getCount() {
			return list.size()+2;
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
			// Only the holder for this row's type is filled; the other two stay null and are not
			// touched.
			ViewHolder viewholder = null;
			ViewHolder1 viewholder1 = null;
			ViewHolder2 viewholder2 = null;
			
			String workTime, workStatus;
			int type = getItemViewType(position);
			
			if (convertView==null) {
				switch (type) {
				case TYPE_1:
					viewholder1 = new ViewHolder1();
					convertView = getLayoutInflater().inflate(R.layout.personal_list_item1, null);
					viewholder1.onduty_time = (TextView) convertView.findViewById(R.id.onduty_time);
					viewholder1.img_check_normal = (ImageView) convertView.findViewById(R.id.img_check_normal);
					viewholder1.img_check_null = (ImageView) convertView.findViewById(R.id.img_check_null);
					convertView.setTag(viewholder1);
					break;
				case TYPE_2:
					viewholder2 = new ViewHolder2();
					convertView = getLayoutInflater().inflate(R.layout.presonal_layout_item2, null);
					viewholder2.offduty_time = (TextView) convertView.findViewById(R.id.offduty_time);
					viewholder2.img_check_normal = (ImageView) convertView.findViewById(R.id.img_check_normal);
					viewholder2.img_check_null = (ImageView) convertView.findViewById(R.id.img_check_null);
					convertView.setTag(viewholder2);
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
			}else {
				switch (type) {
				case TYPE_1:
					viewholder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					viewholder2 = (ViewHolder2) convertView.getTag();
					break;
				case TYPE_3:
					viewholder = (ViewHolder) convertView.getTag();
					break;
				}
			}
			
			
			switch (type) {
			case TYPE_1:
				// workStatus "1" shows the normal check image and "0" the empty one; any other
				// value leaves the visibility as the row already had it.
				if (position == 0) {
					PersonnalPlanModel persmodel = worklist.get(0);
					workTime = persmodel.getWorkTime();
					persmodel.getMark();
					workStatus = persmodel.getWorkStatus();
					
					viewholder1.onduty_time.setText(workTime);
					
					if (workStatus.equals("1")) {
						viewholder1.img_check_normal.setVisibility(View.VISIBLE);
						viewholder1.img_check_null.setVisibility(View.INVISIBLE);
					}else if (workStatus.equals("0")) {
						viewholder1.img_check_normal.setVisibility(View.INVISIBLE);
						viewholder1.img_check_null.setVisibility(View.VISIBLE);
					}
				}
				break;
			case TYPE_2:
				if (position == 1+list.size()) {
					PersonnalPlanModel persmodel = worklist.get(1);
					workTime = persmodel.getWorkTime();
					persmodel.getMark();
					workStatus = persmodel.getWorkStatus();
					
					viewholder2.offduty_time.setText(workTime);
					if (workStatus.equals("1")) {
						viewholder2.img_check_normal.setVisibility(View.VISIBLE);
						viewholder2.img_check_null.setVisibility(View.INVISIBLE);
					}else if(workStatus.equals("0")){
						viewholder2.img_check_normal.setVisibility(View.INVISIBLE);
						viewholder2.img_check_null.setVisibility(View.VISIBLE);
					}
				}
				break;
			case TYPE_3:
				
				// getItemViewType never gives TYPE_3 to these positions, so this branch is not
				// taken for them.
				if (position == 0 || position == list.size()+1 || position == list.size()+2 ) {
					return convertView;
				}else {
					// Plan rows start at position 1, so position p shows list.get(p - 1).
					planModel = list.get(position-1);
					
					viewholder.tv_personal_intime.setText(planModel.getStartTime());
					viewholder.tv_personal_outtime.setText(planModel.getFinishTime());
					
					int vehicleName = planModel.getVehicleName();
					
					// Codes 0 to 6 map to blank, walking, bus, train, coach, plane and private
					// car.
					if (vehicleName==0) {
						vehicleName1 = "";
					}else if (vehicleName==1) {
						vehicleName1 = "步行";
					}else if (vehicleName==2) {
						vehicleName1 = "公交";
					}else if (vehicleName==3) {
						vehicleName1 = "火车";
					}else if (vehicleName==4) {
						vehicleName1 = "大巴";
					}else if (vehicleName==5) {
						vehicleName1 = "飞机";
					}else if (vehicleName==6) {
						vehicleName1 = "私家车";
					}
					
					viewholder.tv_car.setText(vehicleName1);
					
					String customerName = planModel.getCustomerName();
					String customerNo = planModel.getCustomerNo();
					
					if (customerNo.equals("0")) {
					}
					
					int planStatus = planModel.getPlanStatus();
					
					// planStatus 3 shows the normal image; every other status shows the empty one.
					if (planStatus==3) {
						viewholder.img_normal.setVisibility(View.VISIBLE);
						viewholder.img_null.setVisibility(View.INVISIBLE);
					}else {
						viewholder.img_normal.setVisibility(View.INVISIBLE);
						viewholder.img_null.setVisibility(View.VISIBLE);
					}
					
					
					// tv_address is filled with the customer name, not with the model's address
					// field.
					viewholder.tv_address.setText(customerName);
					viewholder.tv_things.setText(planModel.getPlanTitle());
				}
				
				break;
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holders cache the views of each row kind in the row's tag, so getView skips findViewById on
	 * recycled rows.
	 */
	class ViewHolder2{
		TextView offduty_time;
		ImageView img_check_normal;
		ImageView img_check_null;
	}
	
	class ViewHolder1{
		TextView onduty_time;
		ImageView img_check_normal;
		ImageView img_check_null;
	}
	
	class ViewHolder{
		TextView tv_personal_intime;
		TextView tv_personal_outtime;
		TextView tv_car;
		TextView tv_things;
		TextView tv_address;
		ImageView img_normal;
		ImageView img_null;
	}
	
	/**
	 * Creates and shows the spinner only when none is showing, so repeated day changes do not
	 * stack dialogs. Back can cancel it, and the dismiss listener drops the reference so a later
	 * call makes a new one.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(PersonalPlanShow.this);
			// 设置进度条的形式为圆形转动的进度条
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置ProgressDialog 提示信息
			mDialog.setMessage("正在加载 ，请等待...");
			// 设置ProgressDialog的进度条是否不明确
			mDialog.setIndeterminate(false);
			// 设置ProgressDialog 是否可以按退回按键取消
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

	/**
	 * Called once a reply has been handled; it may run when no dialog was shown, as after the
	 * first refresh, and then does nothing.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * 日期加减
	 */
	public static Date datePlus(Date date, int days)   {
		// Adds whole calendar days, so month and year ends roll over. Example: minus one from the
		// first of a month gives the last day of the month before.
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		cd.add(Calendar.DATE, days);
		return  cd.getTime();
	}
	
	public  static  String convDate2Str(Date date, String fmt)
	{
		// A null date gives an empty string rather than an exception.
		if (date == null) return "";
	    return DateFormat.format(fmt,date).toString();
	}
	
	public static Date ConverToDate(String strDate) throws Exception
	{
		// Parses yyyy-MM-dd text; text that cannot be parsed throws ParseException, which the
		// day-change methods catch, so the shown date stays unchanged.
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.parse(strDate);
	}
	
	/**
	 * Day-change taps and swipes share loadbefore and loadnext, so both paths behave the same.
	 */
	View.OnClickListener loadbeforeday=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			loadbefore();
			
		}
	};
	
	View.OnClickListener loadnextday=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			loadnext();
			
		}
	};
	
	/**
	 * Moves the shown date back one day and writes it to tv_date before sending the request, then
	 * shows the spinner, which parseResponse closes. If the shown text does not parse, nothing is
	 * sent and the date stays as it was.
	 */
	private void loadbefore(){
		try{
			beforedate = convDate2Str(datePlus(ConverToDate(tv_date.getText().toString()), -1), "yyyy-MM-dd");
			
			tv_date.setText(beforedate);
			
			System.out.println("开始发送请求");
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
			paramsMap.put("dealDate", beforedate);
			paramsMap.put("marks", 1);
			NBRequest1 nbRequest = new NBRequest1();
			nbRequest.sendRequest(m_handler, "/app/planTask/getAll.htk", paramsMap, "POST", "JSON");
			showProgressDialog();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as loadbefore, but one day forward.
	 */
	private void loadnext(){
		try{
			nextdate = convDate2Str(datePlus(ConverToDate(tv_date.getText().toString()), +1), "yyyy-MM-dd");
			System.out.println("开始发送请求");
			tv_date.setText(nextdate);
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
			paramsMap.put("dealDate", nextdate);
			paramsMap.put("marks", 1);
			NBRequest1 nbRequest = new NBRequest1();
			nbRequest.sendRequest(m_handler, "/app/planTask/getAll.htk", paramsMap, "POST", "JSON");
			showProgressDialog();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps swipes on the list to day changes: left() loads the next day and right() the previous
	 * one, then each defers to the base class for its return value.
	 */
	private class MyGestureListener extends GestureListener {
		
		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			loadnext();
			return super.left();
		}

		@Override
		public boolean right() {
			loadbefore();
			return super.right();
		}
		
	}
	
}
