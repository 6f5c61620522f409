/*
 * Lets the user pick one of three fixed political-status options and saves the choice to the
 * server. init builds the option list and a value-to-position map, then marks the option stored in
 * preferences and attaches the adapter. The adapter disables the checked row; on a newly checked
 * row it records the row's position in pos and sends the modify request. On success parseResponse
 * stores the value locally, moves the check mark to pos and finishes; otherwise it redraws the
 * list and shows an error. pos links the request to its response, so the last row checked is the
 * one recorded.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.CheckBoxListModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 政治面貌
 */
public class PoliticalStatusActivity extends NBActivity implements
		View.OnClickListener {
	private TextView m_TextView;
	private ImageButton m_BackButton;
	private ImageButton m_right_buttonTitleBarBack;
	private PoliticalStatusAdapter mPoliticalStatusAdapter;// 政治面貌adapter
	private ListView politicalStatusList;// 政治面貌列表
	/**
	 * Rows in display order; each index must match the position recorded for its value in
	 * checkPositionMap.
	 */
	private List<CheckBoxListModel> mCleckBoxList = new ArrayList<CheckBoxListModel>();// 政治面貌checkBox数据类型集合
	/**
	 * Maps an option value to its list index, for example "02" to 1.
	 */
	private Map<String,Integer> checkPositionMap = new HashMap<String,Integer>();//所有选择框的map<值,位置>
	/**
	 * Index of the row whose request is in flight; parseResponse reads it to know which option
	 * succeeded.
	 */
	private int pos = 0;
	/**
	 * Stays false in the shown code and serves as the unchecked state, both when rows are built
	 * and when they are cleared.
	 */
	private static boolean checked = false;//选择框初始化判定

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.setting_infomation_politicalstatus);
			init();
			setOnClickListener();
	}
	private void init() {
		m_TextView = (TextView) findViewById(R.id.title_bar_title_view);
		m_TextView.setText(R.string.political_status);
		m_BackButton = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		m_right_buttonTitleBarBack = (ImageButton) findViewById(R.id.right_buttonTitleBarBack);
		m_right_buttonTitleBarBack.setVisibility(View.INVISIBLE);
		politicalStatusList = (ListView) findViewById(R.id.politicalStatusList);
		// 初始化数据
		initData();
		// 从preference中获得用户当前的政治面貌
		String userPolitical = SharedPrefereceHelper.getString("userPolitical",
				"");
		if (null == userPolitical || "".equals(userPolitical)) {
		} else {
			// A stored value of "03" maps to index 2, so the third row starts checked; the stored
			// value must be one of the three keys.
			mCleckBoxList.get(checkPositionMap.get(userPolitical)).setCheck(true);
		}
		// 初始化adapter
		mPoliticalStatusAdapter = new PoliticalStatusAdapter(this);
		// The adapter is attached after the stored choice is marked, so the first render already
		// shows it.
		politicalStatusList.setAdapter(mPoliticalStatusAdapter);
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("UseSparseArrays")
	private void initData() {
		// The options get values "01" to "03" at indexes 0 to 2; a new option needs both a list
		// entry and a map entry.
		CheckBoxListModel bean = new CheckBoxListModel();
		bean.setCheck(checked);
		bean.setTitileName("群众");
		bean.setCheckValue("01");
		mCleckBoxList.add(bean);
		checkPositionMap.put("01", 0);

		CheckBoxListModel bean1 = new CheckBoxListModel();
		bean1.setCheck(checked);
		bean1.setTitileName("团员");
		bean1.setCheckValue("02");
		mCleckBoxList.add(bean1);
		checkPositionMap.put("02", 1);

		CheckBoxListModel bean2 = new CheckBoxListModel();
		bean2.setCheck(checked);
		bean2.setTitileName("党员");
		bean2.setCheckValue("03");
		mCleckBoxList.add(bean2);
		checkPositionMap.put("03", 2);
	}

	private void setOnClickListener() {
		m_BackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_buttonTitleBarBack:
			actFinish();
			break;
		}
	}
	
	/**
	 * adapter
	 * 
	 */
	class PoliticalStatusAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater = null;

		public PoliticalStatusAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mCleckBoxList != null ? mCleckBoxList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return mCleckBoxList != null ? mCleckBoxList.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			Holder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_attentionarea_item, null);
				holder = new Holder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.titleView);
				holder.mCkeckBox = (CheckBox) convertView
						.findViewById(R.id.mCkeckBox);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.titleView.setText(mCleckBoxList.get(position)
					.getTitileName());
			// The listener is cleared before setChecked so that restoring a recycled row's state
			// does not fire the previous row's listener and send a request.
			holder.mCkeckBox.setOnCheckedChangeListener(null);
			holder.mCkeckBox.setChecked(mCleckBoxList.get(position).isCheck());
			// Only unchecked rows stay clickable; the current choice is disabled so it cannot be
			// unchecked or sent again.
			if (holder.mCkeckBox.isChecked() == false) {
				holder.mCkeckBox.setEnabled(true);
				holder.mCkeckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Unchecking is ignored, and the model is not touched here, so the
								// check states in the list stay unchanged until the response
								// arrives.
								if (isChecked) {
									pos = position;
									setCulturalDegree(mCleckBoxList.get(position).getCheckValue());
								}
							}
						});
			} else {
				holder.mCkeckBox.setEnabled(false);
			}
			return convertView;
		}

		class Holder {
			public TextView titleView;
			public CheckBox mCkeckBox;
		}
	}

	/**
	 * 设置政治面貌的网络请求
	 */
	private void setCulturalDegree(String politicalId) {
		showNetLoading();

		// The request body carries the user id, the type "political" and the chosen option value.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("type", "political");
		data.put("value", politicalId);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "user/modify.ctl", data, "POST",
				null);
	}

	@Override
	public void parseResponse(NBRequest request) {
		// Dismisses the progress indicator that setCulturalDegree showed before sending.
		dismissProgressDialog();
		String code = request.getCode();
		if ("0".equals(code)) {
			SharedPrefereceHelper.putString("userPolitical",
					mCleckBoxList.get(pos).getCheckValue());
			// Clearing every row and then checking pos leaves exactly one checked row.
			for (int i = 0; i < mCleckBoxList.size(); i++) {
				mCleckBoxList.get(i).setCheck(checked);
			}
			mCleckBoxList.get(pos).setCheck(true);
			mPoliticalStatusAdapter.notifyDataSetChanged();
			actFinish();
		} else {
			// On failure the rows are redrawn from the unchanged models, which unchecks the row
			// the user just tapped.
			mPoliticalStatusAdapter.notifyDataSetChanged();
			String msg = request.getMessage();
			if (msg.equals("")) {
				alertDialog(R.string.net_connect_error);
			} else {
				alertDialog(msg);
			}
		}
	}
}
