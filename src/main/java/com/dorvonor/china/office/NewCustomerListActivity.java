/*
 * Shows a pull-to-refresh list of customers for the personal number stored under userAisinNum, and
 * filters that list as the user types in the search box. onCreate puts the list into its
 * refreshing state, and both a pull-down refresh and a CreateCustomer broadcast call loadData,
 * whose reply comes back through parseResponse. parseResponse refills modellist and three parallel
 * lat, lng and name lists, which the all-customers map button passes on. Searching switches the
 * adapter between modellist and searchData and leaves modellist unchanged. The adapter posts
 * messages back through MyHandle to show a contacts popup, open a one-customer map or open
 * customer details.
 */
package com.dorvonor.china.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.CustomerDetailsActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.CustomerAdapter;
import com.dorvonor.china.jstx.model.CustomerItemModel;
import com.dorvonor.china.jstx.model.CustomerListModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ShowPopu;
import com.dorvonor.china.jstx.tools.Tool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCustomerListActivity extends NBActivity1 implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Given to the adapter so its rows can report taps here; message codes 1, 2 and 3 pick the
	 * popup, the single map and the details screen.
	 */
	private MyHandle mHandler = new MyHandle(this);/* 回调方法 */
	private PullToRefreshListView parent;
	private ListView listview;
	private CustomerAdapter adapter;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so these two calls must stay paired.
	 */
	private MyBroadcastReceiver receiver = new MyBroadcastReceiver();
	/**
	 * The full customer list. The adapter is built on this same instance, so parseResponse clears
	 * and refills it in place.
	 */
	private ArrayList<CustomerListModel> modellist;
	/**
	 * latlist, lnglist and namelist are filled together, one entry per customer, so index i of
	 * each belongs to modellist.get(i). They stay null until the first successful load.
	 */
	private ArrayList<String> latlist;
	private ArrayList<String> lnglist;
	private ArrayList<String> namelist;
	
	// 搜索条件布局
		private EditText mEtSearch;// 客户搜索输入框
		private ImageView mIvClearText;// 清空搜索输入框
		private ImageView mSearch;
		
	/*搜索数据存储*/
	private ArrayList<CustomerListModel> searchData=new ArrayList<CustomerListModel>();
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_list);
		modellist = new ArrayList<CustomerListModel>();
		parent = (PullToRefreshListView) findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);
		listview = parent.getRefreshableView();
		listview.setScrollbarFadingEnabled(true);
		listview.setDividerHeight(0);
		listview.setFooterDividersEnabled(true);
		listview.setHeaderDividersEnabled(true);
		listview.setSelector(android.R.color.transparent);
		listview.setScrollBarStyle(LinearLayout.SCROLLBARS_INSIDE_OVERLAY);
		// Switches the list to its refreshing state before the adapter exists; nothing else in
		// onCreate loads data directly.
		startRefreshLoading();
		// The adapter receives modellist itself plus mHandler, so later refills of modellist and
		// taps inside rows both lead back to this activity.
		adapter = new CustomerAdapter(modellist, getApplicationContext(), mHandler);
		listview.setAdapter(adapter);
		TextView mNewCustomer = (TextView) findViewById(R.id.new_customer);
		TextView mCustomerLocation = (TextView) findViewById(R.id.customer_location);
		TextView mTitle = (TextView) findViewById(R.id.client);
		mTitle.setText("客户信息");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		mNewCustomer.setOnClickListener(this);
		mCustomerLocation.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("CreateCustomer");
		registerReceiver(receiver, filter);
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mEtSearch=(EditText) findViewById(R.id.et_search1);
		mIvClearText=(ImageView) findViewById(R.id.ivClearTexts);
		mSearch=(ImageView) findViewById(R.id.search);
		
		mEtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content=mEtSearch.getText().toString();
				// Non-empty text filters the list; empty text, including text emptied by the clear
				// icon or by a refresh, restores the full list in the else branch.
				if(!Tool.isEmpty(content)){
					mIvClearText.setVisibility(View.VISIBLE);
					searchData.clear();
					// If any character is a CJK ideograph, names are matched by plain substring.
					// Otherwise the pinyin of each name and the query are both upper-cased, so
					// typing "li" becomes "LI" and matches any name whose pinyin contains LI.
					boolean isHaveChina=isHaveChina(content);
					if(isHaveChina){
						for(int i=0;i<modellist.size();	i++){
							CustomerListModel itemModel=modellist.get(i);
							// Mixed input such as one ideograph followed by Latin letters takes
							// this branch, so the Latin part must also appear literally in the
							// name.
							if(itemModel.getName().contains(content))
								searchData.add(itemModel);
						}
					}else{
						for(int i=0;i<modellist.size();i++){
							CustomerListModel itemModel=modellist.get(i);
							String chineseName = PinYinUtil.getPingYin(itemModel.getName()).toUpperCase();
							String tempStr = content.toUpperCase();// 转大写
							if (chineseName.contains(tempStr)) {
								searchData.add(itemModel);
							}
						}
					}
					// The adapter now shows searchData, and each keystroke rebuilds that same list
					// from modellist.
					adapter.changeList(searchData);
					adapter.notifyDataSetChanged();
				}else{
					// Restores the unfiltered view: it hides the clear icon, drops focus, closes
					// the keyboard and points the adapter back at modellist.
					mIvClearText.setVisibility(View.GONE);
					mEtSearch.clearFocus();
					hideInput();
					adapter.changeList(modellist);
					adapter.notifyDataSetChanged();
					searchData.clear();
				}
			}
		});
		
		mIvClearText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, whose empty branch does the actual
				// restoring.
				mEtSearch.setText("");
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Returns true at the first character in the range U+4E00 to U+9FA5. "abc" gives false, a
	 * Latin letter followed by an ideograph gives true at index 1, and an empty string gives
	 * false.
	 */
	public boolean isHaveChina(String text){
		for(int i=0;i<text.length();i++){
			char ch = text.charAt(i);
			boolean zhong = String.valueOf(ch).matches("[\u4e00-\u9fa5]");
			if(zhong==true){
				return true;
			}
		}
		return false;
	}

	/**
	 * Reloads the whole list each time a CreateCustomer broadcast arrives while the activity is
	 * registered.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("CreateCustomer")) {
				loadData();
			}
		}
	}

	/**
	 * Shows a progress dialog and posts the stored personal number, or an empty string if none is
	 * stored, to getAll; the reply arrives through m_handler in parseResponse.
	 */
	public void loadData() {
		HashMap<String, String> map = new HashMap<String, String>();
		showProgressDialog("数据加载中！", true);
		map.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/customer/getAll.htk", map, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		super.parseResponse(request);
		// The refresh indicator is ended for every response, including a failure or a null JSON
		// body, before success is checked.
		parent.onRefreshComplete();
		JSONObject object = request.getJSONObject();
		if (object != null) {
			boolean is = object.optBoolean("success");
			if (is) {
				try {
					// Only the getAll reply is handled; a reply for any other URL just ends the
					// refresh.
					if (request.getUrl().equals("/app/customer/getAll.htk")) {
						modellist.clear();
						JSONArray array = object.optJSONArray("data");
						latlist = new ArrayList<String>();
						lnglist = new ArrayList<String>();
						namelist = new ArrayList<String>();
						latlist.clear();
						lnglist.clear();
						namelist.clear();
						// Each element is turned into a model by Gson and appended to all four
						// lists at the same index. If an exception is thrown partway, the entries
						// added so far stay, and changeList is not reached.
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);
							Gson gson = new Gson();
							CustomerListModel model = gson.fromJson(json.toString(), CustomerListModel.class);
							latlist.add(model.getLat());
							lnglist.add(model.getLng());
							namelist.add(model.getName());
							modellist.add(model);
						}
						// Points the adapter back at the full list, even if a search filter was
						// being shown.
						adapter.changeList(modellist);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is built for each click: the new-customer button opens the create screen, and
		// the location button opens AllClientMap with the three parallel lists.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.new_customer:
			intent.setClass(this, CreateCustomerActivity.class);
			break;
		case R.id.customer_location:
			intent.setClass(this, AllClientMap.class);
			// These lists are the ones from the last successful load.
			intent.putStringArrayListExtra("lat", latlist);
			intent.putStringArrayListExtra("lng", lnglist);
			intent.putStringArrayListExtra("name", namelist);
			break;
		default:
			break;
		}
		startActivity(intent);
	}
	
	private void hideInput(){
		// Hides the keyboard using the search box's window token, only when an input method is
		// active.
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(),0);
		}
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Emptying the search text first restores the full list through afterTextChanged, and then
		// loadData fetches fresh data.
		mEtSearch.setText("");
		mEtSearch.clearFocus();
		searchData.clear();
		hideInput();
		loadData();
	}

	/**
	 * 开始加载
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		// Arguments (false, true, false) enable pull-from-start only and set just its three
		// labels.
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();

	}

	/**
	 * 刷新标签
	 * 
	 * @param where
	 *            指定是第一次还是标准刷新
	 * @param includeStart
	 * @param includeEnd
	 */
	@SuppressWarnings("deprecation")
	private void initPullToRefreshLabel(boolean where, boolean includeStart, boolean includeEnd) {
		// The mode follows the two flags: both true gives BOTH, start only gives PULL_FROM_START,
		// end only gives PULL_FROM_END, and neither gives DISABLED.
		if (includeStart && includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.BOTH);
		} else if (includeStart && !includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (!includeStart && includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			parent.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		// When where is false, labels are set for each enabled end. When it is true, only the
		// start labels are set, whatever the flags are.
		if (!where) {
			if (includeStart) {
				ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
				startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));// 下拉刷新
				startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 释放立即刷新
				startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));// 正在刷新
			}
			if (includeEnd) {
				ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false, true);
				endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));// 上拉加载更多
				endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));// 释放开始加载更多
				endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));// 正在加载更多
			}
		} else {
			ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
			startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));// 下拉刷新
			startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 释放立即刷新
			startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));// 正在刷新
		}
	}

	/**
	 * Holds the activity through a WeakReference and ignores messages once it is gone. Being an
	 * inner class, it starts activities through the enclosing instance.
	 */
	class MyHandle extends Handler {
		private WeakReference<NewCustomerListActivity> mActivity;

		public MyHandle(NewCustomerListActivity mActivi) {
			mActivity = new WeakReference<NewCustomerListActivity>(mActivi);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final NewCustomerListActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case 1:// 显示popu
					showpopu(msg, activity);
					break;
				case 2:// 打开地图
					// For codes 2 and 3, msg.obj must be a CustomerListModel; for code 1, showpopu
					// expects an ArrayList of CustomerItemModel.
					CustomerListModel model = (CustomerListModel) msg.obj;
					Intent intent = new Intent(NewCustomerListActivity.this, Client_onemap.class);
					intent.putExtra("lat", model.getLat());
					intent.putExtra("lng", model.getLng());
					intent.putExtra("name", model.getName());
					intent.putExtra("address", model.getPointAddress());
					startActivity(intent);
					break;
				case 3:
					CustomerListModel customerModel = (CustomerListModel) msg.obj;
					Intent intent1 = new Intent(NewCustomerListActivity.this, CustomerDetailsActivity.class);
					intent1.putExtra("customerModel", customerModel);
					startActivity(intent1);
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Builds a popup from the contact list layout. Its findview adds one row per contact,
		 * showing the name and mobile number with a phone icon. A null or empty list leaves the
		 * container empty.
		 */
		private void showpopu(Message msg, final NewCustomerListActivity activity) {
			final ArrayList<CustomerItemModel> linkmenlist = (ArrayList<CustomerItemModel>) msg.obj;
			final View inflate = LayoutInflater.from(activity).inflate(R.layout.customerlinkmanlistview, null);
			ShowPopu.InitView view = new ShowPopu.InitView() {
				@Override
				public void onclick() {
				}

				@Override
				public void findview() {
					LinearLayout mLinkMan = (LinearLayout) inflate.findViewById(R.id.customerlinear);
					if (linkmenlist != null && linkmenlist.size() > 0) {
						for (int i = 0; i < linkmenlist.size(); i++) {
							final CustomerItemModel model = linkmenlist.get(i);
							LinearLayout layout = (LinearLayout) LayoutInflater.from(NewCustomerListActivity.this)
									.inflate(R.layout.customer_item, null);
							TextView mLinkMenName = (TextView) layout.findViewById(R.id.linkmen_name);
							TextView mLinkMenPhone = (TextView) layout.findViewById(R.id.linkmen_phone);
							ImageView mImgPhone = (ImageView) layout.findViewById(R.id.linkmen_img_phone);
							mLinkMenName.setText(model.getLinkman());
							mLinkMenPhone.setText(model.getLinkmanMobile());
							mImgPhone.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// ACTION_CALL dials at once without a confirmation screen, and
									// Android requires the CALL_PHONE permission for it.
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + model.getLinkmanMobile()));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							});
							mLinkMan.addView(layout);
						}
					}
				}
			};
			// The popup spans the full width and wraps its height, and is shown against
			// layoutContainer with centre gravity.
			ShowPopu.show(activity, inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, view);
			ShowPopu.showAsDropDown(findViewById(R.id.layoutContainer), Gravity.CENTER, 0, 0);
		}
	}
}
