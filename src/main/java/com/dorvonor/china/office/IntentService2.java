/*
 * Uploads queued rows from DBAdapter_table on the service's worker thread. Each row holds
 * promotion, detail and picture JSON strings, and its vid picks the endpoint: 5 posts to the
 * promotion save path and 4 to the exhibit save path. Ids are collected first and the rows are
 * then reloaded one by one. A reply with success true or false deletes the row, and false also
 * broadcasts IntentFalse. Exceptions, or replies without success, leave the row queued.
 */
package com.dorvonor.china.office;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.dorvonor.china.jstx.network.HttpConnectNet1;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class IntentService2 extends IntentService {
	public IntentService2() {
		super("IntentService2");

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		/** 网络请求 */
		HttpConnectNet1 http;

		// 保存待上传数据的id
		ArrayList<Integer> id_table = new ArrayList<Integer>();

		DBAdapter_table db = new DBAdapter_table(this);
		db.open();
		Cursor cursor1 = db.getAllTitles();
		// 得到数据库中没有上传的数据的id
		while (cursor1.moveToNext()) {
			int id = cursor1.getInt(cursor1
					.getColumnIndexOrThrow("_id"));
			id_table.add(id);
		}
		cursor1.close();
		// The id list is built before any deletion, so removing rows never disturbs a cursor that
		// is still being iterated.
		for (int i = 0; i < id_table.size(); i++) {
			Integer object = id_table.get(i);
			int j = object.intValue();
			Cursor cursor = db.getTitle(j);
			if (cursor.moveToFirst()) {
				int vid = cursor.getInt(cursor
						.getColumnIndex("vid"));
				String promotionJson = cursor.getString(cursor
						.getColumnIndex("promotionJson"));
				String detailJson = cursor.getString(cursor
						.getColumnIndex("detailJson"));
				String picJson = cursor.getString(cursor
						.getColumnIndex("picJson"));
				HashMap<Object, Object> map = new HashMap<Object, Object>();
				map.put("promotionJson", promotionJson);
				map.put("detailJson", detailJson);
				// picJson is left out only when it is the empty string; a null value is still put
				// into the map.
				if(!"".equals(picJson)){
				map.put("picJson", picJson);
				}
				/** 向服务器发送请求，vid 决定上传地址 */
				try {
					http = new HttpConnectNet1();
					if (vid == 5) {
						http.openHttp(
								"/app/baseVisitPromotion/savePromotion.htk",
								map, "POST", 1000 * 1000);
					}
					if (vid == 4) {
						http.openHttp("/app/baseVisitExhibit/saveExhibit.htk",
								map, "POST", 1000 * 1000);
					}
					String string = http.getResponseBody();
					JSONObject object2 = new JSONObject(string);
					if (object2.has("success")) {
						// The success value is compared as text, so a JSON boolean and the
						// matching string are treated the same.
						String boolean1 = object2.get("success").toString();
						// 如果传送的是true说明传送步奏成功，删除本地的数据
						if (boolean1.equals("true")) {
							db.deleteTitle(j);
						} else if (boolean1.equals("false")) {
							// 上传失败时通知界面
							Intent intent2 = new Intent();
							// This is the same action and extra that IntentService1 sends for a
							// text failure, so a receiver gets one signal for both.
							intent2.setAction("IntentFalse");
							intent2.putExtra("TextFalse", "1");
							sendBroadcast(intent2);
							// 删除本地的数据

							db.deleteTitle(j);
						}
					}
					System.out.println("InetentService"+string);
				} catch (final Exception e) {
					// 当产生错误的时候上传失败
				}
			}
			cursor.close();
		}

	}

	private void handleActionFoo(String param1, String param2) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private void handleActionBaz(String param1, String param2) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
