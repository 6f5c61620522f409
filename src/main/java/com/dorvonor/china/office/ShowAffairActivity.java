/*
 * Shows one plan fetched from the server by plan number, lets the user post a report or evaluation
 * log against it, lets its creator change its status, and shows its operation log on demand. State
 * travels through SharedPrefereceHelper keys. initUi reads planNo, interfaceSign and the user
 * number. The radio groups write opTypeSign, evaluateNo, evaluateName and planStatus, and initlog
 * reads them back when posting. The scanPlan, saveLog and logsList requests all answer through the
 * one parseResponse, which tells them apart by the "操作成功!" message, the iswhatch flag and the
 * request URL. A reply with that message broadcasts "Specific", which this screen also receives
 * and uses to reload the plan, and then it loads the log list.
 */
package com.dorvonor.china.office;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.HuibaoActivity;
import com.dorvonor.china.jstx.JianyiActivity;
import com.dorvonor.china.jstx.PinfenActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.WanchenActivity;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.AffairModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowAffairActivity extends NBActivity1 implements OnClickListener{
	
	/**
	 * Arrows beside the log toggle. After any toggle, exactly one of them is visible.
	 */
	private ImageView img_qb_down, img_qb_right;
	private MyListView myListView;
	/**
	 * User number from "userAisinNum". It is compared with createPersonalNo to decide who may edit
	 * the plan or change its status.
	 */
	private String personal;
	/**
	 * Both are read from preferences in initUi, defaulting to 0, and loadData sends them as they
	 * are.
	 */
	private int planNo, interfaceSign;
	private Button btn_file;
	private TextView affair_title, affair_startTime, affair_finishtime, affair_imp, affair_patronn;
	private TextView affair_chaosongren, affair_msg, affair_whatch, affair_tomsg;
	private RadioGroup affair_radiogp2, affair_radiogp3;
	
	// 汇报，建议，评分，完成
	private View chehua_hb, chehua_jy, chehua_wc, chehua_pf;
	// 综合事件
	private View btn_layout2;
	// 事件信息
	private View ch_layout;
	// 按钮上的图片
	private ImageView btn_ch;
	/**
	 * Non-null only while the spinner is open. The dismiss listener nulls it when the user cancels
	 * with back, so a later showProgressDialog can open a new one.
	 */
	private ProgressDialog mDialog;
	/**
	 * True while the log list is open. affair_whatch flips it, and an "操作成功!" reply sets it to
	 * true because that reply reloads the list.
	 */
	private boolean isclick = false;
	private boolean zongheViewHidden = true;
	private RadioButton radiogp3_ra1, radiogp3_ra2, radiogp3_ra3;
	
	/**
	 * Filled only by a scanPlan reply. Until the first reply arrives they are null, and the 修改
	 * button copies whatever they hold at that moment.
	 */
	private String planTitle, planContent, partnerNo, partnerName, ccNo, ccName, startTime, dealDate, 
			finishTime, expectedDate, createPersonalNo;
	/**
	 * Read from basePlan. initlog declares its own local planStatus, so this field is not what it
	 * sends.
	 */
	private int importanceType, planStatus;
	/**
	 * Built alongside listitem, but only listitem feeds the adapter.
	 */
	private List<AffairModel> list;
	private List<HashMap<String, Object>> listitem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUi has to run before loadData, because loadData sends personal, planNo and
		// interfaceSign, which initUi reads from preferences.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_affair);
		initUi();
		loadData();
	}
	private void initUi() {
		chehua_hb = findViewById(R.id.chehua_hb);
		chehua_jy = findViewById(R.id.chehua_jy);
		chehua_wc = findViewById(R.id.chehua_wc);
		chehua_pf = findViewById(R.id.chehua_pf);
		chehua_hb.setOnClickListener(this);
		chehua_jy.setOnClickListener(this);
		chehua_wc.setOnClickListener(this);
		chehua_pf.setOnClickListener(this);
		btn_layout2 = findViewById(R.id.btn_layout2);
		btn_layout2.setOnClickListener(this);
		ch_layout = findViewById(R.id.ch_layout);
		View btn_layout = findViewById(R.id.btn_layout);
		btn_ch = (ImageView) findViewById(R.id.btn_ch);
		// Permission "1" hides chehua_pf and chehua_jy. "2" hides chehua_wc. "3" hides chehua_wc
		// and chehua_hb. Any other value hides chehua_wc.
		String ifpermission = SharedPrefereceHelper.getString("ifpermission ","1");
		if(ifpermission.equals("1")) {
			chehua_pf.setVisibility(View.GONE);
			chehua_jy.setVisibility(View.GONE);
		}else if(ifpermission.equals("2")) {
			chehua_wc.setVisibility(View.GONE);
		}else if(ifpermission.equals("3")) {
			chehua_wc.setVisibility(View.GONE);
			chehua_hb.setVisibility(View.GONE);
		}else {
			chehua_wc.setVisibility(View.GONE);
		}
		btn_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// zongheViewHidden is true while ch_layout is hidden. The arrow turns 0→180 to
				// open and 180→360 to close, and 360 looks the same as 0.
				if (zongheViewHidden == true) {
					zongheViewHidden = false;
					ObjectAnimator rotation = ObjectAnimator.ofFloat(btn_ch, "rotation", 0f, 180f).setDuration(500);
					rotation.start();
					ch_layout.setVisibility(View.VISIBLE);
				} else {
					zongheViewHidden = true;
					ObjectAnimator rotation1 = ObjectAnimator.ofFloat(btn_ch, "rotation", 180f, 360f).setDuration(500);
					rotation1.start();
					ch_layout.setVisibility(View.GONE);
				}
			}
		});
		// Relabelled 修改. Its click copies the last loaded plan into preferences, sets toChange to
		// "1" and opens AffairActivity. onDestroy blanks these keys only when the screen is
		// finishing.
		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("修改");
		btn_file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPrefereceHelper.putString("toChange", "1");
				//存储数据
				SharedPrefereceHelper.putString("planTitle", planTitle);//事件标题
				SharedPrefereceHelper.putString("planContent", planContent);//事件内容
				SharedPrefereceHelper.putString("partnerNo", partnerNo);//协作人工号
				SharedPrefereceHelper.putString("partnerName", partnerName);
				SharedPrefereceHelper.putString("ccNo", ccNo);//抄送人工号
				SharedPrefereceHelper.putString("ccName", ccName);//抄送人名字
				SharedPrefereceHelper.putString("startTime", startTime);//开始时间
				SharedPrefereceHelper.putString("finishTime", finishTime);//结束时间
				SharedPrefereceHelper.putString("expectedDate", expectedDate);//期望时间
				SharedPrefereceHelper.putString("dealDate", dealDate);//启动时间
				SharedPrefereceHelper.putString("importanceType", importanceType);//重要程度
				SharedPrefereceHelper.putString("planNo", planNo);
				startActivity(new Intent(ShowAffairActivity.this, AffairActivity.class));
			}
		});
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("事务内容");
		affair_title = (TextView) findViewById(R.id.affair_title);
		affair_startTime = (TextView) findViewById(R.id.affair_startTime);
		affair_finishtime = (TextView) findViewById(R.id.affair_finishtime);
		affair_imp = (TextView) findViewById(R.id.affair_imp);
		affair_patronn = (TextView) findViewById(R.id.affair_patronn);
		affair_chaosongren = (TextView) findViewById(R.id.affair_chaosongren);
		affair_msg = (TextView) findViewById(R.id.affair_msg);
		affair_whatch = (TextView) findViewById(R.id.affair_whatch);
		affair_tomsg = (TextView) findViewById(R.id.affair_tomsg);
		affair_whatch.setOnClickListener(this);
		Button affair_btn_exit = (Button) findViewById(R.id.affair_btn_exit);
		Button affair_btn_ok = (Button) findViewById(R.id.affair_btn_ok);
		myListView = (MyListView) findViewById(R.id.myListView1);
		img_qb_right = (ImageView) findViewById(R.id.img_qb_right);
		img_qb_down = (ImageView) findViewById(R.id.img_qb_down);
		affair_btn_ok.setOnClickListener(this);
		affair_btn_exit.setOnClickListener(this);
		// These reads must come before loadData, which onCreate calls right after initUi.
		personal = SharedPrefereceHelper.getString("userAisinNum", "");
		planNo = SharedPrefereceHelper.getInt("planNo", 0);
		interfaceSign = SharedPrefereceHelper.getInt("interfaceSign", 0);	
		// 汇报，评价按钮
		RadioGroup affair_radiogp1 = (RadioGroup) findViewById(R.id.affair_radiogp1);
		// check() runs before the listener is attached, so it fires no callback. That is why the
		// default opTypeSign of 6 is written by hand on the next lines.
		affair_radiogp1.check(R.id.radiogp1_ra1);
		affair_radiogp1.getCheckedRadioButtonId();
		SharedPrefereceHelper.putString("opTypeSign", 6);// 默认 6 是汇报 ,5 是评价
		affair_radiogp1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The choice is matched on button text, not id. A button whose text is neither
				// value changes nothing.
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				if (radioButton.getText().equals("评价")) {
					SharedPrefereceHelper.putString("opTypeSign", 5);
					affair_radiogp2.setVisibility(View.VISIBLE);
				}
				if (radioButton.getText().equals("汇报")) {
					SharedPrefereceHelper.putString("opTypeSign", 6);
					affair_radiogp2.setVisibility(View.GONE);
				}
			}
		});
		// 评价按钮
		affair_radiogp2 = (RadioGroup) findViewById(R.id.affair_radiogp2);
		// Hidden until 评价 is chosen in the first group. Because the listener is attached only
		// after check(), the default evaluateNo 3 and evaluateName 一般 are stored directly.
		affair_radiogp2.setVisibility(View.GONE);
		affair_radiogp2.check(R.id.radiogp2_ra2);
		affair_radiogp2.getCheckedRadioButtonId();
		SharedPrefereceHelper.putString("evaluateNo", 3);// evaluateNo等级编号（1优秀 2良好 3一般 4差）
		SharedPrefereceHelper.putString("evaluateName", "一般");
		affair_radiogp2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				if (radioButton.getText().equals("差")) {
					SharedPrefereceHelper.putString("evaluateNo", 4);
					SharedPrefereceHelper.putString("evaluateName", "差");
				}
				if (radioButton.getText().equals("一般")) {
					SharedPrefereceHelper.putString("evaluateNo", 3);
					SharedPrefereceHelper.putString("evaluateName", "一般");
				}
				if (radioButton.getText().equals("良好")) {
					SharedPrefereceHelper.putString("evaluateNo", 2);
					SharedPrefereceHelper.putString("evaluateName", "良好");
				}
				if (radioButton.getText().equals("优秀")) {
					SharedPrefereceHelper.putString("evaluateNo", 1);
					SharedPrefereceHelper.putString("evaluateName", "优秀");
				}
			}
		});
		// 计划进度按钮
		affair_radiogp3 = (RadioGroup) findViewById(R.id.affair_radiogp3);
		// Progress buttons stay unclickable until a scanPlan reply shows the user is the creator
		// and the status is not 3.
		affair_radiogp3.setEnabled(false);
		radiogp3_ra1 = (RadioButton) affair_radiogp3.findViewById(R.id.radiogp3_ra1);
		radiogp3_ra2 = (RadioButton) affair_radiogp3.findViewById(R.id.radiogp3_ra2);
		radiogp3_ra3 = (RadioButton) affair_radiogp3.findViewById(R.id.radiogp3_ra3);		
		radiogp3_ra1.setClickable(false);
		radiogp3_ra2.setClickable(false);
		radiogp3_ra3.setClickable(false);
		affair_radiogp3.getCheckedRadioButtonId();
		// Registered here and unregistered in onDestroy. parseResponse sends this same action, so
		// the screen hears its own broadcast.
		IntentFilter filter = new IntentFilter();
		filter.addAction("Specific");
		registerReceiver(receiver1, filter);
	}
	/**
	 * Reloads the plan when an "Specific" broadcast carries SpecificPlan "1". Any other value is
	 * ignored.
	 */
	BroadcastReceiver receiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Specific")) {
				if (intent.getStringExtra("SpecificPlan").toString().equals("1")) {
					loadData();
				}
			}
		}
	};
	/**
	 * Opens the spinner and posts scanPlan. The reply arrives in parseResponse, which closes the
	 * spinner in the plan branch, on a "false" reply, or on a parse error.
	 */
	public void loadData(){
		System.out.println("开始发送请求");
		showProgressDialog();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("personalNo", personal);
		param.put("planNo", planNo);
		param.put("interfaceSign", interfaceSign);
		NBRequest1 reup = new NBRequest1();
		reup.sendRequest(m_handler, "/app/BasePlan/scanPlan.htk", param, "POST", "JSON");
	}
	/**
	 * Posts a log entry without opening the spinner. If Affairtomsg is non-empty, for example
	 * "done" with opTypeSign 5 and evaluateNo 2, seven keys are sent. If it is empty, only
	 * personalNo, planNo and planStatus are sent.
	 */
	public void initlog(){
		// 提交操作记录到服务器
		int opTypeSign = SharedPrefereceHelper.getInt("opTypeSign", 0);
		int evaluateNo = SharedPrefereceHelper.getInt("evaluateNo", 0);
		String evaluateName = SharedPrefereceHelper.getString("evaluateName", "");
		//计划状态 5 进行中 3完成计划 4中止计划
		int planStatus = SharedPrefereceHelper.getInt("planStatus",0);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("personalNo", personal);
		param.put("planNo", planNo);
		String affaritomsg = SharedPrefereceHelper.getString("Affairtomsg", "");
		if (!"".equals(affaritomsg)) {
			param.put("operateContent", affaritomsg);
			param.put("opTypeSign", opTypeSign);
			param.put("evaluateNo", evaluateNo);
			param.put("evaluateName", evaluateName);
		}
		param.put("planStatus", planStatus);
		System.out.println(param);
		NBRequest1 reup = new NBRequest1();
		reup.sendRequest(m_handler, "/app/BasePlan/saveLog.htk", param, "POST", "JSON");
	}
	/**
	 * Posts logsList. Setting iswhatch to "1" first, together with the URL check in parseResponse,
	 * makes the reply parse as a list.
	 */
	public void loadlogs(){
		SharedPrefereceHelper.putString("iswhatch","1");//1 表示下一次成功响应按日志列表解析
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("planNo", planNo);
		NBRequest1 reup = new NBRequest1();
		reup.sendRequest(m_handler, "/app/BasePlan/logsList.htk", param, "POST", "JSON");
	}
	@Override
	public void parseResponse(NBRequest1 reup) {
		try {
		System.out.println(reup.getJSONObject().toString());
		JSONObject object = reup.getJSONObject();
		if(object.has("msg")){
			String string = object.getString("msg");
			// This branch returns early, so its reply never reaches the success handling below.
			if(string.equals("操作成功!")){
				Toast.makeText(ShowAffairActivity.this, string, Toast.LENGTH_SHORT).show();
				affair_tomsg.setText("");
				SharedPrefereceHelper.putString("Affairtomsg", "");
				// The list is about to be reloaded and shown, so marking it open makes the next
				// affair_whatch tap hide it.
				isclick = true;
				
				Intent intent = new Intent();
				intent.setAction("Specific");
				intent.putExtra("SpecificPlan", "1");
				sendBroadcast(intent);
				
				loadlogs();
				return;
			}
			
		}
		// success may arrive as a boolean or a string. toString turns both into "true" or "false"
		// for the comparison.
		if(null!=object&&object.has("success")){
			Object obj = object.get("success");
			String msg = obj.toString();
			if(msg.equals("false")){
				if(null!=object&&object.has("msg")){
					String msg1 = object.get("msg").toString();
					Toast.makeText(ShowAffairActivity.this, msg1, Toast.LENGTH_SHORT).show();
				}
				closeProgressDialog();
			}
			if(msg.equals("true")){
				// loadlogs() sets this flag to "1". It is set back to "2" here so the next success
				// reply is treated as scanPlan. The plan's reload ("Specific") runs beside the log
				// list's, so only the log list's own answer is read as the list.
				if(SharedPrefereceHelper.getString("iswhatch","").equals("1") && reup.getUrl().endsWith("logsList.htk")){//logsList 的响应
					SharedPrefereceHelper.putString("iswhatch","2");//之后的响应按 scanPlan 解析
					// Every entry needs all five string fields. A missing one throws, and the
					// catch below shows 数据解析失败.
					JSONArray jsonArray = object.getJSONArray("data");
					list = new ArrayList<AffairModel>();
					listitem = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						AffairModel affairModel = new AffairModel();
						affairModel.setEvaluateName(jsonObject.getString("evaluateName"));
						affairModel.setOperateContent(jsonObject.getString("operateContent"));
						affairModel.setOperatorName(jsonObject.getString("operatorName"));
						affairModel.setOpTypeName(jsonObject.getString("opTypeName"));
						affairModel.setOperateTime(jsonObject.getString("operateTime"));
						list.add(affairModel);
						String operatorName = jsonObject.getString("operatorName");
						String opTypeName = jsonObject.getString("opTypeName");
						String evaluateName = jsonObject.getString("evaluateName");
						String operateContent = jsonObject.getString("operateContent");
						String operateTime = jsonObject.getString("operateTime");
						// Builds the type column as "[opTypeName:evaluateName]". For example, 汇报
						// and 一般 give "[汇报:一般]".
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append("[");
						stringBuffer.append(opTypeName);
						stringBuffer.append(":");
						stringBuffer.append(evaluateName);
						stringBuffer.append("]");
						map.put("tv_list_name", operatorName);
						map.put("tv_list_optype", stringBuffer.toString());
						map.put("tv_list_con", operateContent);
						map.put("tv_list_time", operateTime);
						listitem.add(map);
					}
					// The four map keys fill the four row views in the same order.
					SimpleAdapter simpleAdapter = new SimpleAdapter(ShowAffairActivity.this, listitem, 
							R.layout.organization_listitem,
							new String[] { "tv_list_name", "tv_list_optype", "tv_list_con", "tv_list_time" },
							new int[] { R.id.tv_list_name, R.id.tv_list_optype, R.id.tv_list_con, R.id.tv_list_time });
					myListView.setAdapter(simpleAdapter);
					simpleAdapter.notifyDataSetChanged();
					myListView.setVisibility(View.VISIBLE);
					img_qb_down.setVisibility(View.VISIBLE);
					// The right arrow keeps its space while the down arrow shows.
					img_qb_right.setVisibility(View.INVISIBLE);
				}else{
					//scanPlan方法
					JSONObject dataJsonObject = object.getJSONObject("data");
					createPersonalNo = dataJsonObject.getString("createPersonalNo");//用户创建人工号
					JSONObject basePlanJsonObject = dataJsonObject.getJSONObject("basePlan");//事件内容 
					planTitle 			= basePlanJsonObject.getString("planTitle");//事件标题
					planContent 		= basePlanJsonObject.getString("planContent");//事件内容
					importanceType 		= basePlanJsonObject.getInt("importanceType");//重要程度
					dealDate 			= basePlanJsonObject.getString("dealDate");//启动时间 
					startTime 			= basePlanJsonObject.getString("startTime");//开始时间
					expectedDate 		= basePlanJsonObject.getString("expectedDate");//期望完成时间
					finishTime 			= basePlanJsonObject.getString("finishTime");//完成时间
					ccName 				= basePlanJsonObject.getString("ccName");//抄送人名字
					partnerName 		= basePlanJsonObject.getString("partnerName");//协作人姓名
					planStatus 			= basePlanJsonObject.getInt("planStatus");//计划状态 5 进行中 3完成计划 4中止计划
					partnerNo 			= basePlanJsonObject.getString("partnerNo");//协作人工号
					ccNo 				= basePlanJsonObject.getString("ccNo");//抄送人工号
					
					affair_title.setText(planTitle);
					// Start date and time are joined by a tab. The finish line below joins
					// expectedDate and finishTime the same way.
					affair_startTime.setText(dealDate + "\t" + startTime);
					affair_finishtime.setText(expectedDate + "\t" + finishTime);
					// Only values 1 to 3 set a label. Any other value leaves the view's current
					// text.
					if(importanceType == 1){
						affair_imp.setText("特急");
					}else if(importanceType == 2){
						affair_imp.setText("紧急");
					}else if(importanceType == 3){
						affair_imp.setText("一般");
					}
					// A name of "0" is treated as nobody, and the view keeps its existing text.
					if(!ccName.equals("0")){
						affair_chaosongren.setText(ccName);
					}
					if(!partnerName.equals("0")){
						affair_patronn.setText(partnerName);
					}
					affair_msg.setText(planContent);
					
					//计划进度默认
					if(planStatus == 5){
						affair_radiogp3.check(R.id.radiogp3_ra1);
						SharedPrefereceHelper.putString("planStatus", 5);//默认计划状态(5 进行中   3完成计划  4中止计划)
					}else if(planStatus == 3){
						affair_radiogp3.check(R.id.radiogp3_ra2);
						SharedPrefereceHelper.putString("planStatus", 3);//默认计划状态(5 进行中   3完成计划  4中止计划)
					}else if(planStatus == 4){
						affair_radiogp3.check(R.id.radiogp3_ra3);
						SharedPrefereceHelper.putString("planStatus", 4);//默认计划状态(5 进行中   3完成计划  4中止计划)
					}
					// Only the creator can change the status, and only while the plan is not
					// complete (3). The listener is attached again on every reload.
					if (createPersonalNo.equals(personal)&&planStatus!=3) {
						radiogp3_ra1.setClickable(true);
						radiogp3_ra2.setClickable(true);
						radiogp3_ra3.setClickable(true);
						// 计划状态按钮
						affair_radiogp3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								// Matched on text, like the other groups. It writes 5, 3 or 4 for
								// initlog to send.
								RadioButton radioButton = (RadioButton) findViewById(checkedId);
								if (radioButton.getText().equals("进行中")) {//计划状态 5 进行中 3完成计划 4中止计划
									SharedPrefereceHelper.putString("planStatus", 5);
								}
								if (radioButton.getText().equals("完成计划")) {
									SharedPrefereceHelper.putString("planStatus", 3);
								}
								if (radioButton.getText().equals("中止计划")) {
									SharedPrefereceHelper.putString("planStatus", 4);
								}
							}
						});
					} else {
						radiogp3_ra1.setClickable(false);
						radiogp3_ra2.setClickable(false);
						radiogp3_ra3.setClickable(false);
					}
					// 修改 is hidden for anyone but the creator and for completed plans. Nothing in
					// this class shows it again.
					if (!createPersonalNo.equals(personal)) {
						btn_file.setVisibility(View.GONE);
					}
					if(planStatus == 3){
						btn_file.setVisibility(View.GONE);
					}
					// Only this branch closes the spinner on success. The log-list branch leaves
					// it alone.
					closeProgressDialog();
				}
				
			}
		}
		} catch (Exception e) {
			// A reply that cannot be read (a field missing, or null where a number is read) ends
			// the load: the spinner closes and the user is told.
			closeProgressDialog();
			// The error path closes the spinner too, so a failed load does not leave it spinning.
			Toast.makeText(ShowAffairActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
		}
	}
	/** 显示进度框 **/
	private void showProgressDialog() {
		// If a spinner is already open, nothing happens, so overlapping loads share one dialog.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			// The user can cancel with back but not by touching outside. Either way, the dismiss
			// listener clears mDialog.
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ShowAffairActivity.this.mDialog = null;
				}
			});
			mDialog.show();
		}
	}
	/** 关闭进度框 **/
	private void closeProgressDialog() {
		// Setting mDialog to null right away keeps it in step with the dismiss listener, which
		// also sets it to null.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		// affair_whatch toggles the log list. Opening it fetches the logs fresh, while closing it
		// only hides the views and swaps the arrows.
		switch (v.getId()) {
		case R.id.affair_whatch:
			if (!isclick) {
				isclick = true;
				loadlogs();
			}else{
				isclick = false;
				img_qb_down.setVisibility(View.INVISIBLE);
				img_qb_right.setVisibility(View.VISIBLE);
				myListView.setVisibility(View.GONE);
			}
			break;
		case R.id.affair_btn_ok:
			// Posts using whatever values the radio groups and Affairtomsg currently hold in
			// preferences.
			initlog();
			break;
		case R.id.affair_btn_exit:
			finish();
			break;
		case R.id.chehua_jy:
			// Every action in the panel closes it the same way as btn_layout does, so the arrow
			// and zongheViewHidden stay in step.
			zongheViewHidden = true;
			ObjectAnimator rotation1 = ObjectAnimator.ofFloat(btn_ch, "rotation", 180f, 360f).setDuration(500);
			rotation1.start();
			ch_layout.setVisibility(View.GONE);
			Intent intent = new Intent(ShowAffairActivity.this, JianyiActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.chehua_pf:	
			zongheViewHidden = true;
			ObjectAnimator rotation3 = ObjectAnimator.ofFloat(btn_ch, "rotation", 180f, 360f).setDuration(500);
			rotation3.start();
			ch_layout.setVisibility(View.GONE);
			// The request codes 1 to 4 are not read in onActivityResult. Only the returned "qwh"
			// extra decides what happens.
			startActivityForResult(new Intent(ShowAffairActivity.this, PinfenActivity.class), 3);
			break;
		case R.id.chehua_hb:
			zongheViewHidden = true;
			ObjectAnimator rotation = ObjectAnimator.ofFloat(btn_ch, "rotation", 180f, 360f).setDuration(500);
			rotation.start();
			ch_layout.setVisibility(View.GONE);
			startActivityForResult(
					new Intent(ShowAffairActivity.this, HuibaoActivity.class), 1);
			break;
		case R.id.chehua_wc:						
			zongheViewHidden = true;
			ObjectAnimator rotation2 = ObjectAnimator.ofFloat(btn_ch, "rotation", 180f, 360f).setDuration(500);
			rotation2.start();
			ch_layout.setVisibility(View.GONE);
			startActivityForResult(new Intent(ShowAffairActivity.this, WanchenActivity.class), 4);
			break;
		case R.id.btn_layout2:
			zongheViewHidden = true;
			ObjectAnimator rotation5 = ObjectAnimator.ofFloat(btn_ch, "rotation", 180f, 360f).setDuration(500);
			rotation5.start();
			ch_layout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	@Override  
    protected void onDestroy() {  
		// Clears what the 修改 button stored, so the keys do not outlive this screen. A screen
		// destroyed only to be recreated, as on rotation, keeps them, planNo included, so it
		// reopens on the same plan.
		if (isFinishing()) {
			SharedPrefereceHelper.putString("toChange", "");
			//清除存储的数据
			SharedPrefereceHelper.putString("planTitle", "");//事件标题
			SharedPrefereceHelper.putString("planContent", "");//事件内容
			SharedPrefereceHelper.putString("partnerNo", "");//协作人工号
			SharedPrefereceHelper.putString("partnerName", "");
			SharedPrefereceHelper.putString("ccNo", "");//抄送人工号
			SharedPrefereceHelper.putString("ccName", "");//抄送人名字
			SharedPrefereceHelper.putString("startTime", "");//开始时间
			SharedPrefereceHelper.putString("finishTime", "");//结束时间
			SharedPrefereceHelper.putString("expectedDate", "");//期望时间
			SharedPrefereceHelper.putString("dealDate", "");//启动时间
			SharedPrefereceHelper.putString("importanceType", 0);//重要程度
			SharedPrefereceHelper.putString("planNo", 0);
		}
		// Runs on every destroy, including recreation, matching the registerReceiver call in
		// initUi.
		unregisterReceiver(receiver1);
        super.onDestroy();    
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing Intent counts as no answer. "1" shows a cancel toast, "2" posts the log
		// through initlog, and anything else does nothing.
		String str = data != null ? data.getStringExtra("qwh") : null;
		if ("1".equals(str)) {
			Toast.makeText(ShowAffairActivity.this, "取消操作", Toast.LENGTH_LONG).show();
		} else if ("2".equals(str)) {
			initlog();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
