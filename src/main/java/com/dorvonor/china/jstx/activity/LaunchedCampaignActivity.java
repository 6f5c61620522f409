/*
 * Lets a member create an activity for the group whose id arrives as the "mCircle" extra, and
 * posts it to group/startActivity.ctl. Three date fields each open DatePickerActivity under their
 * own request code, and onActivityResult writes the returned date into the field that asked for
 * it. Picture paths come back through mTXDCallBack and are kept in the static Pictures lists,
 * which the picture grid shows. The posted form holds only the text fields and dates, not the
 * pictures. The server reply is read in parseResponse, and onDestroy hands the shared picture
 * state to Pictures.clearCache().
 */
package com.dorvonor.china.jstx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.IDCardPreviewAdapter;
import com.dorvonor.china.jstx.adapter.LaunchCampaignAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.ActivitiesModel;
import com.dorvonor.china.jstx.model.CheckBoxLivingServerModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.view.DatePickerActivity;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.jstx.view.SelectPicture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchedCampaignActivity extends NBActivity implements
		View.OnClickListener {
	private ImageButton titleBtnLeft;
	private TextView titleName;
	private MyGridView grid;
	private List<CheckBoxLivingServerModel> mCleckBoxList = new ArrayList<CheckBoxLivingServerModel>();
	private EditText activityContent,activAddress,activIntr;
	private Button apply;
	private TextView contetnIntr,name,activBegTime,activEndTime,StopTimeActivifty,activBeginTime;
	private Map<String, Integer> checkPositionMap = new HashMap<String, Integer>();
	private LaunchCampaignAdapter mAttentionAreaAdapter;
	private List<ActivitiesModel> communities = new ArrayList<ActivitiesModel>();
	private List<ActivitiesModel> listUsers = new ArrayList<ActivitiesModel>();
	private ActivitiesModel am;
	private int RequestCode = 0x2201;
	private String status = "";
	private int type = 0;
	private String mCircleID;
	private UserVo mUserVo = AppApplication.getIUserVo();
	/**
	 * All three date fields share this last picked date: each picker result overwrites it before
	 * the matching TextView is set, so the values only mean something right after onActivityResult
	 * parses them.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
    private GridView gridImg;
    private IDCardPreviewAdapter imageAdapter;
    /**
     * Holds the path from the most recent SelectPicture callback; it is added to Pictures.addrs
     * only when request code 0 comes back with RESULT_OK.
     */
    private String path; 
    ImageLoader loader;
    /**
     * Message codes for handler: show the upload dialog, dismiss it, or dismiss it and toast the
     * String in msg.obj.
     */
    private static final int SHOW_LOADING=31;
	private static final int DISMISS_LOADING=32;
	private static final int ERROR_DISMISS_LOADING=33;
	private ProgressDialog loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launched_campaign);
		getIntent();
		// mCircleID is later sent unchanged as "groupId" when the form is submitted.
		mCircleID=getIntent().getExtras().getString("mCircle");
		init();
		initIntent();
	}

	private void init() {
		titleBtnLeft = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		titleBtnLeft.setOnClickListener(this);
		titleName=(TextView) findViewById(R.id.title_name);
		titleName.setText("发起活动");
		gridImg=(GridView) findViewById(R.id.grid);
		grid = (MyGridView) findViewById(R.id.grid_check);
		mAttentionAreaAdapter = new LaunchCampaignAdapter(getApplicationContext());
		// mTXDCallBack is a field initializer, so it already exists when this runs in onCreate;
		// the chooser is built before the grid's click listener can show it.
		mSelectPicture=new SelectPicture(this, R.style.dialog_style_01, mTXDCallBack,4);
		// Any message the adapter posts to this handler re-renders the picture grid.
		imageAdapter=new IDCardPreviewAdapter(this, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				imageAdapter.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		},4);
		gridImg.setSelector(new ColorDrawable(0));
		gridImg.setAdapter(imageAdapter);
		gridImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A click at the position equal to Pictures.addrs.size(), one past the last stored
				// picture, shows the chooser. With 2 pictures, cells 0 and 1 open PhotoPreview
				// with their index and cell 2 opens the chooser.
				if(position==Pictures.addrs.size()){
					mSelectPicture.show();
				}else{
					Intent intent=new Intent(LaunchedCampaignActivity.this,PhotoPreview.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
		grid.setAdapter(mAttentionAreaAdapter);
		activityContent = (EditText) findViewById(R.id.et_activity_name);
		apply = (Button) findViewById(R.id.applyJoin);
		apply.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		activBegTime=(TextView)findViewById(R.id.datePic1);
	    activBegTime.setOnClickListener(this);
	    activEndTime=(TextView) findViewById(R.id.datePic2);
	    activEndTime.setOnClickListener(this);
	    StopTimeActivifty=(TextView) findViewById(R.id.datePic3);
	    StopTimeActivifty.setOnClickListener(this);
	    activIntr=(EditText) findViewById(R.id.et_avtiv_intr);
	    activAddress=(EditText) findViewById(R.id.et_avtiv_address);
		communities = new ArrayList<ActivitiesModel>();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
			}
		});
		mAttentionAreaAdapter = new LaunchCampaignAdapter(this);

	}
    private void initIntent(){
		getIntent();
	}
	


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_buttonTitleBarBack:
			this.finish();
			break;

		case R.id.applyJoin:
			// Checks run in the order begin, end, signup deadline, and only the first empty one is
			// reported. The name, address and intro are not checked before applyJoin runs.
			if(TextUtils.isEmpty(activBegTime.getText().toString().trim())){
				showToast("请选择开始时间");
			}else if(TextUtils.isEmpty(activEndTime.getText().toString().trim())){
				showToast("请选择结束时间");
			}else if(TextUtils.isEmpty(StopTimeActivifty.getText().toString().trim())){
				showToast("请选择报名截止时间");
			}else{
				applyJoin();

			}
			break;
			
		case R.id.datePic1:
			// The request codes 1000 (begin), 900 (end) and 800 (deadline) are how
			// onActivityResult tells which field the returned date belongs to.
			Intent intent=new Intent();
			intent.setClass(LaunchedCampaignActivity.this, DatePickerActivity.class);
			LaunchedCampaignActivity.this.startActivityForResult(intent, 1000);
			break;
		case R.id.datePic2:
			Intent intent2=new Intent();
			intent2.setClass(LaunchedCampaignActivity.this, DatePickerActivity.class);
			LaunchedCampaignActivity.this.startActivityForResult(intent2, 900);
			break;
		case R.id.datePic3:
			Intent intent3=new Intent();
			intent3.setClass(LaunchedCampaignActivity.this, DatePickerActivity.class);
			LaunchedCampaignActivity.this.startActivityForResult(intent3, 800);
			break;
		}
	}
	private SelectPicture.TXDCallBack mTXDCallBack = new SelectPicture.TXDCallBack() {//获取图片路径
		@Override
		public void callBack(String filePath) {
			path = filePath;
		}
	};
	private SelectPicture mSelectPicture;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Parsed for every result that carries the date picker's extras, whatever the request code;
		// the album's picture list has none. Non-numeric extras throw NumberFormatException.
		if (data != null && data.hasExtra("year")) {		//选择日期PICKERDIALOG，
			mYear = Integer.parseInt(data.getStringExtra("year"));
			mMonth = Integer.parseInt(data.getStringExtra("month"));
			mDay = Integer.parseInt(data.getStringExtra("day"));
		}
		// A date field is filled only when its picker returns RESULT_OK; backed out of, it keeps what
		// it showed. Month is zero-based, so a month extra of "4" with day "9" shows as "5月9日".
		switch (requestCode) {
		// Request code 0 appends the path last delivered by mTXDCallBack to the shared list, then
		// reloads the adapter so the new picture appears.
		case 0:		//选择图片
			if (resultCode == RESULT_OK) {
				Pictures.addrs.add(path);
				imageAdapter.loading();
			}
			break;
		case 800:				//选择日期PICKERDIALOG，
			if (resultCode == RESULT_OK) {
				StopTimeActivifty.setText(mYear + "年" + (mMonth + 1) + "月" + mDay
						+ "日");
			}
			break;
		case 900:
			if (resultCode == RESULT_OK) {
				activEndTime.setText(mYear + "年" + (mMonth + 1) + "月" + mDay + "日");
			}
			break;
		case 1000:
			if (resultCode == RESULT_OK) {
				activBegTime.setText(mYear + "年" + (mMonth + 1) + "月" + mDay + "日");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 申请加入数据上传服务器
	 */
	private void applyJoin() {
		// Dates are sent as the text the pickers wrote into the fields, in 年/月/日 form, not as
		// timestamps. "type" is always "4", and the user id is read from AppApplication when the
		// form is sent.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("groupId", mCircleID);
		data.put("name", activityContent.getText().toString());
		data.put("beginTime", activBegTime.getText().toString());
		data.put("endTime", activEndTime.getText().toString());
		data.put("applyEndTime", StopTimeActivifty.getText().toString());
		data.put("place", activAddress.getText().toString());
		data.put("content", activIntr.getText().toString());
		data.put("type", "4");
		data.put("userid", AppApplication.getIUserVo().getUserid());
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "group/startActivity.ctl", data,
				"POST", "JSON");
	}

	//刷新图片网格，显示或关闭上传进度
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Case 0 enables the submit button only while Pictures.cache_addrs has at least one
			// entry, and disables it when that list is empty.
			switch (msg.what) {
				case 0:
					imageAdapter.notifyDataSetChanged();
					if (Pictures.cache_addrs.size() > 0) {
						apply.setEnabled(true);
					} else {
						apply.setEnabled(false);
					}
					break;
				case SHOW_LOADING:
					// The dialog is not indeterminate and can be cancelled with back, so both
					// dismiss cases first check that it exists and is still showing.
					loading = ProgressDialog.show(LaunchedCampaignActivity.this,
							null, "上传中...", false, true);
					break;
				case DISMISS_LOADING:
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					break;
				case ERROR_DISMISS_LOADING:
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					// The sender must put a String in msg.obj; any other type throws
					// ClassCastException here.
					String error=(String) msg.obj;
					Toast.makeText(LaunchedCampaignActivity.this, error, Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		JSONObject jsonObject = request.getJSONObject();
		System.out.println(jsonObject);
		// 0 opens CurrentEventsActivity and leaves this screen on the back stack. Any other code,
		// or none, shows the server's "message".
		int code = jsonObject.optInt("code", -1);
		if (code == 0) {
			Intent intent = new Intent(this, CurrentEventsActivity.class);
			startActivity(intent);
		} else {
			try {
				showToast(jsonObject.getString("message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onRestart() {	//初始化GRIDVIEW状态，
		// Reloads the picture grid whenever the screen becomes visible again, so pictures added to
		// or taken out of the shared lists while another screen was open show up.
		imageAdapter.loading();
		super.onRestart();
	}
	@Override
	protected void onDestroy() {	//清除缓存
		// Pictures is static state shared across screens, so it is released when this screen is
		// destroyed rather than when it is only hidden.
		Pictures.clearCache();
		super.onDestroy();
	}
}
