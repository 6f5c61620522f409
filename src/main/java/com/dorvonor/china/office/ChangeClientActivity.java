/*
 * Edits a customer record that was left in shared preferences and saves it to the server. initUi
 * loads the stored values into the form. Grade, status and type clicks each post a lookup request,
 * while the area and map choices arrive from other screens by broadcast. Every reply, whether a
 * lookup or a save, comes back through parseResponse, which tells them apart by the "msg" and
 * "data" keys and by "is_client_*" preference flags. Each flag goes from "1" (request sent) to "2"
 * (list shown) to empty (choice made or popup closed). A successful save writes the edited values
 * back to the same preference keys.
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

public class ChangeClientActivity extends NBActivity1 {
	private EditText client_address, client_linkman, client_no, client_phone,
			client_name;
	private TextView client_mapaddress, client_grade, client_status,
			client_type, client_area;
	/**
	 * areaNo, gradeNo, statusNo and typeNo hold codes loaded from preferences, and the areaUi
	 * broadcast also replaces areaNo. lat and lng are the stored coordinates. lat1 and lon1 are
	 * read in initJson from the map-pick keys, which initUi empties, so an empty lat1 means no new
	 * position was picked.
	 */
	private String areaNo, statusNo, gradeNo, typeNo, lat, lng, lat1, lon1;
	private List<Client_model> list;
	private DBAdapter_client adapter_client;
	/**
	 * Rebuilt on every parsed reply, so it holds only the latest lookup list; the popup's rows and
	 * the clicked position both index into it.
	 */
	private List<Client_list_model> client_list;
	/**
	 * Last fetched list for each kind: area here, then grade, status and type in the three below.
	 * Each stays null until its lookup reply is parsed, and initJson and the save path treat null
	 * as keeping the loaded code.
	 */
	private List<Client_list_model> client_list_models;
	private List<Client_list_model> client_list_models1;
	private List<Client_list_model> client_list_models2;
	private List<Client_list_model> client_list_models3;
	/**
	 * Single progress dialog, null whenever none is showing; showProgressDialog relies on that to
	 * avoid stacking dialogs.
	 */
	private ProgressDialog mDialog;
	private PopupWindow pw;
	private String json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_client);
		initUi();

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration at the end of initUi.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initUi() {
		// 初始化UI
		TextView title = (TextView) findViewById(R.id.client);
		title.setText("修改客户信息");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		client_address = (EditText) findViewById(R.id.client_address);
		client_area = (TextView) findViewById(R.id.client_area);
		client_linkman = (EditText) findViewById(R.id.client_linkman);
		client_mapaddress = (TextView) findViewById(R.id.client_mapaddress);
		client_name = (EditText) findViewById(R.id.client_name);
		client_phone = (EditText) findViewById(R.id.client_phone);
		client_type = (TextView) findViewById(R.id.client_type);
		client_grade = (TextView) findViewById(R.id.client_grade);
		client_no = (EditText) findViewById(R.id.client_no);
		client_status = (TextView) findViewById(R.id.client_status);
		// The customer number is shown but locked against focus, long press and clicks, so
		// initJson sends it back as loaded.
		client_no.setFocusable(false);
		client_no.setFocusableInTouchMode(false);
		client_no.setLongClickable(false);

		client_no.setClickable(false);
		// 清空数据
		SharedPrefereceHelper.putString("is_client_area", "");
		// With the line above, this resets the selection flags and the map-pick keys, so a popup
		// state or map position left over from earlier is not read by parseResponse or initJson.
		// An empty client_map_lat makes the save keep the stored coordinates.
		SharedPrefereceHelper.putString("is_client_grade", "");
		SharedPrefereceHelper.putString("is_client_status", "");
		SharedPrefereceHelper.putString("is_client_type", "");
		SharedPrefereceHelper.putString("client_map_lat", "");
		SharedPrefereceHelper.putString("client_map_lon", "");
		SharedPrefereceHelper.putString("client_map_address", "");
		// 取出数据
		String typeName = SharedPrefereceHelper.getString("typeName", "");
		String address = SharedPrefereceHelper.getString("address", "");
		String contact = SharedPrefereceHelper.getString("contact", "");
		String customerName = SharedPrefereceHelper.getString("customerName", "");
		// The codes go into fields because initJson falls back to them when no lookup list was
		// fetched; the names only fill the views.
		typeNo = SharedPrefereceHelper.getString("typeNo", "");
		String customerNo = SharedPrefereceHelper.getString("see_customerNo",
				"");
		String areaName = SharedPrefereceHelper.getString("areaName", "");
		areaNo = SharedPrefereceHelper.getString("areaNo", "");
		String gradeName = SharedPrefereceHelper.getString("gradeName", "");
		gradeNo = SharedPrefereceHelper.getString("gradeNo", "");
		String statusName = SharedPrefereceHelper.getString("statusName", "");
		statusNo = SharedPrefereceHelper.getString("statusNo", "");
		String phone = SharedPrefereceHelper.getString("phone", "");
		// Original coordinates, sent again unless a new map position is picked.
		lat = SharedPrefereceHelper.getString("see_lat", "");
		lng = SharedPrefereceHelper.getString("see_lng", "");
		String locationName = SharedPrefereceHelper.getString("see_locationName",
				"");

		// 显示数据
		client_address.setText(address);
		client_area.setText(areaName);
		client_linkman.setText(contact);
		client_name.setText(customerName);
		client_phone.setText(phone);
		client_type.setText(typeName);
		client_grade.setText(gradeName);
		client_no.setText(customerNo);
		client_status.setText(statusName);
		client_mapaddress.setText(locationName);

		// 点击查看地图
		client_mapaddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the current, possibly edited, name under "client_name" before opening the
				// map screen.
				SharedPrefereceHelper.putString("client_name", client_name
						.getText().toString());
				startActivity(new Intent(ChangeClientActivity.this,
						ClientMap.class));
			}
		});
		// 提交修改到服务器
		btn_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		// 点击客户区域，选择区域
		client_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChangeClientActivity.this,
						ClientAreaActivity.class));
			}
		});
		// 点击客户级别，选择级别
		client_grade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks grade as the pending lookup, so parseResponse fills the grade list and the
				// popup writes the pick into client_grade. The status and type handlers below
				// follow the same pattern with their own flag and endpoint.
				SharedPrefereceHelper.putString("is_client_grade", "1");
				showProgressDialog();
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));
				NBRequest1 nbRequest = new NBRequest1();
				// The reply reaches parseResponse through m_handler; the dialog shown above is
				// closed there on failure or save, or in showpopu2 for a list.
				nbRequest.sendRequest(m_handler,
						"/app/customer/getCusGrade.htk", data, "POST", "JSON");
			}
		});
		// 点击客户现状，选择现状
		client_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPrefereceHelper.putString("is_client_status", "1");
				showProgressDialog();
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));
				NBRequest1 nbRequest = new NBRequest1();
				nbRequest.sendRequest(m_handler, "/app/customer/getStatus.htk",
						data, "POST", "JSON");
			}
		});
		// 点击客户类型，选择类型
		client_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPrefereceHelper.putString("is_client_type", "1");
				showProgressDialog();

				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));
				NBRequest1 nbRequest = new NBRequest1();
				nbRequest.sendRequest(m_handler,
						"/app/customer/getCustomerType.htk", data, "POST",
						"JSON");
			}
		});

		// 动态注册广播
		IntentFilter filter = new IntentFilter();
		// client_map_add brings a new map address and areaUi a new area name and code; the
		// receiver stays registered until onDestroy.
		filter.addAction("client_map_add");
		filter.addAction("areaUi");
		registerReceiver(receiver, filter);

	}

	// 将修改后的信息封装成Json
	private void initJson() {
		// Builds one Client_model from the form and the codes, then serializes it as a one-element
		// JSON array into json, which loadData sends as cusJson.
		Client_model model = new Client_model();
		Gson gson = new Gson();
		list = new ArrayList<Client_model>();

		lat1 = SharedPrefereceHelper.getString("client_map_lat", "");
		lon1 = SharedPrefereceHelper.getString("client_map_lon", "");
		SharedPrefereceHelper.getString("client_map_address", "");
		String see_customerId = SharedPrefereceHelper.getString(
				"see_customerId", "");
		// The area code comes only from this field, which the areaUi broadcast updates.
		model.setAreaNo(areaNo);
		// When a grade list was fetched, the code is found by comparing each item's name with the
		// displayed text, and the last match wins. For example, the list (A,"01"),(B,"02") with
		// text B gives "02". If nothing matches, setGradeNo is never called. With no list fetched,
		// the loaded gradeNo is sent. Status and type below work the same way.
		if (client_list_models1 != null) {
			for (int i = 0; i < client_list_models1.size(); i++) {
				Client_list_model list_model = client_list_models1.get(i);
				if (list_model.getName().equals(client_grade.getText())) {
					model.setGradeNo(list_model.getNo());
				}
			}
		} else {
			model.setGradeNo(gradeNo);
		}
		if (client_list_models2 != null) {
			for (int i = 0; i < client_list_models2.size(); i++) {
				Client_list_model list_model = client_list_models2.get(i);
				if (list_model.getName().equals(client_status.getText())) {
					model.setStatusNo(list_model.getNo());
				}
			}
		} else {
			model.setStatusNo(statusNo);
		}
		if (client_list_models3 != null) {
			for (int i = 0; i < client_list_models3.size(); i++) {
				Client_list_model list_model = client_list_models3.get(i);
				if (list_model.getName().equals(client_type.getText())) {
					model.setTypeNo(list_model.getNo());
				}
			}
		} else {
			model.setTypeNo(typeNo);
		}

		model.setAdress(client_address.getText().toString());
		model.setCustomerName(client_name.getText().toString());
		model.setCustomerNo(client_no.getText().toString());
		model.setContact(client_linkman.getText().toString());
		model.setPhone(client_phone.getText().toString());
		model.setLocationName(client_mapaddress.getText().toString());
		// 有新选的地图位置时用新经纬度，否则沿用原经纬度
		if (!"".equals(lat1)) {
			model.setLat(lat1);
			model.setLng(lon1);
		} else {
			model.setLat(lat);
			model.setLng(lng);
		}
		model.setCustomerId(see_customerId);
		list.add(model);
		// 转为Json
		json = gson.toJson(list);
	}

	/**
	 * 提交修改后的客户信息
	 */
	public void loadData() {
		System.out.println("开始发送请求");
		showProgressDialog();
		// initJson must run before cusJson is put, because it is what fills json.
		initJson();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("cusJson", json);
		data.put("editStatus", 0);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/customer/saveCus.htk", data,
				"POST", "JSON");

	}

	@Override
	public void LeftAction(View v) {
		// Title-bar back button closes the screen without saving.
		finish();
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		try {
			// Replaced before parsing, so a save reply leaves it empty and a lookup reply leaves
			// only that list.
			client_list = new ArrayList<Client_list_model>();
			JSONObject jsonObject = request.getJSONObject();
			// Replies to every request from this screen land here: the grade, status and type
			// lookups and the save.
			if (jsonObject != null) {
				if (jsonObject.has("success")) {
					Object object = jsonObject.get("success");
					// success is compared as text, so a JSON boolean true and the string "true"
					// both match.
					String success = object.toString();
					// A failed reply of any kind shows the server message, closes the dialog and
					// clears the lookup flags so the next popup starts clean.
					if (success.equals("false")) {
						object = jsonObject.get("msg");
						String msg = object.toString();
						SharedPrefereceHelper.putString("ischangeclient", "");
						Toast.makeText(this, msg,
								Toast.LENGTH_SHORT).show();
						closeProgressDialog();
						// 清空存入的数据
						SharedPrefereceHelper.putString("is_client_superior",
								"");
						SharedPrefereceHelper.putString("is_client_grade", "");
						SharedPrefereceHelper.putString("is_client_status", "");
						SharedPrefereceHelper.putString("is_client_type", "");
					}
					if (success.equals("true")) {
						// Replies carrying "msg" take this save path and replies carrying "data"
						// take the list branch below; a reply with both runs both.
						if (jsonObject != null && jsonObject.has("msg")) {
							// Save succeeded. Store the codes matching the displayed names so the
							// details screen and a later edit read the new values. The area code is
							// the one sent, as the area screen picks it.
							SharedPrefereceHelper.putString("areaNo", areaNo);
							// The sent area code is overridden only if an area list was fetched
							// and one of its names matches the displayed area.
							if (client_list_models != null) {
								for (int i = 0; i < client_list_models.size(); i++) {
									Client_list_model list_model = client_list_models
											.get(i);
									if (list_model.getName().equals(
											client_area.getText())) {
										SharedPrefereceHelper.putString(
												"areaNo", list_model.getNo());
									}
								}
							}

							if (client_list_models1 != null) {
								for (int i = 0; i < client_list_models1.size(); i++) {
									Client_list_model list_model = client_list_models1
											.get(i);
									if (list_model.getName().equals(
											client_grade.getText())) {
										SharedPrefereceHelper.putString(
												"gradeNo", list_model.getNo());
									}
								}
							}
							if (client_list_models2 != null) {

								for (int i = 0; i < client_list_models2.size(); i++) {
									Client_list_model list_model = client_list_models2
											.get(i);
									if (list_model.getName().equals(
											client_status.getText())) {
										SharedPrefereceHelper.putString(
												"statusNo", list_model.getNo());
									}
								}
							}

							if (client_list_models3 != null) {
								for (int i = 0; i < client_list_models3.size(); i++) {
									Client_list_model list_model = client_list_models3
											.get(i);
									if (list_model.getName().equals(
											client_type.getText())) {
										SharedPrefereceHelper.putString(
												"typeNo", list_model.getNo());
									}
								}
							}
							SharedPrefereceHelper.putString("typeName",
									client_type.getText().toString());
							SharedPrefereceHelper.putString("address",
									client_address.getText().toString());
							SharedPrefereceHelper.putString("contact",
									client_linkman.getText().toString());
							SharedPrefereceHelper.putString("customerName",
									client_name.getText().toString());
							SharedPrefereceHelper.putString("areaName",
									client_area.getText().toString());
							SharedPrefereceHelper.putString("gradeName",
									client_grade.getText().toString());
							SharedPrefereceHelper.putString("statusName",
									client_status.getText().toString());
							SharedPrefereceHelper.putString("phone",
									client_phone.getText().toString());
							SharedPrefereceHelper.putString("see_locationName",
									client_mapaddress.getText().toString());
							// 如果经度纬度为空则不更新，若不为空则更新
							if (!"".equals(lat1)) {
								SharedPrefereceHelper.putString("see_lat", lat1);
								SharedPrefereceHelper
										.putString("see_lng", lon1);
							}

							Toast.makeText(this, "修改完成",
									Toast.LENGTH_SHORT).show();
							closeProgressDialog();
							// Opens the details screen, broadcasts changeClient_ui so listeners
							// can refresh, then closes this screen.
							startActivity(new Intent(ChangeClientActivity.this,
									Client_information.class));
							Intent intent = new Intent();
							intent.setAction("changeClient_ui");
							sendBroadcast(intent);
							finish();
						}
						if (jsonObject != null && jsonObject.has("data")) {
							JSONArray array = jsonObject.getJSONArray("data");
							String is_client_area = SharedPrefereceHelper
									.getString("is_client_area", "");
							String is_client_grade = SharedPrefereceHelper
									.getString("is_client_grade", "");
							String is_client_status = SharedPrefereceHelper
									.getString("is_client_status", "");
							String is_client_type = SharedPrefereceHelper
									.getString("is_client_type", "");
							// Only a kind whose flag is "1" takes the list. Parsing moves its flag
							// to "2" so the popup's click handler knows which field to fill. An
							// empty array leaves the flag at "1" and shows an empty popup, whose
							// dismissal clears it.
							if (is_client_area.equals("1")) {
								client_list_models = new ArrayList<Client_list_model>();
								for (int i = 0; i < array.length(); i++) {
									SharedPrefereceHelper.putString(
											"is_client_area", "2");
									JSONObject user = array.getJSONObject(i);
									Client_list_model list_model = new Client_list_model();
									list_model.setName(user
											.getString("areaName"));
									list_model
											.setNo(user.getString("areaNo"));
									client_list_models.add(list_model);
									client_list.add(list_model);
								}
							}
							if (is_client_grade.equals("1")) {
								client_list_models1 = new ArrayList<Client_list_model>();
								for (int i = 0; i < array.length(); i++) {
									SharedPrefereceHelper.putString(
											"is_client_grade", "2");

									JSONObject user = array.getJSONObject(i);
									Client_list_model list_model = new Client_list_model();
									list_model.setName(user
											.getString("gradeName"));
									list_model.setNo(user.getString("gradeNo"));
									client_list_models1.add(list_model);
									client_list.add(list_model);
								}
							}
							if (is_client_status.equals("1")) {
								client_list_models2 = new ArrayList<Client_list_model>();
								for (int i = 0; i < array.length(); i++) {
									SharedPrefereceHelper.putString(
											"is_client_status", "2");
									JSONObject user = array.getJSONObject(i);
									Client_list_model list_model = new Client_list_model();
									list_model.setName(user
											.getString("statusName"));
									list_model
											.setNo(user.getString("statusNo"));
									client_list_models2.add(list_model);
									client_list.add(list_model);
								}
							}
							if (is_client_type.equals("1")) {
								client_list_models3 = new ArrayList<Client_list_model>();
								for (int i = 0; i < array.length(); i++) {
									SharedPrefereceHelper.putString(
											"is_client_type", "2");
									JSONObject user = array.getJSONObject(i);
									Client_list_model list_model = new Client_list_model();
									list_model.setName(user
											.getString("typeName"));
									list_model.setNo(user.getString("typeNo"));
									client_list_models3.add(list_model);
									client_list.add(list_model);
								}
							}
							// The popup opens even for an empty list; showpopu2 also closes the
							// progress dialog.
							showpopu2(findViewById(R.id.client_no));
						}
					}
				}
			} else {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SharedPrefereceHelper.putString("is_client_area", "");
			SharedPrefereceHelper.putString("is_client_grade", "");
			SharedPrefereceHelper.putString("is_client_status", "");
			SharedPrefereceHelper.putString("is_client_type", "");
		}
	}

	// 弹窗
	public void showpopu2(View v) {

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popu_layout3, null);
		// The popup is half the screen plus a margin: a 1080x1920 display gives 620 wide and 990
		// high.
		int h = getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();

		PopupWindow popupWindow = new PopupWindow(contentView, w / 2 + 80,
				h / 2 + 30, true);
		popupWindow.setContentView(contentView);
		// However the popup closes, by a choice or by the back key, every flag is cleared.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				SharedPrefereceHelper.putString("is_client_area", "");
				SharedPrefereceHelper.putString("is_client_grade", "");
				SharedPrefereceHelper.putString("is_client_status", "");
				SharedPrefereceHelper.putString("is_client_type", "");
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.getWidth();
		popupWindow.getHeight();
		// 设置软键盘弹出时的调整方式
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 居中显示
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		popupWindow.setOutsideTouchable(false);
		contentView.setLongClickable(true);
		ListView popu_listview = (ListView) contentView
				.findViewById(R.id.popu_listview);
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Rows mirror client_list in order, so the clicked position selects the same model.
		for (int i = 0; i < client_list.size(); i++) {
			Client_list_model model = client_list.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Name", model.getName());
			listItem.add(map);
		}
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.task_pot8_item, new String[] { "Name" },
				new int[] { R.id.tv_task8_item });
		// 给listView添加适配器
		popu_listview.setAdapter(listItemAdapter);
		popu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					final int arg2, long arg3) {

				String is_client_area = SharedPrefereceHelper.getString(
						"is_client_area", "");
				String is_client_grade = SharedPrefereceHelper.getString(
						"is_client_grade", "");
				String is_client_status = SharedPrefereceHelper.getString(
						"is_client_status", "");
				String is_client_type = SharedPrefereceHelper.getString(
						"is_client_type", "");
				// Each branch checks for a "2" flag, writes the picked name into its field and
				// clears its flag. The code is resolved later, by name, in initJson or on save.
				Client_list_model list_model = client_list.get(arg2);
				if (is_client_area.equals("2")) {
					SharedPrefereceHelper.putString("is_client_area", "");
					client_area.setText(list_model.getName());
					popupWindow.dismiss();
				}
				if (is_client_grade.equals("2")) {
					SharedPrefereceHelper.putString("is_client_grade", "");
					client_grade.setText(list_model.getName());
					popupWindow.dismiss();
				}
				if (is_client_status.equals("2")) {
					SharedPrefereceHelper.putString("is_client_status", "");
					client_status.setText(list_model.getName());
					popupWindow.dismiss();
				}
				if (is_client_type.equals("2")) {
					SharedPrefereceHelper.putString("is_client_type", "");
					client_type.setText(list_model.getName());
					popupWindow.dismiss();
				}
			}
		});
		closeProgressDialog();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When map_add is "1", the address stored under client_map_address is shown.
			if (intent.getAction().equals("client_map_add")) {
				if (intent.getStringExtra("map_add").toString().equals("1")) {
					String client_map_address = SharedPrefereceHelper
							.getString("client_map_address", "");
					client_mapaddress.setText(client_map_address);
				}
			}
			// Updates both the area name and areaNo, which initJson sends and the save path
			// stores.
			if (intent.getAction().equals("areaUi")) {
				String aeraName = intent.getStringExtra("aeraName").toString();
				client_area.setText(aeraName);
				String areaNo1 = intent.getStringExtra("areaNo").toString();
				areaNo = areaNo1;
			}
		}
	};

	private void showProgressDialog() {
		// Creates and shows a dialog only when none is open, so repeated clicks reuse the one
		// dialog.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待..."); // 设置内容
			// 设置ProgressDialog 的进度条是否不明确
			mDialog.setIndeterminate(false);
			// 设置ProgressDialog 是否可以按退回按键取消
			mDialog.setCancelable(true);
			// 点击外部不取消
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// The back key can cancel the dialog; clearing the field here lets the next
					// call show a new one.
					mDialog = null;
				}
			});
			// 让ProgressDialog显示
			mDialog.show();

		}
	}

	private void closeProgressDialog() {
		// Does nothing when no dialog is open.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

}
