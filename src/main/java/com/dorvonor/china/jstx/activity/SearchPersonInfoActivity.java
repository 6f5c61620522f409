/*
 * Searches employees by name, pages through the results and keeps a per-user search history. A
 * search from the keyboard, the search icon or a history tag goes through search(), which rejects
 * empty input, records the name in SearchHistoryDB under the stored user id and swaps the history
 * panel for the result list. loadSearchData then posts the query with the current page.
 * parseResponse appends each page to data, which the adapter shares, advances page, and turns
 * pull-up paging off once all count rows are loaded. Tapping a row opens
 * PersonnalInformationActivity with that row's name and unique value.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fynn.fluidlayout.FluidLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.SearchPersonInfoAdapter;
import com.dorvonor.china.jstx.db.SearchHistoryDB;
import com.dorvonor.china.jstx.model.SearchHistoryDBModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 下员工资料查询
 *
 */
public class SearchPersonInfoActivity extends NBActivity1 implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
	private EditText searchContent;
	private FluidLayout fluidLayout;
	private ImageView iv_search;
	private TextView tv_clear;
	private LayoutInflater inflater; 
	private SearchPersonInfoAdapter adapter;
	private PullToRefreshListView pull_searchList;
	private ListView lv_searchList;
	private TextView tv_record,tv_client;
	/**
	 * Rows from every loaded page, in order; the same list is handed to the adapter and is cleared
	 * only when a page-1 reply arrives.
	 */
	private ArrayList<JSONObject> data = new ArrayList<JSONObject>();
	/**
	 * page is the next page number to request and is reset to 1 by each new search; count is the
	 * total reported by the server.
	 */
	private int page = 1,count;
	private String userId;
	private RelativeLayout rl_history;
	private LinearLayout ll_listview;
	/**
	 * Set to the query each time a search request is sent; pull-up paging reuses it as the query.
	 */
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_person_info);
		inflater =LayoutInflater.from(this);
		initData();
		initTitle();
		initView();
		initAdaper();
	}
	
	private void initData() {
		userId=SharedPrefereceHelper.getString("userid", "");
	}

	private void initAdaper() {
		adapter = new SearchPersonInfoAdapter(this,data);
		lv_searchList.setAdapter(adapter);
		lv_searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is shifted down by one to index data, so row position 1 maps to
				// data[0].
				JSONObject object = data.get(position-1);
				Intent intent = new Intent(SearchPersonInfoActivity.this, PersonnalInformationActivity.class);
				intent.putExtra("name", object.optString("name"));
				intent.putExtra("unique", object.optString("unique"));
				startActivity(intent);
			}
		});
	}

	private void initTitle() {
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		
		tv_client = (TextView) findViewById(R.id.client);
		tv_client.setText("员工资料查询");
	}

	private void initView() {
		searchContent = (EditText) findViewById(R.id.searchContent);
		fluidLayout = (FluidLayout) findViewById(R.id.fluid_layout);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_record = (TextView) findViewById(R.id.tv_record);
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);
		ll_listview = (LinearLayout) findViewById(R.id.ll_listview);
		pull_searchList = (PullToRefreshListView) findViewById(R.id.scroll_parent);
		// Only pulling up from the end triggers a refresh, which loads the next page;
		// onPullDownToRefresh is left empty.
		pull_searchList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull_searchList.setOnRefreshListener(this);
		lv_searchList = pull_searchList.getRefreshableView();
		
		
		iv_search.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
                // Only the search action is consumed. It returns true even when empty input stops
                // the search, so the action is not passed on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	String content = v.getText().toString().trim();
                	if(search(content)){
	                	page = 1;
	        			pull_searchList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	        			loadSearchData(content);
                	}
                    flag = true;
                }
                return flag;
			}
		});
		searchContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard whenever the box loses focus.
				if(!hasFocus){
					 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					 imm.hideSoftInputFromWindow(searchContent.getWindowToken(),0); 
				}
			}
		});
		showHistoryText();
	}

	
	private void showHistoryText() {
		// History is read here, filtered by userId, and the tags reflect the database as of this
		// call.
		ArrayList<SearchHistoryDBModel> list = SearchHistoryDB.getNamesByUniqueNo(this,userId);
		fluidLayout.removeAllViews();
		fluidLayout.setGravity(Gravity.BOTTOM);
		for(int i=0;i<list.size();i++){
			View v =inflater.inflate(R.layout.item_history_textview, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_show);
			tv.setText(list.get(i).getSearchName());
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String search = ((TextView)v).getText().toString();
					searchContent.setText(search);
					// A tag tap works like a typed search: the text goes into the box, is recorded
					// again (moving its time to now), and paging restarts at 1.
					if(search(search)){
						page = 1;
						pull_searchList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						loadSearchData(search);
					}
				}
			});
			fluidLayout.addView(v);
		}
		
	}
	
	//数据插入or覆盖
	private void insertOrUpdateSql(String name){
		long currentTimeMillis = System.currentTimeMillis();
		// Keeps one row per user and name. A repeated name only has its update time moved to now;
		// a new one is inserted with equal create and update times.
		boolean existName = SearchHistoryDB.isExistName(this,userId, name);
		if(existName){
			SearchHistoryDB.updateTime(this,userId, name, currentTimeMillis);
		}else{
			SearchHistoryDBModel requestModel = new SearchHistoryDBModel();
			requestModel.setUniqueNo(userId);
			requestModel.setSearchName(name);
			requestModel.setCreateTime(currentTimeMillis);
			requestModel.setUpdateTime(currentTimeMillis);
			SearchHistoryDB.insertSearchHistory(this,requestModel);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_search://搜索
				// The text is trimmed, so whitespace-only input counts as empty in search().
				String content = searchContent.getText().toString().trim();
				if(search(content)){
		        	page = 1;
		    		// Pull-up is turned back on because a previous search may have disabled it
		    		// after loading every row.
		    		pull_searchList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		    		loadSearchData(content);
		        }
				break;
			case R.id.tv_clear://搜索记录清除
				// Clears both the visible tags and this user's stored rows; the result list is
				// left as it is.
				fluidLayout.removeAllViews();
				clearSearchHistoryDb();
				break;
			default:
				break;
		}
	}
	private void loadSearchData(String content){
		showProgressDialog("正在加载中。。。",true);
		// Stored so that onPullUpToRefresh asks for later pages of this same query.
		this.content = content;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("name", content);
		// "start" carries the page number rather than a row offset; "limit" fixes 20 rows per
		// page.
		param.put("start", page + "");
		param.put("limit", "20");
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/erp/getName", param, "POST", "JSON");
	}
	

	@Override
	public void parseResponse(NBRequest1 request) {
		// Ends any pull-up spinner before the reply is checked, so it stops on every path.
		pull_searchList.onRefreshComplete();
		JSONObject msgObject = request.getJSONObject();
		if(msgObject != null)
		{
			boolean success = msgObject.optBoolean("success");
			if(success)
			{
				count = msgObject.optInt("count");
				// Only the first page resets data and the total label; later pages append.
				if(page == 1){
					data.clear();
					tv_record.setText("共"+count+"条查询记录");
				}
				pull_searchList.getCurrentMode();
				try {
					JSONArray jsonArray = msgObject.optJSONArray("msg");
					if(jsonArray != null)
					{
						int length = jsonArray.length();
						for(int i=0;i<length;i++)
						{
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							data.add(jsonObject);
						}
					}
					// Example: with count 45, data holds 20, 40, then 45 rows after three pages,
					// and the third reply disables paging. If the rows never add up to count
					// exactly, paging stays on.
					if(data.size() == count){//加载数据条数 = count
						pull_searchList.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					// page advances only on a successful reply, so after a failure the next
					// pull-up asks for the same page again.
					page++;
					adapter.changeData(data);
				} catch (JSONException e) {
					dismissProgressDialog();
					e.printStackTrace();
				}
				dismissProgressDialog();
			}else{
				String msg = msgObject.optString("msg");
				if(Tool.isEmpty(msg))
				{
					// Used when the server reports failure without a message.
					msg = "数据查询失败";
				}
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			dismissProgressDialog();
		}else{
			Toast.makeText(this, "数据返回错误，请联系管理员！！！", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
		}
	}

	/**
	 * Called when net error happened
	 */
	@Override
	protected void netErrorOperation() {
		Toast.makeText(this, "网络异常，请连接网络！！！",Toast.LENGTH_SHORT).show();
		dismissProgressDialog();
		pull_searchList.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Loads the next page for the query stored when the last search was sent, not for the
		// box's current text.
		loadSearchData(content);
	}
	
	
	/**
	 * 校验输入并记录搜索历史，输入为空时返回false
	 * @param content
	 * @return
	 */
	private boolean search(String content) {
		// For non-empty input, history is written before the request is sent, so searches that
		// later fail are still recorded.
		boolean b = true;
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(this, "请输入姓名");
			b = false;
		} else {
			insertOrUpdateSql(content);
			hideHistory(b);
		}
		return b;
	}

	/**
	 * 隐藏历史记录并显示请求列表，或反之
	 */
	private void hideHistory(boolean b) {
		rl_history.setVisibility(b ? View.GONE : View.VISIBLE);
		ll_listview.setVisibility(b ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 清除历史记录
	 */
	private void clearSearchHistoryDb() {
		SearchHistoryDB.clearHistoryByUniqueNo(this,userId);
		
	}
	
}
