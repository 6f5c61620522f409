/*
 * Detail screen that fetches its activity from the server instead of reading it from the Intent.
 * initIntent posts a getActivitiesListByParams.ctl request, and parseResponse fills the name,
 * place, deadline, time range and content from the reply. The apply button toggles membership
 * through applyJoinActivities.ctl, using the activity id in am and the joinStatus flag, and flips
 * its label when the reply code is "0". parseResponse also branches on the focus and relation
 * URLs, keeping the flags in fields. The picture grid mirrors the shared static Pictures.addrs
 * list, which onDestroy clears.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情，这里是有 图片的那种
 */
public class ActiviteInfoImage extends NBActivity {
	private IDCardPreviewAdapter imageAdapter;
	private ImageButton back;
	private String focusStatus = "";
	/**
	 * Stays "" unless a getUserActRelation.ctl reply sets it; while it is "", applyJoin sends
	 * value "0".
	 */
	private String joinStatus = "";
	private GridView grid;
	private SelectPicture mSelectPicture;
	private String path;
	private Button apply;
	private ImageView activePhoto;
	private TextView name;
	private TextView title;
	private TextView activeInfo;
	private TextView activeArea;
	private TextView applyEndTime;
	/**
	 * Replaced by each item of the list reply in turn, and null until the first reply arrives;
	 * applyJoin reads its id.
	 */
	private ActivitiesModel am;
	ImageLoader loader;
	private List<ActivitiesModel> communities = new ArrayList<ActivitiesModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_info_image);
		getIntent();
		loader = new ImageLoader(this);
		// initView runs first so the list reply started by initIntent has views to write into.
		initView();
		initIntent();
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		activePhoto = (ImageView) findViewById(R.id.userPhoto);
		name = (TextView) findViewById(R.id.name);
		title = (TextView) findViewById(R.id.title);
		activeInfo = (TextView) findViewById(R.id.communityINfo);
		activeArea = (TextView) findViewById(R.id.activeArea);
		applyEndTime = (TextView) findViewById(R.id.applyEndtime);
		apply = (Button) findViewById(R.id.applyJoin);
		grid = (GridView) findViewById(R.id.grid);
		imageAdapter = new IDCardPreviewAdapter(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ActiviteInfoImage.this.imageAdapter.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		}, 4); //这里要显示上传的图片数量为4
		mSelectPicture = new SelectPicture(this, R.style.dialog_style_01,
				mTXDCallBack, 4);
		// The field and the grid keep this adapter; its handler redraws it through
		// notifyDataSetChanged.
		imageAdapter = new IDCardPreviewAdapter(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ActiviteInfoImage.this.imageAdapter.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		}, 4);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setAdapter(imageAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position equal to Pictures.addrs.size() is the add cell and opens the
				// picker; lower positions open PhotoPreview at that index.
				if (position == Pictures.addrs.size()) {
					mSelectPicture.show();
				} else {
					Intent intent = new Intent(ActiviteInfoImage.this,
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
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				applyJoin();
			}
		});
	}
	private void initIntent(){
		getDataFromS();
	}
	private void getDataFromS() {
		HashMap<String, String> data = new HashMap<String, String>();
		// The parameters are fixed, so every visit asks for the same first page with the same type
		// and status.
		data.put("getListType", "4");
		data.put("userid", "" + SharedPrefereceHelper.getString("userid", ""));
		data.put("currentpage", "1");
		data.put("status", "1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "getActivitiesListByParams.ctl", data, "POST", "JSON");
	}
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
			if ("focusOnActivities.ctl".equals(request.getUrl())) {
				if (jsonObj != null) {
					if (jsonObj.has("code")) {
						Object obcode = jsonObj.get("code");
						String x = obcode.toString();
						// A failure shows a toast; success changes no state on this screen.
						if (!"0".equals(x)) {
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
							focusStatus = body.getString("focusStatus");
							joinStatus = body.getString("joinStatus");
							// Only the join label is shown here; focusStatus is stored but drives
							// no view in this class.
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
						// On code "0" the local flag and label flip to match the value just sent;
						// other codes change nothing.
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
			// 刷数据
			else if ("getActivitiesListByParams.ctl".equals(request.getUrl())) {
				request.getJSONObject();
				System.out.println(jsonObj);
				if (jsonObj != null) {
					try {
						if (jsonObj.has("code")) {
							Object obcode = jsonObj.get("code");
							String x = obcode.toString();
							if ("0".equals(x)) {
								// Each item replaces am and all text views, so the last item wins:
								// with 3 items, item 2 is what the screen shows and what applyJoin
								// uses.
								JSONArray array = jsonObj.getJSONArray("body");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonModel = (JSONObject) array.get(i);
									am = new ActivitiesModel();
									am.setActivName(jsonModel.getString("acName"));
									am.setPublishType(jsonModel.getString("publisherType"));
									am.setCommunId(jsonModel.getString("publisherId"));
									am.setDistance(jsonModel.getString("distance"));
									am.setActivStartTime(jsonModel.getString("acBeginTime"));
									am.setActivEndTime(jsonModel.getString("acEndTime"));
									am.setAcContent(jsonModel.getString("acContent"));
									am.setApplyEndTim(jsonModel.getString("applyEndTime"));
									am.setActivId(jsonModel.getString("acId"));
									am.setAcType(jsonModel.getString("acType"));
									am.setActivPhoto(jsonModel.getString("acImg"));
									am.setActivArea(jsonModel.getString("acPlace"));
									// 列表暂时这么写
									communities.add(am);
									name.setText(am.getActivName());
									activeArea.setText(am.getActivArea());
									applyEndTime.setText("报名截止时间 "+ am.getApplyEndTim());
									title.setText("活动时间 : "+ am.getActivStartTime()+ "~"+ am.getActivEndTime());
									// Empty content shows the placeholder text; anything else is
									// shown as it is.
									if ("".endsWith(am.getAcContent())|| am.getAcContent() == null) {
										activeInfo.setText("这个活动暂时无介绍");
									} else {
										activeInfo.setText(am.getAcContent());
									}
								}
							}
						}
					} catch (JSONException e) {
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void applyJoin(){
		HashMap<String, String> data = new HashMap<String, String>();
		// am must already be set by a list reply before the apply button is tapped.
		data.put("acId", am.getActivId());
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		// joinStatus "0" sends value "1"; any other value, including the initial "", sends "0".
		if("0".equals(joinStatus)){
			data.put("value", "1");
		}else{
			data.put("value", "0");
		}
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("applyJoinActivities.ctl");
		nbRequest.sendRequest(m_handler, "applyJoinActivities.ctl", data, "POST", "JSON");
	}
	private SelectPicture.TXDCallBack mTXDCallBack = new SelectPicture.TXDCallBack() {
		@Override
		public void callBack(String filePath) {
			// Only records the path; onActivityResult adds it to the shared list.
			path = filePath;
		}
	};

	@Override
	protected void onRestart() {
		// Rebuilds the adapter from the shared list when the screen returns, so changes made
		// elsewhere show up.
		imageAdapter.loading();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared static picture list, which also affects any other screen that reads
		// Pictures.
		Pictures.clearCache();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// path must have been set by the picker callback first; the adapter is not
				// reloaded here.
				Pictures.addrs.add(path);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
