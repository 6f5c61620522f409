/*
 * Shows one association passed in the intent under "cm", lists its activities from the server and
 * lets the user quit it. initView wires the views, reads the model, sets the listeners and only
 * then starts the list request, so the views, cm and loadingHelper all exist before any reply.
 * parseResponse branches on the request URL. List replies append ActivitiesModel items and update
 * the loading or empty prompt, while quit replies show the server message and may close the
 * screen. Pull-to-refresh clears the list before refetching, and finishRefresh stamps the refresh
 * time on the pull view.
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
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.view.LoadingHelper;
import com.dorvonor.china.jstx.view.LoadingListener;
import com.dorvonor.china.jstx.view.PullDownListView;
import com.dorvonor.china.jstx.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogoutCommunity extends NBActivity implements View.OnClickListener,LoadingListener{
	private ImageButton back;//返回按钮
	private ImageView userPhoto;//团体的图标
	private TextView title;//团体标语
	private TextView communityInfo;//团体信息
	private Button applyLogout;//申请注销
	private PullDownListView activeListView;//活动列表
	private CommunityModel cm;//从上一页传过来的社团
	private TextView name;//团体名
	private TextView topTitle;//最上面的标语栏
	private ActiveAdapter adapter;
	private PullToRefreshView mPullView;
	private Calendar cal;
	private SimpleDateFormat mSdf;
	private TextView loading_empty_text;
	/**
	 * Pull-to-refresh checks this to skip a new request, and onSuccess resets it to false.
	 */
	private boolean isLoading = false;
	/**
	 * Shared with ActiveAdapter: items are appended here and the adapter is notified afterwards.
	 */
	private List<ActivitiesModel> activities=new ArrayList<ActivitiesModel>();
	private int currentPage = 1;
	private LoadingHelper loadingHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout_community);
		initView();
	}

	private void initView() {
		// Pattern for the "updated at" text set in finishRefresh.
		mSdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		findViewById();
		topTitle.setText("协会详情");
		// Runs after findViewById because it writes into the views, and before getDataFromServer
		// because the request needs cm's id.
		initIntent();
		setListener();
		// loadingHelper is created in setListener, so this call must come after it.
		loadingHelper.ShowLoading();
		getDataFromServer();
	}

	private void setListener() {
		loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear),findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.SetListener(this);
		back.setOnClickListener(this);
		applyLogout.setOnClickListener(this);
		mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			public void onStartRefresh() {
				if (!isLoading) {
					// Clearing before the request keeps the appended reply from duplicating the
					// old rows.
					currentPage = 1;
					activities.clear();
					adapter.notifyDataSetChanged();
					getDataFromServer();
				}
			}
		});
	}

	private void findViewById() {
		back=(ImageButton)findViewById(R.id.left_buttonTitleBarBack);
		userPhoto=(ImageView)findViewById(R.id.userPhoto);
		title=(TextView)findViewById(R.id.title);
		communityInfo=(TextView)findViewById(R.id.communityINfo);
		activeListView=(PullDownListView)findViewById(R.id.activeList);
		applyLogout=(Button)findViewById(R.id.applylogout);
		topTitle=(TextView)findViewById(R.id.title_name);
		name=(TextView)findViewById(R.id.name);
		mPullView = (PullToRefreshView) findViewById(R.id.pullView);
		// The adapter is built over the activities list itself, so changes to that list show after
		// notifyDataSetChanged.
		adapter=new ActiveAdapter(activities,this);
		activeListView.setAdapter(adapter);
		loading_empty_text=(TextView)findViewById(R.id.loading_empty_text);
	}

	private void initIntent() {
		// The intent must carry a CommunityModel under "cm". Its fields are read with no null
		// check, and both requests use its id.
		cm=(CommunityModel)getIntent().getSerializableExtra("cm");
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
		case R.id.applylogout:
			logOut();
			break;
		}
	}
	
	private void getDataFromServer(){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("vaId", cm.getCommunityId());
		// Every request asks for page "1"; currentPage is not part of the payload.
		data.put("currentpage", "1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("getActivitiesList.ctl");
		nbRequest.sendRequest(m_handler, "getActivitiesList.ctl", data, "POST", "JSON");
	}
	
	private void logOut(){
		HashMap<String, String> data = new HashMap<String, String>();
		// Quitting sends the logged-in user's id together with the association id.
		data.put("userid", AppApplication.getIUserVo().getUserid());
		data.put("vaId", cm.getCommunityId());
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("quitAssociation.ctl");
		nbRequest.sendRequest(m_handler, "quitAssociation.ctl", data, "POST", "JSON");
	}
	@Override
	public void parseResponse(NBRequest request){
		super.parseResponse(request);
		JSONObject json=request.getJSONObject();
		if("getActivitiesList.ctl".equals(request.getUrl())){
			try{
				// Any parse failure, including a missing or non-numeric code or a null reply, is
				// logged, and the empty prompt is shown in place of the loading prompt.
				int code=json.getInt("code");
				if(code==0){
					JSONArray array=json.getJSONArray("body");
					// Each element must have all six fields. A missing one throws into the catch,
					// and the items appended before it stay in the list.
					for(int i=0;i<array.length();i++){
						ActivitiesModel ac=new ActivitiesModel();
						JSONObject jsonac=(JSONObject) array.get(i);
						ac.setActivName(jsonac.getString("acName"));
						ac.setActivArea(jsonac.getString("acArea"));
						ac.setActivEndTime(jsonac.getString("acEndTime"));
						ac.setActivStatus(jsonac.getString("acStatus"));
						ac.setActivStartTime(jsonac.getString("acBeginTime"));
						ac.setActivId(jsonac.getString("acId"));
						activities.add(ac);
					}
					onSuccess();
				}else if(code==1){
					loadingHelper.HideLoading(View.GONE);
					loadingHelper.ShowEmptyData();
					loading_empty_text.setText("这个社团现在还没有活动");
					finishRefresh();
				}else{
					loadingHelper.HideLoading(View.GONE);
					loadingHelper.ShowEmptyData();
					loading_empty_text.setText("这个社团现在还没有活动");
					finishRefresh();
				}
			}catch(Exception e){
				e.printStackTrace();
				// Notified here so that rows appended before a failure still show.
				adapter.notifyDataSetChanged();
				loadingHelper.HideLoading(View.GONE);
				loadingHelper.ShowEmptyData();
				loading_empty_text.setText("服务器异常");
				finishRefresh();
			} 
		}else if("quitAssociation.ctl".equals(request.getUrl())){
			try{
				System.out.println(json);
				// Code 0 shows the server message and closes the screen. Code 1 shows it and
				// stays. Other codes do nothing. Exceptions show a server error message.
				if (json.has("code")) {
					Object obcode = json.get("code");
					// message is read before the code is checked, so a reply with a code but no
					// message goes to the catch and shows the server error toast.
					String message = json.getString("message");
					String code = obcode.toString();
					if("0".equals(code)){
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
						finish();
					}else if("1".equals(code)){
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					}
				}else{
					 Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
		
			}catch(Exception e){
				Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void OnRetryClick() {
		// A retry reuses the current list without clearing it.
		loadingHelper.ShowLoading();
		getDataFromServer();
	}
	
	/**
	 * Called after a list reply is parsed: it hides the loading prompt, ends the pull refresh and
	 * redraws the rows just appended.
	 */
	public void onSuccess() {
		isLoading = false;
		loadingHelper.HideLoading(View.GONE);
		finishRefresh();
		adapter.notifyDataSetChanged();
	}

	private void finishRefresh() {
		// The calendar is set to now, and the pull view shows that time in mSdf's pattern after
		// the "更新于:" prefix.
		cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
	}

}
