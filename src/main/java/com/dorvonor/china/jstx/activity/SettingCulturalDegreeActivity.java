/*
 * Lets the user choose an education level from a fixed list of six check boxes and sends that
 * choice to the server. On start, the code saved under "userEducation" in shared preferences marks
 * the current level. Ticking an unchecked box stores its index in pos and sends a modify request.
 * When the response arrives, parseResponse reads pos again: on code "0" it saves that item's
 * value, leaves only that item checked and closes the screen. On any other code it only redraws
 * the list and shows an error.
 */
package com.dorvonor.china.jstx.activity;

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

public class SettingCulturalDegreeActivity extends NBActivity implements
		View.OnClickListener {
	/**
	 * Every item is built with this flag and reset to it, so it acts as the "unchecked" value for
	 * the whole list.
	 */
	private static boolean checked=false;
	private ImageButton m_right_buttonTitleBarBack;
	private ImageButton m_BackButton;
	private TextView m_TextView;
	private ListView culturalDegreeList;
	/**
	 * Holds six items whose order matches the indices stored in checkPositionMap.
	 */
	private List<CheckBoxListModel> mCleckBoxList=new ArrayList<CheckBoxListModel>();
	private CulturalDegreeAdapter mCulturalDegreeAdapter;
	/**
	 * Maps a value code to its list index, for example "03" to 2, so a saved code can find its
	 * row.
	 */
	private Map<String, Integer> checkPositionMap = new HashMap<String, Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_infomation_culturaldegree);
		init();
		setOnClickListener();
	}

	private void init() {
		m_TextView = (TextView) findViewById(R.id.title_bar_title_view);
		m_TextView.setText(R.string.text_cultura_degree);
		m_BackButton = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		m_right_buttonTitleBarBack = (ImageButton) findViewById(R.id.right_buttonTitleBarBack);
		m_right_buttonTitleBarBack.setVisibility(View.INVISIBLE);	
		culturalDegreeList=(ListView) findViewById(R.id.culturalDegreeList);
		// initData must run before the lookup below, because it fills both the list and the map.
		initData();
		String userEducation = SharedPrefereceHelper.getString("userEducation", "");
		if (userEducation!=null&&!"".equals(userEducation))
		{
			// A saved "04" maps to index 3, which checks the fourth item. The saved value must be
			// one of the six codes built in initData.
			mCleckBoxList.get(checkPositionMap.get(userEducation)).setCheck(true);
		}
		mCulturalDegreeAdapter = new CulturalDegreeAdapter(SettingCulturalDegreeActivity.this);
		culturalDegreeList.setAdapter(mCulturalDegreeAdapter);
		
	}   
	/**
	 * Index of the item whose request is in flight. The check box listener sets it and
	 * parseResponse reads it.
	 */
	private int pos=0;
	/**
	 * Adds the six levels in a fixed order and pairs each level's value code with its list index
	 * in checkPositionMap.
	 */
	private void initData()
	{
		CheckBoxListModel bean1=new CheckBoxListModel();
		bean1.setCheck(checked);
		bean1.setTitileName("初中");
		bean1.setCheckValue("01");
		mCleckBoxList.add(bean1);
		checkPositionMap.put("01", 0);
		CheckBoxListModel bean2=new CheckBoxListModel();
		bean2.setCheck(checked);
		bean2.setTitileName("高中");
		bean2.setCheckValue("02");
		mCleckBoxList.add(bean2);
		checkPositionMap.put("02", 1);
		CheckBoxListModel bean3=new CheckBoxListModel();
		bean3.setCheck(checked);
		bean3.setTitileName("大专");
		bean3.setCheckValue("03");
		mCleckBoxList.add(bean3);
		checkPositionMap.put("03", 2);
		CheckBoxListModel bean4=new CheckBoxListModel();
		bean4.setCheck(checked);
		bean4.setTitileName("本科");
		bean4.setCheckValue("04");
		mCleckBoxList.add(bean4);
		checkPositionMap.put("04", 3);
		CheckBoxListModel bean5=new CheckBoxListModel();
		bean5.setCheck(checked);
		bean5.setTitileName("硕士");
		bean5.setCheckValue("05");
		mCleckBoxList.add(bean5);
		checkPositionMap.put("05", 4);
		CheckBoxListModel bean6=new CheckBoxListModel();
		bean6.setCheck(checked);
		bean6.setTitileName("博士");
		bean6.setCheckValue("06");
		mCleckBoxList.add(bean6);
		checkPositionMap.put("06", 5);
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
	 * Posts the user id, the type "education" and the chosen code. The reply comes back through
	 * m_handler to parseResponse.
	 */
	private void setCulturalDegree(String degree){
		showNetLoading();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("type", "education");
		data.put("value", degree);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "user/modify.ctl", data,
				"POST", null);
	}
	@Override
	public void parseResponse(NBRequest data) 
	{
		dismissProgressDialog();
		String code = data.getCode();
		if ("0".equals(code)) 
		{
			// Saves the value at pos rather than the string that was sent, so pos must not change
			// while the request is pending.
			SharedPrefereceHelper.putString("userEducation", mCleckBoxList.get(pos).getCheckValue());
			// Clears every flag first and then sets only pos, so exactly one item ends up checked.
			for (int i=0;i<mCleckBoxList.size();i++)
			{
				mCleckBoxList.get(i).setCheck(checked);
			}
			mCleckBoxList.get(pos).setCheck(true);
			mCulturalDegreeAdapter.notifyDataSetChanged();
			actFinish();
			
		} else {
			// Redraws from the unchanged model, so the box the user just ticked shows its stored
			// state again.
			mCulturalDegreeAdapter.notifyDataSetChanged();
			String msg = data.getMessage();
			// An empty server message falls back to the generic network error text.
			if (msg.equals("")) {
				alertDialog(R.string.net_connect_error);
			} else {
				alertDialog(msg);
			}
		}
	}
	
	/**
	 * Reads the activity's mCleckBoxList directly instead of keeping its own copy.
	 */
	class CulturalDegreeAdapter extends BaseAdapter 
	{
		private Context mContext;
		private LayoutInflater mLayoutInflater = null;

		class Holder {
			public TextView titleView;
			public CheckBox mCkeckBox;
			
		}

		public CulturalDegreeAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mCleckBoxList != null ? mCleckBoxList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mCleckBoxList != null ? mCleckBoxList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v=convertView;
			final Holder holder;
			// Inflates and tags a holder only for a new row. A recycled row reuses the holder
			// stored in its tag.
			if (v == null) {
				v = mLayoutInflater.inflate(R.layout.list_attentionarea_item,
						null);
				holder = new Holder();
				holder.titleView = (TextView) v
						.findViewById(R.id.titleView);
				holder.mCkeckBox = (CheckBox) v.findViewById(R.id.mCkeckBox);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			holder.titleView.setText(mCleckBoxList.get(position).getTitileName());
			// Detaches any earlier listener before setChecked. Otherwise, restoring a recycled
			// row's state could fire the old listener and send a request.
			holder.mCkeckBox.setOnCheckedChangeListener(null);
			holder.mCkeckBox.setChecked(mCleckBoxList.get(position).isCheck());
			// only an unchecked item can be selected; the current one stays locked
			if (!holder.mCkeckBox.isChecked())
			{
				holder.mCkeckBox.setEnabled(true);
				holder.mCkeckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Reacts only to a box becoming checked. The captured final position
						// identifies which item was chosen.
						if (isChecked)
						{
							
							// Set before the request so parseResponse knows which item to save and
							// mark.
							pos=position;
							setCulturalDegree(mCleckBoxList.get(position).getCheckValue());
							
						}
					}
				});
			}else 
			{
				holder.mCkeckBox.setEnabled(false);
			}
			return v;
		}
	}
	
}
