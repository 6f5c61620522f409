/*
 * Uploads locally queued visit records on the service's worker thread in two passes, one after the
 * other: first text rows from DBAdapter_text, then picture rows from DBAdapter_pic. Each pass
 * first gathers every row id and closes that cursor, then reloads the rows one at a time. A row
 * with an empty required field is deleted without being sent, and the others are posted to the
 * same save endpoint. A reply whose success value is true or false removes the row, and false also
 * sends a broadcast. An exception, or a reply without success, leaves the row queued for a later
 * run. At the end, the number of rows removed after a reply is saved under SeelistNum.
 */
package com.dorvonor.china.office;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.dorvonor.china.jstx.network.HttpConnectNet1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class IntentService1 extends IntentService {
	public IntentService1() {
		super("IntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		/** 网络请求 */
		HttpConnectNet1 http;

		// 保存待上传数据的id
		ArrayList<Integer> id_text = new ArrayList<Integer>();
		ArrayList<Integer> id_pic = new ArrayList<Integer>();
		// 已处理的拜访信息条数
		ArrayList<Integer> num = new ArrayList<Integer>();

		// The text database stays open for the whole first pass and is closed only after its loop.
		DBAdapter_text db = new DBAdapter_text(this);
		db.open();
		Cursor cursor1 = db.getAllTitles();
		// 得到数据库中没有上传的数据的id
		while (cursor1.moveToNext()) {
			// getColumnIndexOrThrow makes a missing _id column fail at once rather than read a bad
			// index.
			int id = cursor1.getInt(cursor1
					.getColumnIndexOrThrow("_id"));
			id_text.add(id);
		}
		cursor1.close();
		// All ids are gathered before any deletion, so the removals inside this loop never run
		// against a cursor still being walked.
		for (int i = 0; i < id_text.size(); i++) {
			Integer object = id_text.get(i);
			int j = object.intValue();
			Cursor cursor = db.getTitle(j);
			if (cursor.moveToFirst()) {
				String customerNo = cursor.getString(cursor
						.getColumnIndex("customerNo"));
				String visitData = cursor.getString(cursor
						.getColumnIndex("visitData"));
				String visitName = cursor.getString(cursor
						.getColumnIndex("visitName"));
				String personalNo = cursor.getString(cursor
						.getColumnIndex("personalNo"));
				// customerNo, visitData and visitName must be non-null and non-empty, and
				// personalNo must be non-empty. A row that fails this is deleted and is not
				// counted in num.
				if (visitData == null || "".equals(visitData)
						|| customerNo == null || "".equals(customerNo)
						|| visitName == null || "".equals(visitName)
						|| "".equals(personalNo)) {

					db.deleteTitle(j);
				} else {
					HashMap<String, Object> map = new HashMap<String, Object>();
					/** 用于保存客户id */
					map.put("customerId", customerNo);
					/** 保存拜访主题和拜访日期 */
					map.put("visitName", visitName);
					map.put("vistiDate", visitData);
					/** 工号 */
					map.put("personalNo", personalNo);
					Log.e("initser", map.toString());
					System.out.println(map.toString());
					/** 向服务器发送请求 */
					try {
						http = new HttpConnectNet1();
						// Posts the map with a timeout argument of 1000 * 1000 = 1,000,000;
						// HttpConnectNet1 decides its unit.
						http.openHttp("/app/BaseVisitMbd/saveRelevance.htk",
								map, "POST", 1000 * 1000);

						Log.e("dataaaaaaaaaaaaaaaaaaa", map.toString());

						String string = http.getResponseBody();
							JSONObject object2 = new JSONObject(string);
							if (object2.has("success")) {
							// The success value is compared as text, so a JSON boolean true and
							// the string "true" both match.
							String boolean1 = object2.get("success").toString();
							// 如果传送的是true说明传送步奏成功，删除本地的数据
							if (boolean1.equals("true")) {
								// num grows only here and in the false branch, so it counts rows
								// that got an answer from the server.
								num.add(1); 
								db.deleteTitle(j);
							} else if (boolean1.equals("false")) {

								// 上传失败时通知界面
								Intent intent2 = new Intent();
				        	 		// Receivers for action IntentFalse get the extra TextFalse =
				        	 		// "1" when the server rejects a text record.
				        	 		intent2.setAction("IntentFalse");
								intent2.putExtra("TextFalse", "1");
								sendBroadcast(intent2); 

								// 删除本地的数据
								num.add(1);
								db.deleteTitle(j);

							}
						}
						System.out.println("InetentService"+string);
					} catch (final Exception e) {
						// 当产生错误的时候上传失败

					}

				}
			}
			cursor.close();

		}
		db.close();

		// The picture pass follows the text pass, but sends the visitPic column instead of a date.
		DBAdapter_pic db2 = new DBAdapter_pic(this);
		db2.open();
		Cursor cursor_pic = db2.getAllTitles();
		// 得到数据库中没有上传的数据的id
		while (cursor_pic.moveToNext()) {
			int id = cursor_pic.getInt(cursor_pic
					.getColumnIndex("_id"));
			id_pic.add(id);
		}
		cursor_pic.close();

		for (int i = 0; i < id_pic.size(); i++) {
			Integer object = id_pic.get(i);
			int j = object.intValue();
			Cursor cursor3 = db2.getTitle(j);
			if (cursor3.moveToFirst()) {
				String VisitPicBase64 = cursor3.getString(cursor3
						.getColumnIndex("visitPic"));
				String customerNo = cursor3.getString(cursor3
						.getColumnIndex("customerNo"));
				String visitName = cursor3.getString(cursor3
						.getColumnIndex("visitName"));
				String personalNo = cursor3.getString(cursor3
						.getColumnIndex("personalNo"));
				if (VisitPicBase64 == null || "".equals(VisitPicBase64)
						|| customerNo == null || "".equals(customerNo)
						|| visitName == null || "".equals(visitName)
						|| "".equals(personalNo)) {
					// Same rule as the text pass: a row with an empty picture, customer or name,
					// or an empty personalNo, is dropped and not counted.
					db2.deleteTitle(j);
				} else {

					HashMap<String, Object> map = new HashMap<String, Object>();
					/** 用于保存客户id */
					map.put("customerId", customerNo);
					/** 保存拜访主题 */
					map.put("visitName", visitName);
					map.put("visitPic", VisitPicBase64);
					/** 工号 */
					map.put("personalNo", personalNo);
					/** 向服务器发送请求 */
					try {
						http = new HttpConnectNet1();
						http.openHttp("/app/BaseVisitMbd/saveRelevance.htk",
								map, "POST", 1000 * 1000);

						String string = http.getResponseBody();
						System.out.println("InetentService" + string);
						JSONObject object2 = new JSONObject(string);
						if (object2.has("success")) {
							String boolean1 = object2.get("success").toString();
							// 如果传送的是true说明传送步奏成功，删除本地的数据
							if (boolean1.equals("true")) {
								num.add(1);
								db2.deleteTitle(j);
							} else if (boolean1.equals("false")) {

								// 上传失败时通知界面
								Intent intent2 = new Intent();
								// A rejected picture uses its own action, IntentFalsePic, and its
								// own extra, PicFalse, so listeners can tell it apart from a text
								// failure.
								intent2.setAction("IntentFalsePic");
								intent2.putExtra("PicFalse", "1");
								sendBroadcast(intent2);

								// 删除本地的数据
								num.add(1);
								db2.deleteTitle(j);

							}
						}
					} catch (final Exception e) {
						// 当产生错误的时候上传失败

					}

				}
			}
			cursor3.close();
		}
		// After both passes, the size of num is stored as text. For example, three answered text
		// rows and one answered picture row store "4".
		db2.close();
		/** 保存已处理的拜访信息条数 */

		SharedPrefereceHelper.putString("SeelistNum", num.size() + "");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
