/*
 * Shows an association passed in as the serialized "cm" extra and loads the first page of its
 * activities from getActivitiesList.ctl. initView runs findViewById, initIntent and setListener
 * before getDataFromServer, because the request reads cm and the reply needs the adapter and
 * loadingHelper. parseResponse routes replies by URL: list replies go to parserListJson, and join
 * replies, sent with a message typed into SendMessageDialog, go to parserApplyJson. isLoading is
 * set when the list request goes out and cleared on each way that request ends, which keeps pull
 * refreshes from overlapping.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ActiveAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.ActivitiesModel;
import com.dorvonor.china.jstx.model.CommunityModel;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.view.LoadingHelper;
import com.dorvonor.china.jstx.view.LoadingListener;
import com.dorvonor.china.jstx.view.PullDownListView;
import com.dorvonor.china.jstx.view.PullToRefreshView;
import com.dorvonor.china.jstx.view.SendMessageDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyCommunity extends NBActivity implements View.OnClickListener,
		LoadingListener {
	private ImageButton back;
	private ImageView userPhoto;
	private TextView title;
	private TextView communityInfo;
	private TextView topTitle;
	private TextView name;
	private Button applyLogin;
	private PullDownListView activeListView;

	private CommunityModel cm;
	private ActiveAdapter adapter;
	private List<ActivitiesModel> activities = new ArrayList<ActivitiesModel>();
	private LoadingHelper loadingHelper;
	private TextView loading_empty_text;
	/**
	 * Current user from AppApplication; its user id is sent with the join request.
	 */
	private UserVo uv;
	private PullToRefreshView mPullView;
	private SimpleDateFormat mSdf;
	private Calendar cal;
	private boolean isLoading = false;
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_info);
		uv = AppApplication.getIUserVo();
		initView();
	}

	private void initView() {
		mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		findViewById();
		topTitle.setText("协会详情");
		// Must run before getDataFromServer, which reads the community id from cm.
		initIntent();
		setListener();
		loadingHelper.ShowLoading();
		getDataFromServer();
	}

	private void setListener() {
		loadingHelper = new LoadingHelper(this,
				findViewById(R.id.loading_prompt_linear),
				findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.SetListener(this);
		back.setOnClickListener(this);
		applyLogin.setOnClickListener(this);
		// 下拉刷新的监听
		mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			// 开始刷新
			@Override
			public void onStartRefresh() {
				// While a list request is pending isLoading is true and the pull is ignored.
				// Otherwise the list is cleared first, because parserListJson appends.
				if (!isLoading) {
					currentPage = 1;
					activities.clear();
					adapter.notifyDataSetChanged();
					getDataFromServer();
				}
			}
		});
	}

	private void findViewById() {
		back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		userPhoto = (ImageView) findViewById(R.id.userPhoto);
		title = (TextView) findViewById(R.id.title);
		communityInfo = (TextView) findViewById(R.id.communityINfo);
		activeListView = (PullDownListView) findViewById(R.id.activeList);
		applyLogin = (Button) findViewById(R.id.applyJoin);
		topTitle = (TextView) findViewById(R.id.title_name);
		name = (TextView) findViewById(R.id.name);
		mPullView = (PullToRefreshView) findViewById(R.id.pullView);
		adapter = new ActiveAdapter(activities, this);
		activeListView.setAdapter(adapter);
		loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
	}

	private void initIntent() {
		// getSerializableExtra returns null when the extra is absent, and the next line would then
		// throw a NullPointerException.
		cm = (CommunityModel) this.getIntent().getSerializableExtra("cm");
		name.setText(cm.getCommunityName());
		title.setText(cm.getCommunitySlogan());
		communityInfo.setText(cm.getCommunityDetail());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_buttonTitleBarBack:
			finish();
			break;
		case R.id.applyJoin:
			// The dialog hands the typed text to applyLogin, which sends it as "applyinfo".
			SendMessageDialog dialog = new SendMessageDialog(this);
			SendMessageDialog.SendDialogCallBack call = new SendMessageDialog.SendDialogCallBack() {

				@Override
				public void callBack(String text) {
					System.out.println("excute-------------------");
					applyLogin(text);
				}
			};
			dialog.setCallBack(call);
			dialog.show();
			break;
		default:
			break;
		}
	}

	private void getDataFromServer() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("vaId", cm.getCommunityId());
		data.put("currentpage", "1");
		// Set before sending, so a pull refresh is ignored until one of the finish paths clears
		// it.
		isLoading = true;
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("getActivitiesList.ctl");
		nbRequest.sendRequest(m_handler, "getActivitiesList.ctl", data, "POST",
				"JSON");
	}

	/**
	 * 申请登入
	 */
	private void applyLogin(String text) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("vaId", cm.getCommunityId());
		data.put("applyinfo", text);
		data.put("userid", uv.getUserid());
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("applyJoinAssociation.ctl");
		nbRequest.sendRequest(m_handler, "applyJoinAssociation.ctl", data,
				"POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		// Here the base class runs before the reply is routed.
		super.parseResponse(request);
		JSONObject json = request.getJSONObject();
		request.getUrl();
		if ("applyJoinAssociation.ctl".equals(request.getUrl())) {
			parserApplyJson(json);
		} else if ("getActivitiesList.ctl".equals(request.getUrl())) {
			parserListJson(json);
		}
	}

	private void parserListJson(JSONObject json) {
		try {
			// The code must be an int and the body an array. A missing field makes getString
			// throw: earlier entries stay added and shown, onSuccess is skipped and the empty view shows.
			int code = json.getInt("code");
			// Code 0 appends the activities; code 1 and any other code show the same no-activities
			// message.
			if (code == 0) {
				JSONArray array = json.getJSONArray("body");
				for (int i = 0; i < array.length(); i++) {
					ActivitiesModel ac = new ActivitiesModel();
					JSONObject jsonac = (JSONObject) array.get(i);
					ac.setActivName(jsonac.getString("acName"));
					ac.setActivArea(jsonac.getString("acArea"));
					ac.setActivEndTime(jsonac.getString("acEndTime"));
					ac.setActivStatus(jsonac.getString("acStatus"));
					ac.setActivStartTime(jsonac.getString("acBeginTime"));
					ac.setActivId(jsonac.getString("acId"));
					activities.add(ac);
				}
				onSuccess();
			} else if (code == 1) {
				isLoading = false;
				finishRefresh();
				loadingHelper.HideLoading(View.GONE);
				loadingHelper.ShowEmptyData();
				loading_empty_text.setText("这个社团现在还没有活动");
			} else {
				isLoading = false;
				finishRefresh();
				loadingHelper.HideLoading(View.GONE);
				loadingHelper.ShowEmptyData();
				loading_empty_text.setText("这个社团现在还没有活动");
			}
		} catch (Exception e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
			isLoading = false;
			finishRefresh();
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowEmptyData();
			loading_empty_text.setText("加载失败，请重试");
		}
	}

	private void parserApplyJson(JSONObject json) {
		try {
			if (json.has("code")) {
				Object obcode = json.get("code");
				// Converting the code with toString lets both a number 0 and a string "0" match.
				String code = obcode.toString();
				if ("0".equals(code)) {
					Toast.makeText(this, "发送申请成功 请等待审核", Toast.LENGTH_SHORT).show();
					// A sent application closes the screen.
					finish();
				} else if ("1".equals(code)) {
					// On code 1 a missing "message" throws, which is only logged, so no toast
					// appears. Other codes show nothing.
					String message = json.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void netErrorOperation(String url) {
		// A failed list request ends the load like a bad reply, so a pull or a retry can ask again.
		if ("getActivitiesList.ctl".equals(url)) {
			isLoading = false;
			finishRefresh();
			loadingHelper.ShowEmptyData();
			loading_empty_text.setText("加载失败，请重试");
		}
	}

	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		// The retry asks for the list again without clearing it.
		getDataFromServer();
	}

	public void onSuccess() {
		isLoading = false;
		loadingHelper.HideLoading(View.GONE);
		finishRefresh();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 结束刷新或者载入
	 */
	private void finishRefresh() {
		// The label is "更新于:" followed by the current time in the year-month-day
		// hour:minute:second pattern built in initView.
		cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
	}
}
