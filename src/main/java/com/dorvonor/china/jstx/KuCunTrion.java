/*
 * Edits one inventory record passed in the "chenlei" extra, fills five EditTexts from it, and
 * reports the outcome to the caller through result codes: 1 with the edited record under
 * "setchenlei" on save, 4 on delete, and 2 on back. The product name field offers live search over
 * the catalog copied from ChenlieActivity's static name and sn_no arrays, and a popup lists the
 * full catalog. Picking a product sets snNo; typing by hand clears it, so saving needs a picked or
 * untouched name. The shared "isontext" preference is set to "1" around programmatic setText calls
 * so the text watcher ignores them. When the "inShopStatus" preference is "0", the fields are
 * read-only and the save, delete and picker controls do nothing.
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

import com.dorvonor.china.jstx.model.KucuenModel;
import com.dorvonor.china.jstx.model.cangpingModel;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.ChenlieActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KuCunTrion extends Activity implements View.OnClickListener {

	private KucuenModel detailsodel;

	private View list_view;
	private ListView canping_list;
	private PopupWindow pwone;
	private SimpleAdapter adapter3;
	private EditText yj_tiaoma;
	private EditText xz_tiaoma;
	private EditText danqi;
	private EditText feiyong;
	private MyAdapter adapter1;
	private EditText editT_name;
	private String snNo;
	/**
	 * cplist holds the whole catalog built in onCreate; cpdate holds the current search hits that
	 * MyAdapter draws.
	 */
	private ArrayList<cangpingModel> cplist = new ArrayList<>();
	private ArrayList<cangpingModel> cpdate = new ArrayList<>();
	/**
	 * Rebuilt from the static arrays on each picker click, newest index first, and read back by
	 * position in the popup's click handler.
	 */
	private List<Map<String, Object>> listname = new ArrayList<Map<String, Object>>();// 放商品和sn_no
	/**
	 * Read in onClick; invien declares a local variable of the same name instead of using this
	 * field.
	 */
	private String inShopStatus;
	/**
	 * Screenshot target handed to HanDwritingActivity under the "path" extra.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ku_cun_trion);
		// Must be non-null, because invien dereferences it right away.
		detailsodel = (KucuenModel) getIntent().getSerializableExtra("chenlei");

		final TextView client = (TextView) findViewById(R.id.client);
		client.setText("库存");

		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("删除");
		btn_file.setOnClickListener(this);
		// 返回按钮
		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Result code 2 with an empty intent, the same result the hardware back key sends
				// in dispatchKeyEvent.
				setResult(2, intent);
				finish();
			}
		});

		findViewById(R.id.baiban_imge).setOnClickListener(this);

		client.setFocusable(true);
		client.setFocusableInTouchMode(true);
		client.requestFocus();
		TextView editT_tianjia = (TextView) findViewById(R.id.tianjia);
		editT_tianjia.setOnClickListener(this);
		// A missing preference yields "", which keeps every control enabled.
		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");
		if (inShopStatus.equals("0")) {
			btn_file.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);
		}
		// This view acts as the save button; onClick handles it under R.id.tianjia.
		editT_tianjia.setText("修改");
		findViewById(R.id.xuanze).setOnClickListener(this);
		// invien fills the fields before the watcher is attached, so the initial setText calls do
		// not clear snNo.
		invien();
		getmylist();
		// sn_no must be at least as long as name, since both are read with the same index.
		for (int i = 0; i < ChenlieActivity.name.length; i++) {
			cangpingModel cpModel = new cangpingModel();
			cpModel.setCpname(ChenlieActivity.name[i]);
			cpModel.setSnNo(ChenlieActivity.sn_no[i]);
			cplist.add(cpModel);
		}

	}

	/**
	 * 模糊搜索
	 */
	private void getmylist() {
		ListView lv_contacts = (ListView) findViewById(R.id.lv_contacts1);
		list_view = findViewById(R.id.list_view);
		list_view.setVisibility(View.GONE);
		adapter1 = new MyAdapter();
		lv_contacts.setAdapter(adapter1);
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// With the flag at "1", the watcher fired by the setText below neither clears snNo
				// nor reopens the list; it is set back to "0" afterwards.
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpdate.get(position).getCpname());
				snNo = cpdate.get(position).getSnNo();
				// Cleared only after the name and snNo are read at this position.
				cpdate.clear();
				adapter1.notifyDataSetChanged();
				list_view.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});

	}

	private void invien() {
		TextView text_name = (TextView) findViewById(R.id.Text_name);
		text_name.setText(SharedPrefereceHelper.getString(
				"customerName", ""));
		 // Starts as the record's own number, so an unchanged name can be saved without picking
		 // again.
		 snNo = detailsodel.getSnNo();
		editT_name = (EditText) findViewById(R.id.EditT_name);

		editT_name.setText(detailsodel.getName());
		yj_tiaoma = (EditText) findViewById(R.id.yj_tiaoma);
		yj_tiaoma.setText(detailsodel.getPeriod());
		xz_tiaoma = (EditText) findViewById(R.id.xz_tiaoma);
		xz_tiaoma.setText(detailsodel.getCurrentIn());
		danqi = (EditText) findViewById(R.id.danqi);
		danqi.setText(detailsodel.getCurrentSale());
		feiyong = (EditText) findViewById(R.id.feiyong1);
		feiyong.setText(detailsodel.getCurrentRepertory());

		String inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");
		if (inShopStatus.equals("0")) {
			// TYPE_NULL keeps the soft keyboard from opening, so the values can only be viewed.
			editT_name.setInputType(InputType.TYPE_NULL);
			yj_tiaoma.setInputType(InputType.TYPE_NULL);
			xz_tiaoma.setInputType(InputType.TYPE_NULL);
			danqi.setInputType(InputType.TYPE_NULL);
			feiyong.setInputType(InputType.TYPE_NULL);
		}
		// 搜素商品
		editT_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// For example, typing "n" by hand with the flag at "0" empties snNo and searches
				// for "n"; deleting all text hides the list instead.
				if (SharedPrefereceHelper.getString("isontext", "").equals("0")) {
					snNo = "";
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
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	// 按商品名称或拼音搜索商品
	private void searchForFriend(String text) {
		// A query with any Chinese character is matched as a case-sensitive substring of each
		// name; otherwise, for example, "ni" is uppercased to "NI" and matched against the
		// uppercased pinyin of each name.
		cpdate.clear();
		if (isHaveChina(text)) {
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				if (model.getCpname().contains(text)) {
					cpdate.add(model);
				}
			}
		} else {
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
	 * True as soon as one character lies in U+4E00–U+9FA5; an empty string returns false.
	 */
	public boolean isHaveChina(String str) {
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
			case R.id.xuanze:
				if (!inShopStatus.equals("0")) {
					listname.clear();
					// 获取全部的产品名称
					for (int i = 0; i < ChenlieActivity.name.length; i++) {
						Map<String, Object> name = new HashMap<String, Object>();
						name.put("cpname", ChenlieActivity.name[i]);
						name.put("sn_no", ChenlieActivity.sn_no[i]);
						// Inserting at index 0 reverses the array order, and the popup shows and
						// reads rows in this reversed order.
						listname.add(0, name);
					}
					ShowView();
				}
				break;
			case R.id.tianjia:
				// An empty snNo means the name was typed rather than picked, so the user gets a
				// toast and the activity stays open.
				if(!snNo.equals("")){
					KucuenModel detailsModel = new KucuenModel();
					detailsModel.setName(editT_name.getText().toString());
					detailsModel.setSnNo(snNo);
					detailsModel.setPeriod(yj_tiaoma.getText().toString());
					detailsModel.setCurrentIn(xz_tiaoma.getText().toString());
					detailsModel.setCurrentSale(danqi.getText().toString());
					detailsModel.setCurrentRepertory(feiyong.getText()
							.toString());
					editT_name.setText("");
					yj_tiaoma.setText("");
					xz_tiaoma.setText("");
					danqi.setText("");
					feiyong.setText("");
					snNo = "";
					Intent intent1 = new Intent();
					intent1.putExtra("setchenlei", detailsModel);
					// Result code 1 carries the new record; the caller gets a fresh model, not the
					// one passed in.
					setResult(1, intent1);

					finish();
				}else {
					Toast.makeText(this,"请输入正确的商品名称", Toast.LENGTH_SHORT).show();
				}
			
				break;

			case R.id.baiban_imge:
				// 截图保存到手机，打开白板界面
				ScreenShot.shoot(KuCunTrion.this, filePath);
				Intent intent3 = new Intent(this, HanDwritingActivity.class);
				intent3.putExtra("path", filePath);
				startActivity(intent3);
				break;

			case R.id.btn_file:
				Intent intent = new Intent();
				// Result code 4 with no extras asks the caller to delete the record.
				setResult(4, intent);
				finish();
				break;

			default:
				break;
		}
	}

	public void ShowView() {

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.chenping_name, null);
		// 设置宽度
		int w = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		// Focusable, so the popup takes key and touch input until it is dismissed.
		pwone = new PopupWindow(contentView, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pwone.setContentView(contentView);
		// 这一句是为了实现dismiss方法
		ColorDrawable dw = new ColorDrawable(0);
		pwone.setBackgroundDrawable(dw);
		pwone.setFocusable(true);
		pwone.setOutsideTouchable(true);

		// These override the size given to the constructor; for a 1080-pixel-wide display the
		// popup is 640 wide and 600 tall.
		pwone.setWidth(w / 2 + 100);
		pwone.setHeight((w / 2) + 60);
		// 设置位置
		pwone.showAtLocation(editT_name, Gravity.CENTER, 0, 0);
		canping_list = (ListView) contentView.findViewById(R.id.canping_list);
		// Only one view id is given, so each row shows just the "cpname" value.
		adapter3 = new SimpleAdapter(this, listname, R.layout.chenlie_list,
				new String[]{"cpname", "sn_no"},
				new int[]{R.id.text_name});
		canping_list.setAdapter(adapter3);
		canping_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position indexes listname directly, matching the row order the adapter
				// shows.
				String cpname = (String) listname.get(position).get("cpname");
				snNo = (String) listname.get(position).get("sn_no");
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpname);

				pwone.dismiss();

				SharedPrefereceHelper.putString("isontext", "0");
			}
		});
	}

	/**
	 * Draws cpdate rows by position; getItem and getItemId carry no data, so click handlers read
	 * cpdate themselves.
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
			// Recycled rows are reused and only their text is reset.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.cpsnno, null);
			}
			TextView cpname = (TextView) convertView.findViewById(R.id.cpname);
			cpname.setText(cpdate.get(position).getCpname());
			return convertView;
		}

	}
	/**
	 * 手机返回键的使用
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key down the result is 2, as with the on-screen back button; the event still goes on
		// to the superclass afterwards.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)// 返回键
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {// 按键按下
			Intent intent = new Intent();
			setResult(2, intent);
			finish();
		}

		return super.dispatchKeyEvent(event);
	}

}
