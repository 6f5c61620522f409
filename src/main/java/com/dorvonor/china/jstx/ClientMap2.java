/*
 * Lets the user pick a customer location on a Baidu map and hands it back to the caller as an
 * address plus latitude and longitude strings. It starts from the "address", "lat", "long" and
 * "name" extras, takes one device fix, and draws markers for the device and for any saved point.
 * The chosen point is then updated by reverse geocoding the map center after each pan, by taps in
 * the nearby-POI list or the keyword-search list, and by long-press placement. Reverse-geocode
 * results fill the nearby list, and typing runs nearby keyword searches around the device fix. The
 * isChange flag skips one reverse geocode after a pan the code started itself.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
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
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.BaiduSearchAdapter;
import com.dorvonor.china.jstx.adapter.NearLocationAddressAdapter;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;
import java.util.List;

public class ClientMap2 extends NBActivity1 implements
		OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener,
		OnGetSuggestionResultListener, OnGetPoiSearchResultListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Nulled by closeLocClient after the first fix and recreated by startLocClient, so it may be
	 * null between relocations.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	// UI相关
	boolean isFirstLoc = true; // 是否首次定位
	private Marker mMarkerA;
	private Marker mMarkerB;
	private InfoWindow mInfoWindow;
	private double longitude;
	private double latitude;
	BitmapDescriptor mCurrentMarker;
	private String address;
	/**
	 * Chosen point as Double.toString strings and the values returned on finish; an empty string
	 * (set by the relocation button) makes the finish button fall back to the first nearby POI.
	 */
	private String lastlatitude;// 已设置的纬度
	private String lastlongitude;// 已设置的经度
	/*
	 * 图标
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.new_my_location);
	GeoCoder mSearch = null; // 搜索模块
	private NearLocationAddressAdapter adapter;
	private List<PoiInfo> nearList = new ArrayList<PoiInfo>();
	/**
	 * Null until the map first finishes moving; from then on every successful reverse geocode
	 * overwrites the chosen point and address.
	 */
	private LatLng centerLat;
	/**
	 * When false, the next onMapStatusChangeFinish skips reverse geocoding and sets it back to
	 * true, so a pan to a picked POI keeps that POI's address instead of the center's.
	 */
	private boolean isChange = true;
	private EditText edt_location;
	private PoiSearch poiSearch;
	private View rel_baidu;
	private ListView lv_location;
	private ListView lv_search;
	private BaiduSearchAdapter adapter2;
	/**
	 * Point chosen by long-press; distinct from currentpt, which holds the latest device fix used
	 * as the keyword-search center.
	 */
	private LatLng currentPt;
	private String name;
	private LatLng currentpt;
	private Thread.UncaughtExceptionHandler handler1 = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
		}
	};
	private int radius = 0;
	private ArrayList<PoiInfo> searchList = new ArrayList<PoiInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_map2);
		// Any missing extra stays null; null is not matched by the empty-string checks in the
		// finish button.
		address = getIntent().getStringExtra("address");
		lastlatitude = getIntent().getStringExtra("lat");
		lastlongitude = getIntent().getStringExtra("long");
		name = getIntent().getStringExtra("name");

		mMapView = (MapView) findViewById(R.id.bmapView);

		TextView title = (TextView) findViewById(R.id.client);
		title.setText("客户标注");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		rel_baidu = findViewById(R.id.rel_baidu);
		edt_location = (EditText) findViewById(R.id.edt_content);
		lv_location = (ListView) findViewById(R.id.lv_location);
		lv_search = (ListView) findViewById(R.id.lv_search);
		adapter = new NearLocationAddressAdapter(this, nearList);
		adapter2 = new BaiduSearchAdapter(this, searchList);
		lv_search.setAdapter(adapter2);
		lv_location.setAdapter(adapter);
		// Tapping a nearby POI adopts its address and coordinates and clears isChange before
		// panning, so the pan's end does not reverse-geocode and replace them.
		lv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isChange = false;
				PoiInfo poiInfo = nearList.get(position);
				address = poiInfo.address;
				Double latitude = new Double(poiInfo.location.latitude);
				lastlatitude = latitude.toString();
				Double longitude = new Double(poiInfo.location.longitude);
				lastlongitude = longitude.toString();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(poiInfo.location);
				mBaiduMap.animateMapStatus(u);
			}
		});
		// Same adoption as the nearby list, then the search list is swapped back for the map
		// panel, the box is cleared and the keyboard toggled away.
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isChange = false;
				PoiInfo poiInfo = searchList.get(position);
				address = poiInfo.address;
				Double latitude = new Double(poiInfo.location.latitude);
				lastlatitude = latitude.toString();
				Double longitude = new Double(poiInfo.location.longitude);
				lastlongitude = longitude.toString();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(poiInfo.location);
				mBaiduMap.animateMapStatus(u);

				lv_search.setVisibility(View.GONE);
				rel_baidu.setVisibility(View.VISIBLE);
				edt_location.setText("");
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		edt_location.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text sends no search, so clearing the box after a pick does not start a
				// new query.
				if (!"".equals(s.toString()) && s.toString() != null) {
					poiSearch.searchNearby(new PoiNearbySearchOption()
							.keyword(s.toString()).location(currentpt));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 地图初始化
		mBaiduMap = mMapView.getMap();
		View child = mMapView.getChildAt(1);
		if (child != null && child instanceof ImageView){
			child.setVisibility(View.INVISIBLE);
		}
		mMapView.showZoomControls(false);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom level 15 is applied before the first fix arrives.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15)); // 设置地图默认缩放级别
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// 监听地图状态改变
		mBaiduMap.setOnMapStatusChangeListener(this);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		// A scan span of 0 asks for a single fix; the listener also stops the client after its
		// first fix.
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		btn_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Example: after the relocation button clears both coordinates, a tap here takes
				// the address and coordinates of nearList[0]; with an empty nearby list the empty
				// strings are returned unchanged.
				if (("").equals(address) || ("").equals(lastlatitude)
						|| ("").equals(lastlongitude)) {
					if (nearList.size() != 0) {
						PoiInfo poiInfo = nearList.get(0);
						address = poiInfo.address;
						Double latitude = new Double(poiInfo.location.latitude);
						lastlatitude = latitude.toString();
						Double longitude = new Double(
								poiInfo.location.longitude);
						lastlongitude = longitude.toString();
					}
				}
				intent.putExtra("address", address);
				intent.putExtra("lastlatitude", lastlatitude);
				intent.putExtra("lastlongitude", lastlongitude);
				// Result code 1; the keys are "lastlatitude" and "lastlongitude", not the "lat"
				// and "long" read on entry.
				setResult(1, intent);
				finish();
			}
		});
		initListener();
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		// Runs after mBaiduMap is set, drawing the incoming point before any fix arrives.
		initoverlay();
	}

	/**
	 * Long-press asks for a name prefilled with the current one; on confirm the name is stored
	 * under "client_map_name" and the pressed point becomes the chosen point. The relocation
	 * button resets isFirstLoc and clears the coordinates so the next fix redraws markers and
	 * recenters.
	 */
	private void initListener() {
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(final LatLng point) {
				final EditText editText = new EditText(ClientMap2.this);
				editText.setText(name);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ClientMap2.this)
						.setTitle("请输入").setView(editText);
				alertDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								name = editText.getText().toString();
								SharedPrefereceHelper.putString(
										"client_map_name", name);
								currentPt = point;
								updateMapState();
							}
						});
				alertDialog.setNegativeButton("取消", null);
				alertDialog.show();
			}
		});

		findViewById(R.id.img_reLocation).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isFirstLoc = true;
						lastlatitude = "";
						lastlongitude = "";
						startLocClient();
					}
				});
	}

	/**
	 * Converts currentPt to the coordinate strings, requests a reverse geocode, and adds a marker
	 * without moving the map. The address is taken from nearList[0] as it stands when this runs,
	 * since the geocode result arrives later through onGetReverseGeoCodeResult.
	 */
	private void updateMapState() {
		if (currentPt != null) {
			Double latitude = new Double(currentPt.latitude);
			lastlatitude = latitude.toString();
			Double longitude = new Double(currentPt.longitude);
			lastlongitude = longitude.toString();
			LatLng llA = new LatLng(currentPt.latitude, currentPt.longitude);
			LatLng ptCenter = new LatLng((currentPt.latitude),
					(currentPt.longitude));
			// 反Geo搜索
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

			OverlayOptions ooA = new MarkerOptions().position(llA)
					.icon(bdA).zIndex(9).draggable(true);

			if (!nearList.isEmpty()) {
				PoiInfo poiInfo = nearList.get(0);
				address = poiInfo.address;
			}

			Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Every fix updates currentpt and then shuts the client down, so later fixes only come
		 * after startLocClient. On a first fix it marks the device with a "当前位置" window; if saved
		 * coordinates exist it also marks them, labelled with the stored address or else the fix's
		 * address. It then reverse-geocodes and centers on the saved point when present, otherwise
		 * on the device.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			currentpt = new LatLng(location.getLatitude(),
					location.getLongitude());
			closeLocClient();
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				OverlayOptions ooA = new MarkerOptions().position(ll)
						.icon(bdA).zIndex(9).draggable(true);
				mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
				TextView textView = new TextView(ClientMap2.this);
				textView.setText("当前位置");
				mInfoWindow = new InfoWindow(textView, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);

				if (!TextUtils.isEmpty(lastlatitude)
						&& !TextUtils.isEmpty(lastlongitude)) {
					// Reassigning ll makes the reverse geocode and the recentering below target
					// the saved point rather than the device.
					ll = new LatLng(Double.parseDouble(lastlatitude),
							Double.parseDouble(lastlongitude));
					TextView tv = new TextView(ClientMap2.this);
					if (TextUtils.isEmpty(address)) {
						tv.setText(location.getAddrStr());
					} else {
						tv.setText(address);
					}
					OverlayOptions options = new MarkerOptions().position(
							new LatLng(Double.parseDouble(lastlatitude),
									Double.parseDouble(lastlongitude))).icon(
							bdA)																				// 图标
					.zIndex(9);
					
					
					mMarkerB = (Marker) mBaiduMap.addOverlay(options);
					InfoWindow inf = new InfoWindow(
							tv,
							new LatLng(Double.parseDouble(lastlatitude),
									Double.parseDouble(lastlongitude)), -47);
					mBaiduMap.showInfoWindow(inf);
				}
				// 反Geo搜索
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	/**
	 * The listener must be recreated here because closeLocClient nulled it after the previous fix.
	 */
	private void startLocClient() {
		if (myListener == null){
			myListener = new MyLocationListenner();
		}
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		mLocClient.start();
	}

	/**
	 * Calling this a second time, as onDestroy does after a fix, only stops the client again; the
	 * null check skips unregistering.
	 */
	private void closeLocClient() {
		mLocClient.stop();
		if (myListener != null) {
			mLocClient.unRegisterLocationListener(myListener);
			myListener = null;
		}
	}

	public void initoverlay() {
		// Draws a marker only when both incoming coordinate strings are non-empty according to
		// Tool.isEmpty.
		if (!Tool.isEmpty(lastlatitude) && !Tool.isEmpty(lastlongitude)) {
			Double lon = Double.valueOf(lastlongitude);
			Double lat = Double.valueOf(lastlatitude);
			longitude = lon;
			latitude = lat;
			LatLng llA = new LatLng(latitude, longitude);
			OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)
					.zIndex(9).draggable(true);

			mMarkerB = (Marker) mBaiduMap.addOverlay(ooA);

			TextView textView = new TextView(this);
			textView.setText(name);
			mInfoWindow = new InfoWindow(textView, llA, -47);

		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/**
	 * On a missing or failed result only a toast is shown and both the chosen point and the nearby
	 * list stay as they were. On success the nearby list is replaced by the result's POIs, or
	 * emptied if it has none.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ClientMap2.this, "抱歉，未能找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}else{
			if(centerLat != null){
				Double latitude = new Double(result.getLocation().latitude);
				lastlatitude = latitude.toString();
				Double longitude = new Double(result.getLocation().longitude);
				lastlongitude = longitude.toString();
				address = result.getAddress();
			}
			nearList.clear();
			List<PoiInfo> poiList = result.getPoiList();
			if (poiList != null) {
				nearList.addAll(poiList);
			}
			adapter.changList(nearList);
		}

	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

	}

	/**
	 * Example: a list pick sets isChange false and pans; this call records the new center, skips
	 * the geocode and restores the flag, so the user's next drag geocodes again.
	 */
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		centerLat = mapStatus.target;
		if (isChange) {
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(centerLat));
		}
		isChange = true;

	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {

	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

	}

	/**
	 * Only a non-empty POI list replaces searchList and swaps the search list in for the map
	 * panel; null or empty results just toast and leave both lists unchanged.
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		if (result != null) {
			List<PoiInfo> poiList = result.getAllPoi();
			if (poiList != null && poiList.size() > 0) {
				searchList.clear();
				lv_search.setVisibility(View.VISIBLE);
				rel_baidu.setVisibility(View.GONE);
				searchList.addAll(poiList);
				adapter2.changeList(searchList);
			} else {
				Toast.makeText(ClientMap2.this, "抱歉，未能找到结果",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			Toast.makeText(ClientMap2.this, "抱歉，未能找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing without setResult gives the caller no extras (RESULT_CANCELED), unlike the
		// finish button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped before the map view is destroyed, and both search modules
		// are released afterwards.
		closeLocClient();
		mMapView.onDestroy();
		mLocClient.stop();
		mSearch.destroy();
		poiSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult suggestionInfos) {
		if (suggestionInfos != null) {
			List<SuggestionResult.SuggestionInfo> list = suggestionInfos
					.getAllSuggestions();
			if (list != null && list.size() > 0) {
			}
		}
	}
}
