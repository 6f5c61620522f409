/*
 * Shows a Baidu map with one draggable marker and name label for each customer passed in the
 * intent lists lat, lng and name. On the first location fix it adds a marker labelled with the
 * device position and centres the map there. initoverlay builds the customer markers once in
 * onCreate. The marker click listener matches the tapped marker against the ones initoverlay
 * recorded and shows that customer's name in a popup, which a tap hides. The location client is
 * released before the map view in onDestroy.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorvonor.china.jstx.R;

import java.util.ArrayList;
import java.util.List;

public class AllClientMap extends Activity {
	private MapView mMapView;

	private InfoWindow mInfoWindow;

	private BaiduMap mBaiduMap;

	private double latitude;
	private double longitude;
	private String name;
	private LatLng currentPt;
	private List<String> list;
	/**
	 * Filled only by initoverlay, and only for entries that have both coordinates, so an index
	 * here can differ from the same index in latlist.
	 */
	private List<Marker> marklist = new ArrayList<>();
	// 定位相关变量
	public MyLocationListenner myListener = new MyLocationListenner();

	// 当前位置marker
	private Marker mMarkerA;
	/**
	 * Turned off after the first fix, so the own-position marker and the camera move happen once,
	 * although fixes keep arriving.
	 */
	boolean isFirstLoc = true;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * One icon shared by the customer markers and the own-position marker.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	BitmapDescriptor mCurrentMarker;
	LocationClient mLocClient;
	private List<String> latlist;
	private List<String> lnglist;
	private List<String> cuslist;
	private List<Double> latlist1;
	private List<Double> lnglist1;
	private String touchType;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_client_map);
		latlist = new ArrayList<>();
		lnglist = new ArrayList<>();
		cuslist =new ArrayList<>();
		list = new ArrayList<>();
		latlist1 = new ArrayList<Double>();
		lnglist1 = new ArrayList<Double>();
		// These replace the empty lists created above. getStringArrayListExtra gives null when an
		// extra is missing, and initoverlay then draws nothing if latlist is null or empty.
		latlist = getIntent().getStringArrayListExtra("lat");
		lnglist = getIntent().getStringArrayListExtra("lng");
		cuslist = getIntent().getStringArrayListExtra("name");

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		
		// Needed for the setMyLocationData calls in the listener to show on the map.
		mBaiduMap.setMyLocationEnabled(true);
		// 设置地图的缩放比例
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
		// 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        
        // Requests a fix every 1000 ms, and each one updates the location layer.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
		initoverlay();
		

		// Finds the customer by the tapped marker. list, marklist, latlist1 and lnglist1 share indices
		// because initoverlay appends to all four together.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			// 地图上任意一个marker被点击时会调用此方法
			@SuppressWarnings("deprecation")
			@Override
			public boolean onMarkerClick(Marker marker) {
				final Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				// Every entry is checked with no early exit, and only the entry whose marker is
				// the tapped object gets the popup.
				for(int i=0;i<list.size();i++){
					Double lat = latlist1.get(i);
					Double lng =lnglist1.get(i);
					Log.e("marker", marker.getPosition()+"");

					String cusName = list.get(i);
					// The marker itself is matched, so a dragged marker still finds its customer.
					if(marker == marklist.get(i)){

						button.setText(cusName);
						button.setTextColor(Color.BLACK);

						button.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// 弹出气泡的响应事件,让气泡消失
								mBaiduMap.hideInfoWindow();

							}
						});
						LatLng ll = marker.getPosition();
						// Uses the same -47 y offset as the name labels built in initoverlay.
						mInfoWindow = new InfoWindow(button, ll, -47);
						mBaiduMap.showInfoWindow(mInfoWindow);
					}

				}
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
	/**
	 * Walks latlist by index and reads lnglist and cuslist at the same index, so those two lists
	 * must be at least as long. An entry with an empty latitude or longitude is skipped: lat
	 * [39.9, ""] with lng [116.4, 116.5] yields one marker and a list size of 1. Double.valueOf
	 * throws NumberFormatException on any other non-numeric text.
	 */
	public void initoverlay() {
		if (null != latlist && latlist.size() != 0) {
			for (int i = 0; i < latlist.size(); i++) {
				String lat = latlist.get(i);
				String lng = lnglist.get(i);
				String cusName = cuslist.get(i);
				if ("".equals(lat) || "".equals(lng)) {
					continue;
				} else {

					Double lon1 = Double.valueOf(lng);
					Double lat1 = Double.valueOf(lat);
					LatLng llA = new LatLng(lat1,lon1);  
					//构建MarkerOption，用于在地图上添加Marker   
					OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).zIndex(9).draggable(true); 
					//在地图上添加Marker，并显示   
					Marker marker = (Marker) mBaiduMap.addOverlay(ooA); 
					TextView tv_name = new TextView(this);
					tv_name.setText(cusName);
					InfoWindow infoWindow = new InfoWindow(tv_name, llA, -47);
					mBaiduMap.showInfoWindow(infoWindow);
					list.add(cusName);
					marklist.add(marker);
					latlist1.add(lat1);
					lnglist1.add(lon1);
				}
			}
		}
	}
	@Override
	protected void onPause() {
		// activity 暂停时同时暂停地图控件
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		// activity 恢复时同时恢复地图控件
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时注销定位监听
		if (mLocClient != null) {
			// Unregistering before stop keeps further callbacks from reaching the listener after
			// the map view is destroyed below.
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		
		// activity 销毁时同时销毁地图控件
		mMapView.onDestroy();
		super.onDestroy();
	}
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				//构建MarkerOption，用于在地图上添加Marker   
				OverlayOptions ooB = new MarkerOptions().position(ll).icon(bdA).zIndex(6).draggable(true);  
				//在地图上添加Marker，并显示
				mMarkerA = (Marker) mBaiduMap.addOverlay(ooB);  
				TextView tv_mylocation = new TextView(AllClientMap.this);
				tv_mylocation.setText("当前位置");
				InfoWindow infoWindow = new InfoWindow(tv_mylocation, ll, -47);
				mBaiduMap.showInfoWindow(infoWindow);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
