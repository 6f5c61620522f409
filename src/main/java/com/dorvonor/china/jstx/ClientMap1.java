/*
 * Shows a map centred on the device's first location fix and keeps a list of nearby points of
 * interest in step with the map centre. When a map move finishes, the new target becomes the
 * search centre and is reverse-geocoded; the returned address is then used as the keyword of a
 * nearby search, and results reach the list through the main-thread handler. Typing in the search
 * box runs the same nearby search with the typed text. A long press asks for a client name, saves
 * it and the pressed point in shared preferences, and redraws a marker there. Tapping any marker
 * shows that saved name in a popup.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.NearLocationAddressAdapter;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.List;

// 客户备忘
public class ClientMap1 extends NBActivity1 implements View.OnClickListener,
		BDLocationListener, OnGetPoiSearchResultListener,
		BaiduMap.OnMapClickListener, BaiduMap.OnMapLongClickListener,
		BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener, BaiduMap.OnMarkerClickListener {

	private Button btn_file;
	private double latitude;
	private double longitude;
	private GeoCoder mSearch; //地址反编译
	private InfoWindow mInfoWindow;
	private NearLocationAddressAdapter adapter; //地址列表适配器
	private int radius;
	private String addressname; //地址名称
	private LatLng currentPt; //当前图标位置的中心点
	private EditText edt_location; //搜索框
	
	private String mMockProviderName = LocationManager.GPS_PROVIDER;
	private LocationClient locationClient;
	private LocationManager locationManager; // 定位管理器
	
	private MapView baiduMap;
	private PoiSearch poiSearch;
	private BaiduMap map;
	private boolean isFirstLoc = true;
	private Marker mMarker;
	private ListView lv_location;
	
	private MarkerOptions ooA1;
	private OverlayOptions ooA ;
	/**
	 * One icon descriptor serves both the first-fix marker and the saved client marker.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	
	/**
	 * Together with the next field, this is the centre of every nearby search; it is set by the
	 * first fix and by each finished map move.
	 */
	private double mcurrentLatitude; // 地图移动后的纬度
	private double mcurrentLongitude; // 地图移动后的经度
	private String name;
	/**
	 * The adapter is built on this list, so its contents are replaced in place and the list object
	 * itself is kept.
	 */
	private List<PoiInfo> nearList = new ArrayList<PoiInfo>();
	
	/**
	 * Created on the UI thread, so handleMessage runs there even when the search callback that
	 * posted the message ran elsewhere; what 0 carries a fresh list of results.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				nearList.clear();
				nearList.addAll((List<PoiInfo>) msg.obj);
				adapter.changList(nearList);
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Attached to the background search threads; its body is empty, so an exception it receives is
	 * dropped.
	 */
	private Thread.UncaughtExceptionHandler handler1 = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_map1);

		iniView();
		iniListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		locationClient.unRegisterLocationListener(this);
		locationClient.stop();
		mSearch.destroy();
		poiSearch.destroy();
		map.setMyLocationEnabled(false);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void iniView() {
		TextView tv = (TextView) findViewById(R.id.client);
		tv.setText("客户备注");
		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		
		edt_location = (EditText)findViewById(R.id.edt_content);
		lv_location = (ListView) findViewById(R.id.lv_location);
		adapter = new NearLocationAddressAdapter(this, nearList);
		lv_location.setAdapter(adapter);
		lv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Animating to the tapped point fires onMapStatusChangeFinish, which makes that
				// point the new search centre and refreshes the list around it.
				PoiInfo poiInfo = nearList.get(position);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(poiInfo.location);
		        
				map.animateMapStatus(u); // 实现地图改变
			}
		});
		baiduMap = (MapView)findViewById(R.id.bmapView);
		map = baiduMap.getMap();
		map.setMyLocationEnabled(true);
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
		locationClient = new LocationClient(this); // 定位商
	}

	private void iniListener() {
		btn_file.setOnClickListener(this);
		locationClient.registerLocationListener(this);
		
		map.setOnMapClickListener(this);
		map.setOnMapStatusChangeListener(this);
		map.setOnMapLongClickListener(this);
		map.setOnMarkerClickListener(this);
		
		mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		
		edt_location.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				Thread thread2 = new Thread(new Runnable() {

					@Override
					public void run() {
						addressname = s.toString();
						searchLocation(addressname);
					}
				});
				thread2.start();
				thread2.setUncaughtExceptionHandler(handler1);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * 按关键字搜索当前中心点附近的兴趣点
	 */
	private void searchLocation(String addressname) {
		PoiNearbySearchOption nearOption = new PoiNearbySearchOption();
		nearOption.keyword(addressname);
		nearOption.sortType(PoiSortType.distance_from_near_to_far);
		nearOption.location(new LatLng(mcurrentLatitude, mcurrentLongitude));
		if(radius!=0){
		nearOption.radius(radius);
		}else{
		nearOption.radius(1000);	
		}
		nearOption.pageCapacity(10);// 每页10条
		poiSearch.searchNearby(nearOption);
	}
	
	private void initData(){
		
		iniMap();
	}
	
	private void iniMap() {
		// The scan span of 1000 ms makes onReceiveLocation repeat every second, and bd09ll yields
		// coordinates in the same system the map and searches use.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); 
		option.setCoorType("bd09ll"); // 百度经纬度坐标格式
		option.setScanSpan(1000);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 设置定位结果包含地址信息
		
		locationClient.setLocOption(option);
		locationClient.start(); // 开启定位

	}
	
	/*
	 * 根据保存的坐标添加标记
	 */
	private void initoverlay() {
		String longitude = SharedPrefereceHelper.getString("client_map_lon", "");
		String latitude = SharedPrefereceHelper.getString("client_map_lat", "");
		LatLng ll = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
		OverlayOptions oo = new MarkerOptions().position(ll)
				.icon(bdA)
				.zIndex(9)
				.draggable(true);
		mMarker = (Marker) map.addOverlay(oo);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}

	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || baiduMap == null)
			return;
		// The first fix becomes the origin of every nearby search until the map is moved. Before the
		// first fix they are 0, 0.
		if (isFirstLoc) {
			mcurrentLongitude = location.getLongitude();
			mcurrentLatitude = location.getLatitude();
		}
		
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius()).direction((float) 100.0)
				.latitude(mcurrentLatitude)
				.longitude(mcurrentLongitude)
				.build();
		LatLng latLng = new LatLng(mcurrentLatitude, mcurrentLongitude);

		// With a scan span of 1000 ms this callback repeats every second. Only the first fix
		// places the marker, the "我的位置" window, the map centre and the search centre; later fixes
		// change nothing.
		if (isFirstLoc) {
			isFirstLoc = false;
			// 显示当前定位位置
			if (locData != null) {
				map.setMyLocationData(locData);
			}
			ooA1 = new MarkerOptions().position(latLng)
					.icon(bdA).zIndex(9).draggable(true);
			mMarker = (Marker) (map.addOverlay(ooA1));
			
			TextView tv = new TextView(this);
			tv.setText("我的位置");
			// The -47 is the window's vertical offset from the marker position.
			InfoWindow mInfoWindow = new InfoWindow(tv, mMarker.getPosition(), -47);
			map.showInfoWindow(mInfoWindow);
			
			
			// Centres the map and starts a reverse geocode, whose address seeds the first nearby
			// search.
			setCurrentMapLatLng(latLng);

		}
	}
	
	// 长按事件
	@Override
	public void onMapLongClick(final LatLng point) {

		// The dialog field is prefilled with the stored client_name value; the point is kept only
		// if the user confirms.
		final EditText editText = new EditText(this);
		String client_name = SharedPrefereceHelper.getString("client_name",
				"");
		editText.setText(client_name);
		new AlertDialog.Builder(this)
				.setTitle("请输入")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								name = editText
										.getText()
										.toString();
								SharedPrefereceHelper
										.putString(
												"client_map_name",
												name);
								currentPt = point;
								// map.clear also removes the first-fix marker and its info window,
								// leaving only the client marker drawn below.
								map.clear(); // 清空
								// This must run before initoverlay, which reads the coordinates
								// this call stores.
								updateMapState(); // 更新位置信息
								initoverlay();
							}
						}).setNegativeButton("取消", null)
				.show();

	}

	@Override
	public void onMapClick(LatLng point) {

	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}
	
	/*
	 * 移动中心点位置的反地址编译
	 */
	private void updateMapState() {
		if (currentPt == null) {
			return;
		}
		SharedPrefereceHelper.putString("client_map_lat", currentPt.latitude + "");
		SharedPrefereceHelper.putString("client_map_lon", currentPt.longitude + "");
		LatLng ll = new LatLng(currentPt.latitude,currentPt.longitude);
		LatLng ptCenter = new LatLng(currentPt.latitude,
				currentPt.longitude);
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));
	}
	
	private void setCurrentMapLatLng(LatLng point) {
		LatLng ll = new LatLng(point.latitude, point.longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		
		map.setMapStatus(u);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(point));
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		System.out.println("onGetGeoCodeResult");
	}


	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		System.out.println("onGetReverseGeoCodeResult");

		if (result == null) {
			return;

		} else {
			final String address = result.getAddress();
			
			Thread thread4 = new Thread(new Runnable() {

				@Override
				public void run() {
					searchLocation(address);
				}
			});
			thread4.start();
			thread4.setUncaughtExceptionHandler(handler1);
		}
	}

	
	@Override
	public void onGetPoiResult(PoiResult result) {
		System.out.println("onGetPoiResult");
		if(result==null){
			return;
		}else {
			// An empty or missing result list returns early, so the previous entries stay on
			// screen.
			if (result.getAllPoi()==null||result.getAllPoi().size()<=0) {
				return;
			}
			// nearList is the same instance the adapter was built with, so the handler clears and
			// refills it in place rather than replacing it.
			Message msg = new Message();
			msg.what = 0;
			// Copies the results before passing them to the handler, which then fills nearList on
			// the UI thread.
			msg.obj = new ArrayList<PoiInfo>(result.getAllPoi());
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

	}


	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
		
	}


	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		System.out.println("onMapStatusChangeFinish");
		LatLng latLng = mapStatus.target;
		mcurrentLatitude = latLng.latitude;
		mcurrentLongitude = latLng.longitude;
		
		setCurrentMapLatLng(latLng);
	}


	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
		
	}


	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
		
	}

	/*
	 * 点击Marker事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Button button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.popup);
		
		String name = SharedPrefereceHelper.getString("client_map_name","");
		Log.e("marker", marker.getPosition()+"");
		button.setText(name);
		button.setTextColor(0xFF000000);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				map.hideInfoWindow();
			}
		});
		LatLng ll = marker.getPosition();
		mInfoWindow = new InfoWindow(button,ll,-47);
		map.showInfoWindow(mInfoWindow);
		return true;
	}

}
