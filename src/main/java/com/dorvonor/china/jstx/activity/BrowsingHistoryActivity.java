/*
 * Shows a paged list of who browsed a given file, fetched from the server with a POST request. The
 * file number comes from the intent. The page counter starts at 1 and is sent with a limit of 20
 * rows; each successful response appends its rows and advances the page. Pull-up loading is
 * enabled only while the server's total count exceeds the rows loaded so far. A failure shows the
 * error image only if nothing has been loaded yet, and tapping that image repeats the request.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.BrowsingHistoryAdapter;
import com.dorvonor.china.jstx.model.BrowserModel;
import com.dorvonor.china.jstx.network.NBRequest1;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowsingHistoryActivity extends NBActivity1 implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2 {
	private PullToRefreshListView mListView;
	private LinearLayout ll_content;
	private ImageView iv_network_error;
	private BrowsingHistoryAdapter adapter;
	private ArrayList<BrowserModel> dataLists;
	//（类型：数字类型）档案编号
	private int fileNo = 0;
	
	//（类型：数字类型）页码
	private int pager = 1;
	
	//（类型：数字类型）每页显示的条数
	private static final int LINES = 20;
	
	private TextView titleView, tv_show_num;
	private static final String S_BROWSING_NUM = "浏览人数:";
	private Button btn_file;
	private ImageView right_buttonTitleBarBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_browsing_history);
		initBar();
		initData();
		initView();
		showProgressDialog("数据加载中。。。", true);
		loadData();
	}
	
	private void initBar() {
		titleView = (TextView) findViewById(R.id.client);
		btn_file = (Button) findViewById(R.id.btn_file);
		right_buttonTitleBarBack = (ImageView) findViewById(R.id.right_buttonTitleBarBack);
		right_buttonTitleBarBack.setVisibility(View.GONE);
		btn_file.setVisibility(View.GONE);
		titleView.setText(getResources().getString(R.string.s_browsing_history));
	}
	private void initView() {
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		iv_network_error = (ImageView) findViewById(R.id.iv_network_error);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		tv_show_num = (TextView) findViewById(R.id.tv_show_num);
		adapter = new BrowsingHistoryAdapter(this);
		// Pulling starts disabled; parseResponse turns on pull-from-end only when the first
		// response shows more rows exist.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setShowIndicator(false);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(adapter);
		tv_show_num.setText("");
		iv_network_error.setOnClickListener(this);
	}

	private void initData() {
		// A missing extra leaves fileNo at 0.
		fileNo = getIntent().getIntExtra("fileNo", 0);
	}
	/**
	 *  根据档案id
	 *  获取浏览记录
	 * */
	private void loadData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("limit", LINES);
		// "start" carries the page number rather than a row offset, so the second request sends
		// start=2.
		map.put("start", pager);
		map.put("fileNo", fileNo);
		map.put("dir", "DESC");
		NBRequest1 request = new NBRequest1();
		// The response arrives through m_handler and is handled in parseResponse, or in
		// netErrorOperation when the network fails.
		request.sendRequest1(m_handler, "/app/BaseFile/getBrowser.htk", map, "POST", "JSON", 10000);
	}
	
	@Override
	protected void netErrorOperation() {
		super.netErrorOperation();
		mListView.onRefreshComplete();
		Toast.makeText(this, R.string.no_net_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		super.parseResponse(request);
		// The refresh indicator and progress dialog are cleared before parsing, so every outcome,
		// including a null body, removes them.
		mListView.onRefreshComplete();
		dismissProgressDialog();
		JSONObject jsonObj = request.getJSONObject();
		if (jsonObj == null) {
			setLoadingFaild();
			Toast.makeText(this, R.string.net_connect_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if(dataLists == null){
			dataLists = new ArrayList<>();
		}
		boolean isSuccess = jsonObj.optBoolean("success");
		if (isSuccess) {
			// The page advances only on success, so after a failure the next request asks for the
			// same page again.
			pager ++;
			isLoadingSuccess(true);
			// The "data" field holds the total row count, which is also shown in the header text.
			int total_count = jsonObj.optInt("data");
			tv_show_num.setText(S_BROWSING_NUM + total_count);
			JSONArray jsonArray = jsonObj.optJSONArray("result");
			JSONObject jsonObject;
			for(int i = 0 ; i < jsonArray.length() ; i++){
				jsonObject = jsonArray.optJSONObject(i);
				BrowserModel browserModel = new BrowserModel();
				browserModel.setBrowseDate(jsonObject.optString("browseDate"));
				browserModel.setBrowserName(jsonObject.optString("browserName"));
				browserModel.setFileNo(jsonObject.optInt("fileNo"));
				browserModel.setPersonNo(jsonObject.optString("personalNo"));
				browserModel.setPid(jsonObject.optInt("pid"));
				dataLists.add(browserModel);
			}
			
			// With a total of 45, loading stays enabled after 20 and 40 rows and is disabled once
			// all 45 are loaded.
			if(total_count > dataLists.size()){
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}else{
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			adapter.setDataList(dataLists);
		} else {
			setLoadingFaild();
		}
	}

	private void setLoadingFaild() {
		// Rows that are already shown stay visible after a later failure; the error image replaces
		// the content only when the list is empty.
		if (dataLists == null || dataLists.size() == 0) {
			isLoadingSuccess(false);
		}

	}

	private void isLoadingSuccess(boolean isTrue) {
		iv_network_error.setVisibility(isTrue ? View.GONE : View.VISIBLE);
		ll_content.setVisibility(isTrue ? View.VISIBLE : View.GONE);
	}

	/**
	 * Left empty because the list mode never enables pulling from the start.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_network_error:
			// Repeats the request for the current page number.
			loadData();
			break;
		default:
			break;
		}
	}
}
