/*
 * Shows a list of activities fetched from the server and opens a detail screen for the one tapped.
 * onCreate builds the views, initList binds CurrentAdapter to the ListView, and getDataFromServer
 * posts the list request. parseResponse turns each entry of the reply's "body" array into an
 * ActivitiesModel, appends it to communities and notifies the adapter. The adapter draws one row
 * per entry in that shared list. Both the list's item listener and each row's own click listener
 * send the entry at the tapped position to ActiviteInfo as the "am" extra.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.ActivitiesModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.view.LoadingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentEventsActivity extends NBActivity implements OnClickListener {
	private ImageButton back ;
    private TextView titleName;
    /**
     * Shared backing list: parseResponse appends to it, the adapter reads its size and entries,
     * and both click paths index it by row position, so row positions and list indices must stay
     * aligned.
     */
    private List<ActivitiesModel> communities = new ArrayList<ActivitiesModel>();
    private CurrentAdapter adapter;
    private ListView friend_add_list;
    public View convertView;
    private int firstItem;
	private int visibleItem;
	private int totalItem;
	private LoadingHelper loadingHelper;
	private LinearLayout loading_empty_prompt_linear;
	private TextView loading_empty_text;
    private int currentPage = 0;
    private ImageLoader imgLoader = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_event);
		// Created before initView runs, because getView loads row images through it.
		this.imgLoader=new ImageLoader(this);
		 initView();
		
	}
	
	private void initView(){

		 titleName = (TextView) findViewById(R.id.title_name);
		 titleName.setText("当前活动");
		 back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		 back.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		
		// initList must come first, since the reply handling calls notifyDataSetChanged on the
		// adapter that initList creates.
		initList();
		getDataFromServer();

	}
	
	/**
	 * Always asks for page "1" with list type "4" and status "0"; the reply is handled by
	 * parseResponse through m_handler.
	 */
	private void getDataFromServer() {

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("getListType", "4");
		// Appending "" turns the user id into a String, whatever type getUserid returns.
		data.put("userid",AppApplication.getIUserVo().getUserid()+"");
		data.put("currentpage", "1");
		data.put("status", "0");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler,"getActivitiesListByParams.ctl", data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		 JSONObject jsonObj = request.getJSONObject();
		 System.out.println(jsonObj);
			if (jsonObj != null) {
				try {
					if (jsonObj.has("code")) {
						Object obcode = jsonObj.get("code");
						// Comparing the text form lets both a numeric 0 and a string "0" count as
						// success; for example, a JSON code of 0 becomes "0" here.
						String x = obcode.toString();
						if ("0".equals(x)) {
							// A missing "body" key or any missing field below makes a get call
							// throw. The catch then skips notifyDataSetChanged, although models
							// added before the failure stay in communities.
							JSONArray array = jsonObj.getJSONArray("body");
							for(int i = 0;i < array.length(); i++){
								JSONObject jsonModel = (JSONObject) array.get(i);
								ActivitiesModel am =  new ActivitiesModel();
								am.setActivName(jsonModel.getString("acName"));
								am.setPublishType(jsonModel.getString("publisherType"));
								am.setCommunId(jsonModel.getString("publisherId"));
								am.setDistance(jsonModel.getString("distance"));
								am.setActivStartTime(jsonModel.getString("acBeginTime"));
								am.setActivEndTime(jsonModel.getString("acEndTime"));
								am.setAcContent(jsonModel.getString("acContent"));
								am.setApplyEndTim(jsonModel.getString("applyEndTime"));
								am.setActivId(jsonModel.getString("acId"));
								am.setAcType(jsonModel.getString("acType"));
								am.setActivPhoto(jsonModel.getString("acImg"));
								am.setActivPlace(jsonModel.getString("acPlace"));
								am.setActivStatus(jsonModel.getString("acStatus"));
								// Nothing here clears communities, so each successful reply adds
								// its entries after the rows already shown.
								communities.add(am);
								
							}
						    adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
	
	}
	
	private void initList() {
		loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
		friend_add_list = (ListView) findViewById(R.id.friend_add_list);
		adapter = new CurrentAdapter();
		friend_add_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(CurrentEventsActivity.this,ActiviteInfo.class);
				// The position indexes communities directly.
				intent.putExtra("am", communities.get(position));
				startActivity(intent);

			}
		});
		friend_add_list.setAdapter(adapter);
	}
	/**
	 * Row count comes straight from communities, and each row is built from
	 * communities.get(position).
	 */
	class CurrentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return communities.size();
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
			Holder holder;
			// A recycled row already carries its Holder as its tag, so only a freshly inflated row
			// needs its child views looked up and stored.
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				LayoutInflater service = (LayoutInflater) CurrentEventsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = service.inflate(R.layout.current_avtivity_item, null);				
				holder.name=(TextView)convertView.findViewById(R.id.friend_name);				
				holder.content=(TextView) convertView.findViewById(R.id.connect_msg);			
				holder.agreen = (Button) convertView.findViewById(R.id.agreen_btn);
				holder.headimg=(ImageView) convertView.findViewById(R.id.head_img_address);
				convertView.setTag(holder);
			}
			// recycled rows are rebound to the current position as well
			imgLoader.DisplayImage(NetConstants.IMG_DOWNLOAD_URL+communities.get(position).getActivPhoto(), holder.headimg, false);
			holder.content.setText(communities.get(position).getActivStartTime()+"~"+communities.get(position).getActivEndTime());
			holder.name.setText(communities.get(position).getActivName());                       
			imgLoader.DisplayImage(NetConstants.IMG_DOWNLOAD_URL+communities.get(position).getActivPhoto(), holder.headimg, false);
            // Maps status "0", "1" and "2" to not started, in progress and ended. Any other value
            // leaves the button text unchanged, which on a recycled row is the previous entry's
            // label.
            if("0".equals(communities.get(position).getActivStatus())){
            	holder.agreen.setText("未开始");
            } 
            else if ("1".equals(communities.get(position).getActivStatus())) {
            	 holder.agreen.setText("进行中");
            }else if ("2".equals(communities.get(position).getActivStatus())) {
            	 holder.agreen.setText("已结束");
            }
           // A new listener is attached on every bind, so the position it captures is always the
           // row's current one.
           convertView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {					
				Intent intent = new Intent(CurrentEventsActivity.this,ActiviteInfo.class);
				intent.putExtra("am", communities.get(position));
				startActivity(intent);
				
			}
		});

			return convertView;
		}

		class Holder {
			public String faId; 
			public TextView name;
			public TextView content;
			public ImageView headimg;
			public Button agreen;
		}
	}

	

	@Override
	public void onClick(View v) {		
		
	}
}
