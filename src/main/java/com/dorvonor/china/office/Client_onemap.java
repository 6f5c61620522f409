/*
 * Shows one customer's position as a single marker on a Baidu map, with the customer's name in the
 * title and the coordinates as text. The intent extras lat, lng and name are used when present;
 * otherwise the position and name come from shared preferences. showPoint is static, so any screen
 * holding a BaiduMap and a TextView can reuse it. The MapView is released in onDestroy.
 */
package com.dorvonor.china.office;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

/**
 * One customer on the map: the extras lat, lng and name (strings), or, without them, the
 * customer that SeeActivity left in see_lat, see_lng and customerName.
 */
public class Client_onemap extends NBActivity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_place);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		mMapView = (MapView) findViewById(R.id.bmapView);
		String lat = getIntent().getStringExtra("lat");
		String lng = getIntent().getStringExtra("lng");
		String name = getIntent().getStringExtra("name");
		// The preference fallback runs only when both extras are missing. If only one of lat or
		// lng is given, the other stays null and showPoint shows the no-position text.
		if (lat == null && lng == null) {
			lat = SharedPrefereceHelper.getString("see_lat", "");
			lng = SharedPrefereceHelper.getString("see_lng", "");
			name = SharedPrefereceHelper.getString("customerName", "");
		}
		((TextView) findViewById(R.id.client)).setText(name);
		showPoint(mMapView.getMap(), (TextView) findViewById(R.id.tv_address), lat, lng);
	}

	/** Marks lat/lng on the map, or says that the customer has no position. */
	public static void showPoint(BaiduMap map, TextView address, String lat, String lng) {
		try {
			// Both strings must parse as doubles. An empty string throws NumberFormatException and
			// a null throws NullPointerException, and either lands in the catch, so a customer
			// without a stored position never reaches the map calls.
			LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			// Clearing first leaves exactly one marker on the map, even if showPoint is called
			// again on the same map.
			map.clear();
			map.addOverlay(new MarkerOptions().position(point)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_fail)));
			map.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
			address.setText(lat + "," + lng);
		} catch (NumberFormatException | NullPointerException e) {
			address.setText("该客户没有位置信息");
		}
	}

	@Override
	protected void onDestroy() {
		// The MapView's native resources are released before the activity finishes its own
		// teardown.
		mMapView.onDestroy();
		super.onDestroy();
	}
}
