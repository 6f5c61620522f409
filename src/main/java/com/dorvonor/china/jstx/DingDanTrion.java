/*
 * Edits one line item (product name, serial number, quantity and unit price) that arrives as a
 * serialized DingDanModel under "chenlei", and reports back to the caller through result codes.
 * Code 1 carries the edited model under "setchenlei", code 2 means back, and code 4 means delete.
 * The product can be typed, which filters a list built from ChenlieActivity's parallel name and
 * sn_no arrays by Chinese substring or by pinyin, or it can be picked from a popup list. Either
 * pick sets snNo, which the add button requires. The shared "isontext" preference flag keeps
 * code-driven name changes from starting a new search, and a watcher keeps the subtotal in step
 * with quantity and price.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.model.DingDanModel;
import com.dorvonor.china.jstx.model.cangpingModel;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.ChenlieActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DingDanTrion extends Activity implements View.OnClickListener {
	private TextView text_name, xiaoji;
	private EditText editT_name, dianhuo, danjian;
	private MyAdapter adapter1;
	// 选择商品的popupwindow
	private PopupWindow pwone;
	/**
	 * Container of the typed-search result list; shown while the name box holds text and hidden
	 * again once a result is picked or the box is emptied.
	 */
	private View list_view;
	private ListView canping_list;// 显示商品列表的listview
	/**
	 * Serial number of the chosen product: seeded from the incoming model, cleared on every
	 * searched keystroke, and set again only by picking from the search list or the popup; an
	 * empty value blocks the add button.
	 */
	private String snNo;
	// 商品搜索结果list
	private ArrayList<cangpingModel> cpdate = new ArrayList<cangpingModel>();
	/**
	 * Screenshot target handed to the whiteboard screen; the same file is overwritten on each
	 * press.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";
	private DingDanModel detailsodel;
	/**
	 * When the stored value is "0", the screen is read-only: delete and add are hidden, the fields
	 * take no input and the popup picker does nothing.
	 */
	private String inShopStatus;

	/**
	 * invien must run before getmylist's adapter is used by the name watcher, and cplist is filled
	 * last, so a search only has data once onCreate has finished.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ding_dan_trion);
		detailsodel = (DingDanModel) this.getIntent().getSerializableExtra(
				"chenlei");
		TextView client = (TextView) this.findViewById(R.id.client);
		client.setText("库存");
		Button btn_file = (Button) this.findViewById(R.id.btn_file);
		btn_file.setText("删除");
		btn_file.setOnClickListener(this);
		ImageView left_button = (ImageView) this
				.findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		// Top-left back arrow: same result code 2 as the hardware back key, with an empty intent.
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent2 = new Intent();
				DingDanTrion.this.setResult(2, intent2);
				finish();

			}
		});

		findViewById(R.id.baiban_imge).setOnClickListener(this);
		client.setFocusable(true);
		client.setFocusableInTouchMode(true);
		client.requestFocus();
		TextView editT_tianjia = (TextView) this.findViewById(R.id.tianjia);
		editT_tianjia.setOnClickListener(this);
		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");
		if (inShopStatus.equals("0")) {
			btn_file.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);
		}

		findViewById(R.id.xuanze).setOnClickListener(this);
		invien();
		getmylist();

		// Builds the searchable product list from the two parallel arrays by index, so sn_no must
		// be at least as long as name.
		for (int i = 0; i < ChenlieActivity.name.length; i++) {
			cangpingModel cpModel = new cangpingModel();
			cpModel.setCpname(ChenlieActivity.name[i]);
			cpModel.setSnNo(ChenlieActivity.sn_no[i]);
			cplist.add(cpModel);
		}
	}

	/** 所有的商品数据 */
	private ArrayList<cangpingModel> cplist = new ArrayList<cangpingModel>();
	/** 初始化商品搜索结果列表 */
	private void getmylist() {
		ListView lv_contacts = (ListView) this.findViewById(R.id.lv_contacts1);
		list_view = this.findViewById(R.id.list_view);
		list_view.setVisibility(View.GONE);
		adapter1 = new MyAdapter();
		lv_contacts.setAdapter(adapter1);
		// A picked row is written into the name box with "isontext" set to "1", so the name
		// watcher skips its search and keeps the snNo just set; the flag is then put back to "0"
		// for normal typing.
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpdate.get(pos).getCpname());

				snNo = cpdate.get(pos).getSnNo();
				cpdate.clear();
				adapter1.notifyDataSetChanged();
				list_view.setVisibility(View.GONE);
				SharedPrefereceHelper.putString(
						"isontext", "0");
			}
		});
	}

	/* 选择库存 */
	private void invien() {
		text_name = (TextView) this.findViewById(R.id.Text_name);
		snNo = detailsodel.getSnNo();
		text_name.setText(SharedPrefereceHelper.getString("customerName", ""));
		editT_name = (EditText) this.findViewById(R.id.EditT_name);

		// Filled before the name watcher is attached, so the initial text neither starts a search
		// nor clears the snNo read from the model.
		editT_name.setText(detailsodel.getProductName());
		dianhuo = (EditText) this.findViewById(R.id.dianhuo);
		dianhuo.setText(detailsodel.getIndentQuantity());
		danjian = (EditText) this.findViewById(R.id.danjian);
		danjian.setText(detailsodel.getUnitPrice());
		xiaoji = (TextView) this.findViewById(R.id.xiaoji);
		// 自动计算 库存进货接单小计 (an empty quantity or price counts as 0, as in the watcher, and
		// so does a lone point or minus sign)
		double gonghuo1;
		// Quantity and price are parsed as float and rounded half-up to two decimals before
		// multiplying; for example, quantity "3" and price "2.5" give 3.00 × 2.50 = 7.5.
		try {
			gonghuo1 = Float.parseFloat(dianhuo.getText().toString().equals("") ? "0" : dianhuo.getText().toString());
		} catch (NumberFormatException e) {
			gonghuo1 = 0;
		}
		BigDecimal b = new BigDecimal(gonghuo1);
		double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		double tejia1;
		try {
			tejia1 = Float.parseFloat(danjian.getText().toString().equals("") ? "0" : danjian.getText().toString());
		} catch (NumberFormatException e) {
			tejia1 = 0;
		}
		BigDecimal tejiab = new BigDecimal(tejia1);
		double f2 = tejiab.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		double zongjia = f1 * f2;
		// Going through the double's string form and stripping trailing zeros shows 2 × 3 as "6"
		// rather than "6.0".
		xiaoji.setText(new BigDecimal(zongjia + "").stripTrailingZeros().toPlainString());
		MyTextWathcer myTextWathcer = new MyTextWathcer();

		danjian.addTextChangedListener(myTextWathcer);
		dianhuo.addTextChangedListener(myTextWathcer);
		// inShopStatus为"0"时商品名称、单价、数量都不可编辑
		String inShopStatus = SharedPrefereceHelper.getString("inShopStatus",
				"");
		// Re-read into a local that shadows the field; the field was already set from the same key
		// in onCreate.
		if (inShopStatus.equals("0")) {

			editT_name.setInputType(InputType.TYPE_NULL);
			danjian.setInputType(InputType.TYPE_NULL);
			dianhuo.setInputType(InputType.TYPE_NULL);
		}
		/* 商品输入监听 */
		editT_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String text = SharedPrefereceHelper.getString("isontext", "");
				// 是否从输入能查询到结果的地方 拿到的数据 如果不是 则要查询
				if (text.equals("0")) {
					// Any typed change invalidates the earlier pick, so the add button refuses
					// until a list entry is chosen again.
					snNo = "";
					/* 拿取输入框内容 */
					String content = editT_name.getText().toString();
					if (!Tool.isEmpty(content)) {
						searchForFriend(content);
						list_view.setVisibility(View.VISIBLE);
					} else {

						cpdate.clear();
						adapter1.notifyDataSetChanged();
						list_view.setVisibility(View.GONE);
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 查询条件匹配
	 * 
	 * @param text
	 */
	private void searchForFriend(String text) {
		// Refills cpdate from cplist, keeping cplist's order; the display list is rebuilt on each
		// call, so an empty result shows an empty list.
		cpdate.clear();
		// Input with any Chinese character is matched literally against names; otherwise each name
		// is turned into pinyin and compared case-insensitively, so "ab" and "AB" match the same
		// names.
		if (isHaveChina(text)) {// 含有汉字
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				if (model.getCpname().contains(text)) {
					cpdate.add(model);
				}

			}
		} else {// 不含有汉字
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				String l = PinYinUtil.getPingYin(model.getCpname())
						.toUpperCase();
				String tempStr = text.toUpperCase();
				if (l.contains(tempStr)) {
					cpdate.add(model);
				}

			}
		}
		adapter1.notifyDataSetChanged();
	}

	/**
	 * 是否含有汉字
	 * 
	 * @param str
	 */
	public boolean isHaveChina(String str) {
		// Returns true at the first character in the range U+4E00 to U+9FA5; an empty string
		// returns false.
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			boolean s = String.valueOf(ch).matches("[\u4e00-\u9fa5]");
			if (s) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xuanze:// 选择参平
			// Inserting each entry at index 0 leaves the popup list in reverse order of
			// ChenlieActivity.name.
			if (!inShopStatus.equals("0")) {
				listname.clear();
				for (int i = 0; i < ChenlieActivity.name.length; i++) {
					HashMap<String, Object> name1 = new HashMap<String, Object>();
					name1.put("cpname", ChenlieActivity.name[i]);

					name1.put("sn_no", ChenlieActivity.sn_no[i]);

					listname.add(0, name1);

				}
				ShowView();
			}

			break;
		case R.id.tianjia:
			// A non-empty snNo is the only check; the quantity and price strings are passed on
			// exactly as typed.
			if (!snNo.equals("")) {
				DingDanModel detailsModel = new DingDanModel();
				detailsModel.setProductName(editT_name.getText().toString());
				detailsModel.setSnNo(snNo);
				detailsModel.setIndentQuantity(dianhuo.getText().toString());
				detailsModel.setUnitPrice(danjian.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("setchenlei", detailsModel);
				DingDanTrion.this.setResult(1, intent);
				finish();
			} else {
				Toast.makeText(this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.baiban_imge:// 白板
			// Captures the current screen to filePath first, so the handwriting screen opens with
			// that image path.
			ScreenShot.shoot(this, filePath);
			Intent intent = new Intent(this, HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;
		case R.id.btn_file:// 删除
			Intent intent2 = new Intent();
			DingDanTrion.this.setResult(4, intent2);
			finish();
			break;
		default:
			break;
		}

	}

	private List<Map<String, Object>> listname = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter3;

	public void ShowView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View contentView = inflater.inflate(R.layout.chenping_name, null);
		// Popup size comes from the display width alone: with a 1080-pixel width it is 640 wide
		// and 600 high, centred in the window.
		int w = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();

		pwone = new PopupWindow(contentView, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pwone.setContentView(contentView);

		ColorDrawable dw = new ColorDrawable(0x00000000);
		pwone.setBackgroundDrawable(dw);

		pwone.setFocusable(true);
		pwone.setOutsideTouchable(true);

		pwone.setWidth(w / 2 + 100);
		pwone.setHeight(w / 2 + 60);
		pwone.showAtLocation(editT_name, Gravity.CENTER, 0, 0);

		canping_list = (ListView) contentView.findViewById(R.id.canping_list);
		// With only one target view id, only each row's "cpname" value is displayed; "sn_no" is
		// read from listname on click.
		adapter3 = new SimpleAdapter(this, listname,

		R.layout.chenlie_list, new String[] { "cpname", "sn_no" },

		new int[] { R.id.text_name });
		canping_list.setAdapter(adapter3);

		canping_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				String cpname = (String) listname.get(pos).get("cpname");
				snNo = (String) listname.get(pos).get("sn_no");
				// Same flag pattern as the search list: "1" during setText so the name watcher
				// keeps this snNo, then back to "0".
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpname);

				pwone.dismiss();
				SharedPrefereceHelper.putString("isontext", "0");

			}
		});

	}

	/**
	 * Recomputes the subtotal after any change to quantity or price; empty or unparsable input
	 * (such as a lone "." or "-") counts as 0.
	 */
	private class MyTextWathcer implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			String gonghuo;
			if (!dianhuo.getText().toString().equals("")) {
				gonghuo = dianhuo.getText().toString();
			} else {
				gonghuo = "0";
			}

			double gonghuo1;
			try {
				gonghuo1 = Float.parseFloat(gonghuo);
			} catch (NumberFormatException e) {
				gonghuo1 = 0;
			}

			BigDecimal b = new BigDecimal(gonghuo1);
			double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			String tejia;
			if (!danjian.getText().toString().equals("")) {
				tejia = danjian.getText().toString();
			} else {
				tejia = "0";
			}

			double tejia1;
			try {
				tejia1 = Float.parseFloat(tejia);
			} catch (NumberFormatException e) {
				tejia1 = 0;
			}
			BigDecimal tejiab = new BigDecimal(tejia1);
			double f2 = tejiab.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			// BigDecimal.valueOf multiplies the decimal forms of the two rounded values, and the
			// result is shown as a double string, so 2 × 3 shows "6.0" here, unlike the "6" shown
			// when the screen opens.
			double xiaoji1 = BigDecimal.valueOf(f2).multiply(BigDecimal.valueOf(f1)).doubleValue();

			xiaoji.setText(xiaoji1 + "");

		}

	}

	/**
	 * Shows cpdate's product names; getItem and getItemId are not used, since the click listener
	 * reads cpdate by position directly.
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
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());

				convertView = inflater.inflate(R.layout.cpsnno, null);

			}
			TextView cpname = (TextView) convertView.findViewById(R.id.cpname);
			cpname.setText(cpdate.get(position).getCpname());
			return convertView;
		}
	}

	/**
	 * 回退按钮
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back press (key down) returns result code 2 and finishes; the event still goes on to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			DingDanTrion.this.setResult(2, intent);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
}
