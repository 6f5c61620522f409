/*
 * Shows five fixed job-skill options as a checkbox list, loads the user's saved choices from the
 * server and posts the checked codes back when the user saves. onCreate builds the option models
 * before attaching the adapter, then sends a GET whose reply parseResponse turns into checked
 * flags through checkPositionMap. mCleckBoxList is the shared state: the adapter writes each
 * checkbox change into it, and the save request reads the checked entries from it. Both requests
 * answer through parseResponse, which tells them apart by their mType tag. A successful save
 * closes the screen.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import org.json.JSONObject;

public class SettingVocationalTechnologyActivity extends NBActivity implements View.OnClickListener {

	private ImageButton titleBtnLeft;
	private Button titleBtnRight;
	private TextView titleName;
	
	private ListView vocationalTechnologyList;
	private VocationalTechnologyAdapter mVocationalTechnologyAdapter;
	/**
	 * Holds the checked state for every row and is read by the adapter, by parseResponse and by
	 * the save request; its order is the display order.
	 */
	private List<CheckBoxListModel> mCleckBoxList = new ArrayList<CheckBoxListModel>();
	/**
	 * Maps a server option code to that option's index in mCleckBoxList; it is used to apply the
	 * codes in the GET reply.
	 */
	private Map<String, Integer> checkPositionMap = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_attention_area);
		init();
		setOnClickListener();
		getVocationalTechnologyList();
	}

	private void init() {
		titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		titleBtnRight = (Button) findViewById(R.id.titleBtnRight);
		titleName = (TextView) findViewById(R.id.titleName);
		
		vocationalTechnologyList = (ListView) findViewById(R.id.attentionAreaList);
		
		titleBtnRight.setText(R.string.save);
		titleName.setText(R.string.text_title_vocationalTechnology);
		
		// The models are filled before the adapter is set, so the first layout already has all
		// five rows.
		initData();
		mVocationalTechnologyAdapter = new VocationalTechnologyAdapter(
				SettingVocationalTechnologyActivity.this);
		vocationalTechnologyList.setAdapter(mVocationalTechnologyAdapter);
	}
	
	/**
	 * Each code's map index must equal the position at which its model is added; for example "03"
	 * is the third model added, so it maps to 2. A new option must be appended to the list and
	 * mapped to the next index.
	 */
	private void initData(){
		
		//美术设计
		CheckBoxListModel mCheckBoxListModel1 = new CheckBoxListModel();
		mCheckBoxListModel1.setCheck(false);
		mCheckBoxListModel1.setTitileName("美术设计");
		mCheckBoxListModel1.setCheckValue("01");
		mCleckBoxList.add(mCheckBoxListModel1);
		checkPositionMap.put("01", 0);
		
		//网页开发
		CheckBoxListModel mCheckBoxListModel2 = new CheckBoxListModel();
		mCheckBoxListModel2.setCheck(false);
		mCheckBoxListModel2.setTitileName("网页开发");
		mCheckBoxListModel2.setCheckValue("02");
		mCleckBoxList.add(mCheckBoxListModel2);
		checkPositionMap.put("02", 1);
		
		//产品经理
		CheckBoxListModel mCheckBoxListModel3 = new CheckBoxListModel();
		mCheckBoxListModel3.setCheck(false);
		mCheckBoxListModel3.setTitileName("产品经理");
		mCheckBoxListModel3.setCheckValue("03");
		mCleckBoxList.add(mCheckBoxListModel3);
		checkPositionMap.put("03", 2);
		
		//技术总监
		CheckBoxListModel mCheckBoxListModel4 = new CheckBoxListModel();
		mCheckBoxListModel4.setCheck(false);
		mCheckBoxListModel4.setTitileName("技术总监");
		mCheckBoxListModel4.setCheckValue("04");
		mCleckBoxList.add(mCheckBoxListModel4);
		checkPositionMap.put("04", 3);
		
		//销售经理
		CheckBoxListModel mCheckBoxListModel5 = new CheckBoxListModel();
		mCheckBoxListModel5.setCheck(false);
		mCheckBoxListModel5.setTitileName("销售经理");
		mCheckBoxListModel5.setCheckValue("05");
		mCleckBoxList.add(mCheckBoxListModel5);
		checkPositionMap.put("05", 4);
	}
	
	private void setOnClickListener() {
		titleBtnLeft.setOnClickListener(this);
		titleBtnRight.setOnClickListener(this);
	}
	
	/**
	 * Sends only the user id; parseResponse handles the reply under the Get_VocationalTechnology
	 * tag and calls dismissProgressDialog.
	 */
	private void getVocationalTechnologyList(){
		showNetLoading();
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		
		NBRequest mRequest = new NBRequest();
		mRequest.setmType("Get_VocationalTechnology");
		mRequest.sendRequest(m_handler, "getUserVtList.ctl",
				data, "GET", null);
	}
	
	private void setVocationalTechnologyList(){
		showNetLoading();
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("type", "vocationTechnical");
		
		String value = "";
		// Builds a comma-joined list of checked codes in display order; with "01" and "04"
		// checked, value becomes "01,04," before trimming.
		for(int i = 0; i < mCleckBoxList.size(); i++){
			if(mCleckBoxList.get(i).isCheck()){
				value += mCleckBoxList.get(i).getCheckValue()+",";
			}
		}
		// Drops the trailing comma, so "01,04," becomes "01,04"; with nothing checked, an empty
		// value is sent.
		if(value.length() > 0) value = value.substring(0, value.length() - 1);
		
		data.put("value", value);
		
		NBRequest mRequest = new NBRequest();
		mRequest.setmType("Set_VocationalTechnology");
		mRequest.sendRequest(m_handler, "user/modify.ctl",
				data, "POST", null);
	}

	@Override
	public void parseResponse(NBRequest request) {
		
		// The progress dialog is dismissed first so that every outcome, success or failure, clears
		// it.
		dismissProgressDialog();

		JSONObject jsonObj = request.getJSONObject();
		String code = request.getCode();
		
		// 请求成功
		if ("0".equals(code)) {

			if ("Get_VocationalTechnology".equals(request.getmType())) { 
				
				try {
					
					String stringBody = "";
					if (jsonObj != null)
						stringBody = jsonObj.optString("body");
					
					// An empty or absent body means no saved choices, so every row keeps the false
					// state set in initData.
					if (!"".equals(stringBody)) {
						
						// Empty pieces from the split, such as those produced by doubled commas,
						// are skipped below.
						String[] mCheckValue = stringBody.split(",");
						for(int i = 0; i < mCheckValue.length; i++){
							
						    if(!"".equals(mCheckValue[i])){
						    	// A code with no entry in checkPositionMap returns null, and
						    	// unboxing it throws. The catch then prints the trace, and the
						    	// remaining codes and the list refresh are skipped.
						    	mCleckBoxList.get(checkPositionMap.get(mCheckValue[i])).setCheck(true);
						    }
						}
						
						if(mVocationalTechnologyAdapter != null){
				    		 mVocationalTechnologyAdapter.notifyDataSetChanged();
				    	}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if ("Set_VocationalTechnology".equals(request.getmType())) {
				showToast(R.string.save_complete);
				finish();
			}
			
			// 请求失败
		} else {
			// Shows the server's message if it has one, otherwise a generic network error.
			String message = request.getMessage();
			if (message.equals(""))
				showToast(R.string.net_connect_error);
			else
				showToast(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtnLeft:
			finish();
			break;
		// The save button posts the current checked set; the reply arrives in parseResponse under
		// Set_VocationalTechnology.
		case R.id.titleBtnRight:
			setVocationalTechnologyList();
		default:
			break;
		}
	}
	
	/**
	 * Reads the outer activity's mCleckBoxList directly, so changes made elsewhere show only after
	 * notifyDataSetChanged.
	 */
	class VocationalTechnologyAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mLayoutInflater = null;

		public VocationalTechnologyAdapter(Context context) {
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
		public View getView(final int position, View contentView, ViewGroup arg2) {
			Holder mHolder;
			if (contentView == null) {
				contentView = mLayoutInflater.inflate(R.layout.list_attentionarea_item,
						null);
				mHolder = new Holder();
				mHolder.titleView = (TextView) contentView
						.findViewById(R.id.titleView);
				mHolder.mCkeckBox = (CheckBox)contentView.findViewById(R.id.mCkeckBox);
				contentView.setTag(mHolder);
			} else {
				mHolder = (Holder) contentView.getTag();
			}

			mHolder.titleView.setText(mCleckBoxList.get(position)
					.getTitileName());
			// The listener is cleared before setChecked because a recycled row still carries the
			// previous row's listener, which would copy this row's state into the wrong model.
			mHolder.mCkeckBox.setOnCheckedChangeListener(null);
			mHolder.mCkeckBox.setChecked(mCleckBoxList.get(position)
					.isCheck());
			mHolder.mCkeckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// position is captured per bind, so each toggle updates the model the row
					// currently shows.
					mCleckBoxList.get(position).setCheck(isChecked);
				}
			});
			return contentView;
		}
		
		class Holder{
			public TextView titleView;
			public CheckBox mCkeckBox;
		}
		
	}

}
