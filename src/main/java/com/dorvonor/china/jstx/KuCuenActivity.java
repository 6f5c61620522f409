/*
 * Runs the stock screen for one customer visit, where products are picked and their figures listed
 * before everything is posted to the server. A product can be chosen by typing, which matches
 * Chinese text or uppercase pinyin against the catalogue from ChenlieActivity's parallel name and
 * sn_no arrays, or by picking from a popup list. A chosen product sets snNo, and only with snNo
 * set can the form become an entry in detailsodel, which fujian_list shows. At start the activity
 * requests entries already saved for the visit and appends them. The finish button posts a header
 * plus all entries as JSON. The shared preference "isontext" is set to "1" while code fills the
 * name field, so the text watcher does not treat that as typing.
 */
package com.dorvonor.china.jstx;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.KucuenModel;
import com.dorvonor.china.jstx.model.PromotionModel;
import com.dorvonor.china.jstx.model.cangpingModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.ChenlieActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both requests are sent with m_handler, and the overriding parseResponse tells their replies
 * apart by comparing the request URL.
 */
public class KuCuenActivity extends NBActivity1 implements View.OnClickListener {
	/**
	 * Message code for dateandtimeHandler; DATE_DIALOG_ID below is the id onCreateDialog answers
	 * with the date picker.
	 */
	private static final int SHOW_DATAPICK = 5;
	private static final int DATE_DIALOG_ID = 1;
	private EditText editT_name, yj_tiaoma, xz_tiaoma, danqi, feiyong;
	private ListView fujian_list;
	private TextView text_name;
	private MyAdapter adapter;
	private ListView canping_list;
	/**
	 * cplist holds the full catalogue built in onCreate, and cpdate holds the subset matching the
	 * typed text, which MyAdapter shows as suggestions.
	 */
	private ArrayList<cangpingModel> cplist = new ArrayList<cangpingModel>();
	private ArrayList<cangpingModel> cpdate = new ArrayList<cangpingModel>();
	private View list_view;
	/**
	 * Rows for the popup list, each with "cpname" and "sn_no" keys, rebuilt on every press of the
	 * choose button.
	 */
	private List<Map<String, Object>> listname = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter3;
	private PopupWindow pwone;
	private Myadaper myadaper;
	/**
	 * Entries typed here or loaded from the server; initJson2 serializes this list as the detail
	 * payload.
	 */
	private ArrayList<KucuenModel> detailsodel = new ArrayList<KucuenModel>();
	/**
	 * Empty means no valid product is selected. It is set only by a suggestion or popup pick and
	 * cleared by typing or by adding an entry.
	 */
	private String snNo = "";
	private ProgressDialog mDialog;
	private String json1 = "", json2 = "";
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Index of the row opened for editing, used by onActivityResult to replace or remove that same
	 * row.
	 */
	private int setpost;
	private View shuju_gon;
	public String filePath = Environment.getExternalStorageDirectory() + "/" + "1_0_0.jpg";
	private String starTime;
	/**
	 * When this is "0", the add, finish and entry controls are hidden, so the screen only shows
	 * what was loaded.
	 */
	private String inShopStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ku_cuen);
		TextView client = (TextView) this.findViewById(R.id.client);
		client.setText("库存");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		btn_file.setOnClickListener(this);
		client.setFocusable(true);
		client.setFocusableInTouchMode(true);
		client.requestFocus();
		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
		TextView editT_tianjia = (TextView) findViewById(R.id.tianjia);
		editT_tianjia.setOnClickListener(this);
		shuju_gon = findViewById(R.id.shuju_gon);
		// "isontext" is reset to "0" so the name watcher reacts to the user's typing from the
		// start.
		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");
		SharedPrefereceHelper.putString("isontext", "0");
		if (inShopStatus.equals("0")) {
			btn_file.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);
			findViewById(R.id.jinchen_ld).setVisibility(View.GONE);
		}
		findViewById(R.id.xuanze).setOnClickListener(this);
		// getlist must run before getexhibit, because the reply to that request calls
		// myadaper.notifyDataSetChanged.
		invien();
		getlist();
		getexhibit();
		getmylist();

		// Indexes sn_no with name's length, so both arrays must be at least that long and line up
		// item by item.
		for (int i = 0; i < ChenlieActivity.name.length; i++) {
			cangpingModel cpModel = new cangpingModel();
			cpModel.setCpname(ChenlieActivity.name[i]);
			cpModel.setSnNo(ChenlieActivity.sn_no[i]);
			cplist.add(cpModel);
		}
	}

	private void getmylist() {
		ListView lv_contacts = (ListView) findViewById(R.id.lv_contacts1);
		list_view = findViewById(R.id.list_view);
		list_view.setVisibility(View.GONE);
		adapter = new MyAdapter();
		lv_contacts.setAdapter(adapter);

		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Raising the flag stops the watcher from clearing snNo and searching again when
				// setText fires below. snNo is read before cpdate is cleared because the position
				// indexes cpdate.
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpdate.get(position).getCpname());
				snNo = cpdate.get(position).getSnNo();
				cpdate.clear();
				adapter.notifyDataSetChanged();
				list_view.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});
	}

	private void invien() {
		text_name = (TextView) findViewById(R.id.Text_name);
		text_name.setText(SharedPrefereceHelper.getString("customerName", ""));
		editT_name = (EditText) findViewById(R.id.EditT_name);
		yj_tiaoma = (EditText) findViewById(R.id.yj_tiaoma);
		xz_tiaoma = (EditText) findViewById(R.id.xz_tiaoma);
		danqi = (EditText) findViewById(R.id.danqi);
		danqi.setOnClickListener(this);
		setDateTime();
		feiyong = (EditText) findViewById(R.id.feiyong1);

		editT_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any user edit drops the current selection, so a product must be picked again
				// after its name is changed.
				if (SharedPrefereceHelper.getString("isontext", "").equals("0")) {
					snNo = "";
					String content = editT_name.getText().toString();
					if (!Tool.isEmpty(content)) {
						searchForFriend(content);
						list_view.setVisibility(View.VISIBLE);
					} else {
						cpdate.clear();
						adapter.notifyDataSetChanged();
						list_view.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Input with any CJK character is matched as a substring of the product name. Otherwise both
	 * sides are uppercased and compared in pinyin form, so "nf" becomes "NF" and matches any name
	 * whose pinyin contains NF.
	 */
	private void searchForFriend(String text) {
		cpdate.clear();
		if (this.isHaveChina(text)) {
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				if (model.getCpname().contains(text)) {
					cpdate.add(model);
				}
			}
		} else {
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				String l = PinYinUtil.getPingYin(model.getCpname());
				l = l.toUpperCase();
				String tempStr = text.toUpperCase();
				if (l.contains(tempStr)) {
					cpdate.add(model);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true at the first character in U+4E00–U+9FA5 and false if none is found, including
	 * for an empty string.
	 */
	public boolean isHaveChina(String str) {
		boolean z = false;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			boolean s = String.valueOf(ch).matches("[\u4e00-\u9fa5]");
			if (s) {
				z = true;
				return z;
			}
		}
		return z;
	}

	class Viewholder {
		TextView text_name;
	}

	/**
	 * Adapter for the entry list, showing only each entry's name.
	 */
	public class Myadaper extends BaseAdapter {

		@Override
		public int getCount() {
			return detailsodel.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = KuCuenActivity.this.getLayoutInflater().inflate(R.layout.chenlie_list, null);
			}
			TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
			text_name.setText(detailsodel.get(position).getName());
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xuanze:
			listname.clear();
			// Each row is inserted at index 0, so the popup lists the arrays in reverse: names A,
			// B, C appear as C, B, A.
			for (int i = 0; i < ChenlieActivity.name.length; i++) {
				HashMap<String, Object> name = new HashMap<String, Object>();
				name.put("cpname", ChenlieActivity.name[i]);
				name.put("sn_no", ChenlieActivity.sn_no[i]);
				listname.add(0, name);
			}
			ShowView();
			break;
		case R.id.tianjia:
			// + 按钮
			if (!snNo.equals("")) {
				KucuenModel detailsodel1 = new KucuenModel();
				detailsodel1.setName(editT_name.getText().toString());
				detailsodel1.setSnNo(snNo);
				detailsodel1.setPeriod(yj_tiaoma.getText().toString());
				detailsodel1.setCurrentIn(xz_tiaoma.getText().toString());
				detailsodel1.setCurrentSale(danqi.getText().toString());
				detailsodel1.setCurrentRepertory(feiyong.getText().toString());
				detailsodel.add(detailsodel1);
				editT_name.setText("");
				yj_tiaoma.setText("");
				xz_tiaoma.setText("");
				danqi.setText("");
				feiyong.setText("");
				snNo = "";
				myadaper.notifyDataSetChanged();
			} else {
				Toast.makeText(this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.baiban_imge: {
			// 随图弹出手写板.
			ScreenShot.shoot(KuCuenActivity.this, filePath);
			Intent intent = new Intent(KuCuenActivity.this, HanDwritingActivity.class);// 跳转
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;
		}
		case R.id.btn_file:
			// Three cases. With a name and a selected product, the pending entry is added and then
			// everything is saved. With an empty name, the list is saved as it stands. With a
			// typed name but no selection, nothing is sent.
			if (!editT_name.getText().toString().equals("") && !snNo.equals("")) {
				KucuenModel detailsodel1 = new KucuenModel();
				detailsodel1.setName(editT_name.getText().toString());
				detailsodel1.setSnNo(snNo);
				detailsodel1.setPeriod(yj_tiaoma.getText().toString());
				detailsodel1.setCurrentIn(xz_tiaoma.getText().toString());
				detailsodel1.setCurrentSale(danqi.getText().toString());
				detailsodel1.setCurrentRepertory(feiyong.getText().toString());
				detailsodel.add(detailsodel1);
				editT_name.setText("");
				yj_tiaoma.setText("");
				xz_tiaoma.setText("");
				danqi.setText("");
				feiyong.setText("");
				snNo = "";
				myadaper.notifyDataSetChanged();
				showProgressDialog();
				initJson4();
			} else if (editT_name.getText().toString().equals("")) {
				showProgressDialog();
				initJson4();
			} else if (!editT_name.getText().toString().equals("")) {
				Toast.makeText(this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public void ShowView() {
		View contentView = LayoutInflater.from(KuCuenActivity.this).inflate(R.layout.chenping_name, null);
		int w = this.getWindowManager().getDefaultDisplay().getWidth();
		this.getWindowManager().getDefaultDisplay().getHeight();
		// The size given here is replaced below: width w / 2 + 100 and height w / 2 + 60, so a
		// 1080-pixel-wide screen gives 640 by 600.
		pwone = new PopupWindow(contentView, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pwone.setContentView(contentView);

		// A background drawable is set so that touching outside the popup can dismiss it.
		ColorDrawable dw = new ColorDrawable(0x0000);
		pwone.setBackgroundDrawable(dw);
		// 设置可以获取焦点
		pwone.setFocusable(true);
		// 设置可以触摸弹出框以外的区域
		pwone.setOutsideTouchable(true);

		pwone.setWidth(w / 2 + 100);
		pwone.setHeight(w / 2 + 60);
		// 在屏幕中央显示
		pwone.showAtLocation(editT_name, Gravity.CENTER, 0, 0);

		canping_list = (ListView) contentView.findViewById(R.id.canping_list);
		adapter3 = new SimpleAdapter(this, listname, R.layout.chenlie_list, new String[] { "cpname", "sn_no" },
				new int[] { R.id.text_name });
		canping_list.setAdapter(adapter3);
		canping_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String cpname = (String) listname.get(position).get("cpname");
				snNo = (String) listname.get(position).get("sn_no");
				// Same guard as the suggestion list, so filling the name does not clear the snNo
				// just chosen.
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpname);
				pwone.dismiss();
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});
	}

	private void getlist() {
		fujian_list = (ListView) findViewById(R.id.fujian_list);
		myadaper = new Myadaper();
		fujian_list.setAdapter(myadaper);
		fujian_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opening an entry clears any half-typed form and remembers the row in setpost.
				// The entry goes to KuCunTrion under request code 20, and the reply is handled in
				// onActivityResult.
				editT_name.setText("");
				yj_tiaoma.setText("");
				xz_tiaoma.setText("");
				danqi.setText("");
				feiyong.setText("");
				snNo = "";
				myadaper.notifyDataSetChanged();
				setpost = position;
				Intent intent = new Intent(KuCuenActivity.this, KuCunTrion.class);
				intent.putExtra("chenlei", (Serializable) detailsodel.get(position));
				startActivityForResult(intent, 20);
			}
		});
	}

	/**
	 * Nulling mDialog lets showProgressDialog create a fresh dialog next time.
	 */
	private void closeProgressDialog() {// 关闭 圈圈
		if (null != mDialog) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Does nothing while a dialog exists, so overlapping requests share one spinner. The dismiss
	 * listener also clears mDialog when the user cancels with back.
	 */
	private void showProgressDialog() {
		if (null == mDialog) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface paramDialogInterface) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 20:
			// Result 1 swaps in the edited entry at the same position. Result 2 leaves the row
			// unchanged. Any other code, including a cancel, removes the row.
			if (resultCode == 1) {
				KucuenModel chenLieModel = (KucuenModel) data.getSerializableExtra("setchenlei");
				detailsodel.remove(setpost);
				detailsodel.add(setpost, chenLieModel);
				myadaper.notifyDataSetChanged();
			} else if (resultCode == 2) {

			} else {
				detailsodel.remove(setpost);
				myadaper.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	public void initJson4() {
		// Both JSON strings must be rebuilt right before sending so that json2 holds the current
		// detailsodel.
		initJson1();
		initJson2();
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("promotionJson", json1);
		data.put("detailJson", json2);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/baseVisitRepertory/saveRepertory.htk", data, "POST", "JSON", 10000);
	}

	/**
	 * Shows the spinner and asks for entries already saved for this visit, identified by the
	 * personal number, customer id and visit number stored in preferences.
	 */
	public void getexhibit() {
		showProgressDialog();
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("customerId", SharedPrefereceHelper.getString("customerId", ""));
		data.put("visitNo", SharedPrefereceHelper.getString("visitNo", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/baseVisitRepertory/getRepertory.htk", data, "POST", "JSON", 10000);
	}

	public void initJson1() {
		PromotionModel model = new PromotionModel();
		List<PromotionModel> list1 = new ArrayList<PromotionModel>();
		model.setCustomerId(SharedPrefereceHelper.getString("customerId", ""));
		model.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum", ""));
		model.setName(SharedPrefereceHelper.getString("taskContent", ""));
		model.setVisitNo(SharedPrefereceHelper.getString("visitNo", ""));
		// This second setName overrides the taskContent value set above, so the literal name is
		// what gets serialized.
		model.setName("库存");
		list1.add(model);
		Gson gson = new Gson();
		json1 = gson.toJson(list1);
	}

	public void initJson2() {
		Gson gson = new Gson();
		// Each '+' is replaced by %2B, its percent-encoded form.
		json2 = gson.toJson(detailsodel).replace("+", "%2B");
	}

	/**
	 * Suggestion adapter over cpdate; getItem and getItemId are not used, because the click
	 * handler reads cpdate directly.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cpdate.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				final LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
				convertView = mLayoutInflater.inflate(R.layout.cpsnno, null);
			}
			TextView cpname = (TextView) convertView.findViewById(R.id.cpname);
			cpname.setText(cpdate.get(position).getCpname());
			return convertView;
		}
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		// 如果mDialog不为空，关闭圈圈
		closeProgressDialog();
		// After an error toast, parsing still goes on with whatever JSON object the request holds.
		String error = request.getError();
		if (error != null) {
			Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}
		JSONObject object = request.getJSONObject();
		if (null != object) {
			// 有success值
			if (object.has("success")) {
				try {
					Object str = object.get("success");
					if (str.toString().equals("false")) {
						Object str1 = object.get("msg");
						String str2 = str1.toString();
						// The "没有数据" message is not shown as a toast. Instead, the no-data view
						// appears when editing is disabled.
						if (!str2.equals("没有数据")) {
							Toast.makeText(this, str2, Toast.LENGTH_SHORT).show();
						}else {
							if(inShopStatus.equals("0")){
							shuju_gon.setVisibility(View.VISIBLE);
						}
							}
					}
					// A save response that is not false shows msg and closes with result 3. A false
					// one stays, so the stock can be sent again.
					if (!str.toString().equals("false") && request.getUrl().equals("/app/baseVisitRepertory/saveRepertory.htk")) {
						Object str1 = object.get("msg");
						String str2 = str1.toString();
						Toast.makeText(this, str2, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(3, intent);
						finish();
					}else if(request.getUrl().equals("/app/baseVisitRepertory/getRepertory.htk")){
						// getJSONObject throws JSONException when "data" is missing or is not an
						// object; the catch below prints it and nothing is loaded.
						JSONObject jsonObject2 = object.getJSONObject("data");
						if (jsonObject2.length() == 0) {
							Toast.makeText(this, "未上传过内容", Toast.LENGTH_SHORT).show();
						} else {
							JSONArray user = jsonObject2.getJSONArray("detailJson");
							for (int i = 0; i < user.length(); i++) {
								KucuenModel detailsMode = new KucuenModel();
								JSONObject order = user.getJSONObject(i);
								detailsMode.setSnNo(order.getString("snNo"));
								// Each number is first read as a string, so an empty value leaves
								// the field unset, while a filled one is parsed as an int and
								// stored back as text.
								if (!order.getString("currentIn").equals("")) {
									detailsMode.setCurrentIn("" + order.getInt("currentIn"));
								}
								if (!order.getString("currentSale").equals("")) {
									detailsMode.setCurrentSale("" + order.getInt("currentSale"));
								}
								if (!order.getString("currentRepertory").equals("")) {
									detailsMode.setCurrentRepertory("" + order.getInt("currentRepertory"));
								}
								if (!order.getString("period").equals("")) {
									detailsMode.setPeriod("" + order.getInt("period"));
								}
								// The display name is looked up by snNo. The last matching index
								// wins, and an unknown snNo leaves the name unset.
								for (int c = 0; c < ChenlieActivity.name.length; c++) {
									if (detailsMode.getSnNo().equals(ChenlieActivity.sn_no[c])) {
										detailsMode.setName(ChenlieActivity.name[c]);
									}
								}
								// Loaded entries are appended to whatever is already in
								// detailsodel; the list is not replaced.
								detailsodel.add(detailsMode);
							}
							myadaper.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Seeds the picker with today's date. Calendar.MONTH is zero-based, so January is 0.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	private void updateDateDisplay() {
		// Formats the date as year-month-day with zero padding, adding one to the month: mMonth 2
		// and mDay 5 give "-03-05" after the year.
		danqi.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// The picked date is written to danqi only when the "witchdate" preference is "1"; for
			// any other value it is only kept in the fields.
			String witchdate = SharedPrefereceHelper.getString("witchdate", "");
			if (witchdate.equals("1")) {
				updateDateDisplay();
			} else if (witchdate.equals("2")) {
			}
		}
	};

	/**
	 * Receiving SHOW_DATAPICK opens the managed date dialog.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}
}
