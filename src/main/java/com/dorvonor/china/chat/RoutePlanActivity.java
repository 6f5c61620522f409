/*
 * Shows a target point from the lat and lon extras as a marker and as the map centre. It also
 * starts a location client, and on each accepted fix draws a straight line from the current
 * position to the target. Missing extras fall back to 0, which puts the target at latitude 0,
 * longitude 0. The client is started in onCreate and stopped in onDestroy together with the map
 * view.
 */
package com.dorvonor.china.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The way to a place sent in a chat (extras lat, lon): the place and my position on the map, joined
 * by the route line.
 */
public class RoutePlanActivity extends NBActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private LatLng target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_place);
		((TextView) findViewById(R.id.client)).setText("路线");
		// The shared layout's button is hidden because this screen sends nothing.
		findViewById(R.id.btn_file).setVisibility(android.view.View.GONE);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		target = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
		mBaiduMap.addOverlay(new MarkerOptions().position(target)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_fail)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(target));
		final TextView tvAddress = (TextView) findViewById(R.id.tv_address);
		tvAddress.setText(target.latitude + ", " + target.longitude);
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll sets the coordinate system of reported fixes; the target extras are plotted as
		// given on the same map.
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only network and GPS fix types are accepted; a null location or any other type
				// shows a toast and draws nothing.
				if (location == null || (location.getLocType() != BDLocation.TypeNetWorkLocation
						&& location.getLocType() != BDLocation.TypeGpsLocation)) {
					showToast("定位失败");
					return;
				}
				LatLng me = new LatLng(location.getLatitude(), location.getLongitude());
				List<LatLng> points = new ArrayList<LatLng>();
				points.add(me);
				points.add(target);
				// Every accepted fix adds another line; earlier lines are not removed.
				mBaiduMap.addOverlay(new PolylineOptions().width(8).color(Color.BLUE).points(points));
			}
		});
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		// The client is stopped first so no more fixes arrive once the map view is destroyed.
		mLocationClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
