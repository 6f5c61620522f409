/*
 * Lets the user pick product barcodes from a server-loaded list and hands the chosen names and ids
 * back to the calling screen. onCreate reads the intent extras and sends the request, and
 * parseResponse fills `list`, leaving out ids already listed in existIds. Typing filters `list`
 * into `searchlist`, and `issearch` records which of the two the adapter is showing, so a tap's
 * position is read against the right list. Each tap toggles a "   √" suffix on the model's name
 * and adds or removes the pair in barcodename/barcodeid. The finish button returns both lists with
 * result code 1.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ClientItemAdapter;
import com.dorvonor.china.jstx.model.CreateCustomerModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitBarcodeSpecialActivity extends NBActivity1 implements
		View.OnClickListener {
	private EditText edt_search;
	private ImageView img_clearText;
	private ClientItemAdapter itemAdapter;
	private ListView lv_content;
	private RelativeLayout empty_view;
	private TextView tv_title;
	private Button btn_file;
	/**
	 * barcodename and barcodeid are parallel lists: the name at each index belongs to the id at
	 * the same index, because the click handler always adds and removes them as a pair.
	 */
	private ArrayList<String> barcodename = new ArrayList<String>();
	private ArrayList<String> barcodeid = new ArrayList<String>();
	/**
	 * True while the search box is empty and the adapter shows `list`; false while it shows
	 * `searchlist`.
	 */
	private boolean issearch = true;
	/**
	 * searchlist holds the same model objects as list, so renaming a model in place shows up in
	 * both lists.
	 */
	private ArrayList<CreateCustomerModel> searchlist = new ArrayList<CreateCustomerModel>();
	private ArrayList<CreateCustomerModel> list = new ArrayList<CreateCustomerModel>();
	// 已添加的产品条码
	private String existIds;
	// 标志位 2表示通过网点查询，1表示通过客户查询
	private int dataType;
	/**
	 * Holds a customer id when dataType is 1 and a network-point number when it is 2; loadBarcode
	 * sends it under the matching key.
	 */
	private String clientOrDotId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_special);
		// initData sends the request before initView runs, but the response handler uses
		// itemAdapter and lv_content, which only initView assigns.
		initData();
		initView();
	}

	private void initView() {
		empty_view = (RelativeLayout) findViewById(R.id.rel_empty);
		Button btn_error = (Button) findViewById(R.id.btn_error);
		btn_error.setOnClickListener(this);
		lv_content = (ListView) findViewById(R.id.lv_content);
		tv_title = (TextView) findViewById(R.id.client);
		btn_file = (Button) findViewById(R.id.btn_file);
		tv_title.setText("产品条码");
		btn_file.setText("完成");
		btn_file.setOnClickListener(this);
		edt_search = (EditText) findViewById(R.id.et_search_item);
		img_clearText = (ImageView) findViewById(R.id.ivClearText_item);
		// The adapter starts on the empty list; ChangedData points it at the full list or the
		// filtered list later.
		itemAdapter = new ClientItemAdapter(this, list, "");
		lv_content.setAdapter(itemAdapter);
		// 点击搜索输入框出现回删图标，删除所有内容消失
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 点击搜索框，内容为空删除图标消失
				String content = edt_search.getText().toString();
				if (!Tool.isEmpty(content)) {
					// 是否为点击搜索
					issearch = false;
					searchlist.clear();
					img_clearText.setVisibility(View.VISIBLE);
					// 为中文时
					if (isHaveChina(content)) {
						for (int i = 0; i < list.size(); i++) {
							CreateCustomerModel model = list.get(i);

							if (model.getName().contains(content)) {
								searchlist.add(model);
							}
						}

					} else {
						// 为首字母时
						for (int i = 0; i < list.size(); i++) {
							CreateCustomerModel model = list.get(i);
							String l = PinYinUtil.getPingYin(model.getName())
									.toUpperCase();
							String tempStr = content.toUpperCase();
							if (l.contains(tempStr)) {
								searchlist.add(model);
							}
						}

					}
					itemAdapter.ChangedData(searchlist);
				} else {
					// 是否为点击搜索
					issearch = true;
					img_clearText.setVisibility(View.GONE);
					// Clearing the text also drops focus, and the adapter goes back to the full
					// list.
					edt_search.clearFocus();
					itemAdapter.ChangedData(list);
					searchlist.clear();
				}

			}
		});
		// 列表每项点击显示图标-------------------------------
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 含√表示已选中，再次点击取消选中
				CreateCustomerModel model = issearch ? list.get(position)
						: searchlist.get(position);
				String name = model.getName();
				// Selection is stored in the name itself: a selected item reads name + "   √", and
				// split[0] gives back the bare name.
				if (name.contains("   √")) {
					String[] split = name.split("   √");
					if (!issearch) {
						// 记录当前条目
						int i = list.indexOf(model);
						model.setName(split[0]);
						list.remove(i);
						list.add(i, model);
						// 记录搜索列表中的条目
						searchlist.remove(position);
						searchlist.add(position, model);
					} else {
						model.setName(split[0]);
						list.remove(position);
						list.add(position, model);
					}
					// The name at the id's place goes, so names stay paired with ids when two
					// barcodes share a name.
					barcodename.remove(barcodeid.indexOf(model.getId()));
					barcodeid.remove(model.getId());
				} else {
					if (!issearch) {
						// 记录当前条目
						int i = list.indexOf(model);
						model.setName(name + "   √");
						list.remove(i);
						list.add(i, model);
						// 记录搜索列表中的条目
						searchlist.remove(position);
						searchlist.add(position, model);
					} else {
						model.setName(name + "   √");
						list.remove(position);
						list.add(position, model);
					}
					// The name is recorded before the suffix is added, so the returned names carry
					// no check mark.
					barcodename.add(name);
					barcodeid.add(model.getId());
				}
				itemAdapter.notifyDataSetChanged();

			}
		});
	}

	// 初始化产品条码列表-----------------------------------------------
	private void initData() {
		// existIds is a "#"-joined string of ids the caller already has. dataType falls back to 1
		// when the extra is missing.
		existIds = getIntent().getStringExtra("data");
		dataType = getIntent().getIntExtra("dataType", 1);
		clientOrDotId = getIntent().getStringExtra("clientOrDotId");
		loadBarcode();
	}

	private void loadBarcode() {
		HashMap<String, String> data = new HashMap<String, String>();
		// A dataType other than 1 or 2 sends the request without any id key.
		if (1 == dataType) {
			data.put("customerId", clientOrDotId);
		} else if (2 == dataType) {
			data.put("screentoneNo", clientOrDotId);
		}
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler,
				"/app/BaseVisitInfo/selectProductdb.htk", data, "POST", "JSON");
	}

	// 判断是否为中文
	public boolean isHaveChina(String chineseAndEnglish_str) {
		// Returns true at the first character in the range U+4E00 to U+9FA5; an empty string
		// returns false.
		for (int i = 0; i < chineseAndEnglish_str.length(); i++) {

			char ch = chineseAndEnglish_str.charAt(i);// 将字符串中的字符逐个取出，进行匹配
			// 将取出的字符与制定表达式进行匹配，如果满足表达式，则返回true，负责，返回false
			if (String.valueOf(ch).matches("[\u4e00-\u9fa5]")) {
				return true;
			}

		}
		return false;
	}

	// 解析服务器返回的数据
	@Override
	public void parseResponse(NBRequest1 request) {

		try {
			JSONObject jo = request.getJSONObject();
			if (null != jo) {
				boolean success = jo.optBoolean("success");
				if (success) {
					// 获取产品条码
					if (request.getUrl().equals(
							"/app/BaseVisitInfo/selectProductdb.htk")) {
						JSONArray array = jo.optJSONArray("msg");
						if (null != array) {
							int length = array.length();
							for (int i = 0; i < length; i++) {
								JSONObject barcodeJSONObject = array
										.optJSONObject(i);
								CreateCustomerModel newclientModel = new CreateCustomerModel();
								String id = barcodeJSONObject.optString("id");

								newclientModel
										.setName(barcodeJSONObject.optString("name"));
								newclientModel.setId(id);
								// A barcode whose id is one of the "#"-joined existIds is not offered again.
								if (!Tool.isEmpty(existIds)) {
									// Wrapping both sides in "#" matches only whole ids. With
									// existIds "12#3", id "2" gives "#2#", which is not in
									// "#12#3#", while id "3" gives "#3#", which is.
									if (!("#" + existIds + "#").contains("#" + id + "#")) {
										list.add(newclientModel);
									}

								} else {
									list.add(newclientModel);
								}

							}
							itemAdapter.ChangedData(list);
						}
					}

				} else {
					Toast.makeText(this, "服务器返回数据错误！！", Toast.LENGTH_SHORT)
							.show();
					// The empty view is attached only on failure paths; its error button retries
					// through loadBarcode.
					lv_content.setEmptyView(empty_view);
				}

			} else {
				ToastUtils.showToast(this, "服务器返回数据错误！！");
				lv_content.setEmptyView(empty_view);
			}

		} catch (Exception e) {

		}
	}

	@Override
	protected void netErrorOperation() {
		ToastUtils.showToast(this, "网络异常！！");
		lv_content.setEmptyView(empty_view);
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_file:// 完成
			Intent intent = new Intent();
			intent.putStringArrayListExtra("barcodename", barcodename);
			intent.putStringArrayListExtra("barcodeid", barcodeid);
			// The result code is 1, not RESULT_OK, so the caller must check for 1. The lists hold
			// the current selections, in the order they were picked.
			setResult(1, intent);
			finish();
			break;

		case R.id.btn_error:
			// Retry sends the same request with the same extras.
			loadBarcode();
			break;
		default:
			break;
		}
	}

}
