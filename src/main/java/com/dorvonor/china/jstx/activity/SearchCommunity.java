/*
 * Searches associations by keyword with paging. The editor action or a pull-to-refresh resets to
 * page 1 and clears the list, while scrolling to the end asks for the next page and shows a
 * loading footer. isLoading is set in getDataFromServer and cleared in parseResponse, and the
 * editor, refresh and scroll paths check it so requests do not overlap. Replies append
 * CommunityModel rows to the list shared with the adapter. Then either onSuccess or the empty-data
 * path removes the footer, stamps the refresh header with the time and hides the loading view.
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
import com.dorvonor.china.jstx.adapter.CommunityAdapter;
import com.dorvonor.china.jstx.model.CommunityModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.view.LoadingHelper;
import com.dorvonor.china.jstx.view.LoadingListener;
import com.dorvonor.china.jstx.view.PullDownListView;
import com.dorvonor.china.jstx.view.PullToRefreshView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCommunity extends NBActivity implements View.OnClickListener,
		LoadingListener{
	private LinearLayout loading_empty_prompt_linear;
	private View footerView;
	private PullDownListView communitylist;
	private PullToRefreshView mPullView;
	private LoadingHelper loadingHelper = null;
	/**
	 * The page to request next. It is reset to 1 on a new search or refresh and incremented when
	 * the end of the list is reached.
	 */
	private int currentPage = 1;
	private boolean isLoading = false;
	private Calendar cal;
	private SimpleDateFormat mSdf;
	private List<CommunityModel> communities = new ArrayList<CommunityModel>();
	private CommunityAdapter adapter;
	private ImageButton back;
	
	private EditText searchContent;
	
	private String keyWord;
	
	/**
	 * The last values reported by onScroll, cached because onScrollStateChanged does not receive
	 * them.
	 */
	private int firstItem;
	private int visibleItem;
	private int totalItem;
	
	private TextView loading_empty_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_communtiy);
		initView();
	}
	private void initView(){
		mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Inflated once and reused: it is added while a next page loads and removed when any reply
		// is handled.
		footerView = View.inflate(this, R.layout.loading_foot_view, null);
		findViewById();
		setListener();
	}
	private void findViewById(){
		communitylist = (PullDownListView) findViewById(R.id.communityList);
		mPullView = (PullToRefreshView) findViewById(R.id.pullView);
		searchContent=(EditText)findViewById(R.id.searchContent);
		back=(ImageButton)findViewById(R.id.left_buttonTitleBarBack);
		loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
		
		searchContent.setHintTextColor(Color.RED);
		searchContent.setHint(R.string.search);
		
		adapter = new CommunityAdapter(this.communities,this);
		// Adding a footer before setAdapter makes ListView wrap the adapter so footers can be
		// added later on older Android versions. It is removed at once so it only appears while a
		// page loads.
		communitylist.addFooterView(footerView);
		communitylist.setAdapter(adapter);
		communitylist.removeFooterView(footerView);
		
		loading_empty_prompt_linear=(LinearLayout)findViewById(R.id.loading_empty_prompt_linear);
		loading_empty_prompt_linear.setBackgroundColor(0xfff1f1f1);
	}
	private void setListener(){
		// Retry taps on these prompt views come back through OnRetryClick.
		loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear),findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.SetListener(this);
		searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The loading view is shown even if a request is already running. In that case the
				// new keyword is ignored until the current reply arrives.
				loadingHelper.ShowLoading();
				if (!isLoading){
					currentPage = 1;
					communities.clear();
					adapter.notifyDataSetChanged();
					keyWord=v.getText().toString().trim();
					getDataFromServer();
				}
				return true;
			}
		});
		back.setOnClickListener(this);
		mPullView
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
					@Override
					public void onStartRefresh() {
						// A refresh reuses the last submitted keyWord and does not read the edit
						// box.
						if (!isLoading){
							currentPage = 1;
							communities.clear();
							adapter.notifyDataSetChanged();
							getDataFromServer();
						}
					}
				});
		communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the footer row falls past the data and is ignored.
				if (position >= communities.size()) return;
				Intent intent=new Intent(SearchCommunity.this,ApplyCommunity.class);
				intent.putExtra("cm", (Serializable)communities.get(position));
				startActivity(intent);
			}
		});
		
		communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list is at its end when the first visible row plus the visible count reaches
				// the total. For example, 5 + 6 = 11 with 11 rows.
				if (firstItem + visibleItem == totalItem) {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						// Lists of fewer than 10 rows do not ask for another page.
						if (totalItem < 10){
							return;
						}
						if (!isLoading) {
							currentPage++;
							// The footer is added before the request, so the loading row shows
							// while the next page is fetched.
							communitylist.addFooterView(footerView);
							getDataFromServer();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem=firstVisibleItem;
				visibleItem=visibleItemCount;
				totalItem=totalItemCount;
			}
		});
		
	}
	private void getDataFromServer(){
		// Set here rather than in each caller, so OnRetryClick, which does not check isLoading,
		// also marks a load in progress.
		isLoading = true;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("keyword", keyWord);
		data.put("currentpage", currentPage + "");
		
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "getAssociationList.ctl", data, "POST",
				"JSON");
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
	public void parseResponse(final NBRequest request) {
		super.parseResponse(request);
		// Cleared before parsing, so any outcome, including a parse error, allows the next
		// request.
		isLoading = false;
		JSONObject jsonObj = request.getJSONObject();
		try {
			// With no rows listed, a missing body, a non-zero code and a parse error all end in the
			// same empty-data state with the same message.
			if (jsonObj == null || !jsonObj.has("code")) {
				communitylist.removeFooterView(footerView);
				finishRefresh();
				loadingHelper.HideLoading(View.GONE);
				if (communities.isEmpty()) {
					loadingHelper.ShowEmptyData();
					loading_empty_text.setText("对不起没有对应关键词的社团");
				}
			} else {
				Object obcode = jsonObj.get("code");
				String code = obcode.toString();
				// On code "0" the rows are appended to those already listed, so page 2 and later
				// extend the list.
				if ("0".equals(code)) {
					JSONArray array = jsonObj.getJSONArray("body");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonModel = (JSONObject) array.get(i);
						CommunityModel cm=new CommunityModel();
						cm.setCommunityId(jsonModel.getString("vaId"));
						cm.setCommunityName(jsonModel.getString("vaName"));
						cm.setCommunityPhoto(jsonModel.getString("vaImg"));
						cm.setCommunityDetail(jsonModel.getString("vaDetail"));
						cm.setCommunitySlogan(jsonModel.getString("vaSlogan"));
						
						communities.add(cm);
					}
					onSuccess();
				} else if (!communities.isEmpty()) {
					onSuccess();
				} else {
					communitylist.removeFooterView(footerView);
					finishRefresh();
					loadingHelper.HideLoading(View.GONE);
					loadingHelper.ShowEmptyData();
					loading_empty_text.setText("对不起没有对应关键词的社团");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			communitylist.removeFooterView(footerView);
			finishRefresh();
			// Rows parsed before the error may already be in the list, so the adapter is refreshed
			// before the state is reset.
			adapter.notifyDataSetChanged();
			loadingHelper.HideLoading(View.GONE);
			if (communities.isEmpty()) {
				loadingHelper.ShowEmptyData();
				loading_empty_text.setText("对不起没有对应关键词的社团");
			}
		}
	}
	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		// A retry reuses the current page and keyword.
		getDataFromServer();
	}
	
	public void onSuccess() {
		communitylist.removeFooterView(footerView);
		isLoading = false;
		loadingHelper.HideLoading(View.GONE);
		finishRefresh();
		adapter.notifyDataSetChanged();
	}
	private void finishRefresh() {
		// The refresh header shows the completion time in mSdf's pattern, for example 2000-01-31
		// 13:05:09.
		cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
	}
}
