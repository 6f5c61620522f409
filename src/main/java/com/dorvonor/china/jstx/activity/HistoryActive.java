/*
 * Shows a paged, pull-to-refresh list of past activities loaded from the server. onCreate builds
 * the views and requests the first page. getDataFromServer posts the current page number, and
 * parseResponse appends the returned items to the shared communities list that the adapter
 * displays. The isLoading flag is set before each request and cleared when the reply is parsed.
 * While it is set, both pull-to-refresh and scroll paging do nothing, so only one request is
 * outstanding at a time. Refresh empties the list and goes back to page 1; scrolling to the bottom
 * asks for the next page.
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
import com.dorvonor.china.jstx.adapter.ActivetAdapter;
import com.dorvonor.china.jstx.model.ActivitiesModel;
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

/**
 * 历史活动
 */
public class HistoryActive extends NBActivity implements LoadingListener {

	private TextView titleName;
	private ImageButton back;
	private PullDownListView communitylist;
	private PullToRefreshView mPullView;
	
	private View footerView;
	/**
	 * Sent as "currentpage". Pull-to-refresh resets it to 1, scrolling to the bottom adds 1, and a
	 * retry resends it unchanged.
	 */
	private int currentPage = 1;
	/**
	 * onScroll copies these three values and onScrollStateChanged reads them to tell whether the
	 * last row is on screen.
	 */
	private int firstItem;//第一个可见的item的位置 
	private int visibleItem;//当前屏幕可见的item的个数
	private int totalItem;//总共的item个数
	
	/**
	 * Set in getDataFromServer and cleared in parseResponse (and again in onSuccess); while it is
	 * true, refresh and paging requests are skipped.
	 */
	private boolean isLoading = false;

	private ActivetAdapter adapter;
	private TextView loading_empty_text;
	/**
	 * Backing list shared with the adapter, so the adapter must be notified after every change.
	 * Item clicks index into it, and a refresh clears it.
	 */
	private List<ActivitiesModel> communities = new ArrayList<ActivitiesModel>();
	private LinearLayout loading_empty_prompt_linear;

	private Calendar cal;
	private SimpleDateFormat mSdf;

	private LoadingHelper loadingHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_active);
		initView();
		// The loading prompt stays up until parseResponse hides it on success, on an empty result
		// or on a parse error.
		loadingHelper.ShowLoading();
		getDataFromServer();
	}

	private void initView() {
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("历史活动");
		back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initList();
	}

	private void initList() {
		mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		footerView = View.inflate(this, R.layout.loading_foot_view, null);
		communitylist = (PullDownListView) findViewById(R.id.communityList);
		mPullView=(PullToRefreshView)findViewById(R.id.pullView);
		loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
		adapter = new ActivetAdapter(communities, this);
		// On older Android versions a ListView only takes footers added before setAdapter; adding
		// the footer first and removing it right after lets the scroll listener add it again
		// later.
		communitylist.addFooterView(footerView);
		communitylist.setAdapter(adapter);
		communitylist.removeFooterView(footerView);
		loading_empty_prompt_linear = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
		loading_empty_prompt_linear.setBackgroundColor(15856113);
		loadingHelper = new LoadingHelper(
				this,
				findViewById(R.id.loading_prompt_linear),
				findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.SetListener(this);//加载失败时的监听器
		mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			
			@Override
			public void onStartRefresh() {
				// Skipped while a request is in flight. Otherwise it clears the rows and resets to
				// page 1, so the reply replaces the list instead of extending it.
				if(!isLoading){
					currentPage = 1;
					communities.clear();
					adapter.notifyDataSetChanged();
					loadingHelper.ShowLoading();
					getDataFromServer(); //回到第一页刷新
				}
			}
		});
		
		communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or beyond the item count, such as the footer row, are ignored.
				if (position >= communities.size()) return;
				//进入社区活动详情页面
				Intent intent=new Intent(HistoryActive.this,ActiviteInfo.class);
				// The clicked model is passed whole under the key "am" to the detail screen.
				intent.putExtra("am", communities.get(position));
				startActivity(intent);
			}
		});
		communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动状态改变时调用方法
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requests the next page only when the last row is visible, the list is not
				// flinging, it holds at least 10 rows and no request is pending. Example:
				// firstItem 3 + visibleItem 7 == totalItem 10 triggers page 2.
				if (firstItem + visibleItem == totalItem
						&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING&&totalItem>=10&&!isLoading) {
					
						currentPage += 1;//当前屏幕停止滚动时，加一页，重新联网请求数据
						communitylist.addFooterView(footerView);//不管有无更多数据，都弹出加载更多视图
						getDataFromServer();//联网请求数据
						
					
				}
		}

			// 滚动时调用的方法
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				HistoryActive.this.firstItem = firstVisibleItem;
				HistoryActive.this.visibleItem = visibleItemCount;
				HistoryActive.this.totalItem = totalItemCount;
				
			}
		});
	}



	/**
	 * 获取服务器数据的方法
	 */
	private void getDataFromServer() {
		isLoading=true;//开始加载，不让重复提交请求
		
		HashMap<String, String> data = new HashMap<String, String>();
		// List type "2" selects past activities; the page number goes with it.
		data.put("getListType", "2");//历史活动
		data.put("currentpage", currentPage + "");
		NBRequest nbRequest = new NBRequest();
		// The reply comes back through m_handler and is handled in parseResponse.
		nbRequest.sendRequest(m_handler, "getActivitiesListByParams.ctl", data,
				"POST", "JSON");

	}


	/**
	 * 多线程访问出错
	 * @param request
	 * @return
	 */
	@Override
	public boolean processError(NBRequest request) {
		return true;
	}

	
	@Override
	public void parseResponse(NBRequest request) {
		// Cleared before parsing, so a reply that fails to parse still lets the user refresh or
		// page again.
		isLoading=false;//加载结束，允许再次请求
		
		JSONObject jsonObj = request.getJSONObject();
		System.out.println(jsonObj);
		try {
			if (jsonObj != null && jsonObj.has("code")) {
				Object obcode = jsonObj.get("code");
				String x = obcode.toString();
				// Code "0" means success: each element of "body" becomes one model and is
				// appended, so later pages extend the rows already shown.
				if ("0".equals(x)) {

					JSONArray array = jsonObj.getJSONArray("body");
					for (int i = 0; i < array.length(); i++) {
						// getString throws JSONException if any field is missing, which jumps to
						// the catch; models added before that element stay in the list.
						JSONObject jsonModel = (JSONObject) array.get(i);
						ActivitiesModel am = new ActivitiesModel();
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
						
						communities.add(am);
					}
					onSuccess();

				} else if (!communities.isEmpty()) {
					onSuccess();
				} else{
					// A non-zero code with no rows at all shows the empty prompt.
					communitylist.removeFooterView(footerView);
					finishRefresh();
					loadingHelper.HideLoading(View.GONE);
					loadingHelper.ShowEmptyData();
					loading_empty_text.setText("对不起没有对应活动");}
			} else {
				// With a null reply or no "code" field, only the loading and empty prompts change.
				loadingHelper.HideLoading(View.GONE);
				loadingHelper.ShowEmptyData();
				loading_empty_text.setText("对不起没有对应活动");
			}
		} catch (JSONException e) {
			
			// On a parse error the footer is removed, the refresh is ended and the empty prompt is
			// shown over any rows already added.
			e.printStackTrace();
			communitylist.removeFooterView(footerView);
			finishRefresh();
			adapter.notifyDataSetChanged();
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowEmptyData();
			loading_empty_text.setText("对不起没有对应关键词的社团");
		}

	}
	/**
	 * 请求成功时，调用的方法
	 * 
	 */
	public void onSuccess() {
		// 更新ListView数据
		communitylist.removeFooterView(footerView);
		isLoading =false;
		loadingHelper.HideLoading(View.GONE);
		// Ends the pull-to-refresh animation whether the load came from a pull or from paging.
		finishRefresh();//停止刷新动作
		adapter.notifyDataSetChanged();

	}

	/**
	 * 停止刷新动作
	 */
	private void finishRefresh() {
		// Builds the label "更新于:" followed by the current time in the format set in initList, for
		// example "更新于:" then "yyyy-MM-dd HH:mm:ss".
		cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		mPullView.onRefreshComplete("更新于:"+mSdf.format(cal.getTime()));
	}

	/**
	 * Called from the failure prompt. It shows the loading prompt again and resends the request
	 * for the current page.
	 */
	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		getDataFromServer();
	}



}
