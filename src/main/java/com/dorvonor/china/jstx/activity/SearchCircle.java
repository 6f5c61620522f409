/*
 * Searches circles by keyword, or shows recommended circles when the keyword is empty, in a
 * pull-to-refresh list that loads further pages on scroll. All requests go to the same group
 * endpoint, with type "1" for recommendations or "0" for a keyword search. The isLoading flag
 * blocks a new request until parseResponse handles the last one. Results are appended to circles,
 * which the adapter displays, so each new search or refresh first resets currentPage to 1 and
 * clears the list. A footer view marks a page load and is removed in every outcome of
 * parseResponse.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CircleItemAdapter;
import com.dorvonor.china.jstx.model.CircleItemModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.Tool;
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

public class SearchCircle extends NBActivity implements View.OnClickListener,
		LoadingListener {
	
	private EditText searchContent;
	private TextView loading_empty_text;
	private TextView toolTip;
	private ImageButton back;

	private LoadingHelper loadingHelper;
	/**
	 * Set by each request method and cleared in parseResponse; while it is true, searches,
	 * refreshes and paging send nothing.
	 */
	private boolean isLoading = false;
	private List<CircleItemModel> circles = new ArrayList<CircleItemModel>();
	private PullDownListView communitylist;
	private CircleItemAdapter adapter;
	private PullToRefreshView mPullView;
	private LinearLayout loading_empty_prompt_linear;
	private SimpleDateFormat mSdf;
	private Calendar cal;
	private int currentPage = 1;
	/**
	 * Updated on every scroll by onScroll and read by onScrollStateChanged to detect the end of
	 * the list.
	 */
	private int firstItem;
	private int visibleItem;
	private int totalItem;
	private View footerView;
	/**
	 * Trimmed text of the last submitted search; it is null until the first submit, and
	 * getDataFromServer treats null like an empty keyword.
	 */
	private String keyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_circle);
		initView();
	}

	private void initView()
	{
		mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Inflated before findViewById, which attaches it to the list.
		footerView = android.view.View.inflate(this, R.layout.loading_foot_view, null);
		findViewById();
		setListener();
		// The first load shows recommended circles.
		getRecommendCircle();
	}

	private void findViewById()
	{
		communitylist = (PullDownListView) findViewById(R.id.communityList);
		mPullView = (PullToRefreshView) findViewById(R.id.pullView);

		searchContent = (EditText) findViewById(R.id.searchContent);
		back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);

		loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
		toolTip = (TextView) findViewById(R.id.toolTip);
		searchContent.setHintTextColor(Color.RED);
		searchContent.setHint(R.string.search);
		adapter = new CircleItemAdapter(circles,this);
		// The footer is added before setAdapter and removed straight away, so the list can take it
		// again later during paging.
		communitylist.addFooterView(footerView);
		communitylist.setAdapter(adapter);
		communitylist.removeFooterView(footerView);
		loading_empty_prompt_linear = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
		loading_empty_prompt_linear.setBackgroundColor(0xfff1f1f1);
	}

	private void setListener()
	{
		
		loadingHelper = new LoadingHelper(this,
				findViewById(R.id.loading_prompt_linear),
				findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.SetListener(this);
		
		searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
            public boolean onEditorAction(final TextView v, int actionId,
                    KeyEvent event) {
				loadingHelper.ShowLoading();
				// Any editor action lands here, whatever its actionId, and returning true consumes
				// it. Blank text shows recommendations and other text runs a search. The loading
				// prompt and tooltip change even while a request is in flight, but then no new
				// request is sent.
				if(Tool.isEmpty(v.getText().toString().trim()))
				{
					toolTip.setText("热门圈子推荐");
					if(!isLoading)
					{
						currentPage = 1;
						circles.clear();
						adapter.notifyDataSetChanged();
						// Stores "", so later refresh and paging requests also ask for
						// recommendations.
						keyWord = v.getText().toString().trim();
						getRecommendCircle();
					}
				}
				else
				{
					toolTip.setText("搜索结果");
					if(!isLoading)
					{
						currentPage = 1;
						circles.clear();
						adapter.notifyDataSetChanged();
						keyWord = v.getText().toString().trim();
						searchCircle();
					}
				} 
				return true;
			}
				});
		
		back.setOnClickListener(this);
		
		mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onStartRefresh() {
				// A refresh reloads page 1 with the stored keyword, so it repeats either the
				// search or the recommendations.
				if(!isLoading)
				{
					currentPage = 1;
					circles.clear();
					adapter.notifyDataSetChanged();
					getDataFromServer();
				}
			}
		});

		communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					// Rows past the data, such as the loading footer, are ignored.
					if (position >= circles.size()) return;
					Intent intent = new Intent(SearchCircle.this, ApplyCircleInfo.class);
					intent.putExtra("circleId", circles.get(position).getCircleId());
					startActivity(intent);
			}

		});
		communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the last row is visible, the list is not flinging,
				// at least 10 rows exist and nothing is loading; 10 rows with firstItem 3 and
				// visibleItem 7 give 3 + 7 = 10, so page 2 is requested.
				if (firstItem + visibleItem == totalItem
						&& scrollState != SCROLL_STATE_FLING
						&& totalItem >= 10 && (!isLoading)) {
					currentPage++;
					communitylist.addFooterView(footerView);
					getDataFromServer();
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

	/**
	 * Sends keyword, currentpage and the type matching the stored keyword. Refresh, paging and
	 * retry all use it.
	 */
	private void getDataFromServer() {
		isLoading = true;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("keyword", keyWord);
		data.put("currentpage", currentPage + "");
		// A keyWord of "tea" gives type "0" with value "tea", while null or "" gives type "1" with
		// value "1".
		String type = (keyWord == null || keyWord.length() == 0) ? "1" : "0";
		data.put("type", type);
		data.put("value", "1".equals(type) ? "1" : keyWord);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setmType(type);
		nbRequest.sendRequest(m_handler, "group/getGroupByParams.ctl", data,
				"POST", "JSON");
	}
	
	private void searchCircle()
	{
		isLoading = true;
		HashMap<String, String> data = new HashMap<String, String>();
		// Always asks for page 1; unlike getDataFromServer, it sends the keyword only as value.
		data.put("currentpage", "1");
		data.put("type", "0");
		data.put("value", keyWord);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setmType("0");
		nbRequest.sendRequest(m_handler, "group/getGroupByParams.ctl", data,
				"POST", "JSON");
	}
	
	private void getRecommendCircle()
	{
		isLoading = true;
		HashMap<String, String> data = new HashMap<String, String>();
		// A fixed page-1 recommendation request that sends no keyword.
		data.put("currentpage", "1");
		data.put("type", "1");
		data.put("value", "1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.setmType("1");
		nbRequest.sendRequest(m_handler, "group/getGroupByParams.ctl", data,
				"POST", "JSON");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_buttonTitleBarBack:
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		// Cleared before parsing, so even a failed response allows the next request. Every
		// branch removes the paging footer and completes the refresh.
		isLoading = false;
		JSONObject jsonObj = request.getJSONObject();
		try {
			if (jsonObj == null || !jsonObj.has("code")) {
				communitylist.removeFooterView(footerView);
				finishRefresh();
				loadingHelper.HideLoading(View.GONE);
				loadingHelper.ShowEmptyData();
				loading_empty_text.setText("对不起没有对应关键词的圈子");
			} else {
				Object obcode = jsonObj.get("code");
				// Converting to text accepts the code whether the server sends it as a number or
				// as a string.
				String code = obcode.toString();
				if (!("0").equals(code)) {
					communitylist.removeFooterView(footerView);
					finishRefresh();
					loadingHelper.HideLoading(View.GONE);
					loadingHelper.ShowEmptyData();
					loading_empty_text.setText("对不起没有对应关键词的圈子");
				} else {
					JSONArray array = jsonObj.getJSONArray("body");
					// Parsed rows are appended, so a later page adds to the rows already shown.
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonModel = (JSONObject) array.get(i);
						CircleItemModel cm = new CircleItemModel();
						cm.setCircleId(jsonModel.getString("id"));
						cm.setCircleName(jsonModel.getString("name"));
                        cm.setCircleIcon(jsonModel.getString("groupHeadImgUrl"));
						// A missing id, name or groupHeadImgUrl throws JSONException. Rows already
						// added stay in circles, and onSuccess is skipped.
						circles.add(cm);
					}
					onSuccess();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			communitylist.removeFooterView(footerView);
			finishRefresh();
			// Redraws the list so that rows added before the failure appear.
			adapter.notifyDataSetChanged();
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowEmptyData();
			loading_empty_text.setText("对不起没有对应关键词的圈子");
		}
	}

	@Override
	public void OnRetryClick() {
		// Called by LoadingHelper's retry; repeats the request for the current page and keyword.
		loadingHelper.ShowLoading();
		getDataFromServer();
	}
	
	public void onSuccess() {
		communitylist.removeFooterView(footerView);
		isLoading = false;
		loadingHelper.HideLoading(View.GONE);
		finishRefresh();
		// The appended rows are shown only after the footer is removed and the refresh is
		// completed.
		adapter.notifyDataSetChanged();
	}
	
	private void finishRefresh() {
		cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The pull view's label shows the completion time as "更新于:" followed by yyyy-MM-dd
		// HH:mm:ss.
		mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
	}
}
