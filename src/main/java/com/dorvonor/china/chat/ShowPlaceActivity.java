/*
 * Lets the user send the current position. Location fixes with address lookup go to showLocation,
 * which keeps the latest good fix in mLocation, moves the marker and map centre to it, shows its
 * address and enables the send button. Clicking the button snapshots the map and writes it as a
 * JPEG into FileUtils.FILE_CACHE_DIR. It then returns the picture path with lat, lon and address
 * under result code 2 and finishes.
 */
package com.dorvonor.china.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.baidu.mapapi.model.LatLng;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sends my place into a chat: the map centred on my position with its address; "发送" answers the
 * chat with result code 2, a picture of the map (ImagePath), lat, lon and address.
 */
public class ShowPlaceActivity extends NBActivity implements View.OnClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private TextView tvAddress;
	private Button btnSend;
	/**
	 * Latest network or GPS fix; null until the first one, and read again when the snapshot
	 * callback runs.
	 */
	private BDLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_place);
		((TextView) findViewById(R.id.client)).setText("位置");
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		tvAddress = (TextView) findViewById(R.id.tv_address);
		btnSend = (Button) findViewById(R.id.btn_file);
		btnSend.setText("发送");
		// Disabled until showLocation accepts a fix; onClick also checks mLocation before doing
		// anything.
		btnSend.setEnabled(false);
		btnSend.setOnClickListener(this);
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Needed so getAddrStr has a value for the address text and the address extra.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				showLocation(location);
			}
		});
		mLocationClient.start();
	}

	private void showLocation(BDLocation location) {
		// A failed or unusable fix only replaces the address text; an earlier good fix in
		// mLocation and the enabled button stay as they were.
		if (location == null || (location.getLocType() != BDLocation.TypeNetWorkLocation
				&& location.getLocType() != BDLocation.TypeGpsLocation)) {
			tvAddress.setText("定位失败");
			return;
		}
		mLocation = location;
		LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
		// The map is cleared before drawing so only the marker of the latest fix remains.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_fail)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		tvAddress.setText(location.getAddrStr());
		btnSend.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_file && mLocation != null) {
			// The snapshot arrives in a callback, so the result is built there, once the picture
			// file has been written.
			mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap snapshot) {
					// The current time in milliseconds gives each picture a distinct name of the
					// form place_<millis>.jpg.
					File file = new File(FileUtils.FILE_CACHE_DIR, "place_" + System.currentTimeMillis() + ".jpg");
					file.getParentFile().mkdirs();
					try {
						FileOutputStream out = new FileOutputStream(file);
						snapshot.compress(Bitmap.CompressFormat.JPEG, 80, out);
						out.close();
					} catch (IOException e) {
						// On a write failure the screen stays open and no result is set.
						showToast("地图保存失败");
						return;
					}
					Intent data = new Intent();
					data.putExtra("ImagePath", file.getPath());
					data.putExtra("lat", mLocation.getLatitude());
					data.putExtra("lon", mLocation.getLongitude());
					data.putExtra("address", mLocation.getAddrStr());
					// The result is set before finish so it is delivered when the screen closes.
					setResult(2, data);
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
