/*
 * Shows a paged, searchable list of subordinate employees, either for the signed-in user or for a
 * user id passed in the intent, and opens a detail screen when a row is tapped. onCreate reads the
 * user id, wires up the search box and the pull-to-refresh list, then starts a refresh. A
 * pull-down fetches page 1 and a pull-up fetches the next page from /app/employee/getSupervis.htk
 * through loadData. parseResponse merges each JSON reply into dataLists, which the adapter shares,
 * moves or resets the page counter, and decides whether pull-up stays enabled. The search text is
 * kept in filter and sent with every later request until it changes.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ManageSubordinateAdapter;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageSubordinateListActivity extends NBActivity1 implements OnClickListener, OnRefreshListener2<ListView>{

	private PullToRefreshListView pull_toRefreshView;
	private ListView lv_list;
	private ManageSubordinateAdapter adapter;
	
	private TextView titleView;
	private Button btn_file;
	private ImageView right_buttonTitleBarBack;
	private ImageView iv_search;
	
	private EditText et_searchSubordinate;
	
	/**
	 * Page number of the last loaded page. A pull-up asks for start + 1, a successful pull-up
	 * reply moves it forward, and a pull-down reply resets it to 1.
	 */
	private int start = 1;
	/**
	 * Page size. A reply holding exactly this many rows is taken to mean more pages may follow.
	 */
	private int limit = 10;
	
	private String userID;
	private String filter;
	
	/**
	 * Backing list shared with the adapter by reference, so it is changed in place and then
	 * followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<JSONObject> dataLists = new ArrayList<JSONObject>();
	
	/**
	 * True when the list is for the signed-in user rather than an id passed in the intent; it only
	 * changes the empty-list message.
	 */
	private boolean isGetOneself = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_subordinate_list);
		initBar();
		// initData has to run before any refresh starts, because loadData needs userID.
		initData();
		initView();
		initListView();
		
		pull_toRefreshView.setRefreshing();
	}

	private void initBar() {
		titleView = (TextView)findViewById(R.id.client);
		btn_file = (Button)findViewById(R.id.btn_file);
		right_buttonTitleBarBack = (ImageView)findViewById(R.id.right_buttonTitleBarBack);
		right_buttonTitleBarBack.setVisibility(View.GONE);
		btn_file.setVisibility(View.GONE);
		titleView.setText(getResources().getString(R.string.manage_subordinate));
	}
	
	private void initView(){
		et_searchSubordinate = (EditText)findViewById(R.id.et_searchSubordinate);
		iv_search = (ImageView)findViewById(R.id.iv_search);
		
		et_searchSubordinate.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					String str = v.getText().toString().trim();
					search(str);
					flag = true;
				}
				return flag;
			}
		});
		
		iv_search.setOnClickListener(this);
	}
	
	private void initListView(){
		pull_toRefreshView = (PullToRefreshListView) findViewById(R.id.scroll_parent);
		pull_toRefreshView.setMode( PullToRefreshBase.Mode.PULL_FROM_START);// 设置刷新模式
		pull_toRefreshView.setOnRefreshListener(this);
		lv_list = pull_toRefreshView.getRefreshableView();
		adapter = new ManageSubordinateAdapter(this, dataLists);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ManageSubordinateListActivity.this, SubordinateInfoActivity.class);
				// The pull-to-refresh list puts a header row at position 0, so row positions are
				// one ahead of dataLists indexes; the row is passed on as its JSON text.
				intent.putExtra("data", dataLists.get(position - 1).toString());
				startActivity(intent);
			}
		});
		
		pull_toRefreshView.setRefreshing();
	}
	
	private void search(String str){
		// A blank search clears the filter, since loadData only sends a non-empty filter; the
		// refresh then reloads from page 1.
		filter = str;
		pull_toRefreshView.setRefreshing();
	}
	
	private void initData(){
		String _userID = getIntent().getStringExtra("userID");
		// A missing or empty extra means the screen lists the user's own subordinates, using the
		// id stored under oa_userid.
		if(TextUtils.isEmpty(_userID)){
			isGetOneself = true;
			userID = SharedPrefereceHelper.getString("oa_userid", "");	//获取自己的userID
		}else{
			isGetOneself = false;
			userID = _userID;
		}
	}
	
	private void loadData(int pageIndex){
		// With no user id, no request is sent and only a toast is shown.
		if(TextUtils.isEmpty(userID)){
			ToastUtils.toast(this, "数据错误,请联系管理员");
		}else{
			HashMap<String,Object> data = new HashMap<String,Object>();
			data.put("userID", userID);
			data.put("start", pageIndex);
			data.put("limit", limit);
			
			if(!TextUtils.isEmpty(filter)){
				data.put("filter", filter);
			}
			
			NBRequest1 nbRequest = new NBRequest1();
			nbRequest.sendRequest1(m_handler, "/app/employee/getSupervis.htk", data
					, "POST", "JSON", 10000);
		}
	}
	
	@Override
	protected void netErrorOperation() {
		super.netErrorOperation();
		// Stops the refresh indicator so the user can pull again after a failed request.
		pull_toRefreshView.onRefreshComplete();
		Toast.makeText(this, R.string.no_net_error, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void parseResponse(NBRequest1 request) {
		super.parseResponse(request);
		JSONObject jObjectResult = request.getJSONObject();
		if(jObjectResult == null){
			pull_toRefreshView.onRefreshComplete();
			showToast(R.string.networkUnavailable);
		}else{
			if((jObjectResult != null) && jObjectResult.optBoolean("success")){
				
				// The current mode tells which gesture this reply answers. A pull-down restarts
				// the list at page 1, while a pull-up keeps the rows and counts the new page. For
				// example, with start at 1 a pull-up requests page 2, and on success start becomes
				// 2.
				if(pull_toRefreshView.getCurrentMode() == Mode.PULL_FROM_START){
					start = 1;
					dataLists.clear();
				}else if(pull_toRefreshView.getCurrentMode() == Mode.PULL_FROM_END){
					start ++;
				}
				pull_toRefreshView.onRefreshComplete();
				
				JSONArray array = jObjectResult.optJSONArray("data");
				if(array != null){
					int len = array.length();
					for(int i = 0; i < len; i++){
						dataLists.add(array.optJSONObject(i));
					}
					
					// With limit 10, a reply of 10 rows enables pull-up for another page, while 7
					// rows means the last page was reached and only pull-down remains.
					if(len == limit){
						pull_toRefreshView.setMode(Mode.BOTH);
					}else{
						pull_toRefreshView.setMode(Mode.PULL_FROM_START);
					}
				}
				// The toast text depends on whether a search filter is active and whose
				// subordinates are being listed.
				if(dataLists.size() == 0){
					if(TextUtils.isEmpty(filter)){
						ToastUtils.showToast(this, isGetOneself ? "您还没有下属员工" : "该员工没有下属员工");
					}else{
						ToastUtils.showToast(this, "无符合该条件的下属员工");
					}
					
				}
				adapter.notifyDataSetChanged();
			}else{
				pull_toRefreshView.onRefreshComplete();
				showToast("获取数据失败,请联系管理员");
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the page after the last one loaded; start only moves forward once the reply
		// succeeds.
		loadData(start + 1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			search(et_searchSubordinate.getText().toString().trim());
			break;
			
		default:
			break;
		}
	}

}
