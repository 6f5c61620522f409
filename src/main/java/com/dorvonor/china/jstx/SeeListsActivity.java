/*
 * Shows one customer's visit checklist as a table and records entering and leaving the shop, each
 * with a location fix. onCreate marks the next fix as an enter, and initview wires the screen and
 * asks getAll.htk for the visit content. That reply starts the location client; its fix posts an
 * enter to saveShop.htk, and the returned visitNo drives getVisited.htk, which rebuilds the
 * product rows and column ticks. The finish button sets the shared "isfirstshop" flag to "2" and
 * restarts location, so the next fix posts a leave, whose success closes the screen. Every server
 * reply arrives in parseResponse, which branches on the request URL, and state passes between the
 * steps through fields and SharedPrefereceHelper keys.
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.Clientvo;
import com.dorvonor.china.jstx.model.InOrOutshop;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.ChenlieActivity;
import com.dorvonor.china.office.CuxiaoActivity;
import com.dorvonor.china.office.DinghuoActivity;
import com.dorvonor.china.office.JinchangActivity;
import com.dorvonor.china.office.JsonUitl;
import com.dorvonor.china.office.KunCunActivity;
import com.dorvonor.china.office.Stone;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看拜访内容
 */
public class SeeListsActivity extends NBActivity1 implements View.OnClickListener{
	/**
	 * Read from the intent with a default of true; when false the finish button is hidden, and the
	 * value is forwarded to every sub-screen.
	 */
	private boolean ischanged;
	/**
	 * Visit number from the intent; loadStatus replaces it with the stored "visitNo" when it is
	 * empty, and the leave record and onClick send it on.
	 */
	private String visitNo;
	/**
	 * One entry per product row from getVisited.htk, each carrying the seven column flags; it is
	 * cleared and refilled on each such reply.
	 */
	private ArrayList<Clientvo> namelist=new ArrayList<Clientvo>();
	/**
	 * Visit content items from getAll.htk in arrival order; the first seven name the column
	 * headers.
	 */
	private ArrayList<Clientvo> list;
	private String customerId, inShopStatus,customerName,personalNo;
	private String taskId,fromNotification;
	private LinearLayout linearLayout,mTableState,linear_kucun,linear_dingdan,linear_jinchang,linear_xundian,
	linear_cuxiao,linear_jingpin, linear_xiaoliang,linear_num,mProductName,mSeeTable;
	/**
	 * The seven header TextViews, in the same column order as the linear_ containers; index i
	 * shows the name of item i of list.
	 */
	private ArrayList<View> viewlist;
	/**
	 * Product ids and names, kept index-aligned with namelist and passed as extras to whichever
	 * sub-screen is opened.
	 */
	private ArrayList<String> productIDlist=new ArrayList<String>(); 
	private ArrayList<String> productlist=new ArrayList<String>(); 

	/**
	 * Configured in initview but started only when getAll.htk answers or the finish button is
	 * pressed; the enter and leave handlers stop it first.
	 */
	private LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();
	/**
	 * Supplies storyboardsId and skuNo for the enter and leave records; it is taken from the last
	 * element of the getAll.htk data array, or left empty when that array is empty.
	 */
	private InOrOutshop inOrOutshop;

	/**
	 * Column flags ones to sevens are set true in parseResponse when any product row has that
	 * column true, and onClick then adds "check"="1" to that column's intent. This code only ever
	 * sets them true, so a flag stays set for the life of the activity.
	 */
	private boolean ones=false;
	private boolean twos=false;
	private boolean threes=false;
	private boolean fours=false;
	private boolean fives=false;
	private boolean sixs=false;
	private boolean sevens=false;
	private boolean eights=false;
	private boolean nines=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_lists);
		mProductName=(LinearLayout)this.findViewById(R.id.see_table_product_name);
		mSeeTable=(LinearLayout)this.findViewById(R.id.see_table);
		
		// Setting "isfirstshop" to "1" before initview makes the first location fix post an enter
		// record.
		SharedPrefereceHelper.putString("isfirstshop", "1");
		initview();
	}

	@Override
	protected void onRestart() {
		// Returning from a sub-screen reloads the ticks, since work done there can change what
		// getVisited.htk reports.
		super.onRestart();
		loadStatus();
	}
	
	private void initview() {
		
		// The extras are read before anything uses them; customerId and personalNo go into every
		// request below.
		Intent intent = this.getIntent();
		customerName = intent.getStringExtra("customerName");
		customerId = intent.getStringExtra("customerId");
		visitNo=intent.getStringExtra("visitNo");
		taskId=intent.getStringExtra("taskId");
		personalNo=intent.getStringExtra("personalNo");
		ischanged = intent.getBooleanExtra("ischanged", true);
		fromNotification = intent.getStringExtra("fromNotification");

		// Read once here; a value of "1" lets the finish button start the leave flow.
		inShopStatus=SharedPrefereceHelper.getString("inShopStatus", "");
		TextView client = (TextView) this.findViewById(R.id.client);
		client.setText(customerName);
		client.setTextColor(getResources().getColor(R.color.ivory));

		Button btn_file = (Button) this.findViewById(R.id.btn_file);
		btn_file.setText("完成");
		btn_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only when the shop is marked entered: it switches "isfirstshop" to "2" so the
				// listener's next fix calls initoutshop, marks the shop left, and starts location
				// to get that fix.
				if (inShopStatus.equals("1")) {
					SharedPrefereceHelper.putString("isfirstshop", "2");
					SharedPrefereceHelper.putString("inShopStatus", "0");
					mLocClient.start();
				}else{
					Toast.makeText(SeeListsActivity.this, "已经离店了", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// In read-only mode the button keeps its layout space but is not shown.
		if (ischanged == false)
			btn_file.setVisibility(View.INVISIBLE);

		TextView tv_kucun=(TextView)this.findViewById(R.id.tv_kucun);
		TextView tv_dingdan=(TextView)this.findViewById(R.id.tv_dingdan);
		TextView tv_jinchang=(TextView)this.findViewById(R.id.tv_jinchang);
		TextView tv_xundian=(TextView)this.findViewById(R.id.tv_xundian);
		TextView tv_cuxiao=(TextView)this.findViewById(R.id.tv_cuxiao);
		TextView tv_jingpin=(TextView)this.findViewById(R.id.tv_jingpin);
		TextView tv_xiaoliang=(TextView)this.findViewById(R.id.tv_xiaoliang);
		viewlist=new ArrayList<View>();
		viewlist.add(tv_kucun);
		viewlist.add(tv_dingdan);
		viewlist.add(tv_jinchang);
		viewlist.add(tv_xundian);
		viewlist.add(tv_cuxiao);
		viewlist.add(tv_jingpin);
		viewlist.add(tv_xiaoliang);

		linear_num=(LinearLayout) this.findViewById(R.id.see_table_num);
		linear_kucun = (LinearLayout) this.findViewById(R.id.linear_kucun);
		linear_dingdan = (LinearLayout) this.findViewById(R.id.linear_dingdan);
		linear_jinchang = (LinearLayout) this.findViewById(R.id.linear_jinchang);
		linear_xundian = (LinearLayout) this.findViewById(R.id.linear_xundian);
		linear_cuxiao = (LinearLayout) this.findViewById(R.id.linear_cuxiao);
		linear_jingpin = (LinearLayout) this.findViewById(R.id.linear_jingpin);
		linear_xiaoliang = (LinearLayout) this.findViewById(R.id.linear_xiaoliang);
		// Requests the visit content; its reply starts mLocClient, which is created and configured
		// just below.
		loadcustomer();

		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// While started, the client delivers a fix every 30000 ms; the enter and leave handlers
		// stop it so that each flow sends one record.
		option.setScanSpan(30000);
		mLocClient.setLocOption(option);

	}

	/**
	 * 初始化摊点清单状态及拜访内容
	 */
	public void loadcustomer() {


		// Posts personalNo and customerId to getAll.htk; the progress dialog is closed at the top
		// of parseResponse.
		DownLoadDialogUtils.showProgressDialog(this);

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo", personalNo);
		data.put("customerId", customerId);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/storyBoards/getAll.htk",
				data, "POST",
				"JSON");
	}

	/**
	 * 初始化状态
	 */
	public void loadStatus() {


		// Asks getVisited.htk for the per-product ticks. visitNo comes from the intent if it is
		// non-empty, otherwise from the "visitNo" preference written by the enter reply; if both
		// are empty the key is left out.
		DownLoadDialogUtils.showProgressDialog(this);

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo", personalNo);
		data.put("customerId", customerId);
		if(!visitNo.equals("")){
			data.put("visitNo", visitNo);
		}else{
			visitNo=SharedPrefereceHelper.getString("visitNo", "");
			if(!visitNo.equals(""))
				data.put("visitNo", visitNo);
		}
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/baseVisit/getVisited.htk",
				data, "POST",
				"JSON");
	}

	// 定位
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Each fix is saved as "lat,lng" under "location_11" (for example 31.2 and 121.5 give
		 * "31.2,121.5"), then "isfirstshop" picks the action: "1" posts an enter, "2" posts a
		 * leave, and any other value only stores the position.
		 */
		@Override
		public void onReceiveLocation(BDLocation location){
			
			StringBuffer sb = new StringBuffer(256);
			sb.append(location.getLatitude());
			sb.append(",");
			sb.append(location.getLongitude());
			String locan = sb.toString();
			SharedPrefereceHelper.putString("location_11", locan);
			
			Log.e("locg", locan);
			
			String isfirstshop = SharedPrefereceHelper.getString("isfirstshop", "");
			if (isfirstshop.equals("1")) {
				initinshop();
			}
			if (isfirstshop.equals("2")) {
				initoutshop();
			}

		}
		
		/**
		 * Empty; only onReceiveLocation acts on fixes.
		 */
		public void onReceivePoi(BDLocation arg0) {
		}
	}
	/**
	 * 进店
	 */
	private void initinshop() {
		// Location is stopped first so that later periodic fixes post no repeat enters. Builds one
		// Stone with finishStatus "0", the stored coordinates as inCoord and the storyboard and
		// SKU from inOrOutshop, which is always set by then because location starts only from the
		// getAll.htk reply.
		mLocClient.stop();
		String loction = SharedPrefereceHelper.getString("location_11", "");
		ArrayList<Stone> list = new ArrayList<Stone>();
		Stone stone = new Stone();
		stone.setCustomerId(customerId);
		stone.setFinishStatus("0");
		stone.setInCoord(loction);// 进店定位
		stone.setInDeviation("0");
		stone.setSkuNo(inOrOutshop.getSkuNo());
		stone.setStoryboardsId(inOrOutshop.getStoryboardsId());
		list.add(stone);
		String json = JsonUitl.changeArrayDateToJson(list);
		SharedPrefereceHelper.putString("isInShop", "1");// 正在进店

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("basevisit", json);
		data.put("taskId", taskId);
		data.put("shopType", "in");
		data.put("personalNo", personalNo);

		// 从通知进入时附带上级人员
		if ("1".equals(fromNotification))
			data.put("parentPersonal", SharedPrefereceHelper.getString("userAisinNum", ""));

		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/baseVisit/saveShop.htk",
				data, "POST",
				"JSON");
	}
	/**
	 * 离店
	 */
	private void initoutshop() {
		// Same shape as the enter record, but with finishStatus "1", outCoord, visitNo and
		// customerNo, and sent through sendRequest1 with an extra 10000 argument.
		mLocClient.stop(); // 关闭定位

		showProgressDialog("离店中", true);
		String loction = SharedPrefereceHelper.getString("location_11", "");
		ArrayList<Stone> stonelist = new ArrayList<Stone>();
		new Gson();
		Stone stone = new Stone();
		stone.setCustomerId(customerId);
		stone.setFinishStatus("1");
		stone.setOutCoord(loction);// 离店定位
		stone.setOutDeviation("0");
		stone.setSkuNo(inOrOutshop.getSkuNo());
		stone.setStoryboardsId(inOrOutshop.getStoryboardsId());
		stone.setVisitNo(visitNo);
		stonelist.add(stone);
		// Set after the add but still serialised, because the list holds this same object.
		stone.setCustomerNo(customerId);
		String json2 = JsonUitl.changeArrayDateToJson(stonelist);
		Log.e("json2", json2);

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("basevisit", json2);
		data.put("taskId", taskId);
		data.put("shopType", "out");
		data.put("personalNo", personalNo);

		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/baseVisit/saveShop.htk",
		data, "POST",
		"JSON",10000);
	}
	@Override
	public void parseResponse(NBRequest1 request) {
		
		 // Every reply closes the progress dialog first. A reply with no JSON body or no "success"
		 // key is otherwise ignored; a "success" of false shows "msg" but still falls through to
		 // the URL branches below.
		 DownLoadDialogUtils.dismissDialog();
		
		String error = request.getError();
		if (error != null) {
			Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}

		JSONObject object = request.getJSONObject();

		if (object == null)
			return;
		if (object.has("success")) {

			try {
				Object obj = object.get("success");
				if (obj.toString().equals("false")) {
					obj = object.get("msg");
					String toast = obj.toString();

					Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
				}

				//获取拜访内容
				if (request.getUrl().equals("/app/storyBoards/getAll.htk")) {

					// Location starts only once the visit content is known, so inOrOutshop is set
					// before the first fix needs it.
					mLocClient.start();
					JSONArray json = object.getJSONArray("data");
					if (json.length() == 0) {

						Toast.makeText(SeeListsActivity.this, "未设置拜访内容，请联系管理员",
								Toast.LENGTH_SHORT).show();
						dismissProgressDialog();

						// An empty InOrOutshop means the enter and leave records still have an
						// object to read; its storyboard and SKU stay unset.
						inOrOutshop = new InOrOutshop();

					} else {
						list = new ArrayList<Clientvo>();
						for (int i = 0; i < json.length(); i++) {
							JSONObject sonObject = json.getJSONObject(i);
							// A new InOrOutshop for each element, so after the loop it holds the
							// last element's storyboardsId and skuNo.
							inOrOutshop = new InOrOutshop();
							int storyboardsId = sonObject.getInt("storyboardsId");
							inOrOutshop.setStoryboardsId(storyboardsId);
							String skuNo = sonObject.getString("skuNo");
							inOrOutshop.setSkuNo(skuNo);
							JSONArray array = sonObject.getJSONArray("list");

							String jsonarray = array.toString();
							String seelistjson = SharedPrefereceHelper
									.getString("seelistjson", jsonarray);


							// Items from every element collect in list; with two elements of 3 and
							// 5 items, the headers show items 1 to 7 of the 8.
							for (int j = 0; j < array.length(); j++) {

								JSONObject sonObject1 = array.getJSONObject(j);

								Clientvo clientvo = new Clientvo();
								clientvo.setVisitName(sonObject1.getString("visitName"));
								clientvo.setVisitDesc(sonObject1.getString("visitDesc"));
								clientvo.setVid(sonObject1.getInt("vid"));
								clientvo.setPicStatus(sonObject1.getInt("picStatus"));
								clientvo.setIrelevanceId(sonObject1.getString("irelevanceId"));
								clientvo.setNotNull(sonObject1.getBoolean("isNotNull"));
								list.add(clientvo);

							}
							// 展现标题内容
							putTitle();
						}

					}
				}

				// 初始化状态
				if (request.getUrl().equals("/app/baseVisit/getVisited.htk")) {
					// Rows come from "msg"; the competitor column takes its value from the single
					// top-level flag "o", shared by every row, not from a per-row key.
					JSONArray array1=object.optJSONArray("msg");

					boolean jingpin = object.optBoolean("o");
					if (array1 != null) {
						// In this branch all rows and column cells are cleared before refilling,
						// so a reload does not append duplicate rows.
						namelist.clear();
						productIDlist.clear();
						productlist.clear();
						linear_num.removeAllViews();
	                    linear_cuxiao.removeAllViews();
	    				linear_kucun.removeAllViews();
	    				linear_jinchang.removeAllViews();
	    				linear_jingpin.removeAllViews();
	    				linear_xiaoliang.removeAllViews();
	    				linear_xundian.removeAllViews();
	    				linear_cuxiao.removeAllViews();
	    				linear_dingdan.removeAllViews();
	    				mProductName.removeAllViews();

						for (int i = 0; i < array1.length(); i++) {
							JSONObject sonObject = array1.optJSONObject(i);
							String name = sonObject.optString("name");
							String so_no = sonObject.optString("id");
							boolean one = sonObject.optBoolean("1");
							boolean two = sonObject.optBoolean("2");
							boolean three = sonObject.optBoolean("3");
							boolean four = sonObject.optBoolean("4");
							boolean five = sonObject.optBoolean("5");
							boolean six = jingpin;
							boolean seven = sonObject.optBoolean("7");

						// Each flag turns true as soon as any row has that column ticked.
						if(one){
							ones=true;
						}

						if(two){
							twos=true;
						}

						if(three){
							threes=true;
						}

						if(four){
							fours=true;
						}

						if(five){
							fives =true;
						}

						if(six){
							sixs=true;
						}

						if(seven){
							sevens=true;
						}

							// productlist and productIDlist are appended in the same order as
							// namelist, which keeps the three index-aligned.
							Clientvo clientvoo = new Clientvo();
							clientvoo.setName(name);
							clientvoo.setOne(one);
							clientvoo.setTwo(two);
							clientvoo.setThree(three);
							clientvoo.setFour(four);
							clientvoo.setFive(five);
							clientvoo.setSix(six);
							clientvoo.setSeven(seven);
							namelist.add(clientvoo);
							productlist.add(name);
							productIDlist.add(so_no);

						}
					}
					// putView builds the cells, and getOnclick makes this activity the click
					// handler for the seven columns.
					putView();
					getOnclick();
				}

				if(request.getUrl().equals("/app/baseVisit/saveShop.htk")){


					String isfirstshop=SharedPrefereceHelper.getString("isfirstshop","");
					// "2" means this response answers the leave request: if it succeeded, the screen closes and the
					// "Specific" broadcast is sent. Any other value means it was the enter
					// request, whose returned visitNo is stored and used to reload status.
					if(isfirstshop.equals("2")){
						if(object.get("success").toString().equals("false"))
							return;
						Toast.makeText(SeeListsActivity.this, "离店成功", Toast.LENGTH_SHORT).show();

						finish();

						Intent intent=new Intent();
						intent.setAction("Specific");
						sendBroadcast(intent);
					}else{
						// The local visitNo shadows the field; the value is only stored, so
						// loadStatus uses it when the intent carried no visitNo.
						JSONObject jsont=object.getJSONObject("data");
						String visitNo=jsont.getString("visitNo");

						SharedPrefereceHelper.putString("visitNo", visitNo);

						loadStatus();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//将标题栏的数据放进去
	private void putTitle() {

		// Bounded by both sizes: extra items are ignored, and headers with no item keep their
		// layout text.
		for(int i=0;i<list.size() && i<viewlist.size();i++){
			Clientvo vo=list.get(i);
			TextView view=(TextView)viewlist.get(i);
			view.setText(vo.getVisitName());
		}
	}
	/**
	 * 展现数据
	 */
	private void putView() {
		// Row height in pixels comes from the y120 string resource, parsed as a float and rounded,
		// so "45.6" would give 46. Every cell uses this height so the separate column layouts line
		// up row by row.
		String se=getString(R.string.y120);
		Float s=Float.valueOf(se);
		int all=Math.round(s);
		// Column of 1-based row numbers, followed by the column of product names.
		for (int i = 0; i < namelist.size(); i++) {
			TextView textview = new TextView(this);
			textview.setBackgroundResource(R.drawable.backgrounshape);
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(14);
			textview.setTextColor(Color.BLACK);
			textview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, all));
			textview.setText((i + 1) + "");
			linear_num.addView(textview);
		}
		for (int i = 0; i < namelist.size(); i++) {
			Clientvo name = namelist.get(i);
			TextView textview = new TextView(this);
			textview.setBackgroundResource(R.drawable.backgrounshape);
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(14);
			textview.setTextColor(Color.BLACK);
			textview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, all));
			textview.setText(name.getName());
			mProductName.addView(textview);
		}
		// Each of the seven column loops adds one cell per row, showing "√" when that row's flag
		// for the column is true and leaving it blank otherwise.
		for(int m=0;m<namelist.size();m++){
			Clientvo c = namelist.get(m);
			boolean isone = c.isOne();
			TextView textview = new TextView(this);
			textview.setBackgroundResource(R.drawable.backgrounshape);
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(14);
			if (isone) {
				textview.setText("√");
			}
			textview.setTextColor(Color.BLACK);
			textview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, all));
			linear_kucun.addView(textview);
		}

		for(int m=0;m<namelist.size();m++){
			Clientvo c = namelist.get(m);
			boolean istwo = c.isTwo();
			TextView textview = new TextView(this);
			textview.setBackgroundResource(R.drawable.backgrounshape);
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(14);
			if (istwo) {
				textview.setText("√");
			}
			textview.setTextColor(Color.BLACK);
			textview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, all));
			linear_dingdan.addView(textview);
		}

		for(int m=0;m<namelist.size();m++){
			Clientvo c = namelist.get(m);
			boolean isthree = c.isThree();
			TextView textview = new TextView(this);
			textview.setBackgroundResource(R.drawable.backgrounshape);
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(14);
			if (isthree) {
				textview.setText("√");
			}
			textview.setTextColor(Color.BLACK);
			textview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, all));
			linear_jinchang.addView(textview);
		}


		for(int m=0;m<namelist.size();m++){
			Clientvo c = namelist.get(m);
			boolean isFour = c.isFour();
			TextView textview = new TextView(this);
			textview.setBackgroundResource(R.drawable.backgrounshape);
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(14);
			if (isFour) {
				textview.setText("√");
			}
			textview.setTextColor(Color.BLACK);
			textview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, all));
			linear_xundian.addView(textview);
		}

		for(int m=0;m<namelist.size();m++){
			Clientvo c = namelist.get(m);
			boolean isFive = c.isFive();
			TextView textview = new TextView(this);
			textview.setBackgroundResource(R.drawable.backgrounshape);
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(14);
			if (isFive) {
				textview.setText("√");
			}
			textview.setTextColor(Color.BLACK);
			textview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, all));
			linear_cuxiao.addView(textview);
		}

		for(int m=0;m<namelist.size();m++){
			Clientvo c = namelist.get(m);
			boolean isSix = c.isSix();
			TextView textview = new TextView(this);
			textview.setBackgroundResource(R.drawable.backgrounshape);
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(14);
			if (isSix) {
				textview.setText("√");
			}
			textview.setTextColor(Color.BLACK);
			textview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, all));
			linear_jingpin.addView(textview);
		}

		for(int m=0;m<namelist.size();m++){
			Clientvo c = namelist.get(m);
			boolean isSeven = c.isSeven();
			TextView textview = new TextView(this);
			textview.setBackgroundResource(R.drawable.backgrounshape);
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(14);
			if (isSeven) {
				textview.setText("√");
			}
			textview.setTextColor(Color.BLACK);
			textview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,all));
			linear_xiaoliang.addView(textview);
		}
	}

	/**
	 * Clicks are caught on whole column containers, not single cells, so a tap anywhere in a
	 * column opens that column's screen.
	 */
	private void getOnclick(){
		linear_cuxiao.setOnClickListener(this);
		linear_dingdan.setOnClickListener(this);
		linear_jinchang.setOnClickListener(this);
		linear_jingpin.setOnClickListener(this);
		linear_kucun.setOnClickListener(this);
		linear_xiaoliang.setOnClickListener(this);
		linear_xundian.setOnClickListener(this);
	
	}
	// 注销定位监听
	@Override
	protected void onDestroy() {
		// Stops the client and unregisters the listener so that no fix is handled after the
		// activity is gone.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		super.onDestroy();
		
	}
	/**
	 * Builds one intent with the customer, visit and product lists, then the clicked column picks
	 * the label, the target screen and whether "check"="1" is added. All targets use request code
	 * 30, and onRestart reloads the ticks on return.
	 */
	@Override
	public void onClick(View v) {

		Intent intent=new Intent();
		SharedPrefereceHelper.putString("customerId", customerId);
		SharedPrefereceHelper.putString("customerName", customerName);
		intent.putExtra("customerId", customerId);
		intent.putExtra("customerName", customerName);
		intent.putExtra("visitNo", visitNo);
		intent.putExtra("productlist", productlist);
		intent.putExtra("productIDlist", productIDlist);
		intent.putExtra("ischanged", ischanged);
		// 1， 库存 ，2 订单，3 进场，4，巡店 ，5。促销，6.竟品,7销量
		switch(v.getId()){
		case R.id.linear_kucun:
			intent.putExtra("visityName", "库存");
			if(ones){
				intent.putExtra("check", "1");
			}
			intent.setClass(this, KunCunActivity.class);
			startActivityForResult(intent, 30);
			SharedPrefereceHelper.putString("see_vid", 1);
			break;
		case R.id.linear_dingdan:
			intent.putExtra("visityName", "订单");
			if(twos){
				intent.putExtra("check", "1");
			}
			intent.setClass(this, DinghuoActivity.class);
			startActivityForResult(intent, 30);
			break;
		case R.id.linear_jinchang:
			intent.putExtra("visityName", "进场");
			if(threes){
				intent.putExtra("check", "1");
			}
			intent.setClass(this, JinchangActivity.class);
			startActivityForResult(intent, 30);
			break;
		case R.id.linear_xundian:
			intent.putExtra("visityName", "巡店");
			if(fours){
				intent.putExtra("check", "1");
			}
			intent.setClass(this, ChenlieActivity.class);
			startActivityForResult(intent, 30);
			break;
		case R.id.linear_cuxiao:
			intent.putExtra("visityName", "促销");
			if(fives){
				intent.putExtra("check", "1");
			}
			intent.setClass(this, CuxiaoActivity.class);
			startActivityForResult(intent, 30);
			break;
		case R.id.linear_jingpin:
			intent.putExtra("visityName", "竞品");
			if(sixs){
				intent.putExtra("check", "1");
			}
			intent.setClass(this, JingpinActivity.class);
			startActivityForResult(intent, 30);
			break;
		case R.id.linear_xiaoliang:
			intent.putExtra("visityName", "销量");
			if(sevens){
				intent.putExtra("check", "1");
			}
			intent.setClass(this, XiaoLiangActivity1.class);
			startActivityForResult(intent, 30);
			break;
		}
		
	}

}
