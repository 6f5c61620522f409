/*
 * Lets the user pick a customer area from a searchable list and reports the choice by broadcasting
 * an "areaUi" intent with the area name and number, then finishing. The list comes from the server
 * through loadData and parseResponse, which also cache the whole response and the current user
 * number in preferences. onCreate rebuilds the list from that cache through reload when the cached
 * user matches the current one, and fetches otherwise. Text changes in the search view run
 * searchItem, which builds filtered rows carrying their original index, and updateLayout shows
 * those rows with a click listener that resolves that index.
 */
package com.dorvonor.china.office;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.Client_list_model;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientAreaActivity extends NBActivity1 implements SearchView.OnQueryTextListener{
	
	private static final String TAG = "ClientAreaActivity";
	ArrayAdapter<String> adapter;
	private ListView listview;
	/**
	 * Areas in server order; a position in mAllList is the index of the same area here.
	 */
	private List<Client_list_model> client_list_models;
	/**
	 * Rows of the current search, each with "Name" and its original "Index"; rebuilt by every
	 * searchItem call.
	 */
	private ArrayList<HashMap<String, Object>> listItem1;
	private ProgressDialog mDialog;
	/**
	 * Names matching the current search, in the same order as listItem1.
	 */
	private ArrayList<String> mSearchList;
	/**
	 * Starts empty, so a search before any data loads shows no rows.
	 */
	private ArrayList<String> mAllList = new ArrayList<String>();
	private SearchView mSearchView;
	private SimpleAdapter listItemAdapter;
	/**
	 * Current user number, used as the key that decides whether the cached list can be reused.
	 */
	private String personal;
	private Button btn_file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_area);
		
		((TextView) this.findViewById(R.id.client)).setText("客户区域列表");
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		btn_file=(Button)findViewById(R.id.btn_file);
		btn_file.setText("刷新");
		btn_file.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//访问接口
				loadData();
			}
		});
		
		mSearchView = (SearchView) findViewById(R.id.search_view);
		listview = (ListView)findViewById(R.id.client_listview);//得到listview控件
		listview.setTextFilterEnabled(true);
		// Marked "1" here; each area parsed later sets it to "2", so it stays "1" only when no
		// area has been loaded.
		SharedPrefereceHelper.putString("is_client_area", "1");
		
		String client_area_tv = SharedPrefereceHelper.getString("is_client_area", "");
		personal = SharedPrefereceHelper.getString("userAisinNum", "");
		String clientareafirst = SharedPrefereceHelper.getString("clientareafirst", "");
		
		// clientareafirst is written only after a successful fetch, so a different user gets a
		// fresh list from the server.
		if(clientareafirst.equals(personal)) {
			reload();
		}else {
			loadData();//访问接口
		}
		setupSearchView();
	}

	private void setupSearchView() {
		// Keeps the search field expanded instead of collapsed to an icon.
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(true);
		mSearchView.setQueryHint("请输入搜索内容");
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Returning false leaves submit to the default handling; filtering already happens in
		// onQueryTextChange.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// An empty query still goes through searchItem: indexOf("") is 0 for every name, so the
		// full list comes back with each row's index.
		if (TextUtils.isEmpty(newText)) {
			listview.clearTextFilter();	
			updateLayout(searchItem(newText));
		} else {
			Object[] obj = searchItem(newText);
			updateLayout(obj);
		}
		return true;
	}
	
	//按名称筛选区域
	public Object[] searchItem(String name) {
		mSearchList = new ArrayList<String>();
		listItem1 = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < mAllList.size(); i++) {
			// Plain substring match, case-sensitive.
			if (mAllList.get(i).indexOf(name) != -1) {
				mSearchList.add(mAllList.get(i));
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Name", mAllList.get(i));
				map.put("Index", i);
				listItem1.add(map);
			}
		}
		// The array is returned, but updateLayout reads listItem1 rather than its argument.
		return mSearchList.toArray();
	}
	
	public void updateLayout(Object[] obj) {
		// Uses the clientarea_item row layout, the same one reload uses; parseResponse uses
		// clientarea_item1.
		SimpleAdapter listItemAdapter = new SimpleAdapter(ClientAreaActivity.this, listItem1,
				R.layout.clientarea_item, // ListItem的XML实现
				new String[] { "Name" },
				new int[] {  R.id.client_item_tv });// 绑定界面控件
		listview.setAdapter(listItemAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override//点击区域之后的事件
			public void onItemClick(AdapterView<?> arg0, View arg11,
					int arg2, long arg3) {
				// The filtered position is mapped back by the index stored with each row. Only
				// that area sends a broadcast.
				String name = mSearchList.get(arg2).toString();
				// Example: a search leaves the areas at original positions 2 and 5. Tapping the
				// second row gives arg2 1, listItem1 maps that to Index 5, and area 5 is sent.
				for (int i = 0; i < client_list_models.size(); i++) {
					Client_list_model model = client_list_models.get(i);
					if (i == (Integer) listItem1.get(arg2).get("Index")) {
						Intent intent = new Intent();  
				        intent.setAction("areaUi");
				        intent.putExtra("aeraName",client_list_models.get(i).getName());
				        intent.putExtra("areaNo",client_list_models.get(i).getNo());
			
				        sendBroadcast(intent);
				        ClientAreaActivity.this.finish();
					}
				}
			}
		});
	}
	
	
	//点击刷新
	public void loadData() {
		// 现在需要访问服务器
		showProgressDialog();
		// Only the personal number is sent; the area list is tied to that user.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler,
				"/app/customer/getArea.htk", data, "POST",
				"JSON", 600*1000);
	}
	
	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject response;
		try {
			response = request.getJSONObject();
			if (response != null && response.has("success")) {
					
				Object effectiveObject = response.get("success");
				String  x = effectiveObject.toString();
				if (x.equals("false")) {
					// A failed fetch clears the "isloadData" preference before showing the
					// server's message.
					SharedPrefereceHelper.putString("isloadData", "");
					// 如果是false的情况
					Object effectiveObject_m = response
							.get("msg");
					String m = effectiveObject_m.toString();
					Toast.makeText(ClientAreaActivity.this, m,
							Toast.LENGTH_SHORT).show();
					closeProgressDialog();
				}
				
				if (x.equals("true")) {
					if(response != null && response.has("data")){
						// The raw response and the user it belongs to are cached together; reload
						// parses this exact text on a later visit.
						SharedPrefereceHelper.putString("clientareamsg", response.toString());//存xml文件用于加载数据
						SharedPrefereceHelper.putString("clientareafirst", personal);
						JSONArray data = response.getJSONArray("data");
						client_list_models = new ArrayList<Client_list_model>();
							for (int i = 0; i < data.length(); i++) {
								SharedPrefereceHelper.putString("is_client_area", "2");
								JSONObject userinfo = data.getJSONObject(i);
								Client_list_model model = new Client_list_model();
								model.setName(userinfo.getString("areaName"));
								model.setNo(userinfo.getString("areaNo"));
								
								client_list_models.add(model);
							}
						
						//生成动态数组，加入数据
						ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
						// Rebuilt in the same order as client_list_models, so an unfiltered list
						// position is also the model index.
						mAllList = new ArrayList<String>();
						for (int i = 0; i < client_list_models.size(); i++) {
							Client_list_model model = client_list_models.get(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("Name", model.getName());
							listItem.add(map);
							mAllList.add(model.getName());
						}
						SimpleAdapter listItemAdapter = new SimpleAdapter(ClientAreaActivity.this, listItem,
								R.layout.clientarea_item1, // ListItem的XML实现
								new String[] { "Name" }, new int[] { R.id.client_item_tv });// 绑定界面控件
						listview.setAdapter(listItemAdapter);
						listItemAdapter.notifyDataSetChanged();
						
						// Called again so the search listener is set up after the new data is in
						// place.
						setupSearchView();
						// The position is used directly, which holds only while this unfiltered
						// adapter is shown; a search swaps in updateLayout's listener.
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								
								Intent intent = new Intent();  
						        intent.setAction("areaUi");
						        intent.putExtra("aeraName",client_list_models.get(arg2).getName());
						        intent.putExtra("areaNo",client_list_models.get(arg2).getNo());
						        sendBroadcast(intent);
						        ClientAreaActivity.this.finish();
							}
						});
						
						closeProgressDialog();
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same list as a successful fetch, but from the cached response text, without a
	 * spinner or a network call.
	 */
	public void reload() {
		String obg = SharedPrefereceHelper.getString("clientareamsg", "");
		JSONObject jasonobject = null;
		try {
			// A cache that does not parse is printed and leaves the list as it was.
			jasonobject = new JSONObject(obg);
			JSONArray data = jasonobject.getJSONArray("data");
			client_list_models = new ArrayList<Client_list_model>();
			for (int i = 0; i < data.length(); i++) {
				SharedPrefereceHelper.putString("is_client_area", "2");
				JSONObject userinfo = data.getJSONObject(i);
				Client_list_model model = new Client_list_model();
				model.setName(userinfo.getString("areaName"));
				model.setNo(userinfo.getString("areaNo"));
				client_list_models.add(model);
			}
		
		//生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		mAllList = new ArrayList<String>();
		for (int i = 0; i < client_list_models.size(); i++) {
			Client_list_model model = client_list_models.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Name", model.getName());
			listItem.add(map);
			mAllList.add(model.getName());
		}
		listItemAdapter = new SimpleAdapter(ClientAreaActivity.this, listItem,
				R.layout.clientarea_item, // ListItem的XML实现
				new String[] { "Name" }, new int[] { R.id.client_item_tv });// 绑定界面控件
		listview.setAdapter(listItemAdapter);
		listItemAdapter.notifyDataSetChanged();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				Intent intent = new Intent();  
		        intent.setAction("areaUi");
		        intent.putExtra("aeraName",client_list_models.get(arg2).getName());
		        intent.putExtra("areaNo",client_list_models.get(arg2).getNo());
		        sendBroadcast(intent);
		        ClientAreaActivity.this.finish();
			}
		});
		
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Same single-dialog rule as the other screens: a new spinner is created only when none is
	 * showing, and dismissing clears the field.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}
	
	/**
	 * Dismissing also triggers the listener, which clears the field a second time with no effect.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
