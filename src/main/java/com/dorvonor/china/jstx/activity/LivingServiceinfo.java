/*
 * Shows one shop passed in the intent under "am" and lets the user follow or unfollow it.
 * initIntent fills the name, photo and introduction from the model and asks the server for the
 * shop by id. That reply sets the follow state in flag, the care button text and the address.
 * Tapping care sends a follow request whose value is the opposite of flag, and the reply's flag
 * then replaces the state. A fixed grid of four drawables opens ScaleImageActivity at the tapped
 * index.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.LivingServiceModel;
import com.dorvonor.china.jstx.network.NBRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LivingServiceinfo extends NBActivity{//生活服务详情
	private ImageButton back;//返回按钮
	private ImageView activePhoto;//活动的图标
	private TextView name;//活动名称
	private TextView title;//活动标语
	private TextView activeInfo;//活动详情
	private TextView applyEndTime;
	private TextView activeArea;//活动地址
	private TextView care;//关注按钮
	private GridView grid;//图片grid
	private LivingServiceModel am;//活动实体
	ImageLoader loader;
	/**
	 * Follow state from the server, where "0" means not followed. It starts empty, so a care tap
	 * before the shop reply arrives sends value "0".
	 */
	private String flag="";
	private imageAdapter adapter;
	private List<LivingServiceModel> communities=new ArrayList<LivingServiceModel>();
	/**
	 * The same array feeds the grid and the full-screen viewer, so one index picks the same
	 * picture in each.
	 */
	private int[] drawables={R.drawable.careold,R.drawable.carefamily,R.drawable.caredisable,R.drawable.careoldtwo};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.living_info);
		getIntent();
		loader=new ImageLoader(this);
		initView();
		initIntent();
	}
	private void initView() {
		back=(ImageButton)findViewById(R.id.left_buttonTitleBarBack);
		activePhoto=(ImageView)findViewById(R.id.userPhoto);
		name=(TextView)findViewById(R.id.name);
		title=(TextView)findViewById(R.id.title);
		activeInfo=(TextView)findViewById(R.id.communityINfo);
		activeArea=(TextView)findViewById(R.id.activeArea);
		applyEndTime=(TextView)findViewById(R.id.applyEndtime);
		care=(TextView)findViewById(R.id.care);
		grid=(GridView)findViewById(R.id.grid);
		adapter=new imageAdapter(drawables);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(LivingServiceinfo.this,ScaleImageActivity.class);
				// The whole drawable array and the tapped index are passed so the viewer can open
				// at that picture.
				intent.putExtra("photos", drawables);
				intent.putExtra("position", position);
				startActivity(intent);
			}
			

		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		care.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// getDataFromServer is the follow toggle, not a reload of the shop data.
				getDataFromServer();
			}
			
		});
	}

	private void initIntent(){//初始化
		am=(LivingServiceModel) getIntent().getSerializableExtra("am");
		if(am!=null){
			// The follow state and the address are not in the intent model; they arrive only with
			// this request's reply.
			getShopById(am);
			if(am.getShopPhoto()!=null)
			loader.DisplayImage(am.getShopPhoto(), activePhoto, false);
			name.setText(am.getShopName());
			// "".endsWith(s) is true only for an empty s, so the introduction is shown when it is
			// non-null and non-empty; otherwise a placeholder is shown.
			if(am.getShopIntroduction()!=null&&!"".endsWith(am.getShopIntroduction())){
				activeInfo.setText(am.getShopIntroduction());
			}else{
				activeInfo.setText("这个活动暂时无介绍");
			}
			
		}
	}
	
	private void getShopById(LivingServiceModel am) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("shopId", am.getId());
		data.put("userid", AppApplication.getIUserVo().getUserid());
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("shop/getShopById.ctl");
		nbRequest.sendRequest(m_handler, "shop/getShopById.ctl", data, "POST", "JSON");
	}
	
	private void getDataFromServer(){//关注
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("shopId", am.getId());
		data.put("userid", AppApplication.getIUserVo().getUserid());
		// Sends the opposite of the current state: flag "0" sends value "1", while "1" or an empty
		// flag sends "0".
		if("0".equals(flag)){
			data.put("value", "1");
		}else{
			data.put("value", "0");
		}
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("shop/focusOnShop.ctl");
		nbRequest.sendRequest(m_handler, "shop/focusOnShop.ctl", data, "POST", "JSON");
	}

	class imageAdapter extends BaseAdapter{
		private int[] drawables;
		
		public imageAdapter(int[] drawables) {
			this.drawables=drawables;
		}

		@Override
		public int getCount() {
			// Matches the four entries of drawables; getView indexes that array by position, so a
			// larger count would throw.
			return 4;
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
			// Builds a new ImageView on every call; convertView is not reused.
			ImageView iv=new ImageView(LivingServiceinfo.this);
			iv.setImageResource(drawables[position]);
			return iv;
		}
		
	}

	@Override
	public boolean processError(NBRequest request) {
		System.out.println("processError--------------");
		return true;
	}
	
	@Override
	public void parseResponse(NBRequest request) {
		JSONObject jsonObj = request.getJSONObject();
		System.out.println(jsonObj);
		try {
			// Replies are told apart by the URL set on the request, and any other URL shows a
			// failure toast.
			if("shop/focusOnShop.ctl".equals(request.getUrl())){
				if(jsonObj!=null){
					if (jsonObj.has("code")) {
						Object obcode = jsonObj.get("code");
						String x = obcode.toString();
						// body and its flag are read before code is checked, so a reply without
						// them throws into the JSONException catch and leaves flag unchanged.
						JSONObject obj = jsonObj.getJSONObject("body");
						String resFlag=obj.getString("flag");
						// Only code "0" applies the returned flag: "0" makes the button offer
						// follow, and any other value makes it offer unfollow.
						if("0".equals(x)){
							if("0".equals(resFlag)){
								flag="0";
								care.setText("关注");
							}else{
								flag="1";
								care.setText("取消关注");
							}
						}else{
							showToast("请求失败");
						}
					}
				}
			}else if("shop/getShopById.ctl".equals(request.getUrl())){
				if(jsonObj!=null){
					if (jsonObj.has("code")) {
						Object obcode = jsonObj.get("code");
						String code = obcode.toString();
						if("0".equals(code)){
							JSONObject obj = jsonObj.getJSONObject("body");
							// The server flag overwrites the local state, so the next care tap
							// toggles from it.
							flag=obj.getString("flag");
							if("0".equals(flag))
								care.setText("关注");
							else
								care.setText("取消关注");
							
							String shopAddress=obj.getString("shopAddress");
							if(shopAddress!=null)
							activeArea.setText(shopAddress.toString());
						}
					}
				}
			}else{
				showToast("请求数据失败");
			}
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same payload as the follow toggle but posts it to the shop lookup URL.
	 */
	private void getCareStatus() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("shopId", am.getId());
		data.put("userid", AppApplication.getIUserVo().getUserid());
		if("0".equals(flag)){
			data.put("value", "1");
		}else{
			data.put("value", "0");
		}
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("shop/getShopById.ctl");
		nbRequest.sendRequest(m_handler, "shop/getShopById.ctl", data, "POST", "JSON");
	}
}
