/*
 * Shows one activity's details, taken from the ActivitiesModel passed as the "am" extra, and
 * tracks the user's follow and join state for that activity. onCreate builds the views, initIntent
 * reads the model, and getCareStatus then asks the server for both states. Each request sets its
 * endpoint name as the request URL, and parseResponse branches on that URL to update focusStatus,
 * joinStatus and the labels of the follow text and apply button. The two status fields are shared
 * between sending and reply handling. A request sends value "1" or "0" chosen from the current
 * status, and a successful reply flips that status.
 */
package com.dorvonor.china.jstx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.IDCardPreviewAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.ActivitiesModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.view.SelectPicture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentInfoActivity extends NBActivity {
	
	private ImageButton back;
	private TextView title;
	private TextView uploading;
	private ImageView activePhoto;
	private TextView name;
	private Button apply;
	private TextView activeInfo;
	private TextView activeArea;
	private TextView applyEndTime;
	private List<ActivitiesModel> communities = new ArrayList<ActivitiesModel>();
	private ActivitiesModel am;
	private int[] drawables = {R.drawable.careold,R.drawable.carefamily, R.drawable.caredisable, R.drawable.careoldtwo};
	/**
	 * Both statuses start as "". Since "" is not "0", a request sent before the status reply
	 * arrives sends value "0".
	 */
	private String focusStatus="";
	private String joinStatus="";
	ImageLoader loader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_info_activity);
		getIntent();
		loader=new ImageLoader(this);
		initView(); 
		// initIntent must run before getCareStatus, because the request reads am.getActivId().
		initIntent();
		getCareStatus();
	}

	private void initView() {
		
		back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		activePhoto = (ImageView) findViewById(R.id.userPhoto);
		name = (TextView) findViewById(R.id.name);
		title = (TextView) findViewById(R.id.title);
		activeInfo = (TextView) findViewById(R.id.communityINfo);
		activeArea = (TextView) findViewById(R.id.activeArea);
		applyEndTime = (TextView) findViewById(R.id.applyEndtime);
		uploading = (TextView) findViewById(R.id.care);
		apply = (Button) findViewById(R.id.applyJoin);
		grid=(GridView) findViewById(R.id.grid);
		// mTXDCallBack is declared further down, but as an instance field initializer it is
		// already assigned by the time onCreate runs.
		mSelectPicture = new SelectPicture(CurrentInfoActivity.this,R.style.dialog_style_01, mTXDCallBack,4);
		// The preview adapter refreshes the grid whenever it posts any message to this handler.
		imageAdapter=new IDCardPreviewAdapter(CurrentInfoActivity.this, new Handler(){
			public void handleMessage(android.os.Message msg) {
				imageAdapter.notifyDataSetChanged();
				super.handleMessage(msg);
			};
		},4);
		// A color value of 0 is fully transparent, so tapped cells show no highlight.
		grid.setSelector(new ColorDrawable(0));
		grid.setAdapter(imageAdapter);
		
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(position==Pictures.addrs.size()){
					mSelectPicture.show();
				}else{
					Intent intent=new Intent(CurrentInfoActivity.this,PhotoPreview.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
		
		// Opens PhotoWallActivity for any tapped cell. It passes the activity name, not the model,
		// under the "am" extra.
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent=new Intent(CurrentInfoActivity.this,PhotoWallActivity.class);
				intent.putExtra("am", am.getActivName());
				startActivity(intent);
			}
		});

		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		uploading.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		apply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				applyJoin();
			}
		});
		

	}
	private void initIntent() {
		am = (ActivitiesModel) getIntent().getSerializableExtra("am");
		loader.DisplayImage(am.getActivPhoto(), activePhoto, false);
		name.setText(am.getActivName());
		title.setText("活动时间 : "+am.getActivStartTime() + "~" +am.getActivEndTime());
		// "".endsWith(s) is true only when s is empty. Non-empty content is therefore shown, while
		// null or empty content falls back to the placeholder text.
		if(am.getAcContent() != null && !"".endsWith(am.getAcContent())){
			activeInfo.setText(am.getAcContent());
		}else{
			activeInfo.setText("这个活动暂时无介绍");
		}
		activeArea.setText(am.getActivArea());
		applyEndTime.setText("报名截止时间 "+am.getApplyEndTim());
		
	}

	/**
	 * Sends the opposite of the current follow state. For example, focusStatus "0" sends value
	 * "1", and a success reply then sets focusStatus to "1" and shows the unfollow label.
	 */
	private void getDataFromServer() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("acId", am.getActivId());
		data.put("userid",AppApplication.getIUserVo().getUserid());
		if("0".equals(focusStatus)) 
		{
			data.put("value", "1");
		}
		else 
		{
			data.put("value","0");
		}
		NBRequest nbRequest = new NBRequest();
		// Setting the URL matters because parseResponse chooses its branch by request.getUrl().
		nbRequest.setUrl("focusOnActivities.ctl");
		nbRequest.sendRequest(m_handler,"focusOnActivities.ctl", data, "POST",
				"JSON");

	}
	
	/**
	 * Logs the failure and returns true for every failed request.
	 */
	@Override
	public boolean processError(NBRequest request) {
		System.out.println("processError--------------");
		return true;
	}
	
	@Override
	public void parseResponse(NBRequest request) {
		 JSONObject jsonObj = request.getJSONObject();
		 System.out.println(jsonObj);
		 try {
			if("focusOnActivities.ctl".equals(request.getUrl()))
			{
				if(jsonObj!=null && jsonObj.has("code"))
				{
					Object obcode = jsonObj.get("code");
					String x = obcode.toString();
					if("0".equals(x)) 
					{
						// The status is flipped only after the server confirms with code "0", so
						// the label always follows the last confirmed change.
						if("0".equals(focusStatus)) 
						{
							focusStatus="1";
							uploading.setText("取消关注");
						}
						else 
						{
							focusStatus="0";
							uploading.setText("关注");
						}
					}
					else 
					{
						showToast("请求失败");
					}
				}
				
			}
			else 
			if("getUserActRelation.ctl".equals(request.getUrl()))
			{
				if(jsonObj!=null && jsonObj.has("code"))
				{
					Object obcode = jsonObj.get("code");
					String x = obcode.toString();
					if("0".equals(x)) 
					{
						JSONObject body= jsonObj.getJSONObject("body");
						// A missing "focusStatus" or "joinStatus" key throws a JSONException. The
						// catch below then leaves both statuses and labels as they were.
						focusStatus=body.getString("focusStatus");
						joinStatus=body.getString("joinStatus");
						if("0".equals(focusStatus)) 
						{
							uploading.setText("关注");	
						}
						else 
						{
							uploading.setText("取消关注");	
						}
						if("0".equals(joinStatus))
						{
							apply.setText("申请加入");
						}
						else 
						{
							apply.setText("退出活动");
						}
					}
					else 
					{
						showToast("请求数据失败");
					}
				}
			}
			else
			if("applyJoinActivities.ctl".equals(request.getUrl()))
			{
				if(jsonObj!=null && jsonObj.has("code"))
				{
					Object obcode = jsonObj.get("code");
					String x = obcode.toString();
					if("0".equals(x)) 
					{
						// A non-zero code here leaves joinStatus and the label unchanged and,
						// unlike the other two branches, shows no toast.
						if("0".equals(joinStatus))
						{
							joinStatus="1";
							apply.setText("退出活动");
						}
						else
						{
							joinStatus="0";
							apply.setText("申请加入");
						}
					}
				}
				
			}
		 
		 }
		  catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		
		
	}
	/**
	 * 获取关注/加入状态
	 */
	private void getCareStatus() {

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("acId", am.getActivId());
		data.put("userid",AppApplication.getIUserVo().getUserid());
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("getUserActRelation.ctl");
		nbRequest.sendRequest(m_handler,"getUserActRelation.ctl", data, "POST", "JSON");
	}
	/**
	 * 申请加入/退出
	 * 
	 */
	private void applyJoin() 
	{

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("acId", am.getActivId());
		data.put("userid",AppApplication.getIUserVo().getUserid());
		// Same toggle rule as the follow request: joinStatus "0" sends value "1" to join, and any
		// other status sends "0" to leave.
		if("0".equals(joinStatus)) 
		{
			data.put("value", "1");
		}
		else 
		{
			data.put("value","0");
		}
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("applyJoinActivities.ctl");
		nbRequest.sendRequest(m_handler,"applyJoinActivities.ctl", data, "POST", "JSON");
	}
	private GridView grid;
	private IDCardPreviewAdapter imageAdapter;
	private SelectPicture mSelectPicture;
	private SelectPicture.TXDCallBack mTXDCallBack = new SelectPicture.TXDCallBack() 
	{
		@Override
		public void callBack(String str) 
		{
			// Stores whatever string the picture selector reports.
			path=str;
		}
	};
	
	@Override
	protected void onRestart() 
	{
		imageAdapter.loading();
		super.onRestart();
	}
	
	private ProgressDialog loading;
	@Override
	protected void onDestroy() 
	{
		// Pictures is used through static members, so its cached picture data is cleared when this
		// screen is destroyed.
		Pictures.clearCache();
		super.onDestroy();
	}
	
	private static final int SHOW_LOADING=31;
	private static final int DISMISS_LOADING=32;
	private static final int ERROR_DISMISS_LOADING=33;
	/**
	 * SHOW_LOADING opens the upload dialog, the two dismiss codes close it, and code 0 refreshes
	 * the grid.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LOADING:
				// The dialog is cancelable and not indeterminate. It is kept in loading so the
				// dismiss cases can close it.
				loading=ProgressDialog.show(CurrentInfoActivity.this, null, "上传中...", false, true);
				break;
			case DISMISS_LOADING:
				// The null and isShowing checks make a dismiss message that arrives without a
				// prior SHOW_LOADING do nothing.
				if(loading!=null && loading.isShowing())
				{
					loading.dismiss();
				}
				break;
			case ERROR_DISMISS_LOADING:
				if(loading!=null && loading.isShowing())
				{
					loading.dismiss();
				}
				// msg.obj must be a String here, or the cast throws.
				Toast.makeText(CurrentInfoActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
				
			case 0:
				imageAdapter.notifyDataSetChanged();
				// Enables the apply button only while Pictures.cache_addrs holds at least one
				// entry.
				if(Pictures.cache_addrs.size()>0){
					apply.setEnabled(true);
				}else{
					apply.setEnabled(false);
				}
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	private String path;
	

}
