/*
 * Runs a form screen that creates a new customer record and posts it to the server. Text fields
 * are typed in directly. The area comes back from ClientAreaActivity and the map address from
 * ClientMap, both through a broadcast. Grade, status and type are picked from server lists shown
 * in a popup. The "is_client_*" shared-preference flags route each response: "1" means a list
 * request is in flight, "2" means its popup is open, and "" means idle. parseResponse reads those
 * flags, plus "isloadData", to tell list replies apart from the reply to the save request.
 */
package com.dorvonor.china.office;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.Client_list_model;
import com.dorvonor.china.jstx.model.Client_model;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewClientActivity extends NBActivity1{
	
	private EditText client_no; 				//客户编号
	private TextView client_area; 				// 客户区域
	private EditText client_name; 				// 客户名称
	private EditText client_linkman; 			 // 客户联系人名称
	private EditText client_phone; 				// 客户电话
	private EditText client_address; 			// 客户地址
	private TextView client_mapaddress; 		// 客户地址位置
	private TextView client_grade; 				// 等级
	private TextView client_status; 			// 状态
	private TextView client_type; // 类型

	/**
	 * Area, grade, status and type lists, in that order; initJson uses lists 1 to 3 to turn the
	 * displayed names back into codes.
	 */
	private List<Client_list_model> client_list_models;
	private List<Client_list_model> client_list_models1;
	private List<Client_list_model> client_list_models2;
	private List<Client_list_model> client_list_models3;
	
	/**
	 * Set only by the "areaUi" broadcast; until then it is null and is sent as such.
	 */
	private String areaNo;
	
	/**
	 * Filled by initJson and read right after by loadData.
	 */
	private String json;
	private List<Client_model> list;
	/**
	 * Submit gate: cleared when a save is sent, set again only when the server answers success
	 * "false".
	 */
	private boolean ifok=true;

	private ProgressDialog mDialog;
	/**
	 * Rebuilt at the start of every parseResponse; the popup rows and their click positions index
	 * this list directly.
	 */
	private List<Client_list_model> client_list;
	private PopupWindow pw;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_client);
		initUi();
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver at the end of initUi, which onCreate always reaches.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	 private void initUi(){
		 Button btn_file=(Button)findViewById(R.id.btn_file);
		 Button mBtn_exit=(Button)findViewById(R.id.btn_exit);
		 
			client_address=(EditText)findViewById(R.id.client_address);
			client_area=(TextView)findViewById(R.id.client_area);
			client_linkman=(EditText)findViewById(R.id.client_linkman);
			client_mapaddress=(TextView)findViewById(R.id.client_mapaddress);
			client_name=(EditText)findViewById(R.id.client_name);
			client_phone=(EditText)findViewById(R.id.client_phone);
			client_type=(TextView)findViewById(R.id.client_type);
			client_grade=(TextView)findViewById(R.id.client_grade);
			
			client_no=(EditText)findViewById(R.id.client_no);
			// Limits input to digits and '.', while the number input type brings up a numeric
			// keyboard.
			client_no.setKeyListener(new NumberKeyListener() {

				@Override
				public int getInputType() {
					return android.text.InputType.TYPE_CLASS_NUMBER;
				}

				@Override
				protected char[] getAcceptedChars() {
					return new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0','.' };
				}

			});
			client_status=(TextView)findViewById(R.id.client_status);
			   //初始化
		  SharedPrefereceHelper.putString("is_client_area", "");
		  SharedPrefereceHelper.putString("is_client_grade", "");
		  SharedPrefereceHelper.putString("is_client_status", "");
		  SharedPrefereceHelper.putString("is_client_type", "");
		  SharedPrefereceHelper.putString("client_map_lat", "");
		  SharedPrefereceHelper.putString("client_map_lon", "");
		  SharedPrefereceHelper.putString("client_map_address", "");
		  
		  client_mapaddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ClientMap is started with no extras; the current name is passed through shared
				// preferences instead.
				SharedPrefereceHelper.putString("client_name", client_name.getText().toString());
				startActivity(new Intent(NewClientActivity.this,ClientMap.class));
			}
		});
		  
		  

			// 添加
			btn_file.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ifok is cleared right after sending, so a second tap before the reply cannot
					// post the customer twice.
					if (ifok) {
						loadData();
						ifok=false;
					}

				}
			});
			//   select the client area
			   client_area.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
						startActivity(new Intent(NewClientActivity.this,ClientAreaActivity.class));
					}
				});
			
			// 等级
			client_grade.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog();
					// Marks the next reply as the grade list, so parseResponse reads
					// "gradeName"/"gradeNo" from it; status and type below follow the same pattern
					// with their own keys.
					SharedPrefereceHelper.putString("is_client_grade", "1");
					HashMap<String, Object> data = new HashMap<String, Object>();
					// 上送数据
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					NBRequest1 nbRequest = new NBRequest1();
					nbRequest.sendRequest(m_handler, "/app/customer/getCusGrade.htk", data, "POST", "JSON");

				}
			});
			//状态
			client_status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog();
					SharedPrefereceHelper.putString("is_client_status", "1");
					HashMap<String, Object> data = new HashMap<String, Object>();
					// 上送数据
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					NBRequest1 nbRequest = new NBRequest1();
					nbRequest.sendRequest(m_handler, "/app/customer/getStatus.htk", data, "POST", "JSON");

				}
			});
			//类型
			client_type.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog();
					SharedPrefereceHelper.putString("is_client_type", "1");
					HashMap<String, Object> data = new HashMap<String, Object>();
					// 上送数据
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					NBRequest1 nbRequest = new NBRequest1();
					nbRequest.sendRequest(m_handler, "/app/customer/getCustomerType.htk", data, "POST", "JSON");
				}
			});
			
			

			mBtn_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//清空记录

					client_address.setText("");
					client_area.setText("");
					client_grade.setText("");
					client_linkman.setText("");
					client_no.setText("");
					client_mapaddress.setText("");
					client_type.setText("");
					client_name.setText("");
					client_phone.setText("");
					client_status.setText("");
					
				}

			});
			
			// Area choices and map results arrive here as broadcasts rather than as activity
			// results.
			IntentFilter filter = new IntentFilter();
			filter.addAction("client_map_add");
			filter.addAction("areaUi");
			registerReceiver(receiver, filter);
	 }
	 
		 BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) { 
					if(intent.getAction().equals("client_map_add")){
						// Only a "map_add" value of "1" updates the field, and the address text is
						// read from shared preferences, not from the intent.
						if(intent.getStringExtra("map_add").toString().equals("1")){
							String client_map_address = SharedPrefereceHelper.getString("client_map_address", "");
							client_mapaddress.setText(client_map_address);
						}
					}
					//设置区域
					if(intent.getAction().equals("areaUi")){
						// The name is shown while the code is kept in areaNo, which is what
						// initJson sends.
						String aeraName= intent.getStringExtra("aeraName").toString();
						client_area.setText(aeraName);
						areaNo=intent.getStringExtra("areaNo").toString();	
					}
					
					
					}

  };
	 
	 /**
	  * Builds the customer from the form. Grade, status and type codes are found by matching the
	  * shown text against the loaded lists; if names repeat, the last match wins, and if nothing
	  * matches or a list was never loaded, that code stays unset. Address, name and number are set
	  * only when non-empty, while contact and phone are always set, even as "". The model is
	  * wrapped in a list, so json is a one-element array such as [{...}].
	  */
	 private void initJson() {
			Client_model model = new Client_model();
			Gson gson = new Gson();
			list = new ArrayList<Client_model>();
			
			String lat = SharedPrefereceHelper.getString("client_map_lat", "");
			String lon = SharedPrefereceHelper.getString("client_map_lon", "");
			String map_address = SharedPrefereceHelper.getString("client_map_address", "");
			model.setAreaNo(areaNo);
			
			if (client_list_models1 != null) {
				for (int i = 0; i < client_list_models1.size(); i++) {
					Client_list_model list_model = client_list_models1.get(i);
					if (list_model.getName().equals(client_grade.getText())) {
						model.setGradeNo(list_model.getNo());
					}
				}
			}

			if (client_list_models2 != null) {
				for (int i = 0; i < client_list_models2.size(); i++) {
					Client_list_model list_model = client_list_models2.get(i);
					if (list_model.getName().equals(client_status.getText())) {
						model.setStatusNo(list_model.getNo());
					}
				}
			}

			if (client_list_models3 != null) {
				for (int i = 0; i < client_list_models3.size(); i++) {
					Client_list_model list_model = client_list_models3.get(i);
					if (list_model.getName().equals(client_type.getText())) {
						model.setTypeNo(list_model.getNo());
					}
				}
			}
			
			if(!"".equals(client_address.getText().toString())){
				model.setAdress(client_address.getText().toString());
			}

			// Latitude and longitude are sent only together with a non-empty map address.
			if(!"".equals(map_address)){
				model.setLocationName(map_address);
				model.setLat(lat);
				model.setLng(lon);
				
			} 
			if(!"".equals(client_name.getText().toString())){
				model.setCustomerName(client_name.getText().toString());
			} 
			if(!"".equals(client_no.getText().toString())){
				model.setCustomerNo(client_no.getText().toString());
			}
			model.setContact(client_linkman.getText().toString());
			model.setPhone(client_phone.getText().toString());
		
			list.add(model);

			json = gson.toJson(list);
	 }
	 
	 
	 /**
	  * Sets "isloadData" to "1" before sending, which is how parseResponse recognises the save
	  * reply and then finishes the screen.
	  */
	 public void loadData(){
		 System.out.println("开始发送请求");
		 showProgressDialog();
		 initJson();
		   SharedPrefereceHelper.putString("isloadData", "1");
		   HashMap<String,Object> data = new HashMap<String,Object>();
		   //上送数据
			data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
			data.put("cusJson", json);
			data.put("editStatus", 1);
			
			NBRequest1 nbRequest = new NBRequest1();
			nbRequest.sendRequest(m_handler, "/app/customer/saveCus.htk", data, "POST", "JSON");
		 
	 }

	@Override
	public void LeftAction(View v) {
		finish();
	}
	
	@Override
	public void parseResponse(NBRequest1 request) {
		// A "false" success shows the server msg, re-enables submit and clears the list flags. A
		// "true" success with a "data" array fills the list whose flag is "1" and opens the popup.
		// The flag moves to "2" only inside the loop, so an empty array leaves it at "1" and shows
		// an empty popup; dismissing that popup resets it. Whatever the flags, a pending save ends
		// with a toast and finish().
		try {
			client_list=new ArrayList<Client_list_model>();
			JSONObject object = request.getJSONObject();
			if (object != null && object.has("success")) {
				Object successValue = object.get("success");
				String x=successValue.toString();
				// The value is compared as text, so both a JSON boolean false and the string
				// "false" land here.
				if(x.equals("false")){
					   SharedPrefereceHelper.putString("isloadData", "");
					Object msgValue = object.get("msg");
					String msg=msgValue.toString();
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					closeProgressDialog();
					ifok=true;
					SharedPrefereceHelper.putString("is_client_superior", "");
					SharedPrefereceHelper.putString("is_client_grade", "");
					SharedPrefereceHelper.putString("is_client_status", "");
					SharedPrefereceHelper.putString("is_client_type", "");
				}
				if(x.equals("true")){
				if (object != null && object.has("data")) {
					JSONArray array = object.getJSONArray("data");


					String is_client_area= SharedPrefereceHelper.getString("is_client_area", "");
					String is_client_grade= SharedPrefereceHelper.getString("is_client_grade", "");
					String is_client_status= SharedPrefereceHelper.getString("is_client_status", "");
					String is_client_type= SharedPrefereceHelper.getString("is_client_type", "");
					
					// Each branch reads its own name/code key pair and copies every row into both
					// its own list and client_list.
					if(is_client_area.equals("1")){
						client_list_models = new ArrayList<Client_list_model>();
						for (int i = 0; i < array.length(); i++) {
							SharedPrefereceHelper.putString("is_client_area", "2");
							JSONObject user = array.getJSONObject(i);
							
							Client_list_model list_model = new Client_list_model();
							list_model.setName(user.getString("areaName"));
							list_model.setNo(user.getString("areaNo"));
							client_list_models.add(list_model);
							
							client_list.add(list_model);
						}
						showpopu2(findViewById(R.id.client_no));
						
					}
					
					
					
					if(is_client_grade.equals("1")){
						client_list_models1 = new ArrayList<Client_list_model>();
						for (int i = 0; i < array.length(); i++) {
							SharedPrefereceHelper.putString("is_client_grade", "2");
							JSONObject user = array.getJSONObject(i);
							
							Client_list_model list_model = new Client_list_model();
							list_model.setName(user.getString("gradeName"));
							list_model.setNo(user.getString("gradeNo"));
							client_list_models1.add(list_model);
							
							client_list.add(list_model);
						}
						showpopu2(findViewById(R.id.client_no));
					}
					
					
					
					
					if(is_client_status.equals("1")){
						client_list_models2 = new ArrayList<Client_list_model>();
						for (int i = 0; i < array.length(); i++) {
							SharedPrefereceHelper.putString("is_client_status", "2");
							JSONObject user = array.getJSONObject(i);
							Client_list_model list_model = new Client_list_model();
							list_model.setName(user.getString("statusName"));
							list_model.setNo(user.getString("statusNo"));
							client_list_models2.add(list_model);
							
							client_list.add(list_model);
						}
						showpopu2(findViewById(R.id.client_no));

					}
				
					if(is_client_type.equals("1")){
						client_list_models3 = new ArrayList<Client_list_model>();
						for (int i = 0; i < array.length(); i++) {
							SharedPrefereceHelper.putString("is_client_type", "2");
							JSONObject user = array.getJSONObject(i);
							Client_list_model list_model = new Client_list_model();
							list_model.setName(user.getString("typeName"));
							list_model.setNo(user.getString("typeNo"));
							client_list_models3.add(list_model);
							
							client_list.add(list_model);
						}
						showpopu2(findViewById(R.id.client_no));
					}
				}
				
				// Checked after the data branches, so a save reply also passes through them
				// harmlessly while every list flag is "".
				String isloadData= SharedPrefereceHelper.getString("isloadData", "");
				  if(isloadData.equals("1")){
					  SharedPrefereceHelper.putString("isloadData", "");
					  closeProgressDialog();
						Toast.makeText(NewClientActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						 finish();
				  }
				
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Only the list flags are reset here; "isloadData", ifok and the progress dialog keep
			// their state.
			SharedPrefereceHelper.putString("is_client_area", "");
			SharedPrefereceHelper.putString("is_client_grade", "");
			SharedPrefereceHelper.putString("is_client_status", "");
			SharedPrefereceHelper.putString("is_client_type", "");
		}

	}
	/**
	 * Shows client_list in a centred, focusable popup. Its size is half the screen plus a fixed
	 * margin: a 1080x1920 display gives 540+80 by 960+30, that is 620x990 pixels. A row tap fills
	 * whichever field's flag is "2", then resets that flag and dismisses the popup. Dismissal by
	 * any route clears all four flags, so the next reply starts from idle. The progress dialog
	 * opened by the request is closed here.
	 */
	public void showpopu2(View v) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popu_layout3, null);

		int h = getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();

		final PopupWindow pw2 = new PopupWindow(contentView, w / 2 + 80, h / 2 + 30, true);
		pw2.setContentView(contentView);
		pw2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				SharedPrefereceHelper.putString("is_client_area", "");
				SharedPrefereceHelper.putString("is_client_grade", "");
				SharedPrefereceHelper.putString("is_client_status", "");
				SharedPrefereceHelper.putString("is_client_type", "");
			}
		});
		pw2.setFocusable(true);
		// With a background set, a touch outside or the back key can dismiss the popup.
		pw2.setBackgroundDrawable(new BitmapDrawable());
		int width = pw2.getWidth();
		int height = pw2.getHeight();
		pw2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		pw2.showAtLocation(v, Gravity.CENTER, 0, 0);
		pw2.setOutsideTouchable(false);
		contentView.setLongClickable(true);

		ListView popu_listview = (ListView) contentView.findViewById(R.id.popu_listview);

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < client_list.size(); i++) {
			Client_list_model model = client_list.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Name", model.getName());

			listItem.add(map);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, R.layout.task_pot8_item, new String[] { "Name" },
				new int[] { R.id.tv_task8_item });
		popu_listview.setAdapter(listItemAdapter);
		popu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				String is_client_area= SharedPrefereceHelper.getString("is_client_area", "");
				String is_client_grade= SharedPrefereceHelper.getString("is_client_grade", "");
				String is_client_status= SharedPrefereceHelper.getString("is_client_status", "");
				String is_client_type= SharedPrefereceHelper.getString("is_client_type", "");
				
				
				
				// The adapter rows were built from client_list in the same order, so arg2 indexes
				// it directly.
				Client_list_model list_model = client_list.get(arg2);

				
				if(is_client_area.equals("2")){
					SharedPrefereceHelper.putString("is_client_area", "");
					client_area.setText(list_model.getName());
					pw2.dismiss();
				}
				
				
				if(is_client_grade.equals("2")){
					SharedPrefereceHelper.putString("is_client_grade", "");
					client_grade.setText(list_model.getName());
					pw2.dismiss();
				}
				
				if(is_client_status.equals("2")){
					SharedPrefereceHelper.putString("is_client_status", "");
					client_status.setText(list_model.getName());
					pw2.dismiss();
				}
				
				if(is_client_type.equals("2")){
					SharedPrefereceHelper.putString("is_client_type", "");
					client_type.setText(list_model.getName());
					pw2.dismiss();
				}
				
			}
		});
		closeProgressDialog();
	}

	/**
	 * Creates a dialog only when none is open, so repeated taps do not stack spinners. The back
	 * key can cancel it, and the dismiss listener then nulls mDialog so the next call builds a
	 * fresh one.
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
	 * Nulling after dismiss keeps a second close call harmless, since the listener has already
	 * cleared the field or finds it empty.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
