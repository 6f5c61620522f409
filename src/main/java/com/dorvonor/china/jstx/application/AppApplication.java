/*
 * Application object that holds app-wide static state (context, user, company id, cookie key) and
 * owns the single MINA chat connection. Incoming lines reach messageReceived on the MINA thread
 * and are sorted there. Chat lines trigger broadcasts and start MyService. Push models are stored
 * by handOnPush and followed by a PULLTX broadcast. Everything else goes out as a LOGIN_MINA
 * broadcast and, on the main thread, to registered activities. The activities list is guarded by a
 * lock on itself.
 */
package com.dorvonor.china.jstx.application;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorvonor.china.MyService;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.ServiceSubclass;
import com.dorvonor.china.jstx.db.CircleMsgDB;
import com.dorvonor.china.jstx.db.CircleMsgModel;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.MinisecDB;
import com.dorvonor.china.jstx.db.ScheduleDbManage;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.mina.ChatClientHandler;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.MinisecDBModel;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.model.ScheduleMinisecModel;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.google.gson.Gson;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用: 当前用户、企业id、本机标识、本地广播, 以及聊天长连接 (MINA)。
 * 收到聊天消息时广播 new_mes_dan/new_mes_qun 与 UpdateMsg, 由 MyService 拉取、存入聊天表与会话并确认,
 * 再广播 PULLTX; 服务器推送 (见 handOnPush) 存入各自的表并广播 PULLTX;
 * 其它消息 (登录结果、EXIT 等) 以 LOGIN_MINA 广播 (login_msg 为整行),
 * 并交给 addActivity 登记的 MinaCallBack 界面。
 */
public class AppApplication extends Application implements ChatClientHandler.Callback {

	private static final String TAG = "AppApplication";

	/** 表情面板每页的表情数, 第NUM个位置是删除键 */
	public static int NUM = 20;

	/**
	 * Set in attachBaseContext, so static helpers such as getPhoneUniqueID work only after the
	 * Application is attached.
	 */
	public static Context mContext;

	private static AppApplication instance;
	private static UserVo userVo;
	// 企业用户登录后的企业id, 个人用户为"-1"
	private static String companyId = "-1";
	// 请求的Cookie值
	private static String key = SysConstants.TICKET_KEY;

	private ChatClientSupport chatClient;
	private final List<Activity> activities = new ArrayList<Activity>();
	private Map<String, Integer> faceMap;

	/** 收到长连接的登录类消息 (整行JSON) */
	public interface MinaCallBack {
		void callBackSuccess(Object minaBean);
	}

	/** 在各个ContentProvider创建之前设置, 它们可以用 getInstance() */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instance = this;
		mContext = this;
	}

	public static AppApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return mContext;
	}

	/**
	 * Creates a UserVo on first use, so callers never get null; its fields are whatever UserVo's
	 * constructor leaves until something sets them.
	 */
	public static UserVo getIUserVo() {
		if (userVo == null) {
			userVo = new UserVo();
		}
		return userVo;
	}

	public static String getCompanyId() {
		return companyId;
	}

	public static void setCompanyId(String id) {
		companyId = id;
	}

	public static String getKey() {
		return key;
	}

	/** 本机标识 (ANDROID_ID) */
	public static String getPhoneUniqueID() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public LocalBroadcastManager getLocalBroadcastManager() {
		return LocalBroadcastManager.getInstance(this);
	}

	/** 登记界面, 实现 MinaCallBack 的界面收到登录类消息 */
	public void addActivity(Activity activity) {
		// Locked on the list, as is the iteration in the Runnable that messageReceived posts.
		synchronized (activities) {
			// Activities are not removed here. Finished or destroyed ones are pruned the next time
			// a login-type message is delivered.
			activities.add(activity);
		}
	}

	/**
	 * 连接聊天服务器 (未连接时) 并发送 message, 阻塞至发送结束, 不可在主线程调用。
	 * 连着时共用原连接, 否则新建 (连接失败后客户端的connector已释放)。返回的客户端用 isConnect() 判断是否连上。
	 */
	public synchronized ChatClientSupport createChatClient(String user, String password, MyMessage message) {
		// The method is synchronized, so two callers cannot both build a new client at the same
		// moment.
		if (chatClient == null || !chatClient.isConnect()) {
			chatClient = new ChatClientSupport(user, new ChatClientHandler(this));
		}
		// login is called every time, even on a client that is already connected.
		chatClient.login(new InetSocketAddress(SysConstants.SERVER_IP, SysConstants.MINA_PORT), message);
		return chatClient;
	}

	/** 表情: "[f000]" 起依次对应 drawable f000, f001 ... */
	public Map<String, Integer> getFaceMap() {
		if (faceMap == null) {
			// LinkedHashMap keeps insertion order, so faces come out in number order.
			faceMap = new LinkedHashMap<String, Integer>();
			// Probes drawables f000, f001 and so on until getIdentifier returns 0, so the set ends
			// at the first gap. If f000 to f004 exist but f005 does not, the map has five entries
			// ending at "[f004]", even if f006 exists.
			for (int i = 0;; i++) {
				String name = String.format("f%03d", i);
				int id = getResources().getIdentifier(name, "drawable", getPackageName());
				if (id == 0) {
					break;
				}
				faceMap.put("[" + name + "]", id);
			}
		}
		return faceMap;
	}

	/** 文件扩展名 (小写) 对应的图标 */
	public Map<String, Integer> initiconMap() {
		// A new map is built on every call. Keys are lowercase, so an extension must be lowercased
		// before the lookup.
		Map<String, Integer> iconMap = new HashMap<String, Integer>();
		iconMap.put("doc", R.drawable.gs_file_w);
		iconMap.put("docx", R.drawable.gs_file_w);
		iconMap.put("xls", R.drawable.gs_file_x);
		iconMap.put("xlsx", R.drawable.gs_file_x);
		iconMap.put("ppt", R.drawable.gs_file_ppt);
		iconMap.put("pptx", R.drawable.gs_file_ppt);
		iconMap.put("pdf", R.drawable.gs_file_p);
		iconMap.put("zip", R.drawable.gs_file_z);
		iconMap.put("rar", R.drawable.gs_file_z);
		iconMap.put("apk", R.drawable.gs_file_z);
		iconMap.put("txt", R.drawable.gs_file_t);
		iconMap.put("xml", R.drawable.gs_file_t);
		iconMap.put("png", R.drawable.gs_file_png);
		iconMap.put("jpg", R.drawable.gs_file_j);
		iconMap.put("jpeg", R.drawable.gs_file_j);
		iconMap.put("gif", R.drawable.gs_file_g);
		iconMap.put("bmp", R.drawable.gs_file_b);
		iconMap.put("mp3", R.drawable.gs_file_v);
		iconMap.put("wmv", R.drawable.gs_file_v);
		iconMap.put("flv", R.drawable.gs_attach_play);
		iconMap.put("mp4", R.drawable.gs_attach_play);
		iconMap.put("rmvb", R.drawable.gs_attach_play);
		return iconMap;
	}

	// ---- ChatClientHandler.Callback, 在MINA的线程中调用 ----

	@Override
	public Object messageReceived(final String line) {
		// Returns null in every case. A line that is not valid JSON is dropped without any
		// broadcast.
		Log.d(TAG, "mina <- " + line);
		JSONObject json;
		try {
			json = new JSONObject(line);
		} catch (JSONException e) {
			return null;
		}
		String model = json.optString("model");
		if ("chat".equals(model)) {
			// A non-empty fromGroupId marks a group message; otherwise it is one-to-one. Fetching
			// the message is left to MyService.
			sendAppBroadcast(TextUtils.isEmpty(json.optString("fromGroupId")) ? "new_mes_dan" : "new_mes_qun");
			sendAppBroadcast("UpdateMsg");
			startService(new Intent(this, MyService.class));
			return null;
		}
		// handOnPush stores the data first, so PULLTX listeners find it already saved.
		if (handOnPush(model, line, json)) {
			sendAppBroadcast("com.dorvonor.china.PULLTX");
			return null;
		}
		// The raw line is broadcast within the app before the registered activities hear it.
		Intent intent = new Intent("LOGIN_MINA");
		intent.setPackage(getPackageName());
		intent.putExtra("login_msg", line);
		sendBroadcast(intent);
		// Posted to the main looper so callbacks run on the UI thread. The iterator's remove drops
		// dead activities while looping without breaking the iteration.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (activities) {
					for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
						Activity activity = it.next();
						if (activity.isFinishing() || activity.isDestroyed()) {
							it.remove();
						} else if (activity instanceof MinaCallBack) {
							((MinaCallBack) activity).callBackSuccess(line);
						}
					}
				}
			}
		});
		return null;
	}

	/**
	 * 服务器推送: system/exit/joincircle 交给 ServiceSubclass; addFriend 存入新的朋友; joincircle 存入群通知;
	 * 带 TYPE 的是小秘书的一项 (同类计数加一) 并更新会话列表的小秘书行 (type 3); comment 是我的消息的新评论 (type 5 行);
	 * TYPE 7 (公司文件) 另存入行政更新 (admin_inform), TYPE 9 (日程) 另存入日程表 (并广播 schedule_news, 日程页重新拉取), 各自的列表由此读出;
	 * footprint 是伙伴圈的新动态 (new_cricle_msg), groupShare 是群的新分享 (new_mes_qun_share, 带群id与群名)。
	 */
	private boolean handOnPush(String model, String line, JSONObject json) {
		Gson gson = new Gson();
		// The target user comes from "tousername", falling back to the stored userid preference
		// and then to an empty string.
		String userid = json.optString("tousername", SharedPrefereceHelper.getString("userid", ""));
		if ("addFriend".equals(model)) {
			SharedPrefereceHelper.putString("userid", userid); // DataBase 的好友表以它为主人, 登录的回答也许还没存它
			DataBase.getInstance(this).insertFriendApply(gson.fromJson(line, FriendModel.class));
		}
		if ("joincircle".equals(model)) {
			CircleMsgDB.insertMinisec(this, userid, gson.fromJson(line, CircleMsgModel.class));
		}
		if (json.has("TYPE")) {
			MinisecDBModel item = gson.fromJson(line, MinisecDBModel.class);
			// Counts per TYPE. With no stored row the new item gets COUNT "1"; with a stored COUNT
			// "4" it is written with "5". A non-numeric stored count reads as 0, giving "1".
			ArrayList<MinisecDBModel> kept = MinisecDB.fetchUserMinisec(this, userid, item.getTYPE());
			item.setCOUNT(String.valueOf(kept.isEmpty() ? 1 : count(kept.get(0).getCOUNT()) + 1));
			if (kept.isEmpty()) {
				MinisecDB.insertMinisec(this, userid, item);
			} else {
				MinisecDB.updateMinisecData(this, userid, item.getTYPE(), item);
			}
			if ("7".equals(item.getTYPE())) {
				ContentValues file = new ContentValues();
				file.put("user_id", userid);
				file.put("json", line);
				DataBase.getInstance(this).getWritableDatabase().insert("admin_inform", null, file);
			}
			if ("9".equals(item.getTYPE())) {
				ScheduleMinisecModel schedule = gson.fromJson(line, ScheduleMinisecModel.class);
				schedule.setUser_id(userid);
				ScheduleDbManage.insertSchedule(this, schedule);
				sendAppBroadcast("schedule_news");
			}
			// Runs after the type-specific stores, so Notification_update is sent only once all of
			// them are written.
			sessionRow(userid, "3", "1", "小秘书", item.getCONTENT());
			sendAppBroadcast("Notification_update");
		}
		if ("comment".equals(model)) {
			sessionRow(userid, "5", "0", "新的评论消息", json.optString("message"));
			sendAppBroadcast("new_comment_msg");
		}
		if ("footprint".equals(model)) {
			sendAppBroadcast("new_cricle_msg");
		}
		// Sent with extras, so this goes through sendBroadcast directly rather than
		// sendAppBroadcast.
		if ("groupShare".equals(model)) {
			sendBroadcast(new Intent("new_mes_qun_share").setPackage(getPackageName())
					.putExtra("fromGroupId", json.optString("fromGroupId")).putExtra("groupName", json.optString("groupName")));
		}
		// joincircle also reaches this line after the CircleMsgDB insert above, so it is both
		// stored and passed to ServiceSubclass.
		if (model.matches("system|exit|joincircle")) {
			startService(new Intent(this, ServiceSubclass.class).putExtra("type", model)
					.putExtra("msg", json.optString("message")).putExtra("groupid", json.optString("fromGroupId")));
		}
		// This list must name the same models as the branches above. A model handled above but
		// missing here would also be broadcast as LOGIN_MINA. optString gives "" for a missing
		// model, which matches none of them.
		return model.matches("system|exit|joincircle|addFriend|comment|footprint|groupShare") || json.has("TYPE");
	}

	/** 会话列表中该类型的一行: 没有则新建, 有则换内容和时间, 未读数加一 */
	private void sessionRow(String userid, String type, String groupId, String title, String content) {
		// Looks up rows by user and type; only the first match is updated.
		ArrayList<UserSetting> rows = UserSettingTable.selectMsgListFromArgs(this, null, "userId=? and type=?",
				new String[] { userid, type }, null);
		UserSetting row = rows.isEmpty() ? new UserSetting() : rows.get(0);
		row.setUserId(userid);
		row.setType(type);
		row.setGroupId(groupId);
		// The talk id is set to the same value as the group id.
		row.setTalkId(groupId);
		row.setTalkTitle(title);
		row.setTalkContent(content);
		row.setIsOffice(SharedPrefereceHelper.getString("isOffice", ""));
		row.setTalkTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// The unread count is 1 for a new row, and otherwise the stored count plus one, so "3"
		// becomes "4".
		row.setTalkCount(String.valueOf(rows.isEmpty() ? 1 : count(row.getTalkCount()) + 1));
		if (rows.isEmpty()) {
			UserSettingTable.insertConsumeMessage(this, row);
		} else {
			UserSettingTable.updateConsumeMsgSendId(this, row);
		}
	}

	/**
	 * Parses a stored counter. Null, empty or non-numeric text throws NumberFormatException and
	 * gives 0.
	 */
	private static int count(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * setPackage limits delivery to this app's own receivers.
	 */
	private void sendAppBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * No-op; the Callback interface requires it.
	 */
	@Override
	public void loggedIn() {
	}

	@Override
	public void loggedOut() {
	}

	/**
	 * Errors are only logged here; nothing in this class reconnects.
	 */
	@Override
	public void error(String errorMessage) {
		Log.e(TAG, "mina: " + errorMessage);
	}

	@Override
	public void connected(boolean status) {
	}
}
