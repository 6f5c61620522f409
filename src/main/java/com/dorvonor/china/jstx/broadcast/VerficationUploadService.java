/*
 * Uploads verification records saved in the local verfication table, with their photos, once the
 * device is on WIFI. onCreate opens the database and registers MyReceiver. On each connectivity
 * broadcast the receiver checks for WIFI and two shared-preference flags, sets isupload to "yes"
 * and starts a thread that runs uploadData. uploadData posts each row as a multipart request,
 * deletes the rows the server answers "true" for, and sends handler message 1 or 2. Message 2
 * clears the table and the photo folder, sets uploadover and stops the service; otherwise
 * onDestroy starts the service again.
 */
package com.dorvonor.china.jstx.broadcast;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.model.VerficationData;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.CommonUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 此服务在 WIFI 下上传本地保存的验证数据及其图片
 */
public class VerficationUploadService extends Service {
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * JSON for the row being uploaded; uploadPrimary rewrites it for each row just before
	 * uploadData attaches it as the primaryJson part.
	 */
	private String primaryJson;

	/**
	 * Rows loaded by getDataFromDataBase, refilled at the start of every upload pass.
	 */
	private ArrayList<VerficationData> list = new ArrayList<VerficationData>();

	// The _id of each row of list, in the same order.
	private ArrayList<Long> rowIds = new ArrayList<Long>();

	/**
	 * Opened in onCreate; the upload thread reads and deletes rows through it, and handler clears
	 * the table with it.
	 */
	private SQLiteDatabase sdb;

	private MyReceiver receiver;

	private String photoFolderAddress = null;

	private Thread.UncaughtExceptionHandler errorHandler;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		photoFolderAddress = CommonUtil.getSDPath() + File.separator
				+ "upLoadPhotoFolder";
		DataBase mDataBase = DataBase
				.getInstance(getApplicationContext());
		sdb = mDataBase.getWritableDatabase();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(1000);
		receiver = new MyReceiver();
		registerReceiver(receiver, filter);

		// 上传线程中的异常：打印并重置上传标志，以便下次重试
		errorHandler = new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
				SharedPrefereceHelper.putString("isupload", "no");
			}
		};
	}

	/**
	 * 上传成功后清空本地数据和图片，并停止服务。
	 */
	private Handler handler = new Handler() {

		// Message 2 is sent only after the server answers success "true" for every row. Both
		// flags are written before stopSelf, so onDestroy reads "uploadover" as true and does not
		// restart the service.
		public void handleMessage(android.os.Message msg) {
			// The Handler is built while the service object is constructed on the main thread, so
			// these cases run there rather than on the upload thread.
			switch (msg.what) {
			case 2:
				sdb.delete("verfication", null, null);
				deleteFile();
				SharedPrefereceHelper.putString("uploadover", true);
				SharedPrefereceHelper.putString("isupload", "no");
				unregisterReceiver(receiver);
				stopSelf();
				break;
			// Message 1 resets "isupload" to "no", so a later WIFI broadcast starts another upload.
			case 1:
				SharedPrefereceHelper.putString("isupload", "no");
				break;
			default:
				break;
			}
		};
	};

	/***
	 * 上传图片，使用完后删除
	 */
	protected void deleteFile() {
		// A missing folder is created; otherwise each direct child is deleted, and File.delete
		// leaves a non-empty subfolder in place.
		File file = new File(photoFolderAddress);
		if (!file.exists()) {
			file.mkdirs();
		} else if (!file.isFile() && file.isDirectory()) {
			File[] subFile = file.listFiles();
			if (subFile != null && subFile.length != 0) {
				for (int i = 0; i < subFile.length; i++) {
					subFile[i].delete();
				}
			}
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returns the platform default start mode; uploads are triggered by the receiver, not by
		// the start intent.
		return super.onStartCommand(intent, flags, startId);
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CONNECTIVITY_CHANGE_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				// getActiveNetworkInfo is null when there is no network, so the null check comes
				// before the WIFI type test.
				if (activeNetInfo != null
						&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					boolean uploadover = SharedPrefereceHelper.getBoolean(
							"uploadover", false);
					String isupload = SharedPrefereceHelper.getString(
							"isupload", "");
					// isupload must read exactly "no"; a missing key reads as "" and starts
					// nothing. Setting "yes" before the thread starts keeps a second broadcast
					// from starting a parallel pass.
					if (!uploadover && isupload.equals("no")) {
						SharedPrefereceHelper.putString("isupload", "yes");
						openUploadThread();
					}
				}
			}
		}
	}

	/***
	 * 开启上传线程
	 */
	public void openUploadThread() {
		Thread uploadThread = new Thread(new Runnable() {
			public void run() {
				uploadData();
			}
		});

		uploadThread.setUncaughtExceptionHandler(errorHandler);
		uploadThread.start();
	}

	/**
	 * synchronized guards list, rowIds and primaryJson, which this method rewrites, so two passes
	 * on one service never interleave.
	 */
	protected synchronized void uploadData() {
		getDataFromDataBase();
		boolean allSent = true;
		for (int j = 0; j < list.size(); j++) {
			VerficationData verficationData = list.get(j);
			String activitytime = verficationData.getActivitytime();
			String createtime = verficationData.getCreatetime();
			String customerId = verficationData.getCustomerId();
			String json = verficationData.getJson();
			// Must run before the primaryJson part is added below, since it writes the shared
			// field for this row.
			uploadPrimary(createtime, customerId, activitytime);
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			if (json != null && !"".equals(json)) {
				try {
					// json is an array of objects, each with a typeId and a pics array of file
					// paths; photo k is added as part typeId#(k+1), so typeId 3 with two pics
					// gives parts 3#1 and 3#2.
					JSONArray jsonArray = new JSONArray(json);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// optInt gives 0 when typeId is absent, but getJSONArray throws when pics
						// is absent; the catch then ends photo parsing, and the row is still
						// posted with the parts added so far.
						int typeId = jsonObject.optInt("typeId");
						JSONArray pics = jsonObject.getJSONArray("pics");
						if (!(pics == null || pics.length() == 0)) {
							for (int k = 0; k < pics.length(); k++) {
								String path = pics.getString(k);
								FileBody b = new FileBody(new File(path));
								entity.addPart(typeId + "#" + (k + 1) + "", b);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				entity.addPart("primaryJson", new StringBody(primaryJson,
						Charset.forName("UTF-8")));
				entity.addPart("detailJson", new StringBody(json == null ? "" : json, Charset
						.forName("UTF-8")));
				// One post per stored row; a row answered "true" is deleted at once, so it is not
				// sent again. Message 2, which clears the whole table and the photos, is queued
				// after the loop only when every row was answered "true"; otherwise message 1.
				boolean post1 = HttpTools.post1(
						"/app/verification/saveVerification.htk", entity);
				if (post1) {
					JSONObject jsonResponse = HttpTools.getJsonResponse();
					String success = jsonResponse.optString("success");
					if (success.equals("false")) {
						jsonResponse.get("msg").toString();
					}
					if (!success.equals("true")) {
						allSent = false;
					} else {
						sdb.delete("verfication", "_id=?", new String[] { String.valueOf(rowIds.get(j)) });
					}
				} else {
					allSent = false;
				}
			} catch (UnsupportedEncodingException e) {
				allSent = false;
				e.printStackTrace();
			} catch (JSONException e) {
				allSent = false;
				e.printStackTrace();
			}
		}
		Message msg = new Message();
		// An empty table gives message 1, so isupload returns to "no" and uploadover stays false.
		// With three rows where the second is answered "false", rows one and three are deleted,
		// row two stays, and message 1 is sent.
		msg.what = (allSent && !list.isEmpty()) ? 2 : 1;
		handler.sendMessage(msg);

	}

	private void uploadPrimary(String createtime, String customerId,
			String activitytime) {
		// Builds a one-element JSON array holding one object with customerId, createTime,
		// activityTime and an empty remark, and stores it in primaryJson rather than returning it.
		HashMap<String, String> primaryMap = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		primaryMap.put("customerId", customerId);
		primaryMap.put("createTime", createtime);
		primaryMap.put("remark", "");
		primaryMap.put("activityTime", activitytime);
		list.add(primaryMap);
		Gson gson = new Gson();
		primaryJson = gson.toJson(list);
	}

	private void getDataFromDataBase() {
		// Clearing both lists first keeps a retry from adding rows twice and keeps each rowIds
		// entry at the same index as its row.
		list.clear();
		rowIds.clear();
		Cursor mCursor = sdb.query("verfication", null, null, null, null, null,
				null);
		for (boolean isOOM = mCursor.moveToFirst(); isOOM; isOOM = mCursor
				.moveToNext()) {
			VerficationData data = new VerficationData();
			String createtime = mCursor.getString(mCursor
					.getColumnIndex("createtime"));
			String activitytime = mCursor.getString(mCursor
					.getColumnIndex("activitytime"));
			String customerId = mCursor.getString(mCursor
					.getColumnIndex("customerId"));
			String json = mCursor
					.getString(mCursor.getColumnIndex("json"));
			data.setCreatetime(createtime);
			data.setActivitytime(activitytime);
			data.setCustomerId(customerId);
			data.setJson(json);
			list.add(data);
			rowIds.add(mCursor.getLong(mCursor.getColumnIndex("_id")));

		}
		mCursor.close();
	}

	public void onDestroy() {
		// Unless message 2 has set uploadover, the service starts itself again, so a fresh
		// instance registers the receiver and keeps waiting for WIFI.
		super.onDestroy();
		boolean uploadover = SharedPrefereceHelper.getBoolean("uploadover",
				false);
		if (!uploadover) {
			Intent intentself = new Intent();
			intentself.setClass(this, VerficationUploadService.class);
			startService(intentself);
		}
	}
}
