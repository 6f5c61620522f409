/*
 * Lets the user choose areas of concern from nine fixed checkbox entries and save them to the
 * server. initData builds the entries and a map from each code to its row; getAttentionAreaList
 * asks for the user's saved codes, and parseResponse, branching on the request type, ticks the
 * matching rows through that map. The adapter writes each checkbox change back into the shared
 * list, and the save button joins the checked codes with commas and posts them. A successful save
 * shows a toast and closes the screen.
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

/***
 * 关注领域
 */
public class AttentionAreaActivity extends NBActivity implements View.OnClickListener {
    private ImageButton titleBtnLeft;
    private Button titleBtnRight;
    private TextView titleName;
    private ListView attentionAreaList;

    private AttentionAreaAdapter mAttentionAreaAdapter;

    /**
     * Entries in display order; the adapter reads and writes their checked state.
     */
    private List<CheckBoxListModel> mCleckBoxList = new ArrayList<CheckBoxListModel>();
    /**
     * Code to list index, "01" to 0 up to "09" to 8; it must match the order in which initData
     * adds entries.
     */
    private Map<String, Integer> checkPositionMap = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_attention_area);
        init();
        setOnClickListener();
        getAttentionAreaList();
    }

    private void init() {
        titleBtnLeft = (ImageButton)findViewById(R.id.titleBtnLeft);
        titleBtnRight = (Button)findViewById(R.id.titleBtnRight);
        titleName = (TextView)findViewById(R.id.titleName);
        attentionAreaList = (ListView)findViewById(R.id.attentionAreaList);
        titleBtnRight.setText(R.string.save);
        titleName.setText(R.string.areas_of_concern);

        initData();

        mAttentionAreaAdapter = new AttentionAreaAdapter(this);
        attentionAreaList.setAdapter(mAttentionAreaAdapter);

    }

    private void initData() {
        CheckBoxListModel bean1 = new CheckBoxListModel();
        bean1.setCheck(false);
        bean1.setTitileName("儿童");
        bean1.setCheckValue("01");
        mCleckBoxList.add(bean1);
        checkPositionMap.put("01", 0);

        CheckBoxListModel bean2 = new CheckBoxListModel();
        bean2.setCheck(false);
        bean2.setTitileName("老人");
        bean2.setCheckValue("02");
        mCleckBoxList.add(bean2);
        checkPositionMap.put("02", 1);

        CheckBoxListModel bean3 = new CheckBoxListModel();
        bean3.setCheck(false);
        bean3.setTitileName("助残");
        bean3.setCheckValue("03");
        mCleckBoxList.add(bean3);
        checkPositionMap.put("03", 2);

        CheckBoxListModel bean4 = new CheckBoxListModel();
        bean4.setCheck(false);
        bean4.setTitileName("法律");
        bean4.setCheckValue("04");
        mCleckBoxList.add(bean4);
        checkPositionMap.put("04", 3);

        CheckBoxListModel bean5 = new CheckBoxListModel();
        bean5.setCheck(false);
        bean5.setTitileName("卫生");
        bean5.setCheckValue("05");
        mCleckBoxList.add(bean5);
        checkPositionMap.put("05", 4);

        CheckBoxListModel bean6 = new CheckBoxListModel();
        bean6.setCheck(false);
        bean6.setTitileName("教育");
        bean6.setCheckValue("06");
        mCleckBoxList.add(bean6);
        checkPositionMap.put("06", 5);

        CheckBoxListModel bean7 = new CheckBoxListModel();
        bean7.setCheck(false);
        bean7.setTitileName("环保");
        bean7.setCheckValue("07");
        mCleckBoxList.add(bean7);
        checkPositionMap.put("07", 6);

        CheckBoxListModel bean8 = new CheckBoxListModel();
        bean8.setCheck(false);
        bean8.setTitileName("交通");
        bean8.setCheckValue("08");
        mCleckBoxList.add(bean8);
        checkPositionMap.put("08", 7);

        CheckBoxListModel bean9 = new CheckBoxListModel();
        bean9.setCheck(false);
        bean9.setTitileName("培训");
        bean9.setCheckValue("09");
        mCleckBoxList.add(bean9);
        checkPositionMap.put("09", 8);
    }

    private void setOnClickListener() {
        titleBtnLeft.setOnClickListener(this);
        titleBtnRight.setOnClickListener(this);
    }

    private void getAttentionAreaList() {
        showNetLoading();
        HashMap<String, String> data = new HashMap<String, String>();
        // The user id comes from shared preferences, with an empty string when none is stored.
        data.put("userid", SharedPrefereceHelper.getString("userid", ""));
        NBRequest nbRequest = new NBRequest();
        nbRequest.setmType("Get_AttentionArea");
        nbRequest.sendRequest(this.m_handler, "getUserEaList.ctl", data, "GET", null);
    }

    private void setAttentionAreaList() {
        showNetLoading();

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", SharedPrefereceHelper.getString("userid", ""));
        data.put("type", "expertiseArea");
        String value = "";
        // Example: with rows 0 and 2 checked, value becomes "01,03," and the trailing comma is cut
        // to give "01,03"; with none checked it stays empty.
        for (int i = 0; i < mCleckBoxList.size(); i++) {
            if (mCleckBoxList.get(i).isCheck()) {
                value = value + mCleckBoxList.get(i).getCheckValue() + ",";
            }
        }
        if (value.length() > 0) {
            value = value.substring(0, value.length() - 1);
        }
        data.put("value", value);
        NBRequest nbRequest = new NBRequest();
        nbRequest.setmType("Set_AttentionArea");
        nbRequest.sendRequest(this.m_handler, "user/modify.ctl", data, "POST", null);
    }

    @Override
    public void parseResponse(NBRequest request) {
        this.dismissProgressDialog();
        JSONObject jsonObj = request.getJSONObject();
        // Success is judged by the request's code, not by fields read from the JSON here.
        String code = request.getCode();
        if ("0".equals(code)) {
            if ("Get_AttentionArea".equals(request.getmType())) {
                try {
                    String stringBody = "";
                    if (jsonObj != null) {
                        stringBody = jsonObj.optString("body");
                    }

                    if (!"".equals(stringBody)) {
                        // Example: a body of "02,05" ticks rows 1 and 4. Empty pieces, as from a
                        // trailing comma, are skipped. A code missing from the map yields null,
                        // which throws on unboxing; the catch below ends ticking there.
                        String[] myCheckValue = stringBody.split(",");
                        for (int i = 0; i < myCheckValue.length; i++) {
                            if (!"".equals(myCheckValue[i])) {
                                mCleckBoxList.get(checkPositionMap.get(myCheckValue[i])).setCheck(true);
                            }
                        }
                        if (mAttentionAreaAdapter != null) {
                            mAttentionAreaAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("Set_AttentionArea".equals(request.getmType())) {
                showToast(R.string.save_complete);
                finish();
            }
        } else {
            String msg = request.getMessage();
            // An empty server message falls back to the connection error text.
            if (msg.equals("")) {
                showToast(R.string.net_connect_error);
            } else {
                showToast(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titleBtnLeft:
            finish();
            break;
		case R.id.titleBtnRight:
			setAttentionAreaList();
			break;
		default:
			break;
		}
	}
    
    class AttentionAreaAdapter extends BaseAdapter{
    	private Context mContext;
    	private LayoutInflater mLayoutInflater=null;
    	
    	public AttentionAreaAdapter(Context context){
    		mContext=context;
    		mLayoutInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
		@Override
		public int getCount() {
			return mCleckBoxList!=null?mCleckBoxList.size():0;
		}

		@Override
		public Object getItem(int arg0) {
			return mCleckBoxList!=null?mCleckBoxList.get(arg0):null;
		}

		@Override
		public long getItemId(int arg0) {
			// Rows are fixed, so the position serves as the id.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			Holder holder;
			// Rows are reused: a new view is inflated only when none is handed back, and its
			// looked-up children are kept in the tag.
			if(convertView==null){
				convertView=mLayoutInflater.inflate(R.layout.list_attentionarea_item, null);
				holder=new Holder();
				holder.titleView=(TextView) convertView.findViewById(R.id.titleView);
				holder.mCkeckBox=(CheckBox) convertView.findViewById(R.id.mCkeckBox);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			holder.titleView.setText(mCleckBoxList.get(position).getTitileName());

			// detach the recycled row's listener so it does not write into the previous position
			holder.mCkeckBox.setOnCheckedChangeListener(null);
			holder.mCkeckBox.setChecked(mCleckBoxList.get(position).isCheck());
			
			// The listener captures this call's position, so a toggle updates the entry now shown
			// in this row.
			holder.mCkeckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mCleckBoxList.get(position).setCheck(isChecked);
				}
			});
			
			return convertView;
		}
    	
    	class Holder{
    		public TextView titleView;
    		public CheckBox mCkeckBox;
    	}
    }
}
