/*
 * Android screen that records entry items for a customer visit. It loads the visit's saved rows
 * from the server. The user picks a product, either by typing (Chinese substring or pinyin match)
 * or from a popup list, fills in barcodes, a date and a price, and collects the rows in a lower
 * list. It then posts every row back. The row list detailsodel drives the lower list, the add and
 * edit flows and the saved JSON. snNo holds the product picked last, and the stored "isontext"
 * flag stops the search watcher from reacting when the code sets text itself. Both requests answer
 * through parseResponse, which branches on the request URL.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dorvonor.china.jstx.model.DetailsModel;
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
 * 进场记录页面
 * 
 */
public class JinChanActivity extends NBActivity1 implements OnClickListener {

	/**
	 * Adapter over detailsodel for the lower list of collected rows.
	 */
	private Myxsadaper myadaper;
	private EditText feiyong;
	private EditText xz_tiaoma;
	private EditText yj_tiaoma;
	private EditText editT_name;
	private ListView fujian_list;
	private PopupWindow pwone;
	private View list_view;
	private TextView editT_tianjia;
	/**
	 * Collected rows, in list order. Rows come from the add button, the getArena reply and
	 * JinChanTrion edits, and the whole list is serialized as detailJson on save.
	 */
	private ArrayList<DetailsModel> detailsodel = new ArrayList<DetailsModel>();

	/**
	 * Serial number of the currently picked product. A non-empty value means the name came from a
	 * list pick, because any typed change resets it to "".
	 */
	private String snNo = "";

	/**
	 * Full catalog built in onCreate from the parallel ChenlieActivity arrays, where the name and
	 * serial number share an index. cpdate holds the filtered search hits that MyAdapter shows.
	 */
	private ArrayList<cangpingModel> cplist = new ArrayList<cangpingModel>();
	private ArrayList<cangpingModel> cpdate = new ArrayList<cangpingModel>();
	private MyAdapter adapter;
	/**
	 * Read from preferences. "0" hides the input controls and lets a "没有数据" reply show the
	 * shuju_gon view.
	 */
	private String inShopStatus;// 存在无责状态时，屏幕是否需要隐藏

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jin_chan);
		TextView textView = (TextView) findViewById(R.id.client);
		textView.setText("进场");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		btn_file.setOnClickListener(this);
		textView.setFocusable(true);
		textView.setFocusableInTouchMode(true);
		textView.requestFocus();
		editT_tianjia = (TextView) findViewById(R.id.tianjia);
		editT_tianjia.setOnClickListener(this);
		shuju_gon = findViewById(R.id.shuju_gon);

		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.baiban_imge).setOnClickListener(this);

		// 状态为0时隐藏完成、添加按钮及录入区域
		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");
		if (inShopStatus.equals("0")) {
			btn_file.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);
			findViewById(R.id.jinchen_ld).setVisibility(View.GONE);
		}

		findViewById(R.id.xuanze).setOnClickListener(this);
		// getlist creates myadaper before getexhibit sends its request, so response handling that
		// refreshes myadaper finds it set.
		invien();
		getlist();
		getexhibit();
		getmylist();

		// Assumes sn_no has at least as many entries as name.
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
		lv_contacts.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The flag is set to "1" so that setText does not re-trigger the search. It is put
				// back to "0" afterwards, which re-enables the watcher for typing.
				SharedPrefereceHelper.putString("isontext", "1");
				// position indexes cpdate, the filtered list that MyAdapter shows, not the full
				// catalog.
				snNo = cpdate.get(position).getSnNo();
				editT_name.setText(cpdate.get(position).getCpname());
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
		danqi = (TextView) findViewById(R.id.danqi);
		danqi.setOnClickListener(this);

		setDateTime();
		feiyong = (EditText) findViewById(R.id.feiyong);

		editT_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher searches only while the stored flag reads "0". Any typed change
				// clears snNo, so the product must be picked again from a list.
				if (SharedPrefereceHelper.getString("isontext", "").equals("0")) {
					snNo = "";
					String content = editT_name.getText().toString();
					if (!Tool.isEmpty(content)) {
						searchForFriend(content);
						list_view.setVisibility(View.VISIBLE);
					} else {
						// An empty field clears the hits and hides the dropdown instead of
						// matching every product.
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

	/** 商品搜索 **/
	private void searchForFriend(String text) {
		// If the query holds any CJK character, names are matched by plain substring. Otherwise
		// the uppercased pinyin of each name is compared with the uppercased query. For example,
		// "ab" becomes "AB" and matches any name whose pinyin contains "AB". Hits keep cplist
		// order.
		cpdate.clear();
		// 判断是否有中文
		boolean isContainChinese = isHaveChina(text);
		if (isContainChinese) {
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				if (model.getCpname().contains(text)) {
					cpdate.add(model);
				}
			}
		} else {
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				String l = PinYinUtil.getPingYin(model.getCpname()).toUpperCase();
				String tempStr = text;
				tempStr = tempStr.toUpperCase();
				if (l.contains(tempStr)) {
					cpdate.add(model);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** 判断中文的方法 **/
	public boolean isHaveChina(String str) {
		boolean z = false;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			boolean s = String.valueOf(ch).matches("[\u4e00-\u9fa5]");
			if (s) {
				return true;
			}
		}
		return z;
	}

	/**
	 * getItem returns null and getItemId returns 0. The click handler reads cpdate by position
	 * directly instead.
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
				// Inflates only when no recycled row view is passed in.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.cpsnno, null);
			}
			TextView cpname = (TextView) convertView.findViewById(R.id.cpname);
			cpname.setText(cpdate.get(position).getCpname());
			return convertView;

		}

	}

	private View shuju_gon;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Rebuilds the popup data each time. Every entry is inserted at index 0, so the popup
		// lists the arrays in reverse: names A, B, C show as C, B, A.
		case R.id.xuanze:
			listname.clear();
			for (int i = 0; i < ChenlieActivity.name.length; i++) {
				HashMap<String, Object> name = new HashMap<String, Object>();
				name.put("cpname", ChenlieActivity.name[i]);
				name.put("sn_no", ChenlieActivity.sn_no[i]);
				listname.add(0, name);
			}
			ShowView();
			break;
		case R.id.tianjia:
			// The date is checked first, then snNo. A typed name that was never picked from a list
			// is refused.
			if (danqi.getText().toString().equals("")) {
				Toast.makeText(this, "时间不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (snNo.equals("")) {
					Toast.makeText(this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
				} else {
					DetailsModel detailsModel = new DetailsModel();
					detailsModel.setName(editT_name.getText().toString());
					detailsModel.setSnNo(snNo);
					detailsModel.setBarcodeIn(yj_tiaoma.getText().toString());
					detailsModel.setBarcodeAdd(xz_tiaoma.getText().toString());
					detailsModel.setActivity(danqi.getText().toString());
					detailsModel.setPrice(feiyong.getText().toString());

					detailsodel.add(detailsModel);
					editT_name.setText("");
					yj_tiaoma.setText("");
					xz_tiaoma.setText("");
					// The date is cleared too, so the next added row needs a new date.
					danqi.setText("");
					feiyong.setText("");
					snNo = "";

					myadaper.notifyDataSetChanged();
				}
			}

			break;
		case R.id.danqi:
			// The stored "witchdate" value "1" tells mDateSetListener to write the chosen date
			// into danqi.
			SharedPrefereceHelper.putString("witchdate", "1");
			Message msg = new Message();
			// Message.what defaults to 0, which dateandtimeHandler ignores. Only a click on danqi
			// opens the picker.
			if (danqi.equals((TextView) v)) {
				msg.what = SHOW_DATAPICK;
			}
			dateandtimeHandler.sendMessage(msg);
			break;
		case R.id.baiban_imge:
			// The screenshot is written to filePath, and HanDwritingActivity receives that same
			// path.
			ScreenShot.shoot(JinChanActivity.this, filePath);
			Intent intent3 = new Intent(this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;
		case R.id.btn_file:

			// A picked product is appended as a temporary row. initJson4 serializes synchronously,
			// so the row is included in json2 before it is removed again and the shown list stays
			// unchanged. Unlike the add button, this path does not require a date.
			if (!snNo.equals("") && !editT_name.getText().toString().equals("")) {
				DetailsModel detailsModel = new DetailsModel();
				detailsModel.setName(editT_name.getText().toString());
				detailsModel.setSnNo(snNo);
				detailsModel.setBarcodeIn(yj_tiaoma.getText().toString());
				detailsModel.setBarcodeAdd(xz_tiaoma.getText().toString());
				detailsModel.setActivity(danqi.getText().toString());
				detailsModel.setPrice(feiyong.getText().toString());

				detailsodel.add(detailsModel);

				showProgressDialog();
				initJson4();
				detailsodel.remove(detailsodel.size() - 1);
			} else {
				// With an empty name, only the rows already collected are saved.
				if (editT_name.getText().toString().equals("")) {
					showProgressDialog();
					initJson4();
				} else {
					if (!editT_name.getText().toString().equals("")) {
						Toast.makeText(this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Popup picker sized from the screen width: width w/2+100 and height w/2+60. For example,
	 * w=1080 gives 640 by 600. It is centered in the window that holds editT_name.
	 */
	public void ShowView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.chenping_name, null);
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		// 创建一个PopuWidow对象
		pwone = new PopupWindow(contentView, w, LayoutParams.WRAP_CONTENT, true);
		pwone.setContentView(contentView);
		// 设置透明背景
		ColorDrawable dw = new ColorDrawable(0);
		pwone.setBackgroundDrawable(dw);
		pwone.setFocusable(true);
		pwone.setOutsideTouchable(true);
		pwone.setWidth(w / 2 + 100);
		pwone.setHeight(w / 2 + 60);
		pwone.showAtLocation(editT_name, Gravity.CENTER, 0, 0);
		canping_list = (ListView) contentView.findViewById(R.id.canping_list);
		// The SimpleAdapter binds "cpname" into text_name, and the click handler reads "sn_no"
		// from listname.
		adapter3 = new SimpleAdapter(JinChanActivity.this, listname, R.layout.chenlie_list, new String[] {
				"cpname", "sn_no" }, new int[] { R.id.text_name });
		canping_list.setAdapter(adapter3);
		canping_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String cpname = (String) listname.get(position).get("cpname");
				// Picking sets snNo and the name under the "1" flag, so the watcher leaves snNo
				// intact.
				snNo = (String) listname.get(position).get("sn_no");
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpname);
				pwone.dismiss();
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});

	}

	/**
	 * 下方的listview
	 */
	private void getlist() {
		fujian_list = (ListView) findViewById(R.id.fujian_list);
		myadaper = new Myxsadaper();
		fujian_list.setAdapter(myadaper);
		fujian_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opening a row for editing discards any unsaved input first. setpost remembers
				// which row onActivityResult should update.
				editT_name.setText("");
				yj_tiaoma.setText("");
				xz_tiaoma.setText("");
				danqi.setText("");
				feiyong.setText("");
				snNo = "";
				myadaper.notifyDataSetChanged();
				setpost = position;
				Intent intent = new Intent(JinChanActivity.this, JinChanTrion.class);
				intent.putExtra("chenlei", (Serializable) detailsodel.get(position));
				startActivityForResult(intent, 20);
			}
		});

	}

	/**
	 * At most one progress dialog exists. Both the dismiss listener and closeProgressDialog null
	 * it, so the next showProgressDialog builds a fresh one.
	 */
	private ProgressDialog mDialog;

	// 关闭progressDialog
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public class Myxsadaper extends BaseAdapter {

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
				convertView = getLayoutInflater().inflate(R.layout.chenlie_list, null);
			}
			TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
			text_name.setText(detailsodel.get(position).getName());
			return convertView;
		}

	}

	// 显示progressDialog
	private void showProgressDialog() {
		// While a dialog is showing, further calls do nothing. The first response that arrives
		// closes it. It can be cancelled with back, but not by touching outside it.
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
	 * Index of the row sent to JinChanTrion, used when its result returns.
	 */
	private int setpost;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 20:
			// Result 1 replaces the row at setpost with the returned model, and result 2 leaves it
			// unchanged. Any other code removes the row, and that includes RESULT_CANCELED (0)
			// when the screen is closed with back.
			if (resultCode == 1) {
				DetailsModel chenLieModel = (DetailsModel) data.getSerializableExtra("setchenlei");
				detailsodel.remove(setpost);
				detailsodel.add(setpost, chenLieModel);
				myadaper.notifyDataSetChanged();
			} else {
				if (resultCode == 2) {

				} else {
					detailsodel.remove(setpost);
					myadaper.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	/**
	 * Builds both JSON strings, then posts them to saveArena. The reply comes back through
	 * m_handler into parseResponse.
	 */
	public void initJson4() {
		initJson1();
		initJson2();

		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("promotionJson", json1);
		data.put("detailJson", json2);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/baseVisitArena/saveArena.htk", data, "POST", "JSON", 10000);
	}

	/**
	 * 获取已保存的进场数据
	 */
	public void getexhibit() {
		// Loads the rows already saved for this person, customer and visit, keyed by values read
		// from preferences.
		showProgressDialog();
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("customerId", SharedPrefereceHelper.getString("customerId", ""));
		data.put("visitNo", SharedPrefereceHelper.getString("visitNo", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/baseVisitArena/getArena.htk", data, "POST", "JSON", 10000);
	}

	/**
	 * Filled by initJson1 and initJson2, then read by initJson4.
	 */
	private String json1 = "";
	private String json2 = "";

	public void initJson1() {
		PromotionModel model = new PromotionModel();
		List<PromotionModel> list1 = new ArrayList<PromotionModel>();
		model.setCustomerId(SharedPrefereceHelper.getString("customerId", ""));
		model.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum", ""));
		model.setName(SharedPrefereceHelper.getString("taskContent", ""));
		model.setVisitNo(SharedPrefereceHelper.getString("visitNo", ""));
		// This second setName overwrites the taskContent value, so the name sent is always "进场".
		model.setName("进场");
		list1.add(model);
		Gson gson = new Gson();
		json1 = gson.toJson(list1);

	}

	public void initJson2() {
		Gson gson = new Gson();
		// Every "+" in the whole JSON becomes "%2B". For example, a price "+5" is sent as "%2B5".
		json2 = gson.toJson(detailsodel).replace("+", "%2B");

	}

	@Override
	public void parseResponse(NBRequest1 request) {
		// The dialog is closed for every response. An error only shows a toast, and any JSON body
		// is still processed.
		closeProgressDialog();
		String error = request.getError();
		if (error != null) {
			Toast.makeText(JinChanActivity.this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}
		JSONObject jsonObject = request.getJSONObject();
		if (jsonObject != null) {
			if (jsonObject.has("success")) {
				try {
					Object success = jsonObject.get("success");
					// 请求失败时提示信息，无数据时显示提示控件
					if (success.toString().equals("false")) {
						Object object = jsonObject.get("msg");
						String str = object.toString();
						if (str.equals("没有数据")) {
							if (inShopStatus.equals("0")) {
								shuju_gon.setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
						}
					}
					// 验证针对返回不同的地址设置不同的解析
					if (!success.toString().equals("false") && request.getUrl().equals("/app/baseVisitArena/saveArena.htk")) {
						Object object = jsonObject.get("msg");
						String str = object.toString();
						Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(3, intent);
						finish();

					} else if (request.getUrl().equals("/app/baseVisitArena/getArena.htk")) {

						JSONObject object = jsonObject.getJSONObject("data");
						// An empty data object means nothing has been saved for this visit yet.
						if (object.length() == 0) {
							Toast.makeText(JinChanActivity.this, "未上传过内容", Toast.LENGTH_SHORT).show();
						} else {
							JSONArray user = object.getJSONArray("detailJson");

							for (int i = 0; i < user.length(); i++) {
								DetailsModel detailsMode = new DetailsModel();
								JSONObject array = user.getJSONObject(i);
								detailsMode.setSnNo(array.getString("snNo"));
								// Blank fields are skipped. Barcodes are kept as strings. Price is
								// read with getInt, so a string "12.7" becomes "12". A non-numeric
								// price throws JSONException and ends parsing at that row.
								if (!array.getString("barcodeAdd").equals("")) {
									detailsMode.setBarcodeAdd(array.getString("barcodeAdd"));
								}
								detailsMode.setActivity(array.getString("activity"));
								if (!array.getString("price").equals("")) {
									detailsMode.setPrice(array.getInt("price") + "");
								}
								if (!array.getString("barcodeIn").equals("")) {
									detailsMode.setBarcodeIn(array.getString("barcodeIn"));
								}

								// The display name comes from matching snNo against
								// ChenlieActivity.sn_no, and the last match wins. With no match,
								// setName is never called.
								for (int j = 0; j < ChenlieActivity.name.length; j++) {
									if (detailsMode.getSnNo().equals(ChenlieActivity.sn_no[j])) {
										detailsMode.setName(ChenlieActivity.name[j]);
									}
								}
								// Loaded rows are appended after any rows already in the list.
								detailsodel.add(detailsMode);
							}
							myadaper.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					// Rows parsed before the failing one stay in the list and are shown.
					myadaper.notifyDataSetChanged();
					e.printStackTrace();
				}

			}
		}
	}

	// 显示商品
	class Viewholder {
		TextView text_name;

	}

	// 日期选择业务
	private static final int SHOW_DATAPICK = 5;
	private static final int DATE_DIALOG_ID = 1;

	/**
	 * Fixed file on external storage, overwritten by each screenshot.
	 */
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";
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

	/**
	 * 获取当前系统的日期与时间
	 */
	private void setDateTime() {
		// Seeds the picker with today. Calendar.MONTH is 0-based, so January is 0.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	private int mYear;
	private int mMonth;
	private int mDay;

	private SimpleAdapter adapter3;

	private ListView canping_list;

	private TextView danqi;

	private TextView text_name;

	/**
	 * Popup rows, each a map with "cpname" and "sn_no" keys, rebuilt on every xuanze click.
	 */
	private List<Map<String, Object>> listname = new ArrayList<Map<String, Object>>();
	/**
	 * 日期控件的事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// Only "1" updates this screen. The "2" branch does nothing here.
			String witchdate = SharedPrefereceHelper.getString("witchdate", "");
			// 单击的是起始时间
			if (witchdate.equals("1")) {
				updateDateDisplay();
			} else if (witchdate.equals("2")) {

			}
		}
	};

	/**
	 * 将设置好的日期更新
	 */
	private void updateDateDisplay() {
		// Formats as year-MM-dd, adding 1 to the 0-based month and zero-padding. For example,
		// mMonth 2 and mDay 5 give "-03-05" after the year.
		danqi.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// 创建DatePickerDialog对象
		Dialog loDialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// Activity.showDialog calls this only once per id and reuses the dialog after that, so
			// the picker keeps the date chosen last instead of re-reading mYear, mMonth and mDay.
			loDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		default:
			break;
		}
		// 返回一个DatePickerDialog对象
		return loDialog;
	}
}
