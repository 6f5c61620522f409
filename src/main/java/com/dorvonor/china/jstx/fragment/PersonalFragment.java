/*
 * Shows a signed-in user's plans as a pull-to-refresh list with six views: day plan, in progress,
 * overdue, copied, assisting and finished. A popup menu or a "steboay1" broadcast picks the view
 * by writing SharedPrefereceHelper flags such as isloadplan, isunderway and isfinished. Starting a
 * refresh runs onRefresh, which sends the request those flags select; parseResponse copies the
 * flags into fields and rebuilds list and worklist from the reply. The day view binds Myadapter,
 * which puts clock-in and clock-out rows around the plans; other views bind Myadapter2. Item
 * clicks pass the chosen plan to other screens through stored preference keys.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.exception.DataInvalidException;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.ShenqinActivity;
import com.dorvonor.china.jstx.model.PersonnalPlanModel;
import com.dorvonor.china.jstx.model.ShowSearch;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.AffairActivity;
import com.dorvonor.china.office.CheckMsg;
import com.dorvonor.china.office.LocationService;
import com.dorvonor.china.office.ModificationPlan;
import com.dorvonor.china.office.PersonTrackActivity;
import com.dorvonor.china.office.SeeListActivity;
import com.dorvonor.china.office.ShowAffairActivity;
import com.dorvonor.china.office.view.PullScrollView;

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
 * 个人计划
 */

public class PersonalFragment extends SuperFragment1
		implements
			PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * shiwulinear and linearLayout1 are shown in turn: filtered or empty views show shiwulinear
	 * and hide linearLayout1, and the day view does the reverse.
	 */
	private LinearLayout shiwulinear;
	private LinearLayout linearLayout1;
	private ProgressDialog mDialog;
	/**
	 * When true, the next closeProgressDialog only clears this flag; when false, closing the
	 * dialog also starts a refresh. showProgressDialog resets it to false whenever it creates a
	 * dialog, so a caller that wants to keep its own result must set it to true after showing the
	 * dialog.
	 */
	private boolean keepResultOnClose = false;
	/**
	 * PlanList array from the last plan reply; the filtered-view branch of parseResponse also
	 * tests its length to decide whether to show the empty panel.
	 */
	private org.json.JSONArray array;
	private ListView listview;
	private Object name;
	private String typeSign;
	/**
	 * Plans from the last plan reply, replaced by a new list each time parseResponse reads data
	 * without workTime. Both adapters and the item click handler index into it, each with its own
	 * offset.
	 */
	private List<PersonnalPlanModel> list;
	private TextView person_name;
	private String[] from = {"startTime", "finishTime", "vehicleName",
			"planTitle", "customerNo"};
	private PullScrollView pullScrollView;
	private Myadapter adapter;
	private Myadapter2 adapter2;
	private PullToRefreshListView parent;
	HashMap<String, String> map = null;
	private TextView tv_finisheTime;
	private TextView tv_creatname;
	private TextView tv_comp;
	private JSONObject object3;
	private String isSalesman;
	private ImageView img_guiji;
	private TextView text_guiji;
	private String workTime;
	/**
	 * Clock entries from the reply's "works" array; Myadapter reads those with mark "am" for the
	 * on-duty row and "pm" for the off-duty row.
	 */
	private List<PersonnalPlanModel> worklist;
	private String beforedate;
	private SimpleDateFormat sDateFormat;
	/**
	 * changeId through interfaceSign are scratch values for reading update entries: a key missing
	 * from an entry keeps the value from the previous entry, or these starting values for the
	 * first entry.
	 */
	private int changeId = 0;
	private String empNo = "";
	private String jhname = "";
	private int hasChange = 111;
	private String changeDate = "";
	private int interfaceSign = 222;
	private ImageView genxin1;
	private ImageView genxin2;
	private ImageView genxin3;
	private ImageView genxin4;
	private ImageView genxin5;
	private ImageView genxin6;
	/**
	 * Update entries stored under "genxin0", "genxin1" and so on in reply order. IFzhuantai reads
	 * keys genxin0 to genxin5, and each popup entry removes one key.
	 */
	HashMap<String, Clicton> hasmap = new HashMap<String, Clicton>();
	/**
	 * Clicton entries of the latest update reply; cleared before each fill so only that reply's
	 * entries are copied into hasmap.
	 */
	ArrayList<Clicton> arraylist = new ArrayList<Clicton>();
	/**
	 * Row positions clicked since the last view switch, added as position - 1. The adapters force
	 * a row's title to blue when its position is in here. Cleared in onCreateView and on every
	 * steboay1 broadcast.
	 */
	ArrayList<Integer> integer = new ArrayList<Integer>();
	@Override
	public int getLayoutId() {
		return 0;
	}
	/****************************************************************************
	 * 当天计划的改变与否
	 ****************************************************************************/
	BroadcastReceiver receiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in InitUi for "changeUi" and "Specific"; each action triggers a refresh
			// only when its extra is "1". The extra must be present, as toString is called on it
			// directly.
			if (intent.getAction().equals("changeUi")) {
				String IntentChangee = intent.getStringExtra("Change")
						.toString();
				if (IntentChangee.equals("1")) {
					startRefreshLoading();
				}
			}
			/************************************************
			 * 具体计划改变后刷新
			 **********************************************/
			if (intent.getAction().equals("Specific")) {
				String IntentChangee = intent.getStringExtra("SpecificPlan")
						.toString();
				if (IntentChangee.equals("1")) {
					startRefreshLoading();
				}
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated before InitUi, which looks up every widget through mBaseView.
		mBaseView = inflater
				.inflate(R.layout.works_fragment, container, false);
		// A new view starts with no rows marked as clicked.
		integer.clear();
		InitUi();
		// With isForter stored as "", the item click handler notifies adapter rather than adapter2
		// until a view switch writes "0" or "1".
		SharedPrefereceHelper.putString("IsgeiClicton", "1");
		SharedPrefereceHelper.putString("ifpermission ", "1");
		SharedPrefereceHelper.putString("isForter", "");
		/****************************************************************************
		 * 注册广播,接收传过来的值，进行时间复原
		 ****************************************************************************/
		modeReceiver = new MyReceiver1();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("steboay1");
		getActivity().registerReceiver(modeReceiver, filter1);
		return mBaseView;
	}
	private MyReceiver1 modeReceiver;
	@Override
	public void onDestroyView() {
		// onCreateView registers modeReceiver and, through InitUi, receiver1, so each view
		// lifecycle unregisters the same pair it registered.
		getActivity().unregisterReceiver(receiver1);
		getActivity().unregisterReceiver(modeReceiver);
		super.onDestroyView();
	}
	@SuppressLint("SimpleDateFormat")
	private void InitUi() {
		client = (TextView) mBaseView.findViewById(R.id.client);// 顶部客户名称
		mBaseView.findViewById(R.id.btn_file).setVisibility(View.GONE);// 搜索栏隐藏
		mBaseView.findViewById(R.id.left_button).setVisibility(View.GONE);// 返回图标

		plan_add = (ImageView) mBaseView.findViewById(R.id.plan_add);// 添加计划

		img_guiji = (ImageView) mBaseView.findViewById(R.id.img_guiji);// 轨迹图标
		text_guiji = (TextView) mBaseView.findViewById(R.id.text_guiji);
		img_guiji.setVisibility(View.GONE);
		plan_search = (ImageView) mBaseView.findViewById(R.id.plan_search);// 搜索图标
		plan_search.setVisibility(View.GONE);
		mBaseView.findViewById(R.id.tv_date).setVisibility(View.GONE);
		mBaseView.findViewById(R.id.personal_re).setVisibility(View.GONE);
		/**************************************************************************************************
		 * 个人计划中的已完成情况
		 **************************************************************************************************/
		personal_rel_name = (RelativeLayout) mBaseView
				.findViewById(R.id.personal_rel_name);
		personal_finish = (RelativeLayout) mBaseView
				.findViewById(R.id.personal_finish);
		shiwulinear = (LinearLayout) mBaseView.findViewById(R.id.shiwulinear);
		linearLayout1 = (LinearLayout) mBaseView
				.findViewById(R.id.linearLayout1);
		tv_finish_time = (TextView) mBaseView.findViewById(R.id.tv_finish_time);
		finish_date1 = (TextView) mBaseView.findViewById(R.id.finish_date1);
		finish_date2 = (TextView) mBaseView.findViewById(R.id.finish_date2);
		finish_search = (TextView) mBaseView.findViewById(R.id.finish_search);
		personal_rel_name.setVisibility(View.VISIBLE);
		/**************************************************************************************************
		 * 个人计划中的已完成情况
		 **************************************************************************************************/
		person_name = (TextView) mBaseView.findViewById(R.id.person_name);
		tv_finisheTime = (TextView) mBaseView.findViewById(R.id.tv_finishTime);
		tv_creatname = (TextView) mBaseView.findViewById(R.id.tv_creatname);
		tv_comp = (TextView) mBaseView.findViewById(R.id.tv_comp);
		person_name.setText("");
		tv_date = (TextView) mBaseView.findViewById(R.id.tv_date1);
		// date is today's text in yyyy-MM-dd. It is computed here once, so every later reset of
		// tv_date to date uses the day the view was created.
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date = sDateFormat.format(new java.util.Date());
		tv_date.setText(date);
		person_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The previous/next day dialog is offered only in the day view, that is when none
				// of the five filter flags last copied by parseResponse is "1".
				if (!isccplan.equals("1") && !ispartnerplan.equals("1")
						&& !isdelayed.equals("1") && !isunderway.equals("1")
						&& !isfinished.equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("查看计划");
					builder.setMessage("点击查看个人计划的详情？");
					builder.setNegativeButton("上一天",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									loadbefore();
								}
							});
					builder.setPositiveButton("下一天",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadnext();
								}
							}).show();
				}
			}
		});
		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sendMessage only queues SHOW_DATAPICK, so setDateTime below runs before the
				// handler and the picker opens on today's date rather than on the last date
				// picked.
				Message m = new Message();
				m.what = SHOW_DATAPICK;
				dateandtimeHandler.sendMessage(m);
				setDateTime();
			}
		});
		/************************************************************************
		 * 轨迹图标的点击事件
		 **********************************************************************/
		SharedPrefereceHelper.putString("specificplan", "");
		// The track screen reads the user's own number from Track_personal; parseResponse shows
		// this icon only when isSalesman is "1".
		img_guiji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPrefereceHelper.putString("Track_personal",
						SharedPrefereceHelper.getString("userAisinNum", ""));
				startActivity(new Intent(getActivity(), PersonTrackActivity.class));
			}
		});
		/**
		 * 添加图标
		 */
		plan_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		/**
		 * 搜索图标
		 */
		plan_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowView();
				IFzhuantai();
			}
		});
		/**
		 * 起止日期选择
		 */
		finish_date1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each range field marks itself with "1" and clears the other, so
				// mDateSetListener1 writes only into the field that opened the picker.
				SharedPrefereceHelper.putString("finish_date1", "1");
				SharedPrefereceHelper.putString("finish_date2", "");
				Message m = new Message();
				m.what = SHOW_TIMEPICK;
				dateandtimeHandler.sendMessage(m);
			}
		});
		finish_date2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPrefereceHelper.putString("finish_date2", "1");
				SharedPrefereceHelper.putString("finish_date1", "");
				Message m = new Message();
				m.what = SHOW_TIMEPICK;
				dateandtimeHandler.sendMessage(m);
			}
		});
		/**
		 * 搜索按钮
		 */
		finish_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish_search "1" stays stored for parseResponse, which then empties the list on
				// a failed reply. keepResultOnClose is set after showProgressDialog because
				// creating a dialog resets it.
				SharedPrefereceHelper.putString("finish_search", "1");
				showProgressDialog();
				keepResultOnClose = true;
				finishedsearch();
			}
		});
		client.setText("个人计划");
		// Seeds the picker fields with the current date and time.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		parent = (PullToRefreshListView) mBaseView
				.findViewById(R.id.scroll_parent);
		// This fragment is the refresh listener, so every refresh of parent runs onRefresh.
		parent.setOnRefreshListener(this);
		listview = parent.getRefreshableView();
		listview.setScrollbarFadingEnabled(true);
		listview.setDividerHeight(0);
		listview.setCacheColorHint(getResources().getColor(R.color.tm));
		listview.setSelector(android.R.color.transparent);
		listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		/**************************************************************************************************************************************
		 * @判断跳转页面
		 **************************************************************************************************************************************/
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records position - 1 and redraws the current adapter so the clicked row can be
				// coloured as visited.
				integer.add(position - 1);
				SharedPrefereceHelper.putString("gettimti", client.getText()
						.toString());
				// isForter "1" marks the copied and assisting views, which show adapter2; the
				// default "1" also picks adapter2 when the key is absent.
				if (SharedPrefereceHelper.getString("isForter", "1").equals("1")) {
					adapter2.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
				if (!isccplan.equals("1") && !ispartnerplan.equals("1")
						&& !isunderway.equals("1") && !isdelayed.equals("1")
						&& !isfinished.equals("1")) {
					// Compares today with the date in tv_date: result 0 means the chosen day is
					// today, above 0 a past day, below 0 a future day. If a parse fails, that
					// Calendar keeps the time getInstance gave it.
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					date = sDateFormat.format(new java.util.Date());
					Calendar c1 = Calendar.getInstance();
					Calendar c2 = Calendar.getInstance();
					try {
						dt1 = sDateFormat.parse(date);
						c1.setTime(dt1);
						dt2 = sDateFormat.parse(tv_date.getText().toString());
						c2.setTime(dt2);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					int result = c1.compareTo(c2);
					/*********************************************************************************************
					 * 当前时间和选择的时间，登陆人日程
					 ************************************************************************************************/
					if (result == 0) {
						/*
						 * 打卡
						 */
						if (position == 1) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("打卡");
							builder.setMessage("是否确认打卡？");
							builder.setNegativeButton("取消", null);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// onduty sends the am clock-in and opens the progress
											// dialog; the isonduty flag and the location service
											// start right away, without waiting for the reply.
											onduty();
											SharedPrefereceHelper.putString(
													"isonduty", "1");
											/***********************************************
											 * 上班打卡之后，开启定位服务
											 ***********************************************/
											Intent service = new Intent(
													getActivity(),
													LocationService.class);
											getActivity().startService(service);
										}
									})
									.show();
						} else if (position == list.size() + 2) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("打卡");
							builder.setMessage("是否确认打卡？");
							builder.setNegativeButton("取消", null);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// offduty sends the pm clock-in; as with on-duty, the
											// flag and the location service follow at once.
											offduty();
											SharedPrefereceHelper.putString(
													"isoffduty", "1");
											/***********************************************
											 * 下班打卡之后，开启定位服务
											 ***********************************************/
											Intent service = new Intent(
													getActivity(),
													LocationService.class);
											getActivity().startService(service);
										}
									})
									.show();
						} else {
							// typeSign "2" opens the read-only affair view by planNo; "3" stores
							// customer, personnel, date and plan keys for SeeListActivity; other
							// values do nothing.
							typeSign = list.get(position - 2).getTypeSign();
							if (typeSign.equals("2")) {
								SharedPrefereceHelper.putString("planNo", list
										.get(position - 2).getPlanNo());
								startActivity(new Intent(getActivity(),
										ShowAffairActivity.class));
							} else if (typeSign.equals("3")) {
								SharedPrefereceHelper.putString(
										"Person_customerNo",
										list.get(position - 2).getCustomerNo());
								SharedPrefereceHelper.putString("customerName",
										list.get(position - 2).getCustomerName());
								list.get(position - 2).getPersonnelNo();
								SharedPrefereceHelper.putString("personnelNo",
										list.get(position - 2).getPersonnelNo());
								SharedPrefereceHelper.putString("Manage_date",
										tv_date.getText().toString());
								SharedPrefereceHelper.putString(
										"Person_PlanNo",
										list.get(position - 2).getPlanNo());
								startActivity(new Intent(getActivity(),
										SeeListActivity.class));
							}
						}
						/*********************************************************************************************
						 * 当前时间大于选择时间，我的事务
						 ************************************************************************************************/
					} else if (result > 0) {
						// For a past day the clock rows do nothing and plans open in view-only
						// screens; visit plans go to CheckMsg with the customer and the date
						// shown.
						if (position != 1 && position != list.size() + 2) {
							typeSign = list.get(position - 2).getTypeSign();
							if (typeSign.equals("2")) {
								SharedPrefereceHelper.putString("planNo", list
										.get(position - 2).getPlanNo());
								startActivity(new Intent(getActivity(),
										ShowAffairActivity.class));
							} else if (typeSign.equals("3")) {
								SharedPrefereceHelper.putString("customerName",
										list.get(position - 2).getCustomerName());
								SharedPrefereceHelper.putString("Manage_date",
										tv_date.getText().toString());
								SharedPrefereceHelper.putString(
										"Person_customerNo",
										list.get(position - 2).getCustomerNo());
								startActivity(new Intent(getActivity(),
										CheckMsg.class));
							}
						}
						/*********************************************************************************************
						 * 当前时间小于选择时间，我的计划
						 ************************************************************************************************/
					} else if (result < 0) {
						// For a future day plans open for editing: affairs (typeSign "2") unless
						// planStatus is 3, which the toast reports as finished; visit plans ("3")
						// go to ModificationPlan after savedata2.
						if (position != 1 && position != list.size() + 2) {
							typeSign = list.get(position - 2).getTypeSign();
							int planStatus = list.get(position - 2)
									.getPlanStatus();
							if (typeSign.equals("2")) {
								if (planStatus == 3) {
									Toast.makeText(getActivity(), "已完成的事务无法修改",
											Toast.LENGTH_SHORT).show();
								} else {
									savedata(position);
									/*************************************************************************************
									 * 跳到页面
									 *************************************************************************************/
									startActivity(new Intent(getActivity(),
											AffairActivity.class));
								}
							} else if (typeSign.equals("3")) {
								savedata2(position);
								startActivity(new Intent(getActivity(),
										ModificationPlan.class));
							}
						}
					}
				} else {
					// Filtered views use Myadapter2, which has no clock rows, so the plan is
					// list.get(position - 1).
					String change = list.get(position - 1).getTypeSign();
					if (change.equals("2")) {
						SharedPrefereceHelper.putString("planNo", list
								.get(position - 1).getPlanNo());
						startActivity(new Intent(getActivity(),
								ShowAffairActivity.class));
					} else if (change.equals("3")) {
						// Visit plans are refused in the overdue view; in the finished view they
						// open ShenqinActivity, in the other filtered views SeeListActivity.
						if (isdelayed.equals("1")) {
							Toast.makeText(getActivity(), "超期拜访计划无法处理", Toast.LENGTH_SHORT)
									.show();
						} else {
							if (isfinished.equals("1")) {
								SharedPrefereceHelper.putString("customerName",
										list.get(position - 1).getCustomerName());
								SharedPrefereceHelper.putString("Manage_date",
										tv_date.getText().toString());
								SharedPrefereceHelper.putString(
										"Person_customerNo",
										list.get(position - 1).getCustomerNo());
								startActivity(new Intent(getActivity(),
										ShenqinActivity.class));
							} else {
								SharedPrefereceHelper.putString(
										"Person_customerNo",
										list.get(position - 1).getCustomerNo());
								SharedPrefereceHelper.putString("customerName",
										list.get(position - 1).getCustomerName());
								list.get(position - 1).getPersonnelNo();
								SharedPrefereceHelper.putString("personnelNo",
										list.get(position - 1).getPersonnelNo());
								SharedPrefereceHelper.putString(
										"Person_PlanNo",
										list.get(position - 1).getPlanNo());
								startActivity(new Intent(getActivity(),
										SeeListActivity.class));
							}
						}
					}
				}
			}
		});
		// The view flags are reset to the day view before the first refresh, because onRefresh
		// picks its request from them.
		SharedPrefereceHelper.putString("isunderway", "");
		SharedPrefereceHelper.putString("isdelayed", "");
		SharedPrefereceHelper.putString("isccplan", "");
		SharedPrefereceHelper.putString("ispartnerplan", "");
		SharedPrefereceHelper.putString("isloadplan", "1");
		SharedPrefereceHelper.putString("isfinished", "");
		SharedPrefereceHelper.putString("finish_search", "");
		startRefreshLoading();
		IntentFilter filter = new IntentFilter();
		filter.addAction("changeUi");
		filter.addAction("Specific");
		// receiver1 here is the field. The MyReceiver1 registered in onCreateView is held in
		// modeReceiver.
		getActivity().registerReceiver(receiver1, filter);
	}
	/*********************************************************************************************************************
	 * @修改事务数据
	 **********************************************************************************************************************/
	private void savedata(int position) {
		// Copies the plan at list index position - 2 (Myadapter numbering) into preference keys
		// read by AffairActivity, with toChange "1" written first.
		SharedPrefereceHelper.putString("toChange", "1");
		SharedPrefereceHelper.putString("planTitle", list.get(position - 2)
				.getPlanTitle());
		SharedPrefereceHelper.putString("planContent",
				list.get(position - 2).getPlanContent());
		SharedPrefereceHelper.putString("partnerNo",
				list.get(position - 2).getPartnerNo());
		SharedPrefereceHelper.putString("partnerName",
				list.get(position - 2).getPartnerName());
		SharedPrefereceHelper.putString("ccNo", list.get(position - 2).getCcNo());
		SharedPrefereceHelper.putString("ccName",
				list.get(position - 2).getCcName());
		SharedPrefereceHelper.putString("startTime",
				list.get(position - 2).getStartTime());
		SharedPrefereceHelper.putString("finishTime",
				list.get(position - 2).getFinishTime());
		SharedPrefereceHelper.putString("expectedDate",
				list.get(position - 2).getExpectedDate());
		SharedPrefereceHelper.putString("dealDate",
				list.get(position - 2).getDealDate());
		SharedPrefereceHelper.putString("importanceType",
				list.get(position - 2).getImportanceType());
		SharedPrefereceHelper.putString("planNo", list.get(position - 2)
				.getPlanNo());
	}
	/*********************************************************************************************************************
	 * @发送请求的方法
	 **********************************************************************************************************************/
	public void loadPlan() {
		/******************************************************************************************************************************************************
		 * 取到保存的时间，再次请求的时候直接使用
		 ********************************************************************************************************************************************************/
		System.out.println("开始发送请求");
		// isload "1", set by onRefresh for a plain refresh, is consumed and selects today's date;
		// otherwise the text last saved as personal_plan_date by updateDateDisplay or savedata2 is
		// shown and requested.
		String str = SharedPrefereceHelper.getString("personal_plan_date", "");
		if (SharedPrefereceHelper.getString("isload", "").equals("1")) {
			SharedPrefereceHelper.putString("isload", "");
			tv_date.setText(date);
		} else {
			tv_date.setText(str);
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		// dealDate is read back from tv_date, so the request matches the date the header shows.
		data.put("dealDate", tv_date.getText().toString());
		data.put("marks", 1);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/planTask/getAll.htk", data,
				"POST", "JSON");
	}
	/*********************************************************************************************************************
	 * @上班中打卡
	 **********************************************************************************************************************/
	public void onduty() {
		// Posts the am clock-in to getWorks.htk with an empty position; parseResponse checks only
		// its data.isSuccess field.
		SharedPrefereceHelper.putString("onduty", "1");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("position", "");
		data.put("mark", "am");
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest2(resultHandler, "/app/BasePlanVO/getWorks.htk",
				data, "POST", "JSON", getActivity());
		// The dialog opens after the request and leaves keepResultOnClose false, so when
		// parseResponse closes it a refresh reloads the day with the new clock time.
		showProgressDialog();
	}
	/*********************************************************************************************************************
	 * @下班中打卡
	 **********************************************************************************************************************/
	public void offduty() {
		// Same as onduty but with mark "pm"; it writes the same onduty key.
		SharedPrefereceHelper.putString("onduty", "1");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("position", "");
		data.put("mark", "pm");
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest2(resultHandler, "/app/BasePlanVO/getWorks.htk",
				data, "POST", "JSON", getActivity());
		showProgressDialog();
	}
	/*********************************************************************************************************************
	 * @历史搜索
	 **********************************************************************************************************************/
	public void finishedsearch() {
		// Builds the finished or overdue query from the range fields and leaves out a field whose
		// text is empty. Finished views send beforeDate and afterDate, overdue views startDate and
		// endDate; with neither flag set no request is sent. The flags are the copies
		// parseResponse last read.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		if (isfinished.equals("1")) {
			if (!"".equals(finish_date1.getText().toString())) {
				data.put("beforeDate", finish_date1.getText().toString());
			}
			if (!"".equals(finish_date2.getText().toString())) {
				data.put("afterDate", finish_date2.getText().toString());
			}
			nbRequest.sendRequest(resultHandler, "/app/BasePlan/getfinished.htk",data, "POST", "JSON");
		} else if (isdelayed.equals("1")) {
			if (!"".equals(finish_date1.getText().toString())) {
				data.put("startDate", finish_date1.getText().toString());
			}
			if (!"".equals(finish_date2.getText().toString())) {
				data.put("endDate", finish_date2.getText().toString());
			}
			nbRequest.sendRequest(resultHandler, "/app/BasePlan/getDelayed.htk",data, "POST", "JSON");
		}
	}
	@Override
	/*********************************************************************************************************************
	 * @默认初始数据加载
	 **********************************************************************************************************************/
	public void loadData() {
		// Requests BasePlan/getAll for the user and shows today's date. The dialog it opens keeps
		// keepResultOnClose false, so closing it on reply also starts a refresh.
		showProgressDialog();
		System.out.println("开始发送请求");
		tv_date.setText(date);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/BasePlan/getAll.htk", data,
				"POST", "JSON");
	}
	@Override
	public void parseResponse(NBRequest1 request) {
		// Stops the refresh indicator first, whatever the reply holds.
		parent.onRefreshComplete();
		System.out.println(request);
		JSONObject object;
		try {
			object = request.getJSONObject();
			/*********************************************************************************************************************
			 * @判断点击进入哪个计划
			 **********************************************************************************************************************/
			String planclick = SharedPrefereceHelper
					.getString("isplanclick", "");
			// The view flags are copied into fields here; the click handler, finishedsearch and
			// Myadapter2 read these copies, so they follow the view of the last reply rather than
			// the latest menu choice.
			isccplan = SharedPrefereceHelper.getString("isccplan", "");
			ispartnerplan = SharedPrefereceHelper.getString("ispartnerplan", "");
			isunderway = SharedPrefereceHelper.getString("isunderway", "");
			isdelayed = SharedPrefereceHelper.getString("isdelayed", "");
			isfinished = SharedPrefereceHelper.getString("isfinished", "");
			finish_search2 = SharedPrefereceHelper.getString("finish_search", "");
			// A null body for the day request means no usable reply; the dialog closes and the
			// user is asked to retry.
			if (request.getUrl().equals("/app/planTask/getAll.htk")) {
				if (object == null) {
					closeProgressDialog();
					Toast.makeText(getActivity(), "当前网络状态差,请稍候再试",
							Toast.LENGTH_LONG).show();
				}
			}
			// Clock-in replies carry data.isSuccess, and "0" asks the user to clock in again.
			// These replies still go on to the success handling below.
			if ("/app/BasePlanVO/getWorks.htk".equals(request.getUrl())) {
				if (object != null) {
					if (object.has("data")) {
						if (object.has("data")) {
							String isSuccess = object.getJSONObject("data")
									.getString("isSuccess");
							if (isSuccess.equals("0")) {
								Toast.makeText(getActivity(), "数据传输失败，请重新打卡",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
			/**************************************************************************************************************************************
			 * @跳转到访问记录
			 **************************************************************************************************************************************/
			if (planclick.equals("1")) {
				SharedPrefereceHelper.putString("isplanclick", "");
				List<ShowSearch> showlist = new ArrayList<ShowSearch>();
				if (object != null) {
					if (object.has("data")) {
						JSONArray array;
						array = object.getJSONArray("data");
						// Each visit entry must carry finishStatus, inTime, visitDate, visitNo,
						// skuNo and customerNo; a missing key throws JSONException, which the
						// catch below only prints.
						for (int i = 0; i < array.length(); i++) {
							ShowSearch search = new ShowSearch();
							JSONObject user = array.getJSONObject(i);
							search.setFinishStatus(user.getInt("finishStatus"));
							search.setInTime(user.getString("inTime"));
							search.setVisitDate(user.getString("visitDate"));
							search.setVisitNo(user.getInt("visitNo"));
							search.setSkuNo(user.getString("skuNo"));
							search.setCustomerNo(user.getString("customerNo"));
							showlist.add(search);
						}
						// With no visits the dialog cannot be cancelled, so reload runs once the
						// user confirms and redraws the list from the cached object3.
						if (array.length() == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setMessage("该客户无访问记录");
							builder.setCancelable(false);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												reload();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
							builder.create().show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle("选择查看");
							String[] cities = new String[showlist.size()];
							String isOk = null;
							// Each label is visitDate-inTime-status. finishStatus 0 gives 未完成 and
							// 1 gives 已完成; any other value reuses the previous label's status, or
							// null for the first.
							for (int i = 0; i < showlist.size(); i++) {
								ShowSearch showSearch = showlist.get(i);
								String visitDate = showSearch.getVisitDate();
								String inTime = showSearch.getInTime();
								int finishStatus = showSearch.getFinishStatus();
								if (finishStatus == 0) {
									isOk = "未完成";
								} else if (finishStatus == 1) {
									isOk = "已完成";
								}
								String DateTime = visitDate + "-" + inTime + "-"
										+ isOk;
								cities[i] = DateTime;
							}
							builder.setItems(cities,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The handler finds the visit by its index in the
											// chooser and passes its visitNo, skuNo and customerNo
											// to CheckMsg.
											ShowSearch showSearch = showlist
													.get(which);
											SharedPrefereceHelper.putString(
													"visitNo_check",
													showSearch.getVisitNo());
											SharedPrefereceHelper.putString(
													"see_skuNo",
													showSearch.getSkuNo());
											SharedPrefereceHelper.putString(
													"Person_customerNo",
													showSearch.getCustomerNo());
											startActivity(new Intent(
													getActivity(),
													CheckMsg.class));
											System.out.println(showSearch
													.getVisitNo());
										}
									});
							builder.show();
							// reload runs as soon as the chooser opens, rebuilding the list from
							// the cached object3.
							reload();
						}
						// In the visit branch the dialog closes only when data is present, and the
						// success handling below is skipped.
						closeProgressDialog();
					}
				}
			} else {
				/*********************************************************************************************************************
				 * success为false时提示错误信息，为true时解析数据
				 **********************************************************************************************************************/
				if (object != null && object.has("success")) {
					closeProgressDialog();
					Object success = object.get("success");
					String x = success.toString();
					if (x.equals("false")) {
						if (object != null && object.has("msg")) {
							String str = object.get("msg").toString();
							// This exact message offers the join request in ShenqinActivity; any
							// other message is shown as a toast.
							if (str.equals("暂无此权限")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setTitle("是否申请权限");
								builder.setMessage("是否申请加入集团");
								builder.setNegativeButton("取消", null);
								builder.setPositiveButton("申请",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												startActivity(new Intent(
														getActivity(),
														ShenqinActivity.class));
											}
										}).show();
							} else {
								Toast.makeText(getActivity(), str,
										Toast.LENGTH_SHORT).show();
							}
							// In a filtered view, or after a range search, a failure empties the
							// list and shows the empty panel instead of old rows.
							if (isccplan.equals("1")
									|| ispartnerplan.equals("1")
									|| isunderway.equals("1")
									|| isdelayed.equals("1")
									|| isfinished.equals("1")
									|| finish_search2.equals("1")) {
								if (list.size() != 0) {
									list.clear();
									adapter2 = new Myadapter2();
									listview.setAdapter(adapter2);
									adapter2.notifyDataSetChanged();
								}
								shiwulinear.setVisibility(View.VISIBLE);
								linearLayout1.setVisibility(View.GONE);
							}
						}
						closeProgressDialog();
					}
					if (x.equals("true")) {
						/*********************************************************************************
						 * 判断是否计划改变
						 *********************************************************************************/
						String isupdate = SharedPrefereceHelper.getString(
								"isupdate", "");
						// isupdate "1" marks an update-status reply: each data entry becomes a
						// Clicton stored under genxin0, genxin1 and so on for IFzhuantai. The flag
						// is consumed so the next success reply is read as plans again.
						if ("1".equals(isupdate)) {
							SharedPrefereceHelper.putString("isupdate", "");
							JSONArray array2 = object.getJSONArray("data");
							arraylist.clear();
							for (int j = 0; j < array2.length(); j++) {
								JSONObject jsonObject2 = (JSONObject) array2.get(j);
								if (jsonObject2.has("changeId")) {
									changeId = jsonObject2.getInt("changeId");
								}
								if (jsonObject2.has("empNo")) {
									empNo = jsonObject2.getString("empNo");
								}
								if (jsonObject2.has("name")) {
									jhname = jsonObject2.getString("name");
								}
								if (jsonObject2.has("hasChange")) {
									hasChange = jsonObject2.getInt("hasChange");
								}
								if (jsonObject2.has("changeDate")) {
									changeDate = jsonObject2
											.getString("changeDate");
								}
								if (jsonObject2.has("interfaceSign")) {
									interfaceSign = jsonObject2
											.getInt("interfaceSign");
								}
								Clicton clicton = new Clicton(jsonObject2,
										changeId, empNo, jhname, hasChange,
										changeDate, interfaceSign);
								arraylist.add(clicton);
							}
							// Keys follow reply order; keys beyond this reply's length stay in
							// hasmap from earlier replies.
							for (int i = 0; i < arraylist.size(); i++) {
								hasmap.put("genxin" + i, arraylist.get(i));
							}
							System.out.println("-------------计划内容-----------");
							System.out.println(hasmap.toString());
						} else {
							/*********************************************************************************
							 * 加载计划列表
							 *********************************************************************************/
							object3 = object.getJSONObject("data");
							list = new ArrayList<PersonnalPlanModel>();
							worklist = new ArrayList<PersonnalPlanModel>();
							// A response that carries workTime is treated as a clock-in result.
							// Only workTime is kept; name, PlanList and works are ignored, and the
							// list fields just emptied are taken off the list with their adapter.
							if (object3.has("workTime")) {
								workTime = (String) object3.get("workTime");
								listview.setAdapter(null);
							} else {
								if (object3.has("name")) {
									name = object3.get("name");
									String name1 = name.toString();
									person_name.setText(name1);
									SharedPrefereceHelper.putString(
											"personnal_name", name.toString());
								}
								if (object3.has("isSalesman")) {
									isSalesman = object3.getString("isSalesman");
									SharedPrefereceHelper.putString("isSalesman",
											isSalesman);
								}
								// PlanList is required; without it JSONException is thrown, the
								// catch only prints it, and closeProgressDialog is not reached.
								array = object3.getJSONArray("PlanList");
								SharedPrefereceHelper.putString("personal_array",
										array.toString());
								// isForter decides below which read flag each plan gets.
								String isForter = SharedPrefereceHelper
										.getString("isForter", "");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object2 = array.getJSONObject(i);
									PersonnalPlanModel model = new PersonnalPlanModel();
									// getString and getInt throw on a missing key, so each plan
									// needs every field from customerId to typeSign; the fields
									// read after them are optional.
									model.setCustomerNo(object2
											.getString("customerId"));
									model.setDealDate(object2
											.getString("dealDate"));
									model.setFinishTime(object2
											.getString("finishTime"));
									model.setPlanTitle(object2
											.getString("planTitle"));
									model.setStartTime(object2
											.getString("startTime"));
									model.setVehicleName(object2
											.getInt("vehicleName"));
									model.setPersonnelNo(object2
											.getString("personnelNo"));
									model.setCustomerName(object2
											.getString("customerName"));
									model.setAddress(object2
											.getString("address"));
									model.setPlanNo(object2.getInt("planNo"));
									model.setImportanceType(object2
											.getInt("importanceType"));
									model.setPlanStatus(object2
											.getInt("planStatus"));
									model.setTypeSign(object2
											.getString("typeSign"));
									/*****************************************************
									 * 已完成数据
									 *****************************************************/
									if (object2.has("createrName")) {
										model.setCreaterName(object2
												.getString("createrName"));
									}
									if (object2.has("expectedDate")) {
										model.setExpectedDate(object2
												.getString("expectedDate"));
									}
									if (object2.has("planContent")) {
										model.setPlanContent(object2
												.getString("planContent"));
									}
									if (object2.has("dealDate")) {
										model.setDealDate(object2
												.getString("dealDate"));
									}
									// A value "0" for the partner and copy fields is stored as
									// empty; org.json getString renders a numeric 0 as "0" too.
									if (object2.has("partnerNo")) {
										if (object2.getString("partnerNo")
												.equals("0")) {
											model.setPartnerNo("");
										} else {
											model.setPartnerNo(object2
													.getString("partnerNo"));
										}
									}
									if (object2.has("partnerName")) {
										if (object2.getString("partnerName")
												.equals("0")) {
											model.setPartnerName("");
										} else {
											model.setPartnerName(object2
													.getString("partnerName"));
										}
									}
									if (object2.has("ccNo")) {
										if (object2.getString("ccNo").equals("0")) {
											model.setCcNo("");
										} else {
											model.setCcNo(object2
													.getString("ccNo"));
										}
									}
									if (object2.has("ccName")) {
										if (object2.getString("ccName").equals(
												"0")) {
											model.setCcName("");
										} else {
											model.setCcName(object2
													.getString("ccName"));
										}
									}
									/*****************************************************
									 * 已完成数据
									 *****************************************************/
									if (object2.has("finishedDate")) {
										model.setFinishedDate(object2
												.getString("finishedDate"));
									}
									if (object2.has("typeName")) {
										model.setTypeName(object2.getString("typeName"));
									}
									if (object2.has("completion")) {
										model.setCompletion(object2.getString("completion"));
									}
									// planScan scanStatus
									if (isForter.equals("1")) {
										if (object2.has("planScan")) {
											model.setPlanscan(object2.getInt("planScan"));
										}
									} else {
										if (object2.has("scanStatus")) {
											model.setScanstatus(object2.getInt("scanStatus"));
										}
									}
									list.add(model);
								}
								// works is optional here; each entry needs workStatus, workTime
								// and mark.
								if (object3.has("works")) {
									JSONArray array2 = object3.getJSONArray("works");
									for (int i = 0; i < array2.length(); i++) {
										JSONObject object2 = array2.getJSONObject(i);
										PersonnalPlanModel model = new PersonnalPlanModel();
										model.setWorkStatus(object2.getString("workStatus"));
										model.setWorkTime(object2.getString("workTime"));
										model.setMark(object2.getString("mark"));
										worklist.add(model);
									}
								}
								// Day view: shows the add and search icons, shows the track icon
								// only for salesmen, and binds Myadapter with its clock rows.
								if (!isccplan.equals("1")&& !ispartnerplan.equals("1")
										&& !isunderway.equals("1")
										&& !isdelayed.equals("1")
										&& !isfinished.equals("1")) {
									shiwulinear.setVisibility(View.GONE);
									linearLayout1.setVisibility(View.VISIBLE);
									plan_search.setVisibility(View.VISIBLE);
									plan_add.setVisibility(View.VISIBLE);
									if ("1".equals(isSalesman)) {
										img_guiji.setVisibility(View.VISIBLE);
										text_guiji.setVisibility(View.VISIBLE);
									} else {
										img_guiji.setVisibility(View.GONE);
										text_guiji.setVisibility(View.GONE);
									}
									adapter = new Myadapter();
									listview.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								} else {
									// Filtered views: an empty array shows the empty panel and a
									// toast, with the completion header only for finished plans;
									// otherwise both panels hide. Either way Myadapter2 is bound.
									if (array.length() == 0) {
										if (isfinished.equals("1")) {
											tv_comp.setVisibility(View.VISIBLE);
										} else {
											tv_comp.setVisibility(View.GONE);
										}
										shiwulinear.setVisibility(View.VISIBLE);
										linearLayout1.setVisibility(View.GONE);
										Toast.makeText(getActivity(), "暂无数据",
												Toast.LENGTH_SHORT).show();
									} else {
										shiwulinear.setVisibility(View.GONE);
										linearLayout1.setVisibility(View.GONE);
									}
									adapter2 = new Myadapter2();
									listview.setAdapter(adapter2);
									adapter2.notifyDataSetChanged();
								}
							}
							// Closing here starts a refresh unless keepResultOnClose was set.
							// Refresh requests open no dialog, so the reply to that refresh closes
							// nothing and the chain stops.
							closeProgressDialog();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DataInvalidException e) {
			e.printStackTrace();
		}
	}
	/*********************************************************************************************************************
	 * @刷新页面,查看详细情况
	 **********************************************************************************************************************/
	public void reload() throws JSONException {
		// Rebuilds list and worklist from the cached object3 and binds a new Myadapter, so the
		// result is always in day layout. Unlike parseResponse it also reads typeNo, requires name
		// and works, and skips the optional fields; a missing key throws JSONException to the
		// caller.
		list.clear();
		worklist.clear();
		if (object3.has("workTime")) {
			workTime = (String) object3.get("workTime");
		} else {
			SharedPrefereceHelper.putString("personnal_name", object3.get("name")
					.toString());
			array = object3.getJSONArray("PlanList");
			SharedPrefereceHelper.putString("personal_array", array.toString());
			for (int i = 0; i < array.length(); i++) {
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
				model.setPlanNo(object2.getInt("planNo"));
				model.setImportanceType(object2.getInt("importanceType"));
				model.setPlanStatus(object2.getInt("planStatus"));
				model.setTypeSign(object2.getString("typeSign"));
				list.add(model);
			}
			JSONArray array2 = object3.getJSONArray("works");
			for (int i = 0; i < array2.length(); i++) {
				JSONObject object2 = array2.getJSONObject(i);
				PersonnalPlanModel model = new PersonnalPlanModel();
				model.setWorkStatus(object2.getString("workStatus"));
				model.setWorkTime(object2.getString("workTime"));
				model.setMark(object2.getString("mark"));
				worklist.add(model);
			}
			adapter = new Myadapter();
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void notifyData() {
	}
	@Override
	public void dissmisshead() {
	}
	/*********************************************************************************************************************
	 * @进度条
	 **********************************************************************************************************************/
	private void showProgressDialog() {
		// Creates a dialog only when none is showing, so repeated calls keep one dialog and do not
		// reset keepResultOnClose. Cancelling with the back key clears mDialog through the dismiss
		// listener, so closeProgressDialog then skips its refresh.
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
			keepResultOnClose = false;
		}
	}
	private void closeProgressDialog() {
		// Does nothing without a dialog. Otherwise it dismisses the dialog and either consumes
		// keepResultOnClose or starts a refresh that reloads the current view.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
			if (keepResultOnClose) {
				keepResultOnClose = false;
			} else {
				startRefreshLoading();
			}
		}
	}
	/**
	 * 开始刷新
	 */
	public void startRefreshLoading() {
		// Allows pulling from the top only and puts the list into its refreshing state, which
		// reaches onRefresh through the listener set in InitUi.
		Log.d("m_tag", "====== 开始加载 === ");
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();
	}
	private void initPullToRefreshLabel(boolean first, boolean includeStart,
			boolean includeEnd) {
		// Both flags give BOTH, start only PULL_FROM_START, end only PULL_FROM_END, neither
		// DISABLED.
		if (includeStart && includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.BOTH);
		} else if (includeStart) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			parent.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		// With first true only the top header is labelled, whatever the include flags say.
		if (!first) {
			if (includeStart) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
				// Labels need resources, so they are set only while the fragment is attached; the
				// mode changes either way.
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(
							R.string.pull_down_refresh));
					proxy.setReleaseLabel(getResources().getString(
							R.string.release_to_refresh));
					proxy.setRefreshingLabel(getResources().getString(
							R.string.refreshing_now));
				}
			}
			if (includeEnd) {
				ILoadingLayout proxy = parent
						.getLoadingLayoutProxy(false, true);
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(
							R.string.pull_up_loading_more));
					proxy.setReleaseLabel(getResources().getString(
							R.string.release_to_loading_more));
					proxy.setRefreshingLabel(getResources().getString(
							R.string.loading_more));
				}
			}
		} else {
			ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
			if (isAdded()) {
				proxy.setPullLabel(getResources().getString(
						R.string.pull_down_refresh));
				proxy.setReleaseLabel(getResources().getString(
						R.string.release_to_refresh));
				proxy.setRefreshingLabel(getResources().getString(
						R.string.refreshing_now));
			}
		}
	}
	private String date;
	private Date dt1;
	private Date dt2;
	/**
	 * Date the pickers open on and that the updateDateDisplay methods format; mMonth is 0-based as
	 * in Calendar.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour, mMinute;
	private TextView tv_date;
	/***************************************************************************************************************
	 * 刷新和下拉刷新
	 *************************************************************************************************************/
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reads the flags fresh from preferences rather than the field copies and sends one
		// request for each flag that is "1". Each view switch shown here sets one flag and clears
		// the rest, so one request normally goes out.
		String specificmark = SharedPrefereceHelper.getString("specificplan","");
		String isunderway = SharedPrefereceHelper.getString("isunderway", "");
		String isdelayed = SharedPrefereceHelper.getString("isdelayed", "");
		String isccplan = SharedPrefereceHelper.getString("isccplan", "");
		String ispartnerplan = SharedPrefereceHelper.getString("ispartnerplan","");
		String isloadplan = SharedPrefereceHelper.getString("isloadplan", "");
		String isfinished = SharedPrefereceHelper.getString("isfinished", "");
		if (isloadplan.equals("1")) {
			// specificplan "1" is consumed and lets loadPlan keep the saved date; otherwise isload
			// makes loadPlan show and request today.
			if (specificmark.equals("1")) {
				SharedPrefereceHelper.putString("specificplan", "");
				loadPlan();
			} else {
				SharedPrefereceHelper.putString("isload", "1");
				tv_date.setText(date);
				loadPlan();
			}
		}
		if (isunderway.equals("1")) {
			planunderway();
		}
		if (isdelayed.equals("1")) {
			// Overdue and finished refreshes also clear the range fields, so the next search has
			// no dates unless new ones are picked.
			plandelayed();
			finish_date1.setText("");
			finish_date2.setText("");
		}
		if (isccplan.equals("1")) {
			planccplan();
		}
		if (ispartnerplan.equals("1")) {
			planpartnerplan();
		}
		if (isfinished.equals("1")) {
			planfinish();
			finish_date1.setText("");
			finish_date2.setText("");
		}
	}
	private void setDateTime() {
		// Resets the picker fields to today without touching any view.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
	private void setDateTime1() {
		// Same reset, then writes today into finish_date1.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay1();
	}
	private void setDateTime2() {
		// Same reset, then writes today into finish_date2.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay2();
	}
	private void updateDateDisplay() {
		// Builds yyyy-MM-dd from the picker fields, adding one to the 0-based month and padding to
		// two digits: mMonth 8 gives "09" and mDay 7 gives "07". The text is also saved as
		// personal_plan_date, which loadPlan reuses.
		StringBuilder date = new StringBuilder().append(mYear).append("-")
				.append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay);
		tv_date.setText(date.toString());
		SharedPrefereceHelper.putString("personal_plan_date", date.toString());
	}
	private void updateDateDisplay1() {
		// Same format, written into finish_date1 only; nothing is saved.
		StringBuilder date = new StringBuilder().append(mYear).append("-")
				.append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay);
		finish_date1.setText(date.toString());
	}
	private void updateDateDisplay2() {
		// Same format, written into finish_date2 only; nothing is saved.
		StringBuilder date = new StringBuilder().append(mYear).append("-")
				.append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay);
		finish_date2.setText(date.toString());
	}
	/** 日期选择器。 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The pick is stored before the flag checks so each branch formats the same values.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String date_isFirst = SharedPrefereceHelper
					.getString("date_isFirst", "");
			finish_date12 = SharedPrefereceHelper.getString("finish_date1", "");
			finish_date22 = SharedPrefereceHelper.getString("finish_date2", "");
			// The first callback made while the picker is shown moves date_isFirst from "1" to "2",
			// writes tv_date, saves personal_plan_date and loads that day's plans. Later callbacks
			// are ignored.
			if (date_isFirst.equals("1") && view.isShown()) {
				SharedPrefereceHelper.putString("date_isFirst", "2");
				updateDateDisplay();
				loadmsg();
			}
			// The range flags are honoured here as well and cleared to "" once used.
			if (finish_date12.equals("1")) {
				SharedPrefereceHelper.putString("finish_date1", "");
				updateDateDisplay1();
			}
			if (finish_date22.equals("1")) {
				SharedPrefereceHelper.putString("finish_date2", "");
				updateDateDisplay2();
			}
		}
	};
	/** 日期选择器。 */
	private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			finish_date12 = SharedPrefereceHelper.getString("finish_date1", "");
			finish_date22 = SharedPrefereceHelper.getString("finish_date2", "");
			// This follows the same rule for the range fields. The click sets "1", and the first
			// callback made while the picker is shown turns it into "2" and writes the date.
			// The "2" stays until the next click on either field resets both flags.
			if (finish_date12.equals("1") && view.isShown()) {
				SharedPrefereceHelper.putString("finish_date1", "2");
				updateDateDisplay1();
			}
			if (finish_date22.equals("1") && view.isShown()) {
				SharedPrefereceHelper.putString("finish_date2", "2");
				updateDateDisplay2();
			}
		}
	};
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;
	private static final int SHOW_TIMEPICK = 2;
	private static final int SHOW_DATAPICK = 0;
	private RelativeLayout personal_rel_name;
	private RelativeLayout personal_finish;
	private TextView tv_finish_time;
	private TextView finish_date1;
	private TextView finish_date2;
	private TextView finish_search;
	private String finish_date12;
	private String finish_date22;
	private String finish_search2;
	private TextView client;// 顶部客户名称
	private String isccplan;
	private String ispartnerplan;
	private String isunderway;
	private String isdelayed;
	private String isfinished;
	private ImageView plan_add;
	private ImageView plan_search;
	private View mBaseView;
	private LinearLayout contentLayout;
	private PopupWindow pw;
	/**
	 * Built without a looper argument, so it runs on the thread that creates the fragment. tv_date
	 * and the range fields post here to open a picker on mYear, mMonth and mDay.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DATAPICK : // 更新日期
					// date_isFirst "1" makes mDateSetListener act only on the first onDateSet
					// callback after the picker opens.
					SharedPrefereceHelper.putString("date_isFirst", "1");
					DatePickerDialog dialog = new DatePickerDialog(
							getActivity(), mDateSetListener, mYear, mMonth,
							mDay);
					dialog.show();
					dialog.updateDate(mYear, mMonth, mDay);
					break;
				case SHOW_TIMEPICK : // 选择查询的起止日期
					// SHOW_TIMEPICK also opens a date picker, bound to mDateSetListener1 for the
					// range fields and starting at the last values in the picker fields.
					DatePickerDialog dialog1 = new DatePickerDialog(
							getActivity(), mDateSetListener1, mYear, mMonth,
							mDay);
					dialog1.show();
					dialog1.updateDate(mYear, mMonth, mDay);
					break;
			}
		}
	};
	private String nextdate;
	/*********************************************************************************************************************
	 * @选中日期的计划
	 **********************************************************************************************************************/
	public void loadmsg() {
		// Requests the day that mDateSetListener has just written into tv_date. It opens no
		// progress dialog, so the reply starts no extra refresh.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("dealDate", tv_date.getText().toString());
		data.put("marks", 1);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/planTask/getAll.htk", data,
				"POST", "JSON");
	}
	/*********************************************************************************************************************
	 * @上一天
	 **********************************************************************************************************************/
	private void loadbefore() {
		// Moves tv_date one day back and requests that day. An unparsable date throws before
		// tv_date changes and only the stack trace is printed. keepResultOnClose is set after the
		// dialog opens, so closing it keeps this day instead of refreshing back to today.
		try {
			beforedate = convDate2Str(
					datePlus(ConverToDate(tv_date.getText().toString()), -1),
					"yyyy-MM-dd");
			tv_date.setText(beforedate);
			System.out.println("开始发送请求");
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("personalNo",
					SharedPrefereceHelper.getString("userAisinNum", ""));
			data.put("dealDate", beforedate);
			data.put("marks", 1);
			NBRequest1 nbRequest = new NBRequest1();
			nbRequest.sendRequest(resultHandler, "/app/planTask/getAll.htk",
					data, "POST", "JSON");
			showProgressDialog();
			keepResultOnClose = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*********************************************************************************************************************
	 * @下一天
	 **********************************************************************************************************************/
	private void loadnext() {
		// Same as loadbefore with +1 day; datePlus rolls the last day of a month into the next
		// month.
		try {
			nextdate = convDate2Str(
					datePlus(ConverToDate(tv_date.getText().toString()), +1),
					"yyyy-MM-dd");
			System.out.println("开始发送请求");
			tv_date.setText(nextdate);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("personalNo",
					SharedPrefereceHelper.getString("userAisinNum", ""));
			data.put("dealDate", nextdate);
			data.put("marks", 1);
			NBRequest1 nbRequest = new NBRequest1();
			nbRequest.sendRequest(resultHandler, "/app/planTask/getAll.htk",
					data, "POST", "JSON");
			showProgressDialog();
			keepResultOnClose = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Day-view adapter with rows on-duty, plans, off-duty. With three plans getCount is 5: row 0
	 * on-duty, rows 1 to 3 list indexes 0 to 2, row 4 off-duty. getItem and getItemId return
	 * placeholders; the click handler reads list directly.
	 */
	public class Myadapter extends BaseAdapter {
		private PersonnalPlanModel planModel;
		private String vehicleName1;
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;
		final int TYPE_3 = 2;
		@Override
		public int getViewTypeCount() {
			return 3;// 这里，你需要返回Type的一共数量,有几种item，就return几
		}
		@Override
		public int getItemViewType(int position) {
			// Row 0 is the on-duty row (TYPE_1), row list.size() + 1 the off-duty row (TYPE_2) and
			// every other row a plan (TYPE_3). The value must stay below getViewTypeCount, which
			// is 3.
			if (position == 0) {
				return TYPE_1;
			} else if (position == list.size() + 1) {
				return TYPE_2;
			}
			return TYPE_3;
		}
		@Override
		public int getCount() {
			return list.size() + 2;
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
			// Inflates the layout for the row's type once and keeps its holder in the tag;
			// getItemViewType and getViewTypeCount let the ListView hand back only a recycled view
			// of the same type, so the tag cast matches.
			ViewHolder holder = null;
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
					case TYPE_1 :
						holder1 = new ViewHolder1();
						convertView = getActivity().getLayoutInflater()
								.inflate(R.layout.personal_list_item1, null);
						holder1.onduty_time = (TextView) convertView
								.findViewById(R.id.onduty_time);
						holder1.Text_Regional = (TextView) convertView
								.findViewById(R.id.text_Regional);
						holder1.img_check_normal = (ImageView) convertView
								.findViewById(R.id.img_check_normal);
						holder1.img_check_null = (ImageView) convertView
								.findViewById(R.id.img_check_null);
						convertView.setVisibility(View.VISIBLE);
						convertView.setTag(holder1);
						break;
					case TYPE_2 :
						holder2 = new ViewHolder2();
						convertView = getActivity().getLayoutInflater()
								.inflate(R.layout.presonal_layout_item2, null);
						holder2.offduty_time = (TextView) convertView
								.findViewById(R.id.offduty_time);
						holder2.img_check_normal = (ImageView) convertView
								.findViewById(R.id.img_check_normal);
						holder2.img_check_null = (ImageView) convertView
								.findViewById(R.id.img_check_null);
						convertView.setTag(holder2);
						break;
					case TYPE_3 :
						holder = new ViewHolder();
						convertView = getActivity().getLayoutInflater()
								.inflate(R.layout.personal_item, null);
						holder.tv_personal_intime = (TextView) convertView
								.findViewById(R.id.tv_personal_intime);
						holder.tv_personal_outtime = (TextView) convertView
								.findViewById(R.id.tv_personal_outtime);
						holder.tv_car = (TextView) convertView
								.findViewById(R.id.tv_car);
						holder.tv_things = (TextView) convertView
								.findViewById(R.id.tv_things);
						holder.tv_address = (TextView) convertView
								.findViewById(R.id.tv_address);
						holder.img_normal = (ImageView) convertView
								.findViewById(R.id.img_normal);
						holder.img_null = (ImageView) convertView
								.findViewById(R.id.img_null);
						convertView.setTag(holder);
						break;
				}
			} else {
				switch (type) {
					case TYPE_1 :
						holder1 = (ViewHolder1) convertView.getTag();
						break;
					case TYPE_2 :
						holder2 = (ViewHolder2) convertView.getTag();
						break;
					case TYPE_3 :
						holder = (ViewHolder) convertView.getTag();
						break;
				}
			}
			// 条件不满足时继续执行下一个分支
			switch (type) {
				case TYPE_3 :
					// The extra checks keep list.get(position - 1) within range for plan rows.
					if (list != null && position != 0
							&& position != list.size() + 1
							&& position != list.size() + 2) {
						planModel = list.get(position - 1);
						System.out.println("-------------list内容------------");
						System.out.println("Scanstatus="+planModel.getScanstatus());
						System.out.println("Planscan="+planModel.getPlanscan());
						String IsForweount = SharedPrefereceHelper.getString("isForter", "");
						// isForter "0" colours the title by scanStatus, any other value by
						// planScan: 0 gives blush, anything else blue. A position found in integer
						// is then forced to blue.
						if (IsForweount.equals("0")) {
							if (planModel.getScanstatus() == 0) {
								holder.tv_things.setTextColor(getResources().getColor(R.color.blush));
							} else {
								holder.tv_things.setTextColor(getResources().getColor(R.color.blue));
							}
						} else {
							if (planModel.getPlanscan() == 0) {
								holder.tv_things.setTextColor(getResources().getColor(R.color.blush));
							} else {
								holder.tv_things.setTextColor(getResources().getColor(R.color.blue));
							}
						}
						if (integer.size() > 0) {
							for (int i = 0; i < integer.size(); i++) {
								if (integer.get(i) == position) {
									holder.tv_things
											.setTextColor(getResources().getColor(R.color.blue));
								}
							}
						}
						holder.tv_personal_intime.setText(planModel
								.getStartTime());
						holder.tv_personal_outtime.setText(planModel
								.getFinishTime());
						holder.tv_car.setText(planModel.getTypeName());
						String customerName = planModel.getCustomerName();
						String customerNo = planModel.getCustomerNo();
						if (customerNo.equals("0")) {
						}
						// A customer name of "0" is shown as empty.
						if (customerName.equals("0")) {
							customerName = "";
						}
						int planStatus = planModel.getPlanStatus();
						// planStatus 3 shows img_normal; any other status shows img_null.
						if (planStatus == 3) {
							holder.img_normal.setVisibility(View.VISIBLE);
							holder.img_null.setVisibility(View.INVISIBLE);
						} else {
							holder.img_normal.setVisibility(View.INVISIBLE);
							holder.img_null.setVisibility(View.VISIBLE);
						}
						holder.tv_address.setText(customerName);
						holder.tv_things.setText(planModel.getPlanTitle());
						break;
					}
				case TYPE_1 :
					if (position == 0) {
						// Every am entry updates the on-duty row, so the last one wins. workStatus
						// "1" shows the time and the checked icon, "0" the empty icon without
						// clearing the time, and other values change nothing.
						for (int i = 0; i < worklist.size(); i++) {
							PersonnalPlanModel model = worklist.get(i);
							String workTime = model.getWorkTime();
							String mark = model.getMark();
							String workStatus = model.getWorkStatus();
							if (mark.equals("am")) {
								if (workStatus.equals("1")) {
									holder1.onduty_time.setText(workTime);
									holder1.img_check_normal
											.setVisibility(View.VISIBLE);
									holder1.img_check_null
											.setVisibility(View.INVISIBLE);
								} else if (workStatus.equals("0")) {
									holder1.img_check_normal
											.setVisibility(View.INVISIBLE);
									holder1.img_check_null
											.setVisibility(View.VISIBLE);
								}
							}
						}
						break;
					}
				case TYPE_2 :
					// Same rule for pm entries on the off-duty row.
					if (position == list.size() + 1) {
						for (int i = 0; i < worklist.size(); i++) {
							PersonnalPlanModel model = worklist.get(i);
							String workTime = model.getWorkTime();
							String mark = model.getMark();
							String workStatus = model.getWorkStatus();
							if (mark.equals("pm")) {
								if (workStatus.equals("1")) {
									holder2.offduty_time.setText(workTime);
									holder2.img_check_normal
											.setVisibility(View.VISIBLE);
									holder2.img_check_null
											.setVisibility(View.INVISIBLE);
								} else if (workStatus.equals("0")) {
									holder2.img_check_normal
											.setVisibility(View.INVISIBLE);
									holder2.img_check_null
											.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					break;
			}
			return convertView;
		}
	}
	/**
	 * Shared by both adapters: Myadapter fills tv_personal_intime, tv_personal_outtime, tv_car,
	 * tv_things, tv_address and the images; Myadapter2 fills list_creatname, list_title,
	 * tv_completion and tv_personal_intime.
	 */
	class ViewHolder {
		TextView list_creatname;
		TextView list_title;
		TextView tv_address;
		TextView tv_personal_intime;
		TextView tv_personal_outtime;
		TextView tv_car;
		TextView tv_things;
		TextView tv_completion;
		ImageView img_null;
		ImageView img_normal;
	}
	/**
	 * Holder for the on-duty row.
	 */
	class ViewHolder1 {
		TextView onduty_time;
		TextView Text_Regional;
		ImageView img_check_normal;
		ImageView img_check_null;
	}
	/**
	 * Holder for the off-duty row.
	 */
	class ViewHolder2 {
		TextView offduty_time;
		ImageView img_check_normal;
		ImageView img_check_null;
	}
	/*
	 * adapter
	 */
	public class Myadapter2 extends BaseAdapter {
		/**
		 * Adapter for the filtered views: rows map one to one onto list, with no clock rows.
		 */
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null;
			// Every bind writes "2" under the ifpermission key.
			SharedPrefereceHelper.putString("ifpermission ", "2");
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.personal_list_item,null);
				holder.list_creatname = (TextView) convertView.findViewById(R.id.list_creatname);
				holder.list_title = (TextView) convertView.findViewById(R.id.list_title);
				holder.tv_personal_intime = (TextView) convertView.findViewById(R.id.list_finishTime);
				holder.tv_completion = (TextView) convertView.findViewById(R.id.tv_completion);
				// Creating a row also hides the completion header and shows the list header panel;
				// the finished branch below shows tv_comp again.
				tv_comp.setVisibility(View.GONE);
				shiwulinear.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PersonnalPlanModel model = list.get(position);
			System.out.println("-------------list内容------------");
			System.out.println("Scanstatus="+model.getScanstatus());
			System.out.println("Planscan="+model.getPlanscan());
			String IsForweount = SharedPrefereceHelper.getString("isForter", "");
			if (IsForweount.equals("0")) {
				if (model.getScanstatus() == 0) {
					holder.list_title.setTextColor(getResources().getColor(R.color.blush));
				} else {
					holder.list_title.setTextColor(getResources().getColor(R.color.blue));
				}
			} else {
				if (model.getPlanscan() == 0) {
					holder.list_title.setTextColor(getResources().getColor(R.color.blush));
				} else {
					holder.list_title.setTextColor(getResources().getColor(R.color.blue));
				}
			}
			if (integer.size() > 0) {
				for (int i = 0; i < integer.size(); i++) {
					if (integer.get(i) == position) {
						holder.list_title.setTextColor(getResources().getColor(R.color.blue));
					}
				}
			}
			// buffer holds expectedDate and finishTime on two lines for the views that show that
			// pair.
			StringBuffer buffer = new StringBuffer();
			buffer.append(model.getExpectedDate());
			buffer.append("\n");
			buffer.append(model.getFinishTime());
			// Header and columns follow the view flags last copied by parseResponse: finished
			// shows type, completion and finishedDate; in-progress and overdue show type and the
			// date pair; others show the creator.
			if (isfinished.equals("1")) {
				tv_creatname.setText("类型");
				holder.tv_completion.setVisibility(View.VISIBLE);
				tv_comp.setVisibility(View.VISIBLE);
				holder.tv_completion.setText(model.getCompletion());
				holder.list_creatname.setText(model.getTypeName());
				holder.tv_personal_intime.setText(model.getFinishedDate());
			} else if (isunderway.equals("1")) {
				tv_creatname.setText("类型");
				holder.tv_completion.setVisibility(View.GONE);
				holder.list_creatname.setText(model.getTypeName());
				holder.tv_personal_intime.setText(buffer.toString());
			} else if (isdelayed.equals("1")) {
				tv_creatname.setText("类型");
				holder.tv_completion.setVisibility(View.GONE);
				holder.list_creatname.setText(model.getTypeName());
				holder.tv_personal_intime.setText(buffer.toString());
			} else {
				tv_creatname.setVisibility(View.VISIBLE);
				tv_creatname.setText("创建人");
				holder.tv_completion.setVisibility(View.GONE);
				holder.list_creatname.setVisibility(View.VISIBLE);
				holder.tv_personal_intime.setText(buffer.toString());
				holder.list_creatname.setText(model.getCreaterName());
			}
			holder.list_title.setText(model.getPlanTitle());
			return convertView;
		}
	}
	/**
	 * Handles "steboay1" broadcasts whose boayss extra names a view. Each branch mirrors the
	 * matching popup entry in ShowView and also stores a jihua key as "0". The extras must be
	 * present with a non-null boayss; an unknown name only clears integer.
	 */
	class MyReceiver1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Bundle bundle = arg1.getExtras();
			String boayss = bundle.getString("boayss");
			// The day view sends its request directly with today's date; the other views set their
			// flag and call startRefreshLoading, whose onRefresh picks the request.
			if (boayss.equals("个人计划")) {
				SharedPrefereceHelper.putString("jihua1", "0");
				int interfaceSign = 1;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "0");
				client.setText("个人计划");
				SharedPrefereceHelper.putString("isunderway", "");
				SharedPrefereceHelper.putString("isdelayed", "");
				SharedPrefereceHelper.putString("isccplan", "");
				SharedPrefereceHelper.putString("ispartnerplan", "");
				SharedPrefereceHelper.putString("isloadplan", "1");
				SharedPrefereceHelper.putString("isfinished", "");
				SharedPrefereceHelper.putString("ifpermission ", "1");
				tv_date.setText(date);
				tv_date.setClickable(true);
				SharedPrefereceHelper.putString("isbig", "1");
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));
				data.put("dealDate", tv_date.getText().toString());
				data.put("marks", 1);
				NBRequest1 nbRequest = new NBRequest1();
				nbRequest.sendRequest(resultHandler, "/app/planTask/getAll.htk",data, "POST", "JSON");
				personal_rel_name.setVisibility(View.VISIBLE);
				personal_finish.setVisibility(View.GONE);
			} else if (boayss.equals("进行中计划")) {
				SharedPrefereceHelper.putString("jihua2", "0");
				int interfaceSign = 2;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "0");
				client.setText("进行中计划");
				tv_date.setText(date);
				tv_date.setClickable(false);
				SharedPrefereceHelper.putString("isunderway", "1");
				SharedPrefereceHelper.putString("isdelayed", "");
				SharedPrefereceHelper.putString("isccplan", "");
				SharedPrefereceHelper.putString("ispartnerplan", "");
				SharedPrefereceHelper.putString("isloadplan", "");
				SharedPrefereceHelper.putString("isfinished", "");
				SharedPrefereceHelper.putString("ifpermission ", "1");
				personal_rel_name.setVisibility(View.VISIBLE);
				personal_finish.setVisibility(View.GONE);
				startRefreshLoading();
			} else if (boayss.equals("超期计划")) {
				SharedPrefereceHelper.putString("jihua4", "0");
				int interfaceSign = 4;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "0");
				tv_date.setText(date);
				client.setText("超期计划");
				tv_date.setClickable(false);
				SharedPrefereceHelper.putString("isunderway", "");
				SharedPrefereceHelper.putString("isdelayed", "1");
				SharedPrefereceHelper.putString("isccplan", "");
				SharedPrefereceHelper.putString("ispartnerplan", "");
				SharedPrefereceHelper.putString("isloadplan", "");
				SharedPrefereceHelper.putString("isfinished", "");
				SharedPrefereceHelper.putString("ifpermission ", "1");
				// Overdue and finished views swap the name bar for the date-range bar and clear
				// its fields.
				personal_rel_name.setVisibility(View.GONE);
				personal_finish.setVisibility(View.VISIBLE);
				finish_date1.setText("");
				finish_date2.setText("");
				startRefreshLoading();
			} else if (boayss.equals("抄送计划")) {
				SharedPrefereceHelper.putString("jihua5", "0");
				interfaceSign = 5;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "1");
				tv_date.setText(date);
				client.setText("抄送计划");
				tv_date.setClickable(false);
				SharedPrefereceHelper.putString("isunderway", "");
				SharedPrefereceHelper.putString("isdelayed", "");
				SharedPrefereceHelper.putString("isccplan", "1");
				SharedPrefereceHelper.putString("ispartnerplan", "");
				SharedPrefereceHelper.putString("isloadplan", "");
				SharedPrefereceHelper.putString("isfinished", "");
				SharedPrefereceHelper.putString("ifpermission ", "2");
				personal_rel_name.setVisibility(View.VISIBLE);
				personal_finish.setVisibility(View.GONE);
				startRefreshLoading();
			} else if (boayss.equals("协助计划")) {
				SharedPrefereceHelper.putString("jihua6", "0");
				int interfaceSign = 6;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "1");
				tv_date.setText(date);
				client.setText("协助计划");
				tv_date.setClickable(false);
				SharedPrefereceHelper.putString("isunderway", "");
				SharedPrefereceHelper.putString("isdelayed", "");
				SharedPrefereceHelper.putString("isccplan", "");
				SharedPrefereceHelper.putString("ispartnerplan", "1");
				SharedPrefereceHelper.putString("isloadplan", "");
				SharedPrefereceHelper.putString("isfinished", "");
				SharedPrefereceHelper.putString("ifpermission ", "2");
				personal_rel_name.setVisibility(View.VISIBLE);
				personal_finish.setVisibility(View.GONE);
				startRefreshLoading();
			} else if (boayss.equals("已完成计划")) {
				SharedPrefereceHelper.putString("jihua3", "0");
				int interfaceSign = 3;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "0");
				tv_date.setText(date);
				client.setText("已完成计划");
				tv_date.setClickable(false);
				SharedPrefereceHelper.putString("isunderway", "");
				SharedPrefereceHelper.putString("isdelayed", "");
				SharedPrefereceHelper.putString("isccplan", "");
				SharedPrefereceHelper.putString("ispartnerplan", "");
				SharedPrefereceHelper.putString("isloadplan", "");
				SharedPrefereceHelper.putString("isfinished", "1");
				SharedPrefereceHelper.putString("ifpermission ", "1");
				personal_rel_name.setVisibility(View.GONE);
				personal_finish.setVisibility(View.VISIBLE);
				finish_date1.setText("");
				finish_date2.setText("");
				startRefreshLoading();
			}
			// Switching views forgets which rows were clicked.
			integer.clear();
		}
	}
	/*********************************************************************************************************************
	 * @获取日期
	 **********************************************************************************************************************/
	public static Date datePlus(Date base, int days) {
		// Adds whole days with Calendar.add, which rolls months and years: the last day of a year
		// plus one gives the first day of the next.
		Calendar cal = Calendar.getInstance();
		cal.setTime(base);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}
	public static String convDate2Str(Date date, String format) {
		// Returns "" for null; otherwise formats with android.text.format.DateFormat.
		if (date == null) {
			return "";
		} else {
			return DateFormat.format(format, date).toString();
		}
	}
	/*********************************************************************************************************************
	 * @时间格式转为dateformat yyyy-MM-dd
	 **********************************************************************************************************************/
	public static Date ConverToDate(String strDate) throws Exception {
		// Parses yyyy-MM-dd with SimpleDateFormat's default lenient mode, so day 32 rolls into the
		// next month; unparsable text throws ParseException.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.parse(strDate);
	}
	/*********************************************************************************************************************
	 * @弹出popupwindow悬浮窗体
	 **********************************************************************************************************************/
	@SuppressLint("RtlHardcoded")
	public void ShowView() {
		// Opens the view menu at the right edge, half the screen wide minus 20 pixels. y is the
		// height of include1 plus the top of the content area, so the popup sits just below that
		// bar. genxin1 to genxin6 are bound here, so IFzhuantai must run after this call.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.showview_popu, null);
		int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		pw = new PopupWindow(contentView, w / 2 - 20, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(contentView);
		ColorDrawable dw = new ColorDrawable(0);
		// A background drawable, here transparent, lets the focusable popup close on an outside
		// touch or the back key.
		pw.setBackgroundDrawable(dw);
		int y = getActivity().findViewById(R.id.include1).getHeight() + getActivity().getWindow().findViewById(android.R.id.content).getTop();
		pw.showAtLocation((View) getActivity().findViewById(R.id.plan_search),Gravity.RIGHT | Gravity.TOP, 10, y);
		pw.setOutsideTouchable(true);
		TextView tv_dayPlan = (TextView) contentView.findViewById(R.id.tv_dayPlan);
		TextView tv_doing = (TextView) contentView.findViewById(R.id.tv_doing);
		TextView tv_chaoqi = (TextView) contentView.findViewById(R.id.tv_chaoqi);
		TextView tv_chaosong = (TextView) contentView.findViewById(R.id.tv_chaosong);
		TextView tv_xiezhu = (TextView) contentView.findViewById(R.id.tv_xiezhu);
		TextView tv_finish = (TextView) contentView.findViewById(R.id.tv_finish);
		genxin1 = (ImageView) contentView.findViewById(R.id.genxin1);
		genxin2 = (ImageView) contentView.findViewById(R.id.genxin2);
		genxin3 = (ImageView) contentView.findViewById(R.id.genxin3);
		genxin4 = (ImageView) contentView.findViewById(R.id.genxin4);
		genxin5 = (ImageView) contentView.findViewById(R.id.genxin5);
		genxin6 = (ImageView) contentView.findViewById(R.id.genxin6);
		// 当天计划
		tv_dayPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int interfaceSign = 1;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "0");
				// Each entry removes its own update key and hides its marker: day genxin0 and
				// genxin1, in progress genxin1 and genxin2, finished genxin2 and genxin3, overdue
				// genxin3 and genxin4, copied genxin4 and genxin5, assisting genxin5 and genxin6.
				hasmap.remove("genxin" + 0);
				genxin1.setVisibility(View.GONE);
				client.setText("个人计划");
				SharedPrefereceHelper.putString("isunderway", "");
				SharedPrefereceHelper.putString("isdelayed", "");
				SharedPrefereceHelper.putString("isccplan", "");
				SharedPrefereceHelper.putString("ispartnerplan", "");
				SharedPrefereceHelper.putString("isloadplan", "1");
				SharedPrefereceHelper.putString("isfinished", "");
				SharedPrefereceHelper.putString("ifpermission ", "1");
				// The day entry requests today directly and dismisses the popup last; the other
				// entries dismiss first and rely on startRefreshLoading.
				tv_date.setText(date);
				tv_date.setClickable(true);
				SharedPrefereceHelper.putString("isbig", "1");
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));
				data.put("dealDate", tv_date.getText().toString());
				data.put("marks", 1);
				NBRequest1 nbRequest = new NBRequest1();
				nbRequest.sendRequest(resultHandler, "/app/planTask/getAll.htk",data, "POST", "JSON");
				personal_rel_name.setVisibility(View.VISIBLE);
				personal_finish.setVisibility(View.GONE);
				pw.dismiss();
			}
		});
		// 进行中
		tv_doing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int interfaceSign = 2;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "0");
				hasmap.remove("genxin" + 1);
				genxin2.setVisibility(View.GONE);
				client.setText("进行中计划");
				tv_date.setText(date);
				pw.dismiss();
				tv_date.setClickable(false);
				SharedPrefereceHelper.putString("isunderway", "1");
				SharedPrefereceHelper.putString("isdelayed", "");
				SharedPrefereceHelper.putString("isccplan", "");
				SharedPrefereceHelper.putString("ispartnerplan", "");
				SharedPrefereceHelper.putString("isloadplan", "");
				SharedPrefereceHelper.putString("isfinished", "");
				SharedPrefereceHelper.putString("ifpermission ", "1");
				personal_rel_name.setVisibility(View.VISIBLE);
				personal_finish.setVisibility(View.GONE);
				startRefreshLoading();
			}
		});
		// 超期计划
		tv_chaoqi.setOnClickListener(new View.OnClickListener() {
			private int interfaceSign;

			@Override
			public void onClick(View v) {
				int interfaceSign = 4;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "0");
				hasmap.remove("genxin" + 3);
				genxin4.setVisibility(View.GONE);
				pw.dismiss();
				tv_date.setText(date);
				client.setText("超期计划");
				tv_date.setClickable(false);
				SharedPrefereceHelper.putString("isunderway", "");
				SharedPrefereceHelper.putString("isdelayed", "1");
				SharedPrefereceHelper.putString("isccplan", "");
				SharedPrefereceHelper.putString("ispartnerplan", "");
				SharedPrefereceHelper.putString("isloadplan", "");
				SharedPrefereceHelper.putString("isfinished", "");
				SharedPrefereceHelper.putString("ifpermission ", "1");
				personal_rel_name.setVisibility(View.GONE);
				personal_finish.setVisibility(View.VISIBLE);
				finish_date1.setText("");
				finish_date2.setText("");
				startRefreshLoading();
			}
		});
		// 抄送计划
		tv_chaosong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				interfaceSign = 5;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "1");
				hasmap.remove("genxin" + 4);
				genxin5.setVisibility(View.GONE);
				pw.dismiss();
				tv_date.setText(date);
				client.setText("抄送计划");
				tv_date.setClickable(false);
				SharedPrefereceHelper.putString("isunderway", "");
				SharedPrefereceHelper.putString("isdelayed", "");
				SharedPrefereceHelper.putString("isccplan", "1");
				SharedPrefereceHelper.putString("ispartnerplan", "");
				SharedPrefereceHelper.putString("isloadplan", "");
				SharedPrefereceHelper.putString("isfinished", "");
				SharedPrefereceHelper.putString("ifpermission ", "2");
				personal_rel_name.setVisibility(View.VISIBLE);
				personal_finish.setVisibility(View.GONE);
				startRefreshLoading();
			}
		});
		// 协助计划
		tv_xiezhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int interfaceSign = 6;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "1");
				hasmap.remove("genxin" + 5);
				genxin6.setVisibility(View.GONE);
				pw.dismiss();
				tv_date.setText(date);
				client.setText("协助计划");
				tv_date.setClickable(false);
				SharedPrefereceHelper.putString("isunderway", "");
				SharedPrefereceHelper.putString("isdelayed", "");
				SharedPrefereceHelper.putString("isccplan", "");
				SharedPrefereceHelper.putString("ispartnerplan", "1");
				SharedPrefereceHelper.putString("isloadplan", "");
				SharedPrefereceHelper.putString("isfinished", "");
				SharedPrefereceHelper.putString("ifpermission ", "2");
				personal_rel_name.setVisibility(View.VISIBLE);
				personal_finish.setVisibility(View.GONE);
				startRefreshLoading();
			}
		});
		// 已完成
		tv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int interfaceSign = 3;
				SharedPrefereceHelper.putString("interfaceSign", interfaceSign);
				SharedPrefereceHelper.putString("isForter", "0");
				hasmap.remove("genxin" + 2);
				genxin3.setVisibility(View.GONE);
				pw.dismiss();
				tv_date.setText(date);
				client.setText("已完成计划");
				tv_date.setClickable(false);
				SharedPrefereceHelper.putString("isunderway", "");
				SharedPrefereceHelper.putString("isdelayed", "");
				SharedPrefereceHelper.putString("isccplan", "");
				SharedPrefereceHelper.putString("ispartnerplan", "");
				SharedPrefereceHelper.putString("isloadplan", "");
				SharedPrefereceHelper.putString("isfinished", "1");
				SharedPrefereceHelper.putString("ifpermission ", "1");
				personal_rel_name.setVisibility(View.GONE);
				personal_finish.setVisibility(View.VISIBLE);
				finish_date1.setText("");
				finish_date2.setText("");
				startRefreshLoading();
			}
		});
	}
	/*********************************************************************************************************************
	 * @进行中的计划
	 **********************************************************************************************************************/
	private void planunderway() {
		// Each filtered-view request sends only personalNo; the stored view flag, not the reply,
		// tells parseResponse how to show the result.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/BasePlan/getUnderWay.htk",data, "POST", "JSON");
	}
	/*********************************************************************************************************************
	 * @超期计划
	 **********************************************************************************************************************/
	private void plandelayed() {
		// Overdue list with no range; finishedsearch adds startDate and endDate when the fields
		// hold text.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/BasePlan/getDelayed.htk",data, "POST", "JSON");
	}
	/*********************************************************************************************************************
	 * @抄送计划
	 **********************************************************************************************************************/
	private void planccplan() {
		// Copied plans; isForter "1" set by this view makes parsing read planScan.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/cooperatPlan/getCCPlan.htk",data, "POST", "JSON");
	}
	/*********************************************************************************************************************
	 * @协助计划
	 **********************************************************************************************************************/
	private void planpartnerplan() {
		// Assisting plans; like copied plans they are read with planScan.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/cooperatPlan/getPartnerPlan.htk",data, "POST", "JSON");
	}
	/*********************************************************************************************************************
	 * @已完成计划
	 **********************************************************************************************************************/
	private void planfinish() {
		// Finished list with no range; finishedsearch adds beforeDate and afterDate when the
		// fields hold text.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/BasePlan/getfinished.htk",data, "POST", "JSON");
	}
	/*********************************************************************************************************************
	 * @修改登陆人数据
	 **********************************************************************************************************************/
	private void savedata2(int position) {
		// Saves tv_date as personal_plan_date, which loadPlan shows when a later refresh keeps the
		// saved date, then copies the plan at position - 2 for ModificationPlan; wherein "1" marks
		// it as the user's own schedule.
		SharedPrefereceHelper.putString("personal_plan_date", tv_date.getText().toString()); // 创建返回的参数
		SharedPrefereceHelper.putString("PlanShow_planNo", list.get(position - 2).getPlanNo());
		SharedPrefereceHelper.putString("PlanShow_customerNo", list.get(position - 2).getCustomerNo());
		SharedPrefereceHelper.putString("PlanShow_customerName", list.get(position - 2).getCustomerName());
		SharedPrefereceHelper.putString("PlanShow_importanceType", list.get(position - 2).getImportanceType());
		SharedPrefereceHelper.putString("PlanShow_startTime", list.get(position - 2).getStartTime());
		SharedPrefereceHelper.putString("PlanShow_finishTime", list.get(position - 2).getFinishTime());
		SharedPrefereceHelper.putString("PlanShow_dealDate", list.get(position - 2).getDealDate());
		SharedPrefereceHelper.putString("PlanShow_planTitle", list.get(position - 2).getPlanTitle());
		SharedPrefereceHelper.putString("PlanShow_vehicleName", list.get(position - 2).getVehicleName());
		SharedPrefereceHelper.putString("wherein", "1");// 判断是否是修改登陆人的日程安排数据
	}
	/**
	 * Shows the update marker for each view whose stored entry has hasChange 0, mapping
	 * interfaceSign 1 to 6 onto genxin1 to genxin6. It scans keys genxin0 to genxin5, skips
	 * missing ones and never hides a marker; the popup handlers do the hiding.
	 */
	private void IFzhuantai() {
		for (int e = 0; e < 6; e++) {
			Clicton clicton = hasmap.get("genxin" + e);
			if (clicton != null) {
				// Values are turned into text by appending "", so an interfaceSign of 1 matches
				// "1".
				String interfaceSign2 = clicton.getInterfaceSign() + "";
				String hasChang = clicton.getHasChange() + "";
				if ("1".equals(interfaceSign2) && "0".equals(hasChang)) {
					genxin1.setVisibility(View.VISIBLE);
				}
				if ("2".equals(interfaceSign2) && "0".equals(hasChang)) {
					genxin2.setVisibility(View.VISIBLE);
				}
				if ("3".equals(interfaceSign2) && "0".equals(hasChang)) {
					genxin3.setVisibility(View.VISIBLE);
				}
				if ("4".equals(interfaceSign2) && "0".equals(hasChang)) {
					genxin4.setVisibility(View.VISIBLE);
				}
				if ("5".equals(interfaceSign2) && "0".equals(hasChang)) {
					genxin5.setVisibility(View.VISIBLE);
				}
				if ("6".equals(interfaceSign2) && "0".equals(hasChang)) {
					genxin6.setVisibility(View.VISIBLE);
				}
			}
		}
		System.out.println("判断是否计划内容有更新");
		System.out.println(hasmap);
	}
}
