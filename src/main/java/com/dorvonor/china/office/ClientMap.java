package com.dorvonor.china.office;

import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dorvonor.china.jstx.ClientMap1;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

/**
 * Picks a new customer's place on the map for the legacy customer screens: ClientMap1 (it reads
 * client_name and keeps the long-pressed point in client_map_lat and client_map_lon). 完成 adds
 * that point's address as client_map_address and tells the customer screen (client_map_add).
 */
public class ClientMap extends ClientMap1 {

	@Override
	public void onClick(View v) {
		String lat = SharedPrefereceHelper.getString("client_map_lat", "");
		if (v.getId() != R.id.btn_file || "".equals(lat)) {
			return;
		}
		final GeoCoder coder = GeoCoder.newInstance();
		coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				SharedPrefereceHelper.putString("client_map_address", result.getAddress());
				sendBroadcast(new Intent("client_map_add").putExtra("map_add", "1"));
				coder.destroy();
				finish();
			}
		});
		coder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(Double.valueOf(lat),
				Double.valueOf(SharedPrefereceHelper.getString("client_map_lon", "")))));
	}
}
