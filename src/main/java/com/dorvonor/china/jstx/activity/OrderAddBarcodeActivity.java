/*
 * Loads the barcode items for the screentoneNo passed in the intent, lets the user tick items and
 * type their prices, then posts the ticked ones and returns the server's saved list to the caller.
 * onCreate reads the intent, binds views, attaches the adapter over showProductData, sends the
 * load request and only then wires listeners. Both the load and the save responses arrive in
 * parseResponse and are told apart by URL. productData holds every loaded item, while
 * showProductData is the filtered subset the list shows. Row taps keep selectMap and
 * selectBarcodeList in step, and price edits are written into the row's model through
 * MyTextWatcher. The finish button validates selectBarcodeList and uploads it as JSON.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.BarcodeContentModel;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.view.CustomEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//进场条码获取 
public class OrderAddBarcodeActivity extends NBActivity1 implements View.OnClickListener {

	private ListView lv_barcodeContent;// 进场条码内容
	private EditText edt_barcodeInput;// 搜索
	private Button btn_file;
	private String screentoneNo;
	private TextView tv_title;
	private ImageView img_clear;
	private InputMethodManager imm;
	private ListCommonAdapter barcodeAdapter;// 进场条码适配器
	private View tv_reupload;// 重新加载的控件

	/**
	 * Full result of the last load; the search filter reads from it and never changes it.
	 */
	private List<BarcodeContentModel> productData = new ArrayList<BarcodeContentModel>();
	/**
	 * Backing list of the adapter, so it is cleared and refilled in place rather than replaced;
	 * adapter positions index into it.
	 */
	private List<BarcodeContentModel> showProductData = new ArrayList<BarcodeContentModel>();
	/**
	 * Items ticked by the user, in tick order, with no duplicates; this exact list is serialized
	 * for upload.
	 */
	private List<BarcodeContentModel> selectBarcodeList = new ArrayList<BarcodeContentModel>();
	/**
	 * Tick state per item, read by convert to show or hide the price panel; every loaded item
	 * starts as false.
	 */
	private HashMap<BarcodeContentModel, Boolean> selectMap = new HashMap<BarcodeContentModel, Boolean>();
	/**
	 * Column codes passed to MyTextWatcher so setBarcodeMessage knows which price field to write.
	 */
	private int FINAL_PRICE_POS = 1;
	private int INITIAL_PRICE_POS = 2;
	private boolean isSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_add_barcode);
		// Must run before loadBarCodeData, which sends screentoneNo in the request.
		getIntentData();
		initView();
		// The adapter must exist before any response arrives, because parseResponse calls
		// notifyDataSetChanged on it.
		setDataAdapter();
		loadBarCodeData();
		setListener();

	}

	private void getIntentData() {
		screentoneNo = getIntent().getStringExtra("screentoneNo");
	}

	// initUI
	private void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		lv_barcodeContent = (ListView) findViewById(R.id.lv_barcodeContent);
		tv_title = (TextView) findViewById(R.id.client);
		btn_file = (Button) findViewById(R.id.btn_file);
		tv_reupload = findViewById(R.id.tv_reupload);
		tv_title.setText("进场条码");
		btn_file.setText("完成");
		edt_barcodeInput = (EditText) findViewById(R.id.edt_barcodeInput);
		img_clear = (ImageView) findViewById(R.id.img_clear);

	}

	private void setDataAdapter() {
		barcodeAdapter = new ListCommonAdapter<BarcodeContentModel>(this, showProductData, R.layout.item_add_barcode) {
			@Override
			public void convert(ListCommonViewHolder holder, final BarcodeContentModel itemModel, final int position) {
				final View linear_price = holder.getView(R.id.linear_price);
				CustomEditText edt_final_price = (CustomEditText) holder.getView(R.id.edt_final_price);
				CustomEditText edt_initial_price = (CustomEditText) holder.getView(R.id.edt_initial_price);
				TextView tv_name = (TextView) holder.getView(R.id.tv_name);
				final TextView view_select = (TextView) holder.getView(R.id.view_select);
				View linear_check = holder.getView(R.id.linear_check);
				// Watchers are bound before the setText calls below, so each setText fires the new
				// watcher and writes the shown text back into this row's model; a stored "null"
				// price therefore becomes an empty string.
				bindPriceWatcher(edt_final_price, R.id.edt_final_price, position, FINAL_PRICE_POS);
				bindPriceWatcher(edt_initial_price, R.id.edt_initial_price, position, INITIAL_PRICE_POS);
				String final_price = itemModel.getFinal_price();
				String initial_price = itemModel.getInitial_price();
				if (TextUtils.isEmpty(final_price) || "null".equals(final_price)) {
					edt_final_price.setText("");
				} else {
					edt_final_price.setText(final_price);
				}
				if (TextUtils.isEmpty(initial_price) || "null".equals(initial_price)) {
					edt_initial_price.setText("");
				} else {
					edt_initial_price.setText(initial_price);
				}
				String product_name = itemModel.getProduct_name();
				tv_name.setText(product_name);
				// Unboxed directly, so it relies on parseResponse having put every listed model
				// into selectMap.
				Boolean selected = selectMap.get(itemModel);
				if (selected) {
					linear_price.setVisibility(View.VISIBLE);
					view_select.setVisibility(View.VISIBLE);
				} else {
					linear_price.setVisibility(View.GONE);
					view_select.setVisibility(View.GONE);
				}
				linear_check.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The current visibility of the price panel decides the direction of the
						// toggle; the index check keeps selectBarcodeList free of duplicates.
						int listPos = selectBarcodeList.indexOf(itemModel);
						if (linear_price.getVisibility() == View.VISIBLE) {
							selectMap.put(itemModel, false);
							if (-1 != listPos) {
								selectBarcodeList.remove(listPos);
							}
							linear_price.setVisibility(View.GONE);
						} else {
							selectMap.put(itemModel, true);
							linear_price.setVisibility(View.VISIBLE);
							if (-1 == listPos) {
								selectBarcodeList.add(itemModel);
							}
						}
						// Rebinding all rows also updates view_select, which this handler does not
						// touch itself.
						barcodeAdapter.notifyDataSetChanged();
					}
				});
			}
		};

		lv_barcodeContent.setAdapter(barcodeAdapter);
	}

	private void loadBarCodeData() {
		showProgressDialog("加载中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("screentoneNo", screentoneNo);
		NBRequest1 request1 = new NBRequest1();
		request1.sendRequest(m_handler, "/app/BaseVisitInfo/get_productBarcodes.htk", data, "POST", "JSON");
	}

	private void setListener() {
		btn_file.setOnClickListener(this);
		img_clear.setOnClickListener(this);
		tv_reupload.setOnClickListener(this);
		edt_barcodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// With a CJK character in the text, product names are matched by plain substring;
				// otherwise each name is converted to pinyin and both sides are uppercased, so
				// typing "ab" matches any name whose pinyin contains "AB".
				String content = edt_barcodeInput.getText().toString();
				if (!Tool.isEmpty(content)) {
					isSearch = true;
					showProductData.clear();
					img_clear.setVisibility(View.VISIBLE);
					if (isHaveChina(content)) {
						for (int i = 0; i < productData.size(); i++) {
							BarcodeContentModel model = productData.get(i);
							if (model.getProduct_name().contains(content)) {
								showProductData.add(model);
							}
						}
					} else {
						for (int i = 0; i < productData.size(); i++) {
							BarcodeContentModel model = productData.get(i);
							String l = PinYinUtil.getPingYin(model.getProduct_name()).toUpperCase();
							String tempStr = content.toUpperCase();
							if (l.contains(tempStr)) {
								showProductData.add(model);
							}
						}
					}
					barcodeAdapter.notifyDataSetChanged();
				} else {
					// Empty text restores the whole list and drops focus and the keyboard.
					isSearch = false;
					img_clear.setVisibility(View.GONE);
					edt_barcodeInput.clearFocus();
					hideInput();
					showProductData.clear();
					showProductData.addAll(productData);
					barcodeAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Returns true at the first character in the CJK range U+4E00 to U+9FA5, so "a中" gives true
	 * while "abc" and the empty string give false.
	 */
	public boolean isHaveChina(String str) {
		boolean flag = false;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			boolean s = String.valueOf(ch).matches("[\u4e00-\u9fa5]");
			if (s) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private void hideInput() {
		// Hides the keyboard only when the input method reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(edt_barcodeInput.getWindowToken(), 0);
		}
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		try {

			String url = request.getUrl();
			dismissProgressDialog();
			JSONObject object = request.getJSONObject();
			if (object != null) {
				boolean isSuccess = object.optBoolean("success");
				if (isSuccess) {
					if (url.equals("/app/BaseVisitInfo/get_productBarcodes.htk")) {
						setViewStatus(true);
						JSONArray array = object.optJSONArray("msg");
						// Clearing all three collections before refilling keeps a reload from
						// leaving stale items or tick states behind.
						productData.clear();
						showProductData.clear();
						selectMap.clear();
						if (array != null) {
							int length = array.length();
							for (int i = 0; i < length; i++) {
								JSONObject data = array.optJSONObject(i);
								BarcodeContentModel model = new BarcodeContentModel();
								model.setId(data.optString("id"));
								model.setInitial_price(data.optString("initialPrice"));
								model.setFinal_price(data.optString("finalPrice"));
								// Each model is stamped with the logged-in user's id and name from
								// preferences, so these fields are included in the upload.
								model.setCreate_emp_id(SharedPrefereceHelper.getString("oa_userid", ""));
								model.setCreate_emp_name(SharedPrefereceHelper.getString("realname", ""));
								String product_name = data.optString("productName");
								String product_no = data.optString("productNo");
								model.setProduct_no(product_no);
								model.setProduct_name(product_name);
								// Only items with an empty productNo are kept; items that already
								// have a product number are not listed.
								if (TextUtils.isEmpty(product_no)) {
									selectMap.put(model, false);
									productData.add(model);
									showProductData.add(model);
								}
							}
							barcodeAdapter.notifyDataSetChanged();
						}
					} else {
						if (url.equals("/app/BaseVisitCreate/save_productBarcode.htk")) {
							ToastUtils.showToast(this, object.optString("msg"));
							// The server's "o" array is parsed into new models, taste included,
							// and handed back to the caller under "barcodes" with RESULT_OK.
							JSONArray array = object.optJSONArray("o");
							ArrayList<BarcodeContentModel> models = new ArrayList<BarcodeContentModel>();
							if (array != null) {
								int length = array.length();
								for (int j = 0; j < length; j++) {
									BarcodeContentModel contentModel = new BarcodeContentModel();
									JSONObject newObj = array.optJSONObject(j);
									contentModel.setProduct_name(newObj.optString("product_name"));
									contentModel.setId(newObj.optString("id"));
									contentModel.setProduct_no(newObj.optString("product_no"));
									contentModel.setFinal_price(newObj.optString("final_price"));
									contentModel.setInitial_price(newObj.optString("initial_price"));
									contentModel.setTaste(newObj.optString("taste"));
									models.add(contentModel);
								}
							}
							Intent intent = new Intent();
							intent.putExtra("barcodes", models);
							setResult(RESULT_OK, intent);
							finish();
						}

					}
				} else {
					// On success == false, only the load request switches to the reload view; a
					// failed save just shows a toast and stays on this screen.
					if (url.equals("/app/BaseVisitInfo/get_productBarcodes.htk")) {
						ToastUtils.showToast(this, "进场条码加载失败请重新加载！！");
						setViewStatus(false);
					} else {
						if (url.equals("/app/BaseVisitCreate/save_productBarcode.htk")) {
							ToastUtils.showToast(this, "上传失败！！");
						}
					}

				}
			} else {
				// A null JSON body is reported only for the load request.
				if (url.equals("/app/BaseVisitInfo/get_productBarcodes.htk")) {
					ToastUtils.showToast(this, "数据加载错误，请联系管理员或重新加载！！");
					setViewStatus(false);
				}
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void netErrorOperation(String url) {
		super.netErrorOperation(url);
		dismissProgressDialog();
		// Only a failed load needs the reload view; a failed save leaves the list as it is.
		if (url.equals("/app/BaseVisitInfo/get_productBarcodes.htk")) {
			setViewStatus(false);
		}
	}

	private void setViewStatus(boolean isLoadSuccess) {
		// The list and the reload view are mutually exclusive, so tapping tv_reupload is the retry
		// path after any load failure.
		lv_barcodeContent.setVisibility(isLoadSuccess ? View.VISIBLE : View.GONE);
		tv_reupload.setVisibility(isLoadSuccess ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reupload:
			loadBarCodeData();
			break;
		case R.id.btn_file:
			// Disables the button for 1000 ms so a quick double tap cannot send two uploads.
			btn_file.setEnabled(false);
			btn_file.postDelayed(new Runnable() {
				@Override
				public void run() {
					btn_file.setEnabled(true);
				}
			}, 1000);
			if(checkData())
			upLoadBarcode();
			break;
		case R.id.img_clear:
			// Setting empty text triggers afterTextChanged, which restores the full list and hides
			// the clear icon.
			edt_barcodeInput.setText("");
			break;

		default:
			break;
		}
	}

	private void upLoadBarcode() {
		showProgressDialog("上传中...", true);
		HashMap<String, String> upMap = new HashMap<String, String>();
		upMap.put("screentoneNo", screentoneNo);
		Gson gson = new Gson();
		// Gson names the JSON keys after BarcodeContentModel's fields, so the prices typed into
		// the rows travel with each item.
		String barcodeStr = gson.toJson(selectBarcodeList);
		upMap.put("data", barcodeStr);
		NBRequest1 request1 = new NBRequest1();
		request1.sendRequest(m_handler, "/app/BaseVisitCreate/save_productBarcode.htk", upMap, "POST", "JSON");
	}

	/**
	 * 检查数据完整性 进场价必须填写
	 */
	private boolean checkData() {
		// Stops at the first ticked item without an initial price and names that product in the
		// toast; the final price is not checked.
		if (selectBarcodeList.size() != 0) {
			for (int j = 0; j < selectBarcodeList.size(); j++) {
				BarcodeContentModel barcodeModel = selectBarcodeList.get(j);
				String initial_price = barcodeModel.getInitial_price();
				if (TextUtils.isEmpty(initial_price)) {
					ToastUtils.showToast(this, "请填写" + barcodeModel.getProduct_name() + "的进货价");
					return false;
				}

			}

		} else {
			ToastUtils.showToast(this, "请选择要添加的进场条码");
			return false;
		}
		return true;
	}

	/**
	 * Captures one row position and one price column at bind time, and forwards every edit to
	 * setBarcodeMessage with them.
	 */
	private class MyTextWatcher implements TextWatcher {

		private int pos;
		private int colum;

		public MyTextWatcher(int position, int editColum) {
			pos = position;
			colum = editColum;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String inputContent = s.toString();
			if (TextUtils.isEmpty(s.toString())) {
				inputContent = "";
			}
			setBarcodeMessage(inputContent, pos, colum);
		}
	}

	/**
	 * Replaces the watcher a recycled row view still holds with one for the current position.
	 */
	private void bindPriceWatcher(TextView edt, int key, int position, int colum) {
		// The view id is the tag key, so each of the two price fields in a row keeps its own
		// watcher; without the removal, a recycled field would also keep writing into its old
		// position.
		Object old = edt.getTag(key);
		if (old instanceof MyTextWatcher) {
			edt.removeTextChangedListener((MyTextWatcher) old);
		}
		MyTextWatcher watcher = new MyTextWatcher(position, colum);
		edt.addTextChangedListener(watcher);
		edt.setTag(key, watcher);
	}

	private void setBarcodeMessage(String inputContent, int pos, int colum) {
		// pos indexes showProductData, the same possibly filtered list the row was bound from, so
		// the edit lands on the displayed item.
		BarcodeContentModel editModel = showProductData.get(pos);
		if (colum == FINAL_PRICE_POS) {
			editModel.setFinal_price(inputContent);
		} else {
			// Any other column code is ignored.
			if (colum == INITIAL_PRICE_POS) {
				editModel.setInitial_price(inputContent);
			}
		}
	}
}
