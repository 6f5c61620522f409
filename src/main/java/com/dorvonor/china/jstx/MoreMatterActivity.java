/*
 * Edits a list of repeatable form entries. Each entry is a JSONArray of field objects built from
 * the field template in the "data" extra, and all entries are kept in dataLists, which the list
 * adapter shares. The list is first filled from the "keySave" extra or with one fresh entry, and
 * saved instance state then replaces it. The footer adds more entries. getZzjgPerson and
 * getZzjgDepart record which entry and field is being picked and open a chooser, and
 * onActivityResult writes the chosen name into that field. Confirming checks the required fields
 * and returns every entry as one JSON string together with the entry count.
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.MoreMatterAdapter;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.office.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多事项的界面
 *
 */
public class MoreMatterActivity extends NBActivity1 implements View.OnClickListener {
	private Button btn_file;// 确定
	private MyListView listview;
	/**
	 * One element per entry: a JSONArray of field objects whose "keySave" holds the stored value
	 * and "keyShow" the displayed value. The adapter is given this same list instance, so changes
	 * here show after notifyDataSetChanged.
	 */
	private ArrayList<JSONArray> dataLists = new ArrayList<JSONArray>();
	private MoreMatterAdapter adapter;

	private ImageView right_buttonTitleBarBack;
	private TextView titleView;
	private String titleName = "";
	/**
	 * JSON text of the field template; addData parses it again on every call so each new entry
	 * gets its own field objects.
	 */
	private String s_array;

	/**
	 * Entry index and field index that the pending chooser was opened for; -1 means nothing is
	 * pending, and both are reset after every result.
	 */
	private int clickPosition = -1;
	private int clickItemPosition = -1;
	// 组织架构
	public static final int CODE_ZZJG_CRICLE = 100;

	// 组织机构选择框
	public static final int CODE_ZZJG_CRICLE_DEPART = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_matter);
		// initData runs before the restore so that restored entries can replace (via clear) the
		// ones built from the intent.
		initData();
		if (savedInstanceState != null) {
			clickPosition = savedInstanceState.getInt("clickPosition", -1);
			clickItemPosition = savedInstanceState.getInt("clickItemPosition", -1);
			String saved = savedInstanceState.getString("dataLists");
			if (saved != null) {
				try {
					JSONArray savedArray = new JSONArray(saved);
					dataLists.clear();
					for (int i = 0; i < savedArray.length(); i++) {
						dataLists.add(savedArray.optJSONArray(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The views are set up only after dataLists is final, because initView hands the list to
		// the adapter.
		initBar();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("clickPosition", clickPosition);
		outState.putInt("clickItemPosition", clickItemPosition);
		// Entries are nested in one outer array, e.g. two entries become "[[...],[...]]", which
		// onCreate splits back into one JSONArray per entry.
		JSONArray saveArray = new JSONArray();
		for (int i = 0; i < dataLists.size(); i++) {
			saveArray.put(dataLists.get(i));
		}
		outState.putString("dataLists", saveArray.toString());
	}

	private void initBar() {
		titleView = (TextView) findViewById(R.id.client);
		btn_file = (Button) findViewById(R.id.btn_file);
		right_buttonTitleBarBack = (ImageView) findViewById(R.id.right_buttonTitleBarBack);
		right_buttonTitleBarBack.setVisibility(View.GONE);

		btn_file.setVisibility(View.VISIBLE);
		titleView.setText(titleName);
		btn_file.setOnClickListener(this);
		btn_file.setText("确定");
	}

	private void initView() {
		listview = (MyListView) findViewById(R.id.listview);
		adapter = new MoreMatterAdapter(this, dataLists);
		adapter.setTitle(titleName);
		listview.setAdapter(adapter);
		createFooterView();
	}

	private void initData() {
		titleName = getIntent().getStringExtra("title");
		s_array = getIntent().getStringExtra("data");
		String data = getIntent().getStringExtra("keySave");
		// A missing or empty "keySave" means there are no earlier entries, so one fresh entry is
		// made; adapter is still null here, so addData only fills the list.
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONArray dataArray = new JSONArray(data);
				if (dataArray != null) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONArray itemArray = dataArray.optJSONArray(i);
						dataLists.add(itemArray);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			addData();
		}

	}

	/**
	 * 创建底部
	 */
	private void createFooterView() {
		View listfFooterView = LayoutInflater.from(this).inflate(
				R.layout.layout_more_matter_fooder, null);
		TextView tv_new = (TextView) listfFooterView.findViewById(R.id.tv_new);
		// A title "X" gives the footer text "增加X".
		tv_new.setText(String.format("增加%s", titleName));
		listview.addFooterView(listfFooterView);

		View ll_bottom = listfFooterView.findViewById(R.id.ll_bottom);

		ll_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap appends another entry from the template and refreshes the list.
				addData();
			}
		});
	}

	/**
	 * 添加数据方法
	 */
	private void addData() {
		try {
			// If the template fails to parse, the exception is caught below and no entry is added;
			// the add happens only after the whole loop.
			JSONArray itemArray = new JSONArray(s_array);
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject itemObject = itemArray.optJSONObject(i);
				// 姓名
				int type = itemObject.optInt("fieidsType");
				if (type == 9) {
					try {
						String value = SharedPrefereceHelper.getString(
								"realname", "");
						itemObject.put("keySave", value);
						itemObject.put("keyShow", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 公司-部门
				else if (type == 10) {
					try {
						String coName = SharedPrefereceHelper.getString(
								"coName", "");
						String deptName = SharedPrefereceHelper.getString(
								"deptName", "");
						// coName "A" and deptName "B" give "A-B"; if both are missing the value is
						// just "-".
						String value = String.format("%s-%s", coName, deptName);
						itemObject.put("keySave", value);
						itemObject.put("keyShow", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 用户名
				else if (type == 13) {
					try {
						String value = SharedPrefereceHelper.getString(
								"username", "");
						itemObject.put("keySave", value);
						itemObject.put("keyShow", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 职务
				else if (type == 14) {
					try {
						String value = SharedPrefereceHelper.getString(
								"userDuty", "");
						itemObject.put("keySave", value);
						itemObject.put("keyShow", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 今天8:00
				else if (type == 15) {
					try {
						Calendar calendar = Calendar.getInstance();
						// Only the hour and minute are changed, so the value is today's date with
						// "08:00" in the yyyy-MM-dd HH:mm form.
						calendar.set(Calendar.HOUR_OF_DAY, 8);
						calendar.set(Calendar.MINUTE, 0);
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						String value = format.format(calendar.getTime());
						itemObject.put("keySave", value);
						itemObject.put("keyShow", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 今天18:00
				else if (type == 16) {
					try {
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.HOUR_OF_DAY, 18);
						calendar.set(Calendar.MINUTE, 0);
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						String value = format.format(calendar.getTime());
						itemObject.put("keySave", value);
						itemObject.put("keyShow", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			// The entry is added whether or not any field got a default.
			dataLists.add(itemArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null while initData builds the first entry, before initView has created the adapter.
		if (adapter != null) {
			adapter.setDataList(dataLists);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_file:
			// Nothing is returned and the screen stays open while any required field is empty.
			if (isAllRequiredFieids()) {
				JSONArray saveArray = new JSONArray();
				for (int i = 0; i < dataLists.size(); i++) {
					JSONArray array = dataLists.get(i);
					saveArray.put(array);
				}
				Intent intent = new Intent();
				// An empty list is sent as "" rather than "[]"; "num" carries the number of
				// entries.
				if (saveArray.length() == 0) {
					intent.putExtra("data", "");
				} else {
					intent.putExtra("data", saveArray.toString());
				}
				intent.putExtra("num", dataLists.size());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 是否所有必填项完成
	 *
	 * @return
	 */
	private boolean isAllRequiredFieids() {
		// Scans entries and fields in order and stops at the first one with requiredFieids == 1
		// and an empty keySave, showing that field's fieidsName, so at most one message appears
		// per check.
		boolean isAllRequired = true;
		for (int i = 0; i < dataLists.size(); i++) {
			JSONArray array = dataLists.get(i);
			for (int j = 0; j < array.length(); j++) {
				JSONObject data = array.optJSONObject(j);
				int requiredFieids = data.optInt("requiredFieids");
				String value = data.optString("keySave");
				// 必填
				if (requiredFieids == 1) {
					if (TextUtils.isEmpty(value)) {
						ToastUtils.showToast(this,
								data.optString("fieidsName") + "不能为空");
						isAllRequired = false;
						return isAllRequired;
					}
				}

			}
		}

		return isAllRequired;
	}

	public void getZzjgPerson(int customPosition,
			int customItemPosition) {
		// Kept so onActivityResult knows which field to fill; also survives recreation through
		// onSaveInstanceState.
		clickPosition = customPosition;
		clickItemPosition = customItemPosition;
		Intent intent = new Intent(this, ZzjgCricleActivity1.class);
		intent.putExtra("customPosition", customPosition);
		intent.putExtra("isSingleSelect", true);
		startActivityForResult(intent, CODE_ZZJG_CRICLE);
	}

	public void getZzjgDepart(int customPosition,
			int customItemPosition) {
		clickPosition = customPosition;
		clickItemPosition = customItemPosition;
		Intent intent = new Intent(this, ZzjgCricleChooseDepartActivity.class);
		intent.putExtra("customPosition", customPosition);
		intent.putExtra("isSingleSelect", true);
		startActivityForResult(intent, CODE_ZZJG_CRICLE_DEPART);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isReturn = false;
		// Only result code 20 counts as a pick. A department pick fills the field whatever its
		// type; a person pick fills it only when fieidsType is 12.
		if (CODE_ZZJG_CRICLE_DEPART == requestCode && resultCode == 20) {
			isReturn = true;
			String peronalName = data.getExtras().getString("name", "");
			JSONArray dataArray = dataLists.get(clickPosition);
			JSONObject dataJson = dataArray.optJSONObject(clickItemPosition);
			try {
				dataJson.put("keySave", peronalName);
				dataJson.put("keyShow", peronalName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == CODE_ZZJG_CRICLE && resultCode == 20) {
			isReturn = true;
			String peronalName = data.getExtras().getString("name", "");
			JSONArray dataArray = dataLists.get(clickPosition);
			JSONObject dataJson = dataArray.optJSONObject(clickItemPosition);
			int type = dataJson.optInt("fieidsType");
			if (type == 12) {
				try {
					dataJson.put("keySave", peronalName);
					dataJson.put("keyShow", peronalName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Cleared after every result so a later result cannot write into an old field.
		clickPosition = -1;
		clickItemPosition = -1;
		// The list is refreshed only when a pick was handled.
		if (isReturn) {
			adapter.setDataList(dataLists);
			adapter.notifyDataSetChanged();
		}
	}
}
