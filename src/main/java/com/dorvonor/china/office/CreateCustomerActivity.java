/*
 * Shows a form that creates a new customer, or edits an existing one when the intent's
 * "CustomerDetails" extra is "1" and a "customermodel" is supplied. Taps on type, nature and
 * region fields open CreateCustomerItem with request code 1; barcodes use request 2 and the map
 * uses request 3. onActivityResult writes each picked value into its TextView and the matching id
 * field. Contacts are edited in a popup that rebuilds linkmenList. The finish button checks name
 * and type, then updata posts the form as JSON, and parseResponse reports the outcome and finishes
 * on success.
 */
package com.dorvonor.china.office;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.ClientMap2;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.CreateCustomerAdapter;
import com.dorvonor.china.jstx.adapter.LinkMenAdapter;
import com.dorvonor.china.jstx.model.BarcodeModel;
import com.dorvonor.china.jstx.model.CreateCustomerModel;
import com.dorvonor.china.jstx.model.CustomerItemModel;
import com.dorvonor.china.jstx.model.CustomerListModel;
import com.dorvonor.china.jstx.model.CustomerNatureModel;
import com.dorvonor.china.jstx.model.RegionsModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ShowPopu;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.view.MyListView1;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新建/修改客户
 */
public class CreateCustomerActivity extends NBActivity1 implements View.OnClickListener{

	
	private TextView mType;
	private TextView mMapAddress;
	private TextView mNature;
	private TextView mProvince;
	private TextView mCity;
	private TextView mCounty;
	private TextView mVillage;
	private TextView mLinkmen;
	private EditText mName;
	private MyListView1 mMyListview;
	private MyListView1 mLinkMenList;
	private EditText mAddress;
	/**
	 * Customer type code sent as "type"; stays empty until it is loaded in edit mode or picked
	 * with result code 1.
	 */
	private String typeNo="";
	/**
	 * id1 to id4 hold the province, city, county and village region ids. Each is passed as "pid"
	 * when picking the next level down, and updata sends the deepest non-empty one.
	 */
	private String id1="";
	private String id2="";
	private String id3="";
	private String id4="";
	/**
	 * Backs the barcode list view; when there are no barcodes it holds one label row so the list
	 * still has something to tap.
	 */
	private ArrayList<String> commoditylist = new ArrayList<String>();
	/**
	 * After initview and after each popup confirm this holds at least one entry, a blank one if
	 * needed, so the contact list always has a row to tap.
	 */
	private ArrayList<CustomerItemModel> linkmenlist = new ArrayList<CustomerItemModel>();
	/**
	 * barcodename and barcodeid run in parallel: index i of one belongs with index i of the other.
	 * The barcode picker result replaces both together.
	 */
	private ArrayList<String> barcodename = new ArrayList<String>();
	private ArrayList<String> barcodeid = new ArrayList<String>();
	private CustomerListModel customermodel;
	private String customerDetails;
	private CreateCustomerAdapter adapter;
	private LinkMenAdapter adapter2;
	/**
	 * lat and lon are kept as strings; they come from the loaded customer or the map screen and
	 * are sent as "lat" and "lng".
	 */
	private String lat="";
	private String lon="";
	/**
	 * Sent as "companyType" unless edit mode loads the customer's own type or a nature is picked
	 * with result code 7.
	 */
	private String companyType="type003";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_customer);
		// Only "1" selects edit mode; any other value, including a missing extra, means create,
		// and customermodel is then never read.
		customerDetails = getIntent().getStringExtra("CustomerDetails");
		customermodel = (CustomerListModel) getIntent().getSerializableExtra("customermodel");
		initview();
	}

	
	//初始化view
	private void initview() {
		mMapAddress = (TextView) this.findViewById(R.id.customer_address);
		mCity = (TextView) this.findViewById(R.id.customer_city);
		mCounty = (TextView) this.findViewById(R.id.customer_county);
		mLinkmen = (TextView) this.findViewById(R.id.customer_linkmen);
		mName = (EditText) this.findViewById(R.id.customer_name);
		mProvince = (TextView) this.findViewById(R.id.customer_province);
		mType = (TextView) this.findViewById(R.id.customer_type);
		mNature = (TextView) this.findViewById(R.id.customer_nature);
		mVillage = (TextView) this.findViewById(R.id.customer_village);
		mMyListview = (MyListView1) this.findViewById(R.id.myListView1);
		mAddress = (EditText) this.findViewById(R.id.address);
		mLinkMenList = (MyListView1) this.findViewById(R.id.linkmenList);
		Button mBtnOK = (Button) findViewById(R.id.btn_file);
		mBtnOK.setText("完成");
		TextView mClient = (TextView) findViewById(R.id.client);
		mMyListview.setScrollOnTouch(true);
		mLinkMenList.setScrollOnTouch(true);
		// Edit mode needs customermodel to be non-null, and the linkman and regions lists it
		// returns are used without null checks.
		if("1".equals(customerDetails)){
			mClient.setText("修改客户");
			companyType=customermodel.getCustomerType();
			mMapAddress.setText(customermodel.getPointAddress());
			mName.setText(customermodel.getName());
			mNature.setText(customermodel.getCompanyTypeName());
			mAddress.setText(customermodel.getAddress());
			mType.setText(customermodel.getTypeName());
			typeNo = customermodel.getType();
			lat=customermodel.getLat();
			lon=customermodel.getLng();
			// Each barcode adds its name to the displayed list and its id and name to the two
			// parallel lists, so all three stay the same length.
			if(customermodel.getBarcode()!=null&&customermodel.getBarcode().size()!=0){
				for(int i=0;i<customermodel.getBarcode().size();i++){
					BarcodeModel model = customermodel.getBarcode().get(i);
					commoditylist.add(model.getName());
					barcodeid.add(model.getId());
					barcodename.add(model.getName());
				}	
			}else{
				// As in new mode, the label row is what opens the barcode picker.
				commoditylist.add("已进条码");
			}
			// The field now refers to whatever list the model returns, so the later clear and add
			// calls work on that list.
			linkmenlist = customermodel.getLinkman();
			if(linkmenlist.size()==0){
				CustomerItemModel model = new CustomerItemModel();
				model.setLinkman("");
				model.setLinkmanMobile("");
				linkmenlist.add(model);
			}
			// Regions are read by position as province, city, county, village. With two entries,
			// for example, id1 and id2 are set and id3 and id4 stay empty.
			ArrayList<RegionsModel> regionslist = customermodel.getRegions();
			if(regionslist.size()>=1){
				mProvince.setText(regionslist.get(0).getRegionName());
				id1=regionslist.get(0).getRegion();
			}
			if(regionslist.size()>=2){
				mCity.setText(regionslist.get(1).getRegionName());
				id2=regionslist.get(1).getRegion();
			}	
			if(regionslist.size()>=3){
				mCounty.setText(regionslist.get(2).getRegionName());
				id3=regionslist.get(2).getRegion();
			}
			if(regionslist.size()>=4){
				mVillage.setText(regionslist.get(3).getRegionName());
				id4=regionslist.get(3).getRegion();
			}
		}else{
			mClient.setText("新建客户");
			commoditylist.add("已进条码");
			CustomerItemModel model = new CustomerItemModel();
			model.setLinkman("");
			model.setLinkmanMobile("");
			linkmenlist.add(model);
		}
		// All seven views share onClick(View), which routes the tap by view id.
		mNature.setOnClickListener(this);
		mCity.setOnClickListener(this);
		mCounty.setOnClickListener(this);
		mLinkmen.setOnClickListener(this);
		mProvince.setOnClickListener(this);
		mType.setOnClickListener(this);
		mVillage.setOnClickListener(this);
		adapter = new CreateCustomerAdapter(getApplicationContext(), commoditylist);
		mMyListview.setAdapter(adapter);
		adapter2 = new LinkMenAdapter(getApplicationContext(), linkmenlist,"0");
		mLinkMenList.setAdapter(adapter2);
		mMapAddress.setOnClickListener(new MyOnClick());
		mMyListview.setOnItemClickListener(new MyOnItemListener());
		mLinkMenList.setOnItemClickListener(new MyLinkListener());
		mBtnOK.setOnClickListener(new MyOnClickListener());
	}
	
	//弹出添加联系人popu
	protected void showaddpopu(){
		
		// The popup's container holds one addlinkmen row per contact; confirming reads the rows
		// back in order.
		final View inflate = LayoutInflater.from(this).inflate(R.layout.addlinkmenlinear, null);
		final LinearLayout mLinkMan = (LinearLayout) inflate.findViewById(R.id.customerlinear);
		// findview must assign mContinueadd and mTvOk before onclick attaches their listeners.
		ShowPopu.InitView view = new ShowPopu.InitView() {
			private TextView mContinueadd;
			private TextView mTvOk;
            
			@Override
			public void onclick() {
				mContinueadd.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// "Continue adding" appends one more blank name and phone row.
						LinearLayout layout = (LinearLayout) LayoutInflater.from(CreateCustomerActivity.this).inflate(R.layout.addlinkmen, null);
						mLinkMan.addView(layout);
					}
				});
				
				mTvOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming rebuilds the contact list from scratch using only the rows
						// now on screen.
						linkmenlist.clear();
						for(int i=0;i<mLinkMan.getChildCount();i++){
							CustomerItemModel linkmenModel = new CustomerItemModel();
							StringBuilder builder = new StringBuilder();
							// Reading depends on the row layout: children 0 and 2 must be
							// RelativeLayouts whose child 1 is an EditText, or these casts fail.
							LinearLayout childAt = (LinearLayout) mLinkMan.getChildAt(i);
							RelativeLayout childAt2 = (RelativeLayout) childAt.getChildAt(0);
							EditText edtName = (EditText) childAt2.getChildAt(1);
							RelativeLayout childAt3 = (RelativeLayout) childAt.getChildAt(2);
							EditText edtPhone = (EditText) childAt3.getChildAt(1);
							if(i==0){
								builder.append("联系人:");
							}
							// A row is kept only if both name and phone are filled. For example,
							// three rows where one has no phone give two contacts.
							if(!Tool.isEmpty(edtName.getText().toString())&&!Tool.isEmpty(edtPhone.getText().toString())){
								builder.append(edtName.getText().toString());
								builder.append(":");
								linkmenModel.setLinkman(edtName.getText().toString());
								builder.append(edtPhone.getText().toString());
								linkmenModel.setLinkmanMobile(edtPhone.getText().toString());
								linkmenlist.add(linkmenModel);
							}
						}
						// If every row was blank, a single blank placeholder is added so the
						// contact list still shows a row.
						if(linkmenlist.size()==0){
							CustomerItemModel model = new CustomerItemModel();
							model.setLinkman("");
							model.setLinkmanMobile("");
							linkmenlist.add(model);
						}
						adapter2.ChangeList(linkmenlist);
						ShowPopu.dissmiss();
					}
				});
			}
			
			@Override
			public void findview() {
				mContinueadd = (TextView) inflate.findViewById(R.id.continueadd);
				mTvOk = (TextView) inflate.findViewById(R.id.tv_ok);
				if(linkmenlist.size()>0){
					for(int i=0;i<linkmenlist.size();i++){
						CustomerItemModel model = linkmenlist.get(i);
						String edtName = model.getLinkman();
						String edtPhone = model.getLinkmanMobile();
						// Entries with an empty name, such as the blank placeholder, get no row.
						// One empty row is always added after the existing contacts for new input.
						if(!Tool.isEmpty(edtName)){
							LinearLayout layout = (LinearLayout) LayoutInflater.from(CreateCustomerActivity.this).inflate(R.layout.addlinkmen, null);
							EditText mAddName = (EditText) layout.findViewById(R.id.add_name);
							EditText mAddPhone = (EditText) layout.findViewById(R.id.add_phone);
							mAddName.setText(edtName);
							mAddPhone.setText(edtPhone);
							mLinkMan.addView(layout);
						}
					}
				}
				LinearLayout layout = (LinearLayout) LayoutInflater.from(CreateCustomerActivity.this).inflate(R.layout.addlinkmen, null);
				mLinkMan.addView(layout);
				mLinkMan.setBackgroundColor(getResources().getColor(R.color.tranblack));
			}
		};
		// The popup fills the screen and is shown against the title bar view.
		ShowPopu.show(CreateCustomerActivity.this.getApplicationContext(), inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,view);
		ShowPopu.showAsDropDown(findViewById(R.id.basetitle), Gravity.CENTER, 0, 0);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from CreateCustomerItem, and the result code says which field was
		// picked: 7 is nature, 1 is type, 2 to 5 are province, city, county and village.
		if(requestCode == 1){
			// A null result intent leaves every field as it was.
			if(data!=null){
				if(resultCode == 7){
					CustomerNatureModel model = (CustomerNatureModel) data.getSerializableExtra("customermodel");
					mNature.setText(model.getTypeName());
					companyType=model.getTypeId();
				}else{
					CreateCustomerModel model = (CreateCustomerModel) data.getSerializableExtra("customermodel");
					if(resultCode == 1){
						mType.setText(model.getTypeName());
						typeNo = model.getTypeNo();
					}else if(resultCode==2){
						mProvince.setText(model.getName());
						// Picking a different province clears city, county and village, since
						// those ids belonged to the old province. Re-picking the same one, or
						// picking for the first time while id1 is empty, keeps them.
						if(!Tool.isEmpty(id1)){						
							if(!id1.equals(model.getId())){
								mCity.setText("");
								mCounty.setText("");
								mVillage.setText("");
								id2="";
								id3="";
								id4="";
							}
						}
						id1 = model.getId();
					}else if(resultCode==3){
						mCity.setText(model.getName());
						if(!Tool.isEmpty(id2)){
							if(!id2.equals(model.getId())){
								mCounty.setText("");
								mVillage.setText("");
								id3="";
								id4="";
							}
						}
						id2 = model.getId();
					}else if(resultCode==4){
					    mCounty.setText(model.getName());
					    if(!Tool.isEmpty(id3)){
							if(!id3.equals(model.getId())){
								mVillage.setText("");
								id4="";
							}
						}
					    id3 = model.getId();
					}else if(resultCode==5){
					    mVillage.setText(model.getName());
					    id4 = model.getId();
					}
				}
			}
		}else if(requestCode==2){
			if(data!=null){
				// Both parallel lists are replaced, and the list view is switched to the returned
				// names.
				barcodename = data.getStringArrayListExtra("barcodename");
				barcodeid = data.getStringArrayListExtra("barcodeid");
				adapter.ChangeList(barcodename);
			}
		}else if(requestCode==3){
			if(data!=null){
				String address = data.getStringExtra("address");
				// The map screen returns its coordinates under "lastlatitude" and "lastlongitude",
				// which are stored for the request and for reopening the map.
				lat = data.getStringExtra("lastlatitude");
				lon = data.getStringExtra("lastlongitude");
				mMapAddress.setText(address);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The intent is built first; the contacts case returns early, so no activity is started
		// for it.
		Intent intent = new Intent(this,CreateCustomerItem.class);
		switch (v.getId()) {
			case R.id.customer_type:
				intent.putExtra("createcustomer", "1");
				break;			
			case R.id.customer_province:
				intent.putExtra("createcustomer", "2");
				// The province has no parent, so pid is empty. Each lower level passes the level
				// above's id, which is also empty if that level has not been chosen.
				intent.putExtra("pid", "");
				break;	
			case R.id.customer_city:
				intent.putExtra("createcustomer", "3");
				intent.putExtra("pid", id1);
				break;
			case R.id.customer_county:
				intent.putExtra("createcustomer", "4");
				intent.putExtra("pid", id2);
				break;
			case R.id.customer_village:
				intent.putExtra("createcustomer", "5");
				intent.putExtra("pid", id3);
				break;
			case R.id.customer_nature:
				intent.putExtra("createcustomer", "7");
				break;
			case R.id.customer_linkmen:
				showaddpopu();
				return;
		}
		startActivityForResult(intent, 1);
	}
	
	
	/**
	 * Builds the customer record as a map, turns it into JSON and sends it to the save or update
	 * endpoint according to the mode.
	 */
	private void updata(){
		HashMap<String, Object> data = new HashMap<String, Object>();
		// The user's number is read from preferences under "userAisinNum", defaulting to an empty
		// string.
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("companyType", companyType);
		data.put("name", mName.getText().toString());
		data.put("type", typeNo);
		data.put("address", mAddress.getText().toString());
		// Sends the deepest chosen region. For example, id1="A", id2="B" and id3="" give region
		// "B"; if none is set, no "region" key is sent.
		if(!Tool.isEmpty(id4)){
			data.put("region", id4);
		}else if(!Tool.isEmpty(id3)){
			data.put("region", id3);
		}else if(!Tool.isEmpty(id2)){
			data.put("region", id2);
		}else if(!Tool.isEmpty(id1)){
			data.put("region", id1);
		}
		// The four visible region names are joined with no separator.
		data.put("regionName", mProvince.getText().toString()+
				mCity.getText().toString()+
				mCounty.getText().toString()+
				mVillage.getText().toString());
		String barcodeIds = BarcodeIdsString();
		data.put("barcode",barcodeIds);
		// Gson writes the contact list as a nested JSON array of objects with their fields.
		data.put("linkman", linkmenlist);
		data.put("lng", lon);
		data.put("lat", lat);
		data.put("pointaddress", mMapAddress.getText().toString());
		// Edit mode adds the record's id, customerid and customerBlocId so the server updates that
		// customer instead of creating one.
		if("1".equals(customerDetails)){
			data.put("id", customermodel.getId());
			data.put("customerid", customermodel.getCustomerid());
			data.put("customerBlocId", customermodel.getCustomerBlocId());
		}
		
		Gson gson = new Gson();
		String datajson = gson.toJson(data);
		
		// The whole JSON text travels as one request field named "data".
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("data", datajson);
		NBRequest1 request = new NBRequest1();
		if("1".equals(customerDetails)){
			request.sendRequest(m_handler, "/app/customer/update.htk", datas, "POST", "JSON");
		}else{
			request.sendRequest(m_handler, "/app/customer/save.htk", datas, "POST", "JSON");
		}
	}
	
	
	
	@Override
	public void parseResponse(NBRequest1 request) {
		super.parseResponse(request);
		dismissProgressDialog();
		// A null JSON object is reported as a network timeout.
		JSONObject json = request.getJSONObject();
		if(json!=null){
			if(json.optBoolean("success")){
				if("1".equals(customerDetails)){
					showToast("修改成功!");
				}else{
					showToast("新建成功!");
				}
				Intent intent = new Intent();
				// Sends a broadcast with action "CreateCustomer" so receivers can refresh before
				// this screen closes.
				intent.setAction("CreateCustomer");
				sendBroadcast(intent);
				finish();
			}else{
				if("1".equals(customerDetails)){
					showToast("修改失败!");
				}else{
					String msg = json.optString("msg");
					showToast(msg+",新建失败!");
				}
			}
		}else{
			showToast("新建失败,网络连接超时!!!");
		}
	}
	
	/**
	 * Joins the barcode ids with a comma after each one: ["a","b"] gives "a,b,", and an empty list
	 * gives "".
	 */
	private String BarcodeIdsString(){
		StringBuilder builder = new StringBuilder();
		for(int i=0;i<barcodeid.size();i++){
			String idstring = barcodeid.get(i);
			builder.append(idstring);
			builder.append(",");
		}
		return builder.toString();
	}
	
	private class MyOnClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The dialog opens before validation, so each failed check must dismiss it again.
			if("1".equals(customerDetails)){
				showProgressDialog("客户信息修改中...", true);
			}else{
				showProgressDialog("客户新建中...", true);
			}
			if(Tool.isEmpty(mName.getText().toString())){
				dismissProgressDialog();
				showToast("请输入客户名称");
			}else if(Tool.isEmpty(mType.getText().toString())){
				dismissProgressDialog();
				showToast("请选择客户类型");
			}else{
				updata();
			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Clears the stored map latitude and longitude keys when the screen is destroyed.
		SharedPrefereceHelper.putString("client_map_lat", "");
		SharedPrefereceHelper.putString("client_map_lon", "");
		super.onDestroy();
	}
	
	private class MyOnClick implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Stores the current name in preferences and passes the current address, name and
			// coordinates; the map's result comes back under request code 3.
			SharedPrefereceHelper.putString("client_name", mName.getText().toString());
			Intent intent = new Intent(CreateCustomerActivity.this,ClientMap2.class);
			intent.putExtra("address", mMapAddress.getText().toString());
			intent.putExtra("name", mName.getText().toString());
			intent.putExtra("lat", lat);
			intent.putExtra("long", lon);
			startActivityForResult(intent, 3);
		}
	}
	
	private class MyOnItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap on any row opens the same barcode picker with the current names and ids; its
			// result returns under request code 2.
			Intent intent = new Intent(getApplicationContext(),CreateCustomerItem.class);
			intent.putExtra("createcustomer", "6");
			intent.putExtra("barcodename", barcodename);
			intent.putExtra("barcodeid", barcodeid);
			startActivityForResult(intent, 2);
		}
		
	}
	
	private class MyLinkListener implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap on any contact row opens the contacts popup, just as the contacts field does.
			showaddpopu();
		}
		
	}
	
}
