/*
 * Shows one customer, passed in whole as the "customerModel" extra, without any network call:
 * plain fields go into text views, barcode names into one embedded list and linkmen into another.
 * Tapping the map address opens Client_onemap with the customer's lat, lng and name. The edit
 * button opens CreateCustomerActivity with the same model and "CustomerDetails" set to "1", then
 * closes this screen.
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.CreateCustomerAdapter;
import com.dorvonor.china.jstx.adapter.LinkMenAdapter;
import com.dorvonor.china.jstx.model.BarcodeModel;
import com.dorvonor.china.jstx.model.CustomerItemModel;
import com.dorvonor.china.jstx.model.CustomerListModel;
import com.dorvonor.china.office.Client_onemap;
import com.dorvonor.china.office.CreateCustomerActivity;
import com.dorvonor.china.office.view.MyListView1;

import java.util.ArrayList;

/**
 * 客户详情
 * 
 */
public class CustomerDetailsActivity extends NBActivity1 implements
		View.OnClickListener {

	/**
	 * mMapAddress shows the point address and also serves as the tap target that opens the map.
	 */
	private TextView mMapAddress,mName,mNature,mProvince,mType,mAddress;
	/**
	 * Both lists sit inside mScrollView, one for barcode names and one for linkmen.
	 */
	private MyListView1 mMyListview,mLinkmenList;
	/**
	 * Set in initeData during onCreate, before any click can arrive; onClick reads it for both
	 * actions.
	 */
	private CustomerListModel customermodel;
	private ScrollView mScrollView;
	private ArrayList<String> barcodelist;
	private ArrayList<CustomerItemModel> linkmenlist;
	private LinearLayout linearlayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_details);
		((TextView) findViewById(R.id.client)).setText("客户详情");
		// The shared title-bar button is relabelled and reused here as the edit button.
		Button mBtnChange = (Button) findViewById(R.id.btn_file);
		mBtnChange.setText("修改");
		mBtnChange.setOnClickListener(this);
		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		mMapAddress = (TextView) findViewById(R.id.customer_address);
		mName= (TextView) findViewById(R.id.customer_name);
		mNature= (TextView) findViewById(R.id.customer_nature);
		mProvince= (TextView) findViewById(R.id.customer_province);
		mType= (TextView) findViewById(R.id.customer_type);
		linearlayout= (LinearLayout) findViewById(R.id.LinearLayout1);
		mMyListview=(MyListView1) findViewById(R.id.myListView1);
		mAddress = (TextView) findViewById(R.id.address);
		mLinkmenList=(MyListView1) findViewById(R.id.linkmenList);
		
		mMapAddress.setOnClickListener(this);
		initeData();
	}

	/**
	 * 初始化数据
	 */
	private void initeData() {
		// No null check: a missing extra makes the getter calls just below throw.
		customermodel = (CustomerListModel) getIntent().getSerializableExtra(
				"customerModel");
		mMapAddress.setText(customermodel.getPointAddress());
		mName.setText(customermodel.getName());
		mNature.setText(customermodel.getCompanyTypeName());
		mProvince.setText(customermodel.getRegionName());
		mType.setText(customermodel.getTypeName());

		mAddress.setText(customermodel.getAddress());
		
		barcodelist = new ArrayList<String>();
		// Copies only each barcode's name, so a model with two BarcodeModel entries gives a
		// two-string list for CreateCustomerAdapter.
		for(int i=0;i<customermodel.getBarcode().size();i++){
		 BarcodeModel model=customermodel.getBarcode().get(i);
		 barcodelist.add(model.getName());
		}
		CreateCustomerAdapter adapter=new CreateCustomerAdapter(getApplicationContext(),barcodelist);
		mMyListview.setAdapter(adapter);
		// The empty list made here is replaced on the next line by the model's own linkman list,
		// which is passed to the adapter as is.
		linkmenlist=new ArrayList<CustomerItemModel>();
		linkmenlist=customermodel.getLinkman();
		LinkMenAdapter lmadapter=new LinkMenAdapter(getApplicationContext(), linkmenlist, "1");
		mLinkmenList.setAdapter(lmadapter);
		// Returns the scroll view to the top once both lists are filled, so the screen opens at
		// the header fields.
		mScrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击地址跳转到地图
		case R.id.customer_address:
			// Latitude and longitude are passed on as the same strings the model holds.
			String lat = customermodel.getLat();
			String lng = customermodel.getLng();
			Intent intent = new Intent(CustomerDetailsActivity.this,
					Client_onemap.class);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			intent.putExtra("name", customermodel.getName());
			startActivity(intent);
			break;
		case R.id.btn_file: // 修改客户
			Intent inet = new Intent(getApplicationContext(),
					CreateCustomerActivity.class);
			inet.putExtra("CustomerDetails", "1");
			inet.putExtra("customermodel", customermodel);
			startActivity(inet);
			// Closing here means leaving the edit screen does not come back to this view with the
			// details from before the edit.
			finish();
			break;
		}
	}
}
