/*
 * Shows one activity handed in through the launching Intent under "am", and lets the signed-in
 * user follow or unfollow it and apply to join or quit. onCreate fills the views from that model,
 * then asks the server for the user's current relation to the activity. Every request goes out
 * through m_handler and comes back to parseResponse, which branches on the request URL.
 * focusStatus and joinStatus hold the server's flags; each toggle sends the opposite value and,
 * when the reply code is "0", flips the local flag and the button label. A picture grid mirrors
 * the shared static Pictures.addrs list.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.IDCardPreviewAdapter;
import com.dorvonor.china.jstx.model.ActivitiesModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.SelectPicture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiviteInfo extends NBActivity {
	private IDCardPreviewAdapter imageAdapter;
	private ImageButton back;
	/**
	 * Stays "" until a getUserActRelation.ctl reply sets it; "" is not "0", so a follow tap before
	 * that reply sends value "0".
	 */
	private String focusStatus = "";
	private String joinStatus = "";
	private GridView grid;
	private SelectPicture mSelectPicture;
	/**
	 * Picker callback stores the file path here; it is added to Pictures.addrs only when
	 * onActivityResult gets request code 0 with RESULT_OK.
	 */
	private String path;
	private Button apply;
	private ImageView activePhoto;
	private TextView name;
	private TextView title;
	private TextView activeInfo;
	private TextView activeArea;
	private TextView applyEndTime;
	private TextView care;
	private ActivitiesModel am;
	ImageLoader loader;
	private List<ActivitiesModel> communities = new ArrayList<ActivitiesModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_info);
		getIntent();
		loader = new ImageLoader(this);
		// initView must run before initIntent, because initIntent writes into the views it looks
		// up.
		initView();
		initIntent();
		// Runs after initIntent because the request reads am's id, which initIntent sets.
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
		care = (TextView) findViewById(R.id.care);
		apply = (Button) findViewById(R.id.applyJoin);
		grid = (GridView) findViewById(R.id.grid);
		imageAdapter = new IDCardPreviewAdapter(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ActiviteInfo.this.imageAdapter.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		}, 4); //这里要显示上传的图片数量为4
		mSelectPicture = new SelectPicture(this, R.style.dialog_style_01,
				mTXDCallBack, 4);
		// The field and the grid keep this adapter; its handler just asks the adapter to redraw
		// with notifyDataSetChanged.
		imageAdapter = new IDCardPreviewAdapter(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ActiviteInfo.this.imageAdapter.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		}, 4);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setAdapter(imageAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell just past the stored pictures is the add cell: with 2 pictures,
				// positions 0 and 1 open PhotoPreview at that index and position 2 opens the
				// picker.
				if (position == Pictures.addrs.size()) {
					mSelectPicture.show();
				} else {
					Intent intent = new Intent(ActiviteInfo.this,
							PhotoPreview.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		care.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getDataFromServer();
			}
		});
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				applyJoin();
			}
		});
	}
	private void initIntent(){
		// The caller must put an ActivitiesModel under "am"; every later request reads its id.
		am = (ActivitiesModel) getIntent().getSerializableExtra("am");
		loader.DisplayImage(am.getActivPhoto(),activePhoto,false);
		name.setText(am.getActivName());
		title.setText("活动时间 : " + am.getActivStartTime() + "~"
				+ am.getActivEndTime());
		// "".endsWith(s) is true only for an empty s, so null or empty content shows the
		// placeholder text instead.
		if (am.getAcContent() == null || "".endsWith(am.getAcContent())) {
			activeInfo.setText("这个活动暂时无介绍");
		} else {
			activeInfo.setText(am.getAcContent() );
		}
		activeArea.setText(am.getActivArea());
		applyEndTime.setText("报名截止时间 " + am.getApplyEndTim());
	}
	/**
	 * 关注活动或取消关注
	 */
	private void getDataFromServer() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("acId", am.getActivId());
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		// Sends the opposite of the current flag: focusStatus "0" sends value "1", and any other
		// value sends "0".
		if ("0".equals(focusStatus)) {
			data.put("value", "1");
		} else {
			data.put("value", "0");
		}
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("focusOnActivities.ctl");
		nbRequest.sendRequest(m_handler, "focusOnActivities.ctl", data, "POST",
				"JSON");
	}
	@Override
	public boolean processError(NBRequest request) {
		// Logs and returns true for any failed request, whatever its URL.
		System.out.println("processError--------------");
		return true;
	}
	@Override
	public void parseResponse(NBRequest request) {
		JSONObject jsonObj = request.getJSONObject();
		System.out.println(jsonObj);
		try {
			// The reply is matched to its request by the URL name given to setUrl and sendRequest.
			if ("focusOnActivities.ctl".equals(request.getUrl())) {
				if (jsonObj != null) {
					if (jsonObj.has("code")) {
						Object obcode = jsonObj.get("code");
						String x = obcode.toString();
						// Only code "0" counts as success; the flag and label are flipped locally
						// rather than reread, so they track the value just sent.
						if ("0".equals(x)) {
							if("0".equals(focusStatus)){
								focusStatus="1";
								care.setText("取消关注");
							}else{
								focusStatus = "0";
								care.setText("关注");
							}
						} else {
							showToast("请求失败");
						}
					}
				}
			} else if ("getUserActRelation.ctl".equals(request.getUrl())) {
				if (jsonObj != null) {
					if (jsonObj.has("code")) {
						Object obcode = jsonObj.get("code");
						String x = obcode.toString();
						if ("0".equals(x)) {
							JSONObject body = jsonObj.getJSONObject("body");
							// The reply's flags replace the local ones; "0" shows the follow or
							// apply label, and any other value shows the cancel or quit label.
							focusStatus = body.getString("focusStatus");
							joinStatus = body.getString("joinStatus");
							if("0".equals(focusStatus)){
								care.setText("关注");
							}else{
								care.setText("取消关注");
							}
							if("0".equals(joinStatus)){
								apply.setText("申请加入");
							}else{
								apply.setText("退出活动");
							}
						} else {
							showToast("请求数据失败");
						}
					}
				}
			} else if ("applyJoinActivities.ctl".equals(request.getUrl())) {
				if (jsonObj != null) {
					if (jsonObj.has("code")) {
						Object obcode = jsonObj.get("code");
						String x = obcode.toString();
						// A non-zero code here changes nothing and shows no message.
						if ("0".equals(x)) {
							//代表申请\取消成功
							if("0".equals(joinStatus)){
								joinStatus = "1";
								apply.setText("退出活动");
							}else{
								joinStatus = "0";
								apply.setText("申请加入");
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取是否 参加和是否关注
	 */
	private void getCareStatus() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("acId", am.getActivId());
		data.put("userid", SharedPrefereceHelper.getString("userid",""));
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("getUserActRelation.ctl");
		nbRequest.sendRequest(m_handler, "getUserActRelation.ctl", data, "POST",
				"JSON");
	}
	private void applyJoin(){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("acId", am.getActivId());
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		// Same toggle rule as the follow request: joinStatus "0" sends value "1", and anything
		// else sends "0".
		if("0".equals(joinStatus)){
			data.put("value", "1");
		}else{
			data.put("value", "0");
		}
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("applyJoinActivities.ctl");
		nbRequest.sendRequest(m_handler, "applyJoinActivities.ctl", data, "POST", "JSON");
	}

	// 重写 CallBack接口中的方法。
	private SelectPicture.TXDCallBack mTXDCallBack = new SelectPicture.TXDCallBack() {
		@Override
		public void callBack(String filePath) {
			// Only records the path; it becomes a grid picture in onActivityResult.
			path = filePath;
		}
	};

	@Override
	protected void onRestart() {
		// Rebuilds the adapter from the shared list when the screen comes back, so pictures added
		// or removed elsewhere show up.
		imageAdapter.loading();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Pictures is shared static state, so clearing it here empties the picture list for any
		// other screen that reads it.
		Pictures.clearCache();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// path must already have been set by the picker callback; the adapter is reloaded
				// so the new picture appears at once.
				Pictures.addrs.add(path);
				imageAdapter.loading();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
