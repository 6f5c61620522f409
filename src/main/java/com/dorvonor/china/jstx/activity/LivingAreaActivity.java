/*
 * Shows a paged list of shops for the area passed as the "area" extra, loaded from
 * shop/getShopListByParams.ctl. onCreate loads page 1; pull-to-refresh clears the list and reloads
 * page 1; scrolling to the end of a list of 10 or more rows fetches the next page behind a footer
 * view. isLoading is set when a request goes out and cleared in parseResponse, and it blocks a
 * refresh or next-page request while one is pending. parseResponse appends the rows, then either
 * shows the list or the empty prompt, which offers a retry through OnRetryClick.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.LivingServiceAdapter;
import com.dorvonor.china.jstx.model.LivingServiceModel;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LivingAreaActivity extends NBActivity implements LoadingListener{
	private PullToRefreshView mPullView;
	private PullDownListView communitylist;
	private LivingServiceAdapter adapter;
	private LoadingHelper loadingHelper;
	private TextView loading_empty_text;
	private ImageButton back;
	private TextView titleName;
	private LinearLayout  loading_empty_prompt_linear;
	private String area;

	private Calendar cal;
	private SimpleDateFormat mSdf;
	private View footerView;
	/**
	 * One-based page number sent as "currentpage"; a refresh sets it back to 1, and reaching the
	 * bottom increments it before the request.
	 */
	private int currentPage = 1;
	private boolean isLoading = false;

	/**
	 * Latest values from onScroll, read by onScrollStateChanged to tell whether the last row is in
	 * view.
	 */
	private int firstItem;
	private int visibleItem;
	private int totalItem;
	private List<LivingServiceModel> communities = new ArrayList<LivingServiceModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_active);
		area=getIntent().getStringExtra("area");
		initView();
		loadingHelper.ShowLoading();
		getDataFromServer();
	}
	private void initView() {
		titleName=(TextView)findViewById(R.id.title_name);
		titleName.setText(area);
		back=(ImageButton)findViewById(R.id.left_buttonTitleBarBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LivingAreaActivity.this.finish();
			}
		});
		initList();
	}
	private void initList() {
		
		
		mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		footerView = View.inflate(this, R.layout.loading_foot_view, null);
		communitylist = (PullDownListView) findViewById(R.id.communityList);
		mPullView = (PullToRefreshView) findViewById(R.id.pullView);
		loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
		
		adapter=new LivingServiceAdapter(communities, this);
		
		// Adding the footer before setAdapter makes older ListView versions wrap the adapter so
		// footers can be added later; it is removed at once and only added back while a page
		// loads.
		communitylist.addFooterView(footerView);
		communitylist.setAdapter(adapter);
		communitylist.removeFooterView(footerView);
		   loading_empty_prompt_linear=(LinearLayout)findViewById(R.id.loading_empty_prompt_linear);	
		loading_empty_prompt_linear.setBackgroundColor(0xfff1f1f1);
		loadingHelper = new LoadingHelper(LivingAreaActivity.this,
				findViewById(R.id.loading_prompt_linear),
				findViewById(R.id.loading_empty_prompt_linear));
		
		loadingHelper.SetListener(this);
		mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onStartRefresh() {
				// Ignored while a request is pending, so a refresh never overlaps a page load or
				// mixes its rows into the old list.
				if (!isLoading) {
					currentPage = 1;
					communities.clear();
					adapter.notifyDataSetChanged();
					loadingHelper.ShowLoading();
					getDataFromServer();
				}
			}
		});
		communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
					// Positions past the data rows, such as the loading footer, open nothing.
					if (position >= communities.size()) return;
					Intent intent = new Intent(LivingAreaActivity.this,LivingServiceinfo.class);
					intent.putExtra("am", communities.get(position));
					startActivity(intent);
				
			}
		});
		communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With firstItem 5, visibleItem 5 and totalItem 10, the last row is visible and
				// the next page is requested once scrolling settles. A list under 10 rows never
				// pages.
				if ((firstItem + visibleItem == totalItem)
						&& (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
						&& totalItem >= 10) {
					if (!isLoading) {
						currentPage++;
						communitylist.addFooterView(footerView);
						getDataFromServer();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visibleItem = visibleItemCount;
				totalItem = totalItemCount;
			}
		});
	
	}

	private void getDataFromServer() {
		isLoading = true;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("getListType", "6");
		data.put("area", area );
		data.put("currentpage", currentPage + "");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "shop/getShopListByParams.ctl", data,
				"POST", "JSON");
	}
	@Override
	public boolean processError(NBRequest request) {
		return true;
	}
	@Override
	public void parseResponse(NBRequest request) {
		isLoading = false;
		JSONObject jsonObj = request.getJSONObject();
		System.out.println(jsonObj);
		try {
			if (jsonObj != null && jsonObj.has("code")) {
				// The code is compared as a string, so both a numeric 0 and the text "0" count as
				// success.
				Object obcode = jsonObj.get("code");
				String x = obcode.toString();
				if ("0".equals(x)) {
					JSONArray array = jsonObj.getJSONArray("body");
					int length = array.length();
					// Each row needs all five keys; a missing key jumps to the catch, while rows
					// appended before it stay in communities.
					for (int i = 0; i < length; i++) {
						JSONObject jsonModel = (JSONObject) array.get(i);
						LivingServiceModel am = new LivingServiceModel();
						am.setShopName(jsonModel.getString("shopName"));
						am.setDistance(jsonModel.getString("distance"));
						am.setId(jsonModel.getString("id"));
						am.setShopPhoto(jsonModel.getString("shopIcon"));
						am.setShopIntroduction(jsonModel.getString("shopIntroduction"));
						communities.add(am);
					}
					onSuccess();
				} else if (!communities.isEmpty()) {
					onSuccess();
				} else {
					// A non-zero code with no rows listed shows the empty message.
					loadingHelper.HideLoading(View.GONE);
					loadingHelper.ShowEmptyData();
					loading_empty_text.setText("对不起没有对应活动");
				}
			} else {
				loadingHelper.HideLoading(View.GONE);
				loadingHelper.ShowEmptyData();
				loading_empty_text.setText("对不起没有对应活动");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowEmptyData();
			loading_empty_text.setText("对不起没有对应活动");
		}
	}

	public void onSuccess() {
		// Removes the loading footer, hides the loading prompt, ends the pull-to-refresh with a
		// timestamp, and then redraws the list with the new rows.
		communitylist.removeFooterView(footerView);
		isLoading = false;
		loadingHelper.HideLoading(View.GONE);
		finishRefresh();
		adapter.notifyDataSetChanged();
	}

	private void finishRefresh() {
		cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The refresh header shows the current time formatted by mSdf, for example "更新于:" followed
		// by yyyy-MM-dd HH:mm:ss.
		mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
	}
	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		getDataFromServer();
	}

}
