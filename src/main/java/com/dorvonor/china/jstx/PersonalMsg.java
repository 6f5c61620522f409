/*
 * Shows one conversation's message history and lets the user filter it by message type and date
 * range. Two sources feed it: ChatTable rows from local storage, shown in a window that grows by
 * 10 entries per pull, and pages fetched from the server by loagDa. For server pages,
 * parseResponse builds Chat items on a worker thread, then MyHandler swaps them into quanbuList1
 * on the main thread, sets time labels, counts messages per sender and refreshes the adapter. The
 * shared-preference key "list_IS", written by the filter, tells both the pull-to-refresh listener
 * and MyHandler which list is live. initChatData must run before loagDa and initView, since both
 * read friendVo and MANYCHAT_ID.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.chatnet.HttpDownloader;
import com.dorvonor.china.image.CommonUtil;
import com.dorvonor.china.image.ImageLoaderForPriMsg;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.adapter.PrivMsgAdapter;
import com.dorvonor.china.jstx.db.AutoIncrementIDFactory;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.BitmapCache;
import com.dorvonor.china.jstx.tools.DateTimeTool;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.Obj;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.PrivmsgDetailListView;
import com.dorvonor.china.jstx.view.PullRefreshListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMsg extends NBActivity implements View.OnClickListener {
	private TextView client;
	private Button btn_chaxun;
	private PrivmsgDetailListView listview;
	private PrivMsgAdapter adapter;
	/**
	 * Complete result of the current ChatTable query. fetchData1 takes entries from its end
	 * backwards, tracked by mLastIndex.
	 */
	private ArrayList<Chat> mOriginalDataList = new ArrayList<Chat>();
	private Map<String, Integer> iconMap = new HashMap<String, Integer>();
	/**
	 * Holds one Obj per entry in yincangList, each flagged as shown. It is rebuilt on every
	 * fetchData1 call.
	 */
	private List<Obj> list;// 确定显示头像和时间的集合
	String mpath = "/attach/";
	private String title;
	private String msgPersonal;
	private boolean qunPersonalChat; // 群组消息界面进入该界面
	private View souSuoLayout;
	private Spinner spinner;
	private String cUserId;
	private String userId;
	private String mUserId;
	private String mDistantId;
	/**
	 * Number of mOriginalDataList entries not yet moved into yincangList. Entries at indexes below
	 * this value are still pending.
	 */
	private int mLastIndex;
	private FriendModel friendVo;
	private String usernickname;
	private String watchHide;// 是否隐藏页面
	private String collectMsg;// 是否是收藏页面
	private String isOffice;// 是否为办公关联
	private ImageDownLoad downLoad;
	private ImageLoaderForPriMsg loader;
	private TextView btn_file;// 筛选
	/**
	 * Conversation id: the peer's id for type "0", the group id for types "1" and "2". It is set
	 * to "" when null.
	 */
	private String MANYCHAT_ID;
	private String fileName1;
	/**
	 * Server page number. loagDa increments it before sending, so resetting it to 0 makes the next
	 * request ask for page 1.
	 */
	private int msgpos = 0;
	/**
	 * Size of the local window. fetchData1 adds 10 before each pass, so the first load shows up to
	 * 10 entries and a refresh in hidden mode, which clears yincangList first, shows up to 20.
	 */
	private int msgpos1 = 0;
	/**
	 * Start and end dates from the filter popup, each "" when not picked. Every history request
	 * sends both.
	 */
	private String start = "";
	private String end = "";

	private String chatName;
	private String circleId;
	private String circleName;
	// 所选内容内容
	private String select_content = "";
	/**
	 * Every item parsed from the responses since the last reset. Each item is inserted at the
	 * front, so the order is the reverse of the server array.
	 */
	private ArrayList<Chat> quanbuList = new ArrayList<Chat>();
	/**
	 * List the adapter shows outside hidden mode. Only the main thread changes it, and always in
	 * place with clear/addAll, because the adapter holds this same object.
	 */
	private ArrayList<Chat> quanbuList1 = new ArrayList<Chat>();
	/**
	 * Items whose "username" equals cUserId, collected only when the screen was opened from a
	 * group with QunPersonalChat set.
	 */
	private ArrayList<Chat> nameList = new ArrayList<Chat>();
	/**
	 * Local window of stored messages, filled by fetchData1. It is the adapter's list when
	 * msgPersonal is "1".
	 */
	private ArrayList<Chat> yincangList = new ArrayList<Chat>();
	/**
	 * Message count per sender targetid. getTargetId clears and refills it in place, so the
	 * adapter, which was given this map, sees the new counts.
	 */
	private WeakHashMap<String, Integer> msgnom = new WeakHashMap<String, Integer>();
	/**
	 * Server "message" text for response code "1". The worker thread writes it and MyHandler case
	 * 1 shows it.
	 */
	private static String strcode = "";// 错误信息

	// 时间选择
	private TextView mTv_time1;
	private TextView mTv_time2;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * What-codes for dateandtimeHandler. Both open the same picker, and the target field is chosen
	 * by the "Clock_time" preference.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_DATAPICK1 = 1;
	// 筛选的选项
	private String sele[] = { "全部", "图片", "文字", "语音", "文件","汇报","评论","位置","隐藏" };
	private TextView tv_check;// 筛选时当前点击的选项
	/**
	 * Content strings of image messages (msgType 2), in list order. They are passed to the adapter
	 * through passData.
	 */
	private ArrayList<String> imagePathList = new ArrayList<String>();
	/**
	 * True while a pull-to-refresh asks for the next server page. parseResponse then keeps
	 * quanbuList and nameList instead of clearing them.
	 */
	private boolean isLoadMore = false;
	/**
	 * The bitmap is applied only while the view's tag still equals the URL passed as params[0]. A
	 * row reused for another message therefore never receives the earlier message's image.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bmp, Object... params) {
			if (imageView == null || null == bmp) {
				DebugLog.loge("callback, bmp null");
			} else {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bmp);
				} else {
					DebugLog.loge("callback, bmp not match");
				}
			}
		}

	};
	private UserSetting talkBean;
	private LocalBroadcastManager mLocalBroadcastManager;
	private String content = "";
	/**
	 * Screenshot target used by the whiteboard button and handed to HanDwritingActivity as "path".
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";
	/**
	 * Server-side type filter; "" requests all types.
	 */
	public String type="";//消息类型传到webservice中
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_msg);
		mUserId = SharedPrefereceHelper.getString("userid", "");
		initiconMap();
		// Resets the mode to "0" so a pull-to-refresh starts in server mode rather than keeping a
		// mode from an earlier visit.
		SharedPrefereceHelper.putString("list_IS", "0");
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		btn_chaxun = (Button) findViewById(R.id.btn_chaxun);
		btn_chaxun.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setVisibility(View.GONE);
		circleId = getIntent().getStringExtra("circleId");
		circleName = getIntent().getStringExtra("circleName");
		cUserId = getIntent().getStringExtra("cUserId");
		userId = SharedPrefereceHelper.getString("userid", "");
		msgPersonal = getIntent().getStringExtra("MsgPersonal");
		qunPersonalChat = getIntent().getBooleanExtra("QunPersonalChat", false);
		chatName = getIntent().getStringExtra("chatName");
		friendVo = (FriendModel) getIntent().getSerializableExtra("FriendModel");
		// Must run before loagDa and initView, because both dereference friendVo and use
		// MANYCHAT_ID.
		initChatData();
		usernickname = SharedPrefereceHelper.getString("userNickName", "");
		downLoad = ImageDownLoad.getInstance(this);
		loader = new ImageLoaderForPriMsg(this);
		btn_file = (TextView) findViewById(R.id.btn_file);
		btn_file.setText("筛选");
		btn_file.setOnClickListener(this);
		souSuoLayout = findViewById(R.id.SouSuoLayout);
		client = (TextView) findViewById(R.id.client);
		watchHide = SharedPrefereceHelper.getString("WatchHide", "");
		collectMsg = SharedPrefereceHelper.getString("collectMsg", "");
		isOffice = SharedPrefereceHelper.getString("isOffice", "");
		// With no MsgPersonal extra the request uses circleId, otherwise cUserId. loagDa sends
		// either as "groupid" or "fromuserid" depending on friendVo's type.
		if (Tool.isEmpty(msgPersonal)) {
			loagDa(userId, circleId);
		} else {
			// 查询群组消息
			loagDa(userId, cUserId);
		}

		// initView must come before initCHat1, since fetchData1 calls listview.onRefreshComplete.
		initView();
		initCHat1();
		// Any touch on the list hides the search bar. Returning false leaves scrolling and clicks
		// to the list.
		listview.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				souSuoLayout.setVisibility(View.GONE);
				return false;
			}
		});
		// 上拉加载更多
		listview.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefreshData() {
				// Mode "7" (hidden) rebuilds the local window from a fresh query. The window grows
				// by 10 each time because msgpos1 keeps accumulating.
				if (SharedPrefereceHelper.getString("list_IS", "").equals("7")) {
					yincangList.clear();
					initCHat1();
					adapter.notifyDataSetChanged();
					} else {
					// "isloaded" holds the "message" field of the last successful response; "1"
					// means more server pages exist.
					if (SharedPrefereceHelper.getString("isloaded", "").equals(
							"1")) {
						// Type "1" asks by circleId as group, anything else by cUserId. Setting
						// isLoadMore makes parseResponse append the page instead of replacing
						// earlier ones.
						if(friendVo.getType().equals("1"))
						{
							isLoadMore=true;
							loagDa(userId, circleId);
						}else
						{
							isLoadMore=true;
							loagDa(userId, cUserId);
						}
						
						// Runs on the current quanbuList1 before the reply arrives. MyHandler
						// repeats both steps once the new page is swapped in.
						dealMsgShowTime1(quanbuList1);
						getTargetId(quanbuList1);
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(PersonalMsg.this, "无更多数据可加载", Toast.LENGTH_SHORT).show();
						listview.onRefreshComplete();
					}
				}
				
			}
		});
	}
	private void initChatData() {
		if (getIntent() != null) {
			friendVo = (FriendModel) getIntent().getSerializableExtra(
					"FriendModel");
			// Type "0" is a person: the peer id serves as both mDistantId and MANYCHAT_ID, and the
			// title is the remark name or else the nickname. Types "1" and "2" use the own user id
			// and the group id. For type "2" the title is the content, or "群组" if that is empty.
			// Any other type leaves the id and title fields null.
			if ("0".equals(friendVo.getType())) {
				// 0为人  个人消息聊天
				mDistantId = friendVo.getFromUserId();
				//群聊天的ID
				MANYCHAT_ID = mDistantId;
				if (TextUtils.isEmpty(friendVo.getRemarkName()))
					title = friendVo.getUserNickName();
				else
					title = friendVo.getRemarkName();
			} else if("1".equals(friendVo.getType())) {
				//群聊 1
				mDistantId = SharedPrefereceHelper.getString("userid", "");
				MANYCHAT_ID = friendVo.getGroupId();
				title = friendVo.getRemarkName();
			} else if("2".equals(friendVo.getType()))
			{
				//讨论组以及办公关联，讨论组->2
				mDistantId = SharedPrefereceHelper.getString("userid", "");  
				MANYCHAT_ID = friendVo.getGroupId();
				if(!TextUtils.isEmpty(friendVo.getContent())){
					title = friendVo.getContent();
				}else{
					title="群组";
				}
			}
			// Collects the resolved ids, icon and title into a UserSetting.
			talkBean = new UserSetting();
			talkBean.setUserId(mUserId);
			talkBean.setTalkId(mDistantId);
			talkBean.setGroupId(MANYCHAT_ID);
			talkBean.setTalkerIconUrl(friendVo.getUserIcon());
			talkBean.setTalkTitle(title);

			if (mUserId == null)
				mUserId = "";
			if (MANYCHAT_ID == null)
				MANYCHAT_ID = "";
		}
	}
	public void getTargetId(ArrayList<Chat> labels) {
		// An empty list returns early and leaves the previous counts in the map. Otherwise
		// counting starts from zero; for example, targets a, b, a give a=2 and b=1.
		if (labels.size() != 0) {
			//使msgnom清空
			msgnom.clear();
			for (int i = 0; i < labels.size(); i++) {
				// 统计每个发送者的消息条数
				String targetid = labels.get(i).getTargetid();
				Integer integer = msgnom.get(targetid);
				if (integer != null) {
					integer++;
				} else {
					integer = 1;
				}
				msgnom.put(targetid, integer);
			}
		}
	}
	public LocalBroadcastManager getLocalBroadcastManager() {
		// Created once on first use, under the activity's lock, and reused by later calls such as
		// the one in onDestroy.
		synchronized (this) {
			if (mLocalBroadcastManager == null) {
				mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
			}
		}
		return mLocalBroadcastManager;
	}
	private void initView() {
		listview = (PrivmsgDetailListView) findViewById(R.id.lv_privmsg);
		// The adapter keeps a reference to the list object chosen here. Later code must therefore
		// change yincangList or quanbuList1 in place rather than assign a new list.
		if ("1".equals(msgPersonal)) {
			getTargetId(yincangList);
			adapter = new PrivMsgAdapter(this, yincangList, friendVo,m_handler,MANYCHAT_ID, msgnom,title,callback);
		} else {
			getTargetId(quanbuList1);
			adapter = new PrivMsgAdapter(this, quanbuList1, friendVo,m_handler,MANYCHAT_ID, msgnom,title,callback);
		}
		listview.setAdapter(adapter);
	}
	private void initCHat1() {

		// Three kinds of query: hidden messages when WatchHide is "1", all collected messages when
		// collectMsg is "1", and otherwise normal history. Normal history is keyed by circle and
		// cUserId for group views, or by the local user, peer and MANYCHAT_ID for a person. Each
		// branch also sets the header text.
		if ("1".equals(watchHide)) {
			client.setText(circleName);
			mOriginalDataList = ChatTable.fetchUserAllDetailMsg(this, userId,
					cUserId, circleId, "2", "1");
		} else if ("1".equals(collectMsg)) {
			// 收藏
			client.setText("收藏");
			mOriginalDataList = ChatTable.fetchAllCollectMsg(this, userId, "1");// 查询所有收藏消息
		} else {
			// 查询个人聊天消息
			if ("1".equals(msgPersonal)) {
				// 群组聊天记录
				client.setText(circleName + "-" + usernickname);
				mOriginalDataList = ChatTable.fetchUserAllDetailMsg1(this,
						userId, cUserId, circleId, "1");
			} else {
				if ("0".equals(friendVo.getType())) {
					// 个人
					client.setText(title);
					mOriginalDataList = ChatTable.fetchUserAllDetailMsg1(this,
							mUserId, mDistantId, MANYCHAT_ID, isOffice);
				} else {
					// 讨论组
					client.setText(circleName + "-" + chatName);
					mOriginalDataList = ChatTable.fetchUserAllDetailMsg1(this,
							userId, cUserId, circleId, "1");
				}
			}
		}
		// Starting at the size makes fetchData1 take entries beginning with the last row of the
		// query result.
		mLastIndex = mOriginalDataList.size();
		fetchData1();
	}
	
	private void fetchData1() {
		list = new ArrayList<Obj>();
		// An empty query leaves yincangList as it is and returns after resetting list.
		if (0 == mLastIndex) {
			return;
		}
		// Worked example with 25 rows and msgpos1 now 10: indexes 24 down to 15 are each inserted
		// at the front, so they keep their query order, and mLastIndex ends at 15. With only 4
		// rows the loop stops when mLastIndex reaches 0.
		msgpos1 += 10;
		for (int i = 0; i < msgpos1; i++) {
			// content ends up holding the non-null content of the last entry taken, which is the
			// earliest one in the window.
			if (mOriginalDataList.get(mLastIndex - 1).getContent() != null) {
				content = mOriginalDataList.get(mLastIndex - 1).getContent();
			}
			yincangList.add(0, mOriginalDataList.get(mLastIndex - 1));
			mLastIndex--;
			if (0 == mLastIndex) {// 倒序查找
				break;
			}
		}

		for (int i = 0; i < yincangList.size(); i++) {
			Obj time = new Obj();
			time.setIsshwo(true);
			list.add(time);
		}

		// Stops the pull-to-refresh indicator before time labels are worked out.
		listview.onRefreshComplete();
		dealMsgShowTime1(yincangList);

	}
	
	private void dealMsgShowTime1(ArrayList<Chat> msgs) {

		int size = msgs.size();
		Chat item;

		if (1 > size) {
			return;
		}

		int format;
		// Uses java.util.Date's deprecated getters: getYear counts years from 1900, getDay is the
		// day of the week (0–6) and getMinutes the minute within the hour.
		long nowTime = System.currentTimeMillis();

		Date date = new Date(nowTime);
		int nowYear = date.getYear();
		int nowDay = date.getDay();

		long ONE_DAY = 24 * 60 * 60 * 1000;
		long lastMillis = 0;
		int lastMin = 0;

		for (int i = 0; i < size; i++) {
			item = msgs.get(i);
			date.setTime(item.getTimeMillis());
			// The label is blanked when an item is under 3 minutes after the previous item and its
			// minute value is below that item's minute plus 3. For example, 10:00:00 followed by
			// 10:02:00 gives the second item an empty label.
			if (item.getTimeMillis() < lastMillis + 3 * 60 * 1000
					&& date.getMinutes() < lastMin + 3) {
				item.setTimeStr("");
			} else if (nowTime < item.getTimeMillis() + ONE_DAY
					&& date.getDay() == nowDay) {
				item.setTimeStr(DateTimeTool.getSessionDate(item
						.getTimeMillis()));
			} else {
				// Same calendar year uses the month-day-time pattern resource; any other year uses
				// the year-month-day pattern.
				if (date.getYear() == nowYear) {
					format = R.string.mm_dd_hh_mm;
				} else {
					format = R.string.yy_mm_dd;
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						getResources().getString(format));
				item.setTimeStr(dateFormat.format(date));
			}

			// Updated for every item, including items whose label was blanked. A run of messages
			// each under 3 minutes apart therefore shows only the first one's label.
			lastMillis = item.getTimeMillis();
			lastMin = date.getMinutes();
		}
	}

	private void initiconMap() {
		// Keys are lower-case file extensions; several extensions share one icon, such as doc and
		// docx.
		iconMap.clear();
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

	}

	public Object load(String url) {
		return null;
	}

	@Override
	public void LeftAction(View v) {
		finish();
	}

	int downLoadflag = -1;

	/**
	 * Bound to the thread that constructs the activity. parseResponse's worker thread uses it to
	 * hand results back.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	public void parseResponse(final NBRequest request) {
		// Parsing runs off the main thread. quanbuList and nameList are changed here, while
		// quanbuList1 and imagePathList, which the adapter reads, are changed only inside the
		// Runnable posted to mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = request.getJSONObject();
				if (object != null && object.has("code")) {
					try {
						// Only the history request is parsed; any other response skips straight to
						// message 3.
						if (request.getUrl().equals("chat/getMsgHistory.ctl")) {
							// A first page or a new filter clears the held items. A load-more
							// keeps them so the new page is added to them.
							if(!isLoadMore){
								quanbuList.clear();
								nameList.clear();
								isLoadMore=false;
							}
							final ArrayList<Chat> newList1 = new ArrayList<Chat>();
							final ArrayList<String> newPaths = new ArrayList<String>();
							SharedPrefereceHelper.putString("IsMaige", "0");
							// Code "0" is success. Its "message" value is saved as "isloaded" and
							// later decides whether a pull can fetch another page.
							if ("0".equals(object.getString("code"))) {
								SharedPrefereceHelper.putString("isloaded",
										object.opt("message").toString());
								// An empty body skips parsing, so the swap below empties
								// quanbuList1 and MyHandler shows the "no records" toast.
								if (!"".equals(object.opt("body").toString())) {
									JSONArray array = object
											.getJSONArray("body");
									Gson gson = new Gson();
									for (int i = 0; i < array.length(); i++) {
										Chat item = new Chat();
										JSONObject jsons = array
												.getJSONObject(i);// 把获取到的消息遍历
										MyMessage msg = gson.fromJson(
												jsons.toString(),
												MyMessage.class);
										// Text messages ("0") are built inline, while voice ("1"),
										// image ("2") and file ("3") use the helper methods. Each
										// type then reads the same praise and opinion fields. A
										// missing or unknown messageType still adds a blank Chat.
										if (jsons.has("messageType")) {
											if (jsons.getString("messageType")
													.equals("0")) {
												// 文字
												item.setMsgType(0);
												item.setTargetid(msg
														.getUsername());
												item.setContent(msg
														.getMessage());
												// The item's username takes the message's recipient
												// and its tousername takes the sender; the helper
												// methods do the same.
												item.setUsername(msg
														.getTousername());
												item.setTousername(msg
														.getUsername());
												// A non-empty fromGroupId marks a group message
												// (chatType 1) keyed by the group; otherwise
												// chatType is 0 and the key is the sender.
												if (msg.getFromGroupId() != null
														&& !"".equals(msg
																.getFromGroupId())) {
													item.setManyChatId(msg
															.getFromGroupId());
													item.setChatType(1);
												} else {
													// 0普通消息 1群组消息
													item.setManyChatId(msg
															.getUsername());
													item.setChatType(0);
												}
												// "[]" or "" gives an empty approval. Otherwise the
												// names are joined, each followed by a space: names
												// A and B give "A B ". A missing key makes getString
												// throw JSONException, which ends parsing of the
												// whole response at the catch below.
												if (jsons.getString("priases")
														.toString()
														.equals("[]")
														|| jsons.getString(
																"priases")
																.toString()
																.equals("")) {
													item.setApproval("");
												} else {
													JSONArray priaseArray = (JSONArray) jsons
															.opt("priases");
													StringBuilder builder = new StringBuilder();
													if (null != priaseArray) {
														for (int i1 = 0; i1 < priaseArray
																.length(); i1++) {
															JSONObject data = priaseArray
																	.getJSONObject(i1);
															String name = data
																	.getString("name");
															builder.append(
																	name)
																	.append(" ");
														}
														String priases = builder
																.toString();
														item.setApproval(priases);
													}
												}
												item.setOppose(jsons
														.optString("opponents"));
												item.setComment(jsons.optString(
														"comments").toString());
												item.setIsapproval(jsons
														.getString("pBtnFlag"));
												item.setIsoppose(jsons
														.getString("oBtnFlag"));
												item.setStatus(0);
												item.setTimeMillis(msg
														.getDate());
												item.setMsgType(0);
												// View types come in pairs, own message then
												// received: text 0/1, voice 2/3, image and file 4/5.
												// type is 0 for own and 1 for received.
												if ((SharedPrefereceHelper
														.getString("userid", ""))
														.equals(msg
																.getUsername())) {
													// 发送者id为自己
													item.setViewType(0);
													item.setType(0);
												} else {
													// 接受消息
													item.setViewType(1);
													item.setType(1);
												}
												item.setMsgUUID(msg.getMsgid());
												// Icon URL and nickname are packed into one string,
												// joined by ">".
												item.setHeadUrl(msg
														.getUserIcon()
														+ ">"
														+ msg.getUserNickName());
												item.setUserName(msg
														.getUserNickName());
											} else if (jsons.getString(
													"messageType")
													.equals("1")) {
												// 语音
												item = LoadVoiceMsg(msg, jsons);
												if (jsons.getString("priases")
														.toString()
														.equals("[]")
														|| jsons.getString(
																"priases")
																.toString()
																.equals("")) {
													item.setApproval("");
												} else {
													JSONArray priaseArray = (JSONArray) jsons
															.opt("priases");
													StringBuilder builder = new StringBuilder();
													if (null != priaseArray) {
														for (int i1 = 0; i1 < priaseArray
																.length(); i1++) {
															JSONObject data = priaseArray
																	.getJSONObject(i1);
															String name = data
																	.getString("name");
															builder.append(
																	name)
																	.append(" ");
														}
													}
													String priases = builder
															.toString();
													item.setApproval(priases);
												}
												item.setOppose(jsons
														.optString("opponents"));
												item.setComment(jsons.optString(
														"comments").toString());
												item.setIsapproval(jsons
														.getString("pBtnFlag"));
												item.setIsoppose(jsons
														.getString("oBtnFlag"));
											} else if (jsons.getString(
													"messageType")
													.equals("2")) {
												// 图片
												item = LoadImg(msg, jsons);
												if (jsons.getString("priases")
														.toString()
														.equals("[]")
														|| jsons.getString(
																"priases")
																.toString()
																.equals("")) {
													item.setApproval("");
												} else {
													JSONArray priaseArray = (JSONArray) jsons
															.opt("priases");
													StringBuilder builder = new StringBuilder();
													if (null != priaseArray) {
														for (int i1 = 0; i1 < priaseArray
																.length(); i1++) {
															JSONObject data = priaseArray
																	.getJSONObject(i1);
															String name = data
																	.getString("name");
															builder.append(
																	name)
																	.append(" ");
														}
													}
													String priases = builder
															.toString();
													item.setApproval(priases);
												}
												item.setOppose(jsons
														.optString("opponents"));
												item.setComment(jsons.optString(
														"comments").toString());
												item.setIsapproval(jsons
														.getString("pBtnFlag"));
												item.setIsoppose(jsons
														.getString("oBtnFlag"));
											} else if (jsons.getString(
													"messageType")
													.equals("3")) {
												// 文件
												item = loadFile(msg, jsons);
												if (jsons.getString("priases")
														.toString()
														.equals("[]")
														|| jsons.getString(
																"priases")
																.toString()
																.equals("")) {
													item.setApproval("");
												} else {
													JSONArray priaseArray = (JSONArray) jsons
															.opt("priases");
													StringBuilder builder = new StringBuilder();
													if (null != priaseArray) {
														for (int i1 = 0; i1 < priaseArray
																.length(); i1++) {
															JSONObject data = priaseArray
																	.getJSONObject(i1);
															String name = data
																	.getString("name");
															builder.append(
																	name)
																	.append(" ");
														}
													}
													String priases = builder
															.toString();
													item.setApproval(priases);
												}
												item.setOppose(jsons
														.optString("opponents"));
												item.setComment(jsons.optString(
														"comments").toString());
												item.setIsapproval(jsons
														.getString("pBtnFlag"));
												item.setIsoppose(jsons
														.getString("oBtnFlag"));
											}
										}
										// Only when opened with QunPersonalChat, items from the
										// member cUserId are also collected into nameList.
										if (qunPersonalChat) {
											if (cUserId.equals(jsons
													.optString("username"))) {
												nameList.add(0, item);
											}
										}
										// Each item goes to the front, so a server array m1, m2,
										// m3 becomes m3, m2, m1. On a load-more the new page ends
										// up in front of the pages already held.
										quanbuList.add(0, item);
									}
									// The copy walks the source from its end and inserts at the
									// front, so newList1 keeps the source order. newPaths gets the
									// image contents in the same order.
									if (qunPersonalChat) {
										for (int i = nameList.size(); i > 0; i--) {
											newList1.add(0,
													nameList.get(i - 1));
											if (nameList.get(i - 1)
													.getMsgType() == 2) {
												newPaths
														.add(0, nameList
																.get(i - 1)
																.getContent());
											}
										}
									} else {
										for (int i = quanbuList.size(); i > 0; i--) {
											newList1.add(0,
													quanbuList.get(i - 1));
											if (quanbuList.get(i - 1)
													.getMsgType() == 2) {
												newPaths
														.add(0, quanbuList
																.get(i - 1)
																.getContent());
											}
										}
									}
									dismissProgressDialog();
								}

								// post and sendEmptyMessage go to the same queue in order, so the
								// swap into quanbuList1 finishes before case 0 reads it.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										quanbuList1.clear();
										quanbuList1.addAll(newList1);
										imagePathList.clear();
										imagePathList.addAll(newPaths);
									}
								});
								mHandler.sendEmptyMessage(0);
							} else if ("1".equals(object.getString("code"))) {
								strcode = object.getString("message").toString();
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs after every response, including failed parses and other URLs. It clears the
				// load-more flag and sends message 3 to stop the refresh indicator.
				isLoadMore=false;
				mHandler.sendEmptyMessage(3);
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		// Clears the mode flags so the next opening defaults to normal history, and notifies
		// listeners with the action-5 broadcast. A screen destroyed only to be recreated, as on
		// rotation, keeps its mode.
		if (isFinishing()) {
			SharedPrefereceHelper.putString("WatchHide", "");
			SharedPrefereceHelper.putString("collectMsg", "");
		}
		Intent intent = new Intent();
		intent.setAction(Chat.getAction(5));
		getLocalBroadcastManager().sendBroadcast(intent);
		// 关闭界面时释放播放器和停止播放动画
		if (adapter != null)
			adapter.stopMidiaPlayerAndAnimation();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_file:
			// Opens the type and date filter below the filter button.
			showPopuwindow(this);
			break;
		// 截屏
		case R.id.baiban_imge:
			// The screen is captured to filePath before HanDwritingActivity starts, so the image
			// shows this screen, and the new activity gets the path.
			ScreenShot.shoot(PersonalMsg.this, filePath);
			Intent intent3 = new Intent(PersonalMsg.this,
					HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;
		}
	}
	// 筛选的popuwindow
	private void showPopuwindow(final Activity context) {

		// 获取view
		View contentView = getLayoutInflater().inflate(
				R.layout.popu_chathistory_check, null);
		// Full-screen popup. Tapping the area under the form (lin_bottom) dismisses it.
		final PopupWindow popu = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popu.setContentView(contentView);
		// 实例化一个ColorDrawable透明色
		ColorDrawable dw = new ColorDrawable(0);
		// 设置透明背景
		popu.setBackgroundDrawable(dw);
		// 获取焦点
		popu.setFocusable(true);
		// 触摸外侧关闭
		popu.setOutsideTouchable(true);
		// 显示位置
		popu.showAsDropDown(findViewById(R.id.btn_file));

		// These fields are reassigned on each opening, so the date listener and grid clicks write
		// into the latest popup's views.
		mTv_time1 = (TextView) contentView.findViewById(R.id.tv_time1);
		tv_check = (TextView) contentView.findViewById(R.id.tv_check);

		// 点击时间选择
		contentView.findViewById(R.id.tv_time1).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						// Both date fields share one listener. "Clock_time" tells it to fill the
						// start field ("1") or the end field ("2").
						SharedPrefereceHelper.putString("Clock_time", "1");
						Message msg = new Message();
						msg.what = SHOW_DATAPICK;
						dateandtimeHandler.sendMessage(msg);
					}
				});
		mTv_time2 = (TextView) contentView.findViewById(R.id.tv_time2);
		contentView.findViewById(R.id.tv_time2).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						SharedPrefereceHelper.putString("Clock_time", "2");
						Message msg = new Message();
						msg.what = SHOW_DATAPICK1;
						dateandtimeHandler.sendMessage(msg);
					}
				});
		// 点击popuwindow后边部分取消popuwindow
		contentView.findViewById(R.id.lin_bottom).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						popu.dismiss();
					}
				});
		// 点击确定
		contentView.findViewById(R.id.tv_makesure).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						// A field still showing its placeholder text sends no bound (""). The
						// chosen range then applies to every later page request.
						start="";
						end="";
						if (!mTv_time1.getText().toString()
								.equals("查询开始日期")) {
							start = mTv_time1.getText().toString();
						}
						if (!mTv_time2.getText().toString()
								.equals("查询结束日期")) {
							end = mTv_time2.getText().toString();
						}
						msgpos=0;
						dataProcess();
						popu.dismiss();
					}
				});
		// GridView布局
		GridView gv_select = (GridView) contentView
				.findViewById(R.id.gv_selection);
		ArrayList<HashMap<String, Object>> gv_list = new ArrayList<HashMap<String, Object>>();
		// One grid cell per sele label, in the same order.
		for (int i = 0; i < sele.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("tvText", sele[i]);
			gv_list.add(map);
		}
		SimpleAdapter gvAdapter = new SimpleAdapter(context, gv_list,
				R.layout.item_popu_select, new String[] { "tvText" },
				new int[] { R.id.tv_popu });
		gv_select.setAdapter(gvAdapter);
		gv_select.setOnItemClickListener(new MyOnItemClick());
	}

	// GridView监听
	class MyOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Walks the grid's child views by index. It highlights the cell whose index equals the
			// tapped position, resets the others, and copies the tapped label into select_content
			// and the popup's summary text.
			for (int i = 0; i < parent.getCount(); i++) {
				TextView tv_select = (TextView) parent.getChildAt(i)
						.findViewById(R.id.tv_popu);
				if (position == i) {
					tv_select.setBackgroundResource(R.drawable.radiochecked);
					tv_select.setTextColor(Color.WHITE);
					select_content = tv_select.getText().toString();
					tv_check.setText(select_content);
				} else {
					tv_select.setBackgroundResource(R.drawable.radionormal);
					tv_select.setTextColor(Color.BLACK);
				}

			}

		}
	}

	// 查询条件类型
	public void dataProcess() {
		// Maps the label to a list_IS mode for the client and a type code for the server, and the
		// two codes differ: "文字" gives mode "1" but type "0". "隐藏" sets only mode "7" and leaves
		// type unchanged, and MyHandler then refreshes the local window.
		if (select_content.equals("全部")) {
			SharedPrefereceHelper.putString("list_IS", "0");
			type="";
		}
		if (select_content.equals("图片")) {
			SharedPrefereceHelper.putString("list_IS", "2");
			type="2";
		}
		if (select_content.equals("文字")) {
			SharedPrefereceHelper.putString("list_IS", "1");
			type="0";
		}
		if (select_content.equals("语音")) {
			SharedPrefereceHelper.putString("list_IS", "4");
			type="1";
		}
		if (select_content.equals("文件")) {
			SharedPrefereceHelper.putString("list_IS", "3");
			type="3";
		}
		if (select_content.equals("汇报")) {
			SharedPrefereceHelper.putString("list_IS", "5");
			type="hb";
		}
		if (select_content.equals("评论")) {
			SharedPrefereceHelper.putString("list_IS", "6");
			type="pl";
		}
		if (select_content.equals("位置")) {
			SharedPrefereceHelper.putString("list_IS", "8");
			type="wz";
		}
		if (select_content.equals("隐藏")) {
			SharedPrefereceHelper.putString("list_IS", "7");
		}
		// Starts again from the first page, and the request below is then sent with the new
		// filters.
		msgpos = 0;
		if(friendVo.getType().equals("1"))
		{
			loagDa(userId, circleId);
		}else
		{
			loagDa(userId, cUserId);
		}
		
	}

	// 请求聊天记录
	private void loagDa(String userId, final String cUserId) {
		showProgressDialog("正在加载中...", true);
		// Incremented before use: 0 becomes page 1 after a filter, and each later pull asks for 2,
		// 3 and so on.
		msgpos++;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userId);
		// A group conversation (type "1") sends the id as "groupid"; any other type sends it as
		// "fromuserid".
		if(friendVo.getType().equals("1"))
		{
			data.put("groupid", cUserId);
		}else
		{
			data.put("fromuserid", cUserId);
		}
		data.put("start", start);
		data.put("end", end);
		data.put("page", msgpos + "");
		data.put("type", type);

		// The reply is handled in parseResponse, which checks for this URL.
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "chat/getMsgHistory.ctl", data,
				"POST", "JSON");

	}

	
	//时间选择--------------------开始----------------------------------
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both cases open a picker on today's date. The result goes to the field named by
			// "Clock_time", not by which what-code was sent.
			case SHOW_DATAPICK:
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dialog = new DatePickerDialog(PersonalMsg.this,
						mDateSetListener, mYear, mMonth, mDay);
				dialog.show();
				dialog.updateDate(mYear, mMonth, mDay);
				break;
			case SHOW_DATAPICK1:
				Calendar c1 = Calendar.getInstance();
				mYear = c1.get(Calendar.YEAR);
				mMonth = c1.get(Calendar.MONTH);
				mDay = c1.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dialog1 = new DatePickerDialog(
						PersonalMsg.this, mDateSetListener, mYear, mMonth, mDay);
				dialog1.show();
				dialog1.updateDate(mYear, mMonth, mDay);
				break;
			}

		}

	};

	// 时间选
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stores the picked date, formats it with date() and writes it into the field chosen
			// earlier.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String date2 = date();
			String Clock_time = SharedPrefereceHelper
					.getString("Clock_time", "");
			if ("1".equals(Clock_time)) {
				mTv_time1.setText(date2);
			} else {
				mTv_time2.setText(date2);
			}
		}
	};

	@SuppressWarnings("deprecation")
	private String date() {
		// DatePicker months start at 0, so 1 is added. Single-digit months and days get a leading
		// zero: month index 8 becomes "09" and day 7 becomes "07".
		StringBuilder date = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay);
		return date.toString();
	}
	
	private Chat LoadVoiceMsg(MyMessage msg, JSONObject jsonObj) {
		Chat item = new Chat();
		String formUserInfo;
		try {
			formUserInfo = msg.getUsername();
			String fileName = null;
			// The message is expected in the form duration#name. "12#abc" gives voice time "12",
			// file name "abc" and the local file "abc.amr".
			if (!"".equals(msg.getMessage())) {
				fileName = msg.getMessage().split("#")[1];
			}
			HttpDownloader httpDownloader = new HttpDownloader();
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("userInfo", formUserInfo));
			params.add(new BasicNameValuePair("fileName", fileName));
			fileName1 = fileName + ".amr";
			// The download runs on the parse thread and blocks it. Only a result of 0 fills the
			// item; otherwise a blank Chat is returned.
			downLoadflag = httpDownloader.httpClientDown(
					NetConstants.VOS_DOWNLOAD_RUL, params, fileName1,
					"amr");
			if (downLoadflag == 0) {
				int id = AutoIncrementIDFactory.getInstance(this).getID();
				// Also overwrites the activity's isOffice, so after a parse it holds the value of
				// the last voice, image or file message.
				if (jsonObj.has("isOffice")
						&& ("1").equals(jsonObj.getString("isOffice"))) {
					isOffice = "1";
					item.setIsOffice("1");
				} else {
					isOffice = "2";
					item.setIsOffice("2");
				}
				item.setTargetid(msg.getUsername());
				item.setChatId(id);
				if (fileName != null && !"".equals(fileName)) {
					item.setContent(fileName1);
				} else {
					item.setContent("");
				}
				item.setVoiceTime((msg.getMessage()).split("#")[0]);
				item.setUsername(msg.getTousername());
				item.setTousername(msg.getUsername());
				item.setMsgUUID(msg.getMsgid());
				if (msg.getFromGroupId() != null
						&& !"".equals(msg.getFromGroupId())) {
					item.setManyChatId(msg.getFromGroupId());
					item.setChatType(1);
				} else {
					// 0普通消息 1群组消息
					item.setManyChatId(msg.getUsername());
					item.setChatType(0);
				}
				item.setStatus(0);
				item.setTimeMillis(msg.getDate());
				item.setMsgType(1);
				if ((SharedPrefereceHelper.getString("userid", ""))
						.equals(msg.getUsername())) {
					item.setViewType(2);
					item.setType(0);
				} else {
					item.setViewType(3);
					item.setType(1);
				}
				msg.getChatType();
				item.setHeadUrl(msg.getUserIcon() + ">"
						+ msg.getUserNickName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	private Chat LoadImg(MyMessage msg, JSONObject jsonObj) {
		Chat item = new Chat();
		try {
			msg.getUsername();
			String fileName = msg.getMessage();
			String url = fileName;
			// The local path is the storage root plus a fixed subfolder plus the URL's last
			// segment: ".../x/c.jpg" gives "c.jpg". The full URL is kept as the content.
			String[] split = url.split("/");
			String lastSegment = split[split.length - 1];
			String ImagePath = CommonUtil.getRootFilePath()
					+ "com.geniuseoe2012/files/" + lastSegment;
			int id = AutoIncrementIDFactory.getInstance(PersonalMsg.this)
					.getID();
			item.setChatId(id);
			if (jsonObj.has("isOffice")
					&& ("1").equals(jsonObj.getString("isOffice"))) {
				isOffice = "1";
				item.setIsOffice("1");
			} else {
				isOffice = "2";
				item.setIsOffice("2");
			}
			item.setTargetid(msg.getUsername());
			item.setContent(url);
			item.setUsername(msg.getTousername());
			item.setTousername(msg.getUsername());
			if (msg.getFromGroupId() != null
					&& !"".equals(msg.getFromGroupId())) {
				item.setManyChatId(msg.getFromGroupId());
				item.setChatType(1);
			} else {
				// 0普通消息 1群组消息
				item.setManyChatId(msg.getUsername());
				item.setChatType(0);
			}
			item.setStatus(0);
			item.setTimeMillis(msg.getDate());
			item.setMsgType(2);
			if ((SharedPrefereceHelper.getString("userid", ""))
					.equals(msg.getUsername())) {
				item.setViewType(4);
				item.setType(0);
			} else {
				item.setViewType(5);
				item.setType(1);
			}
			item.setMsgUUID(msg.getMsgid());
			// The computed local path is stored as the item's Sreqid.
			item.setSreqid(ImagePath);
			msg.getChatType();
			item.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	private Chat loadFile(MyMessage msg, JSONObject jsonObj)
			throws JSONException {
		msg.getUsername();
		String fileName = msg.getMessage();
		Chat item = new Chat();
		int id = AutoIncrementIDFactory.getInstance(PersonalMsg.this).getID();
		item.setChatId(id);
		if (jsonObj.has("isOffice")
				&& ("1").equals(jsonObj.getString("isOffice"))) {
			isOffice = "1";
			item.setIsOffice("1");
		} else {
			isOffice = "2";
			item.setIsOffice("2");
		}
		item.setContent(fileName);
		item.setTargetid(msg.getUsername());
		item.setUsername(msg.getTousername());
		item.setTousername(msg.getUsername());
		item.setFilePath(msg.getFilePath());
		// The file type is the text after the last dot: "report.v2.pdf" gives "pdf", and a name
		// without a dot is used whole.
		String[] split2 = fileName.split("\\.");
		item.setFileType(split2[split2.length - 1]);
		if (msg.getFromGroupId() != null
				&& !"".equals(msg.getFromGroupId())) {
			item.setManyChatId(msg.getFromGroupId());
			item.setChatType(1);
		} else {
			// 0普通消息 1群组消息
			item.setManyChatId(msg.getUsername());
			item.setChatType(0);
		}
		item.setStatus(0);
		item.setTimeMillis(msg.getDate());
		item.setMsgType(3);
		if ((SharedPrefereceHelper.getString("userid", ""))
				.equals(msg.getUsername())) {
			// Files use the same view types as images: 4 for own messages and 5 for received ones.
			item.setViewType(4);
			item.setType(0);
		} else {
			item.setViewType(5);
			item.setType(1);
		}
		item.setMsgUUID(msg.getMsgid());
		msg.getChatType();
		item.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName());
		return item;
	}

	public ListView getAListView() {
		return listview;
	}
	
	private class MyHandler extends Handler {
		/**
		 * Holding the activity weakly lets queued messages arrive after the activity is gone
		 * without keeping it in memory; they are then ignored.
		 */
		private final WeakReference<PersonalMsg> mActivity;

		public MyHandler(PersonalMsg activity) {
			mActivity = new WeakReference<PersonalMsg>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PersonalMsg activity = mActivity.get();
			if (activity != null) {
				// Every message, including errors and the final 3, closes the progress dialog.
				activity.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					// In hidden mode ("7") only yincangList is relabelled. In every other mode
					// quanbuList1 is relabelled and its per-sender counts are rebuilt.
					if (SharedPrefereceHelper.getString("list_IS", "").equals(
							"7")) {
						activity.dealMsgShowTime1(activity.yincangList);
						if (null != PersonalMsg.this.imagePathList
								&& PersonalMsg.this.imagePathList.size() > 0)
						{
							PersonalMsg.this.adapter.passData("PersonalMsg", PersonalMsg.this.imagePathList);
						}
						activity.adapter.notifyDataSetChanged();

					} else {
						// An empty result shows a toast, and the text depends on whether a type
						// filter was active.
						if (activity.quanbuList1.size() == 0) {
							String content = "无聊天记录";
							if (PersonalMsg.this.type.equals("")) {
								content = "无聊天记录";
							} else {
								content = "无此类型聊天记录";
							}
							Toast.makeText(activity, content, Toast.LENGTH_SHORT)
									.show();
						}
						activity.dealMsgShowTime1(activity.quanbuList1);
						activity.getTargetId(activity.quanbuList1);
						if (null != PersonalMsg.this.imagePathList
								&& PersonalMsg.this.imagePathList.size() > 0)
							PersonalMsg.this.adapter.passData("PersonalMsg", PersonalMsg.this.imagePathList);
						activity.adapter.notifyDataSetChanged();
					}
					break;
				case 1:
					Toast.makeText(activity, strcode, Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:
					Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT)
							.show();
					break;
				case 3:
					// 数据加载完成
					PersonalMsg.this.listview.onRefreshComplete();
					break;
				default:
					break;
				}
			}
		}

	}
}
