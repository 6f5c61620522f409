/*
 * Lets the user fill in a form for a new terminal customer and send it to the server as JSON.
 * Tapping the superior, grade, status or type field sets that field's flag in
 * SharedPrefereceHelper to "1" and requests the matching option list. parseResponse reads the
 * reply into a per-field list plus the combined client_list, moves the flag to "2" and opens a
 * popup list. Picking a row writes its name into the field, and loadData later maps each picked
 * name back to its number when it builds the JSON for the save request. The four flags are the
 * only link between a request and its reply, so the field whose flag is set decides how a reply is
 * read.
 */
package com.dorvonor.china.office;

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

/**
 * Screen for entering one new terminal customer, built on NBActivity1, which supplies m_handler
 * and calls parseResponse with each finished request.
 */
public class NewBranchActivity extends NBActivity1 {

	private EditText client_address, client_linkman, client_name, client_phone,
			client_no;
	/**
	 * These four views hold only display names picked from the popup; initJson turns each name
	 * back into its number using the matching list.
	 */
	private TextView client_type, client_grade, client_status, client_superior;
	private PopupWindow pw;
	private DBAdapter_client adapter_client;
	/**
	 * Rows shown in the popup, rebuilt at the start of each parseResponse call, so a popup's item
	 * positions always index the list from the latest reply.
	 */
	private List<Client_list_model> client_list;
	/**
	 * Option lists per field: superior customers, grades, statuses and types, in that order; each
	 * is replaced whenever its field's reply is parsed.
	 */
	private List<Client_list_model> client_list_models, client_list_models1,
			client_list_models2, client_list_models3;
	private List<Client_model> list;
	/**
	 * JSON array written by initJson and read right after by loadData as the srcJson parameter.
	 */
	private String json;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_branch);
		initUi();
	}

	/**
	 * Binds the form views and wires each picker field to its server request; the Done button
	 * sends the save.
	 */
	private void initUi() {
		((TextView) findViewById(R.id.client)).setText("新增终端");
		Button btn_file = ((Button) findViewById(R.id.btn_file));
		btn_file.setText("完成");
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		client_address = (EditText) findViewById(R.id.client_address);
		client_linkman = (EditText) findViewById(R.id.client_linkman);
		client_superior = (TextView) findViewById(R.id.client_superior);
		client_name = (EditText) findViewById(R.id.client_name);
		client_phone = (EditText) findViewById(R.id.client_phone);
		client_type = (TextView) findViewById(R.id.client_type);
		client_grade = (TextView) findViewById(R.id.client_grade);
		client_no = (EditText) findViewById(R.id.client_no);
		client_status = (TextView) findViewById(R.id.client_status);
		// Clears all four picker flags so that no stale "1" or "2" from an earlier screen decides
		// how the first reply is read.
		SharedPrefereceHelper.putString("is_client_superior", "");
		SharedPrefereceHelper.putString("is_client_grade", "");
		SharedPrefereceHelper.putString("is_client_status", "");
		SharedPrefereceHelper.putString("is_client_type", "");

		btn_file.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadData();
			}
		});
		// Each picker marks its own flag "1" before sending, because parseResponse learns which
		// list the reply holds only from that flag.
		client_grade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPrefereceHelper.putString("is_client_grade", "1");
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));

				NBRequest1 nbRequest = new NBRequest1();
				nbRequest
						.sendRequest(m_handler, "/app/customer/getScreentGrade.htk", data, "POST", "JSON");
			}
		});
		client_status.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPrefereceHelper.putString("is_client_status", "1");
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));

				NBRequest1 nbRequest = new NBRequest1();
				nbRequest
						.sendRequest(m_handler, "/app/customer/getStatus.htk", data, "POST", "JSON");
			}
		});
		client_type.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPrefereceHelper.putString("is_client_type", "1");
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));

				NBRequest1 nbRequest = new NBRequest1();
				nbRequest
						.sendRequest(m_handler, "/app/customer/getScreentType.htk", data, "POST", "JSON");
			}
		});
		// Same pattern as the other pickers, but its parameter map is typed String to String.
		client_superior.setOnClickListener(new View.OnClickListener() {
			public void onClick(View onClick) {
				SharedPrefereceHelper.putString("is_client_superior", "1");
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));

				NBRequest1 nbRequest = new NBRequest1();
				nbRequest.sendRequest(m_handler, "/app/customer/getAll.htk", data, "POST", "JSON");
			}
		});
		// Opens DBAdapter_client when the screen is created.
		adapter_client = new DBAdapter_client(this);
		adapter_client.open();
	}

	/**
	 * Builds the JSON for one new customer from the current form contents.
	 */
	private void initJson() {
		Client_model model = new Client_model();
		Gson gson = new Gson();
		list = new ArrayList<Client_model>();
		// For each picker list, the entry whose name equals the field's text gives the number;
		// with grades [{A,"01"},{B,"02"}] and "B" shown, gradeNo becomes "02". If names repeat,
		// the last match wins; if none match or the list was never loaded, that number stays
		// unset.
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
		if (client_list_models != null) {
			for (int i = 0; i < client_list_models.size(); i++) {
				Client_list_model client_list_model = client_list_models.get(i);
				if (client_list_model.getName().equals(
						client_superior.getText())) {
					model.setCustomerNo(client_list_model.getNo());
				}
			}
		}
		// Free-text fields are copied as typed, so empty fields go out as empty strings.
		model.setAddress(client_address.getText().toString());
		model.setContact(client_linkman.getText().toString());
		model.setName(client_name.getText().toString());
		model.setPhone(client_phone.getText().toString());
		model.setScreentoneNo(client_no.getText().toString());
		list.add(model);
		// The single model is wrapped in a list, so the JSON is always a one-element array.
		json = gson.toJson(list);
	}

	/**
	 * Sends the form to the save endpoint; initJson must run first because it fills the json field
	 * read below.
	 */
	public void loadData() {
		System.out.println("开始发送请求");
		initJson();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("srcJson", json);
		// Sent as the number 1 with the user's number and the JSON.
		data.put("editStatus", 1);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/customer/saveCus.htk", data, "POST", "JSON");
	}

	public void LeftAction() {
		finish();
	}

	/**
	 * Handles every reply this screen sends, picker lists and the save alike, telling them apart
	 * by the four flags.
	 */
	@Override
	public void parseResponse(NBRequest1 request) {
		try {
			// Cleared first so that rows from an earlier list never mix into the popup for this
			// reply.
			client_list = new ArrayList<Client_list_model>();
			JSONObject object = request.getJSONObject();
			if (object != null) {
				if (object.has("success")) {
					Object successValue = object.get("success");
					String x = successValue.toString();
					// On a "false" success value, shows the server's msg and clears every flag, so
					// the next tap starts a fresh request.
					if (x.equals("false")) {
						Object msgValue = object.get("msg");
						String message = msgValue.toString();
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
						SharedPrefereceHelper.putString("is_client_superior", "");
						SharedPrefereceHelper.putString("is_client_grade", "");
						SharedPrefereceHelper.putString("is_client_status", "");
						SharedPrefereceHelper.putString("is_client_type", "");
					}
					// Only a "true" reply with a data array fills any list and opens the popup.
					if (x.equals("true")) {
						if (object != null) {
							if (object.has("data")) {
								JSONArray array = object.getJSONArray("data");
								String is_client_superior = SharedPrefereceHelper.getString("is_client_superior", "");
								String is_client_grade = SharedPrefereceHelper.getString("is_client_grade", "");
								String is_client_status = SharedPrefereceHelper.getString("is_client_status", "");
								String is_client_type = SharedPrefereceHelper.getString("is_client_type", "");
								// A field flagged "1" is read with that field's JSON keys. The
								// flag becomes "2" inside the loop, so an empty array leaves it at
								// "1" and the popup shows no rows.
								if (is_client_superior.equals("1")) {// 选择上级
									client_list_models = new ArrayList<Client_list_model>();
									for (int i = 0; i < array.length(); i++) {
										SharedPrefereceHelper.putString("is_client_superior", "2");
										JSONObject user = array.getJSONObject(i);
										Client_list_model list_model = new Client_list_model();
										list_model.setName(user.getString("customerName"));
										list_model.setNo(user.getString("customerNo"));
										client_list_models.add(list_model);
										client_list.add(list_model);
									}
								}
								if (is_client_grade.equals("1")) {// 选择客户等级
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
								}
								if (is_client_status.equals("1")) {// 选择客户状态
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
								}
								if (is_client_type.equals("1")) {// 选择客户类型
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
								}
								// The popup is anchored to the client_no view and centred on the
								// screen.
								showpopu2(findViewById(R.id.client_no));
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// A missing key or a bad array entry clears every flag, so no half-read list is
			// treated as pending.
			e.printStackTrace();
			SharedPrefereceHelper.putString("is_client_superior", "");
			SharedPrefereceHelper.putString("is_client_grade", "");
			SharedPrefereceHelper.putString("is_client_status", "");
			SharedPrefereceHelper.putString("is_client_type", "");
		}
	}
	/**
	 * Shows client_list in a focusable popup and applies the tapped row to the field whose flag is
	 * "2".
	 */
	public void showpopu2(View v) {
		LayoutInflater toolbarinflater = LayoutInflater.from(this);
		View contentView = toolbarinflater.inflate(R.layout.popu_layout3, null);
		int h = getWindowManager().getDefaultDisplay().getHeight(); // 获取工作区高度
		int w = getWindowManager().getDefaultDisplay().getWidth(); // 获取工作区宽度
		// Sized from the display: a 1080 by 1920 display gives 620 by 990 pixels.
		final PopupWindow pw2 = new PopupWindow(contentView, w / 2 + 80, h / 2 + 30,
				true); // 創建&設定PopupWindow
		pw2.setContentView(contentView);
		// Dismissing the popup by any route clears every flag, which also covers closing it
		// without picking a row.
		pw2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				SharedPrefereceHelper.putString("is_client_superior", "");
				SharedPrefereceHelper.putString("is_client_grade", "");
				SharedPrefereceHelper.putString("is_client_status", "");
				SharedPrefereceHelper.putString("is_client_type", "");
			}
		});
		pw2.setFocusable(true);
		pw2.setBackgroundDrawable(new BitmapDrawable());
		int width = pw2.getWidth();
		int height = pw2.getHeight();
		pw2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		pw2.showAtLocation(v, Gravity.CENTER, 0, 0);
		pw2.setOutsideTouchable(false);
		contentView.setLongClickable(true);
		final ListView popu_listview = (ListView) contentView
				.findViewById(R.id.popu_listview);
		final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Rows are added in client_list order, so the list position used on click indexes
		// client_list directly.
		for (int i = 0; i < client_list.size(); i++) {
			Client_list_model model = client_list.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Name", model.getName());
			listItem.add(map);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.task_pot8_item, new String[] { "Name" },
				new int[] { R.id.tv_task8_item });

		popu_listview.setAdapter(listItemAdapter);
		// The flags are read again on each click because parseResponse set "2" only on the field
		// whose list was loaded.
		popu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String is_client_superior = SharedPrefereceHelper.getString(
						"is_client_superior", "");
				String is_client_grade = SharedPrefereceHelper.getString(
						"is_client_grade", "");
				String is_client_status = SharedPrefereceHelper.getString(
						"is_client_status", "");
				String is_client_type = SharedPrefereceHelper.getString(
						"is_client_type", "");
				Client_list_model list_model = client_list.get(position);

				// Each field marked "2" takes the picked name, has its flag cleared and closes the
				// popup; the dismiss listener then clears the remaining flags.
				if (is_client_grade.equals("2")) {
					SharedPrefereceHelper.putString("is_client_grade", "");
					client_grade.setText(list_model.getName());
					pw2.dismiss();
				}
				if (is_client_status.equals("2")) {
					SharedPrefereceHelper.putString("is_client_status", "");
					client_status.setText(list_model.getName());
					pw2.dismiss();
				}
				if (is_client_type.equals("2")) {
					SharedPrefereceHelper.putString("is_client_type", "");
					client_type.setText(list_model.getName());
					pw2.dismiss();
				}
				if (is_client_superior.equals("2")) {
					SharedPrefereceHelper.putString("is_client_superior", "");
					client_superior.setText(list_model.getName());
					pw2.dismiss();
				}
			}
		});
	}
}
