/*
 * Lists chat messages for one circle, one user or the saved collection, pages them in from the
 * local ChatTable store, and can replace them with server history for a chosen date range.
 * onCreate reads intent extras and preferences, binds PrivMsgAdapter to yincangList, then
 * initCHat1 and fetchData1 copy the newest local rows into that list. The search button sends
 * chat/getMsgHistory.ctl through loagDa. parseResponse builds Chat objects on a worker thread,
 * sorts them into quanbuList, quanbuList1 and per-type lists under a lock on quanbuList, and
 * signals mHandler, which swaps them into yincangList on the main thread.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.dorvonor.china.chatnet.HttpDownloader;
import com.dorvonor.china.image.CommonUtil;
import com.dorvonor.china.image.ImageLoaderForPriMsg;
import com.dorvonor.china.jstx.activity.DisplayImageActivity;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.activity.Utility;
import com.dorvonor.china.jstx.db.AutoIncrementIDFactory;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.BitmapCache;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.DateTimeTool;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.Obj;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SoundMeter;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.PrivmsgDetailListView;
import com.dorvonor.china.office.view.MyListView1;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the chat history of one circle or user, or the user's collected messages, and lets the
 * user search older history on the server by date range. Which local source is loaded depends on
 * the "WatchHide" and "collectMsg" preferences read in onCreate; onDestroy clears both when the
 * screen finishes (not when it is only recreated, as on rotation).
 */
public class CollectMsg extends NBActivity implements View.OnClickListener {
	/**
	 * what codes for dateandtimeHandler. Both codes open the same date picker; which text view
	 * gets the chosen date is decided by the "Clock_time" preference that onClick writes, not by
	 * these codes.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_DATAPICK1 = 1;
	private List<Obj> list;
	private PrivMsgAdapter adapter;
	private View souSuoLayout;
	private PrivmsgDetailListView listview;
	private ImageDownLoad downLoad;
	private TextView client;
	/**
	 * The full local history returned by ChatTable in initCHat1, oldest first as fetchData1
	 * assumes. fetchData1 walks it backwards from mLastIndex, so rows are taken newest first.
	 */
	private ArrayList<Chat> mOriginalDataList = new ArrayList<Chat>();
	private Map<String, Integer> iconMap = new HashMap<String, Integer>();
	private String userId, usernickname, cUserId, watchHide, collectMsg;
	String mpath = "/attach/";
	private String circleId, circleName, isOffice;
	/**
	 * Page number for the server search. onClick resets it to 0 and loagDa increments it before
	 * sending, so the first request of a search asks for page 1.
	 */
	private int msgpos = 0;
	/**
	 * Number of rows fetchData1 tries to move per call. It grows by 10 on each call and initCHat1
	 * never resets it, so a reload after the watch button takes 10 more rows than the load before.
	 */
	private int msgpos1 = 0;
	/**
	 * Date bounds sent with the search. They stay "" until a date is picked, and a later search
	 * that leaves a field on its placeholder text reuses the previous value.
	 */
	private String start = "";
	private String end = "";
	AnimationDrawable animationDrawable = null;// 播放动画
	/**
	 * Receives server messages in reply order. quanbuList1 gets the same messages reversed. Both
	 * are guarded by locking quanbuList, because parseResponse fills them on a worker thread while
	 * onClick and MyHandler clear or read them on the main thread.
	 */
	private ArrayList<Chat> quanbuList = new ArrayList<Chat>();
	private ArrayList<Chat> quanbuList1 = new ArrayList<Chat>();
	/**
	 * Per-category views of the last server reply, rebuilt in parseResponse with add(0, …), so
	 * each holds its messages in the same order as quanbuList1.
	 */
	private ArrayList<Chat> mDataList = new ArrayList<Chat>();
	private ArrayList<Chat> tupianList = new ArrayList<Chat>();
	private ArrayList<Chat> wenjianList = new ArrayList<Chat>();
	private ArrayList<Chat> yuyingList = new ArrayList<Chat>();
	private ArrayList<Chat> baobiaoList = new ArrayList<Chat>();
	private ArrayList<Chat> pingluebList = new ArrayList<Chat>();
	/**
	 * The list the adapter shows. initView hands this very object to PrivMsgAdapter, so every load
	 * must change its contents in place rather than assign a new list to the field.
	 */
	private ArrayList<Chat> yincangList = new ArrayList<Chat>();

	/**
	 * One player shared by all voice rows; playMusic resets it before each clip and onDestroy
	 * releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private ImageLoaderForPriMsg loader;

	/**
	 * Sets a bitmap only when the view's tag still equals the URL that was requested. A recycled
	 * row whose tag was changed to another message's path in the meantime therefore keeps the
	 * newer image instead of getting the late one.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					DebugLog.loge("callback, bmp not match");
				}
			} else {
				DebugLog.loge("callback, bmp null");
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The player is started only in playMusic, which sets animationDrawable first, so a
		// playing player implies the animation is there to stop.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			animationDrawable.stop();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_msg);
		initiconMap();
		// "0" selects, in MyHandler, the branch that replaces yincangList with server results, and
		// in getView the branches taken when the value is not "7".
		SharedPrefereceHelper.putString("list_IS", "0");
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		
		mTv_time1 = (TextView) findViewById(R.id.tv_time1);
		mTv_time2 = (TextView) findViewById(R.id.tv_time2);
		mTv_time1.setOnClickListener(this);
		mTv_time2.setOnClickListener(this);

		btn_chaxun = (Button) findViewById(R.id.btn_chaxun);
		btn_chaxun.setOnClickListener(this);

		spinner = (Spinner) findViewById(R.id.spinner);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		spinner.setVisibility(View.GONE);
		// These extras may be absent (null). They feed the ChatTable queries, the screen title and
		// the server search.
		circleId = getIntent().getStringExtra("circleId");
		circleName = getIntent().getStringExtra("circleName");
		cUserId = getIntent().getStringExtra("cUserId");
		userId = SharedPrefereceHelper.getString("userid", "");
		usernickname = SharedPrefereceHelper.getString("usernickname", "");
		// downLoad fills head icons; loader fills images of received picture rows (view type 5).
		downLoad = ImageDownLoad.getInstance(this);
		loader = new ImageLoaderForPriMsg(this);
		btn_file = (TextView) findViewById(R.id.btn_file);
		// The file button is reused as the search button; onClick shows the search panel for it.
		btn_file.setText("搜索");
		btn_file.setOnClickListener(this);
		souSuoLayout = findViewById(R.id.SouSuoLayout);
		client = (TextView) findViewById(R.id.client);
		// Read once per creation; onDestroy clears both when the screen finishes, so they steer
		// only the next open of this screen. isOffice is later overwritten by the voice, image and
		// file loaders.
		watchHide = SharedPrefereceHelper.getString("WatchHide", "");
		collectMsg = SharedPrefereceHelper.getString("collectMsg", "");
		isOffice = SharedPrefereceHelper.getString("isOffice", "");
		// initView must come first, because fetchData1 uses listview and adapter.
		initView();
		initCHat1();

	}

	private LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Lazily fetches the LocalBroadcastManager under the activity's monitor, so concurrent callers
	 * get one instance. onDestroy uses it to send its broadcast.
	 */
	public LocalBroadcastManager getLocalBroadcastManager() {
		synchronized (this) {
			if (null == mLocalBroadcastManager) {
				mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
			}
			return mLocalBroadcastManager;
		}
	}

	/**
	 * The adapter keeps a reference to yincangList itself, which is why later code changes that
	 * list in place and then calls notifyDataSetChanged.
	 */
	private void initView() {
		listview = (PrivmsgDetailListView) findViewById(R.id.lv_privmsg);
		adapter = new PrivMsgAdapter(this, yincangList);
		listview.setAdapter(adapter);
	}

	/**
	 * watchHide wins over collectMsg, and the per-user query is the fallback. mLastIndex is set to
	 * the list size so that fetchData1 starts from the newest row. The watch button calls this
	 * again after clearing yincangList.
	 */
	private void initCHat1() {
		if ("1".equals(watchHide)) {
			client.setText(circleName);
			mOriginalDataList = ChatTable.fetchUserAllDetailMsg(this, userId, cUserId, circleId, "2", isOffice);
		} else if ("1".equals(collectMsg)) {
			client.setText("收藏");
			mOriginalDataList = ChatTable.fetchAllCollectMsg(this, userId, "1");
		} else {
			client.setText(circleName + "-" + usernickname);
			mOriginalDataList = ChatTable.fetchUserAllDetailMsg1(this, userId, cUserId, circleId, isOffice);
		}
		mLastIndex = mOriginalDataList.size();

		fetchData1();
	}

	/**
	 * Moves up to msgpos1 rows from the end of mOriginalDataList to the front of yincangList,
	 * keeping their order. Example: with 25 rows and msgpos1 = 10, mLastIndex goes from 25 to 15
	 * and yincangList ends as rows 15..24. With no rows left it does nothing, and then neither
	 * ends the pull-to-refresh nor redraws.
	 */
	private void fetchData1() {
		list = new ArrayList<Obj>();
		if (mLastIndex != 0) {

			msgpos1 = msgpos1 + 10;
			for (int i = 0; i < msgpos1; i++) {
				if (null != mOriginalDataList.get(mLastIndex - 1).getContent()) {
					content = mOriginalDataList.get(mLastIndex - 1).getContent();
				}
				Chat bzmsg = mOriginalDataList.get(mLastIndex - 1);
				yincangList.add(0, bzmsg);
				mLastIndex--;
				// Stops at the first row, so a list shorter than msgpos1 is copied whole without a
				// negative index.
				if (mLastIndex == 0) {
					break;
				}
			}
			for (int i = 0; i < yincangList.size(); i++) {
				Obj obj = new Obj();
				obj.setIsshwo(true);
				list.add(obj);
			}
			listview.onRefreshComplete();
			dealMsgShowTime1(yincangList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fills each Chat's time label in list order, using the deprecated Date getters in the local
	 * time zone. A row gets "" when it is less than 180 s after the previous row and its
	 * minute-of-hour is below the previous minute + 3. Otherwise, within 24 h of now on the same
	 * weekday (getDay) it gets DateTimeTool's session form, and older rows use the month-day or
	 * year format from resources. Example: rows at 10:00:00 and 10:02:30 give the second an empty
	 * label.
	 */
	private void dealMsgShowTime1(ArrayList<Chat> list) {
		final int size = list.size();
		if (size < 1) {
			return;
		}

		long nowTime = System.currentTimeMillis();
		Chat item;
		Date date = new Date(nowTime);

		final int nowYear = date.getYear();
		final int nowDay = date.getDay();
		final long ONE_DAY = 24 * 60 * 60 * 1000L;

		// Starting from 0 means the first row gets a label for any timestamp of 180 000 ms or
		// more.
		long lastMillis = 0;
		int lastMin = 0;

		for (int i = 0; i < size; i++) {
			item = list.get(i);
			date.setTime(item.getTimeMillis());

			if (item.getTimeMillis() < (lastMillis + 180 * 1000) && date.getMinutes() < (lastMin + 3)) {
				item.setTimeStr("");
			} else if (nowTime < (item.getTimeMillis() + ONE_DAY) && date.getDay() == nowDay) {
				item.setTimeStr(DateTimeTool.getSessionDate(item.getTimeMillis()));
			} else {
				int format;
				// getYear counts from 1900 on both sides, so the comparison still tests the
				// calendar year.
				if (date.getYear() == nowYear) {
					format = R.string.mm_dd_hh_mm;
				} else {
					format = R.string.yy_mm_dd;
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(format));
				item.setTimeStr(dateFormat.format(date));
			}

			lastMillis = item.getTimeMillis();
			lastMin = date.getMinutes();
		}
	}

	/**
	 * Holds the activity weakly, so messages still queued after the screen is gone do nothing. Any
	 * message dismisses the progress dialog that loagDa shows, and what 0 redraws the list chosen
	 * by "list_IS".
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<CollectMsg> mActivity;

		public MyHandler(CollectMsg activity) {
			mActivity = new WeakReference<CollectMsg>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CollectMsg activity = mActivity.get();
			if (activity != null) {
				activity.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					String str = SharedPrefereceHelper.getString("list_IS", "");
					if (str.equals("0")) {
						// Same lock parseResponse holds while filling quanbuList1, so the copy
						// never sees a half-built list.
						synchronized (activity.quanbuList) {
							activity.yincangList.clear();
							activity.yincangList.addAll(activity.quanbuList1);
						}
						activity.dealMsgShowTime1(activity.yincangList);
						activity.adapter.notifyDataSetChanged();
						// Scrolls to the last row, the newest message, because quanbuList1 holds
						// the reply reversed.
						activity.listview.setSelection(activity.listview.getAdapter().getCount() - 1);
					} else if (str.equals("1")) {
						activity.dealMsgShowTime1(activity.mDataList);
						activity.adapter.notifyDataSetChanged();
					} else if (str.equals("2")) {
						activity.dealMsgShowTime1(activity.tupianList);
						activity.adapter.notifyDataSetChanged();
					} else if (str.equals("3")) {
						activity.dealMsgShowTime1(activity.wenjianList);
						activity.adapter.notifyDataSetChanged();
					} else if (str.equals("4")) {
						activity.dealMsgShowTime1(activity.yuyingList);
						activity.adapter.notifyDataSetChanged();
					} else if (str.equals("5")) {
						activity.dealMsgShowTime1(activity.baobiaoList);
						activity.adapter.notifyDataSetChanged();
					} else if (str.equals("6")) {
						activity.dealMsgShowTime1(activity.pingluebList);
						activity.adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Maps a lower-case file extension to its icon. Lookups in setViewCommContent are exact
	 * HashMap matches, so an upper-case extension such as "PDF" gets no icon.
	 */
	private void initiconMap() {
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

	public Object load(String imagePath) {
		return null;
	}

	/**
	 * Views of one row. Which fields are set depends on the layout inflated for the row's view
	 * type; for example ivSendStatus is looked up only for types 0, 2 and 4, and lookups of ids a
	 * layout lacks give null.
	 */
	private final class ViewHolder {
		public CircleImageView headImageView;
		private ImageView img_table, btn_loadmore;
		private TextView id_text_name;
		public ImageView imageViewAudio, progressPlayAudio1;
		public LinearLayout layoutPlayAudio, image_layout;
		private LinearLayout tableLinear;
		public TextView tvTime, tvContent, filetext;
		public LinearLayout llMsg;
		public ImageView ivSendStatus, imgSend;
		private TextView img_icon2, img_icon3, img_icon4, whatch;
		private ImageView img_icon1;
		public ProgressBar pbSending;
		private ProgressBar proh_bar;
		public int type;
		private ListView pinlunlist;
	}

	/**
	 * Builds one row per Chat in dataList, choosing a layout by view type, and wires each row's
	 * comment footer, approve and oppose buttons, media playback and file opening. Expanded
	 * footers are remembered by message UUID in expandedIds, because recycled views would
	 * otherwise carry another message's state.
	 */
	public class PrivMsgAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<Chat> dataList;
		private ViewHolder holder;
		private View convertView;
		BitmapCache cache;
		List<Obj> viewlist = new ArrayList<Obj>();
		private ProgressDialog dialog;
		/** msgUUIDs whose comment footer is expanded. */
		private HashSet<String> expandedIds = new HashSet<String>();

		public PrivMsgAdapter(Context context, List<Chat> saveDataList) {
			mInflater = LayoutInflater.from(context);
			dataList = saveDataList;
			cache = new BitmapCache();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * getItemViewType returns the Chat's view type, which must stay in 0..16 for ListView
		 * recycling to work.
		 */
		@Override
		public int getViewTypeCount() {
			return 17;
		}

		@Override
		public int getItemViewType(int position) {
			return dataList.get(position).getViewType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Chat entity = dataList.get(position);
			holder = null;
			SharedPrefereceHelper.putString("" + entity.getMsgUUID(), true);
			if (convertView == null) {
				holder = new ViewHolder();
				switch (entity.getViewType()) {
				case 0:// 表报my
					convertView = (convertView == null) ? mInflater.inflate(R.layout.priv_msg_me_qun_item, null) : convertView;
					holder.ivSendStatus = (ImageView) convertView.findViewById(R.id.iv_sendstatus);// 发送状态
					holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.img_table = (ImageView) convertView.findViewById(R.id.img_table);
					holder.tableLinear = (LinearLayout) convertView.findViewById(R.id.tableLinear);
					holder.type = entity.getViewType();
					break;
				case 1:// 表报he
					convertView = (convertView == null) ? mInflater.inflate(R.layout.priv_msg_he_qun_item, null) : convertView;
					holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.img_table = (ImageView) convertView.findViewById(R.id.img_table);
					holder.tableLinear = (LinearLayout) convertView.findViewById(R.id.tableLinear);
					holder.type = entity.getViewType();
					break;
				case 2:// 音频我
					convertView = mInflater.inflate(R.layout.priv_aduio_me_items, null);
					holder.ivSendStatus = (ImageView) convertView.findViewById(R.id.iv_sendstatus);// 发送状态
					holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.progressPlayAudio1 = (ImageView) convertView.findViewById(R.id.progressPlayAudio1);
					holder.imageViewAudio = (ImageView) convertView.findViewById(R.id.imageViewAudio);
					holder.layoutPlayAudio = (LinearLayout) convertView.findViewById(R.id.layoutPlayAudio);
					holder.type = entity.getViewType();
					break;
				case 3:// 音频他
					convertView = (convertView == null) ? mInflater.inflate(R.layout.priv_audio_he_qun_item, null) : convertView;
					holder.id_text_name = (TextView) convertView.findViewById(R.id.id_text_name);
					holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.progressPlayAudio1 = (ImageView) convertView.findViewById(R.id.progressPlayAudio1);
					holder.imageViewAudio = (ImageView) convertView.findViewById(R.id.imageViewAudio);
					holder.layoutPlayAudio = (LinearLayout) convertView.findViewById(R.id.layoutPlayAudio);
					holder.type = entity.getViewType();
					break;
				case 4:// 图片，文件我
					convertView = mInflater.inflate(R.layout.priv_img_me_qun_item, null);
					holder.ivSendStatus = (ImageView) convertView.findViewById(R.id.iv_sendstatus);// 发送状态
					holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.imgSend = (ImageView) convertView.findViewById(R.id.imgSend);
					holder.type = entity.getViewType();
					holder.filetext = (TextView) convertView.findViewById(R.id.filetext);
					break;
				case 5:// 图片，文件他
					convertView = (convertView == null) ? mInflater.inflate(R.layout.priv_img_he_qun_item, null) : convertView;
					holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.imgSend = (ImageView) convertView.findViewById(R.id.imgSend);
					holder.type = entity.getViewType();
					holder.filetext = (TextView) convertView.findViewById(R.id.filetext);
					break;

				default:
					Log.v("collectmsg", "======+++++======" + entity.getType());
					break;
				}

				// Views present in every layout are looked up after the switch, whichever layout
				// was inflated.
				holder.id_text_name = (TextView) convertView.findViewById(R.id.id_text_name);

				holder.headImageView = (CircleImageView) convertView.findViewById(R.id.headImageView);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);

				holder.llMsg = (LinearLayout) convertView.findViewById(R.id.ll_msg);
				holder.img_icon2 = (TextView) convertView.findViewById(R.id.img_icon2);
				holder.img_icon3 = (TextView) convertView.findViewById(R.id.img_icon3);
				holder.img_icon4 = (TextView) convertView.findViewById(R.id.img_icon4);
				holder.pinlunlist = (MyListView1) convertView.findViewById(R.id.pinlun_list);
				holder.btn_loadmore = (ImageView) convertView.findViewById(R.id.btn_loadmore);

				holder.whatch = (TextView) convertView.findViewById(R.id.whatch);
				holder.pinlunlist.setDividerHeight(0);

				// Footers start hidden; the expandedIds check further down reopens the ones the
				// user left expanded.
				holder.pinlunlist.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// In watch-hide mode, unless "list_IS" is "7", the watch button and the comment button
			// are made invisible; with "7" the watch button gets the other icon.
			if ("1".equals(watchHide)) {
				if (!(SharedPrefereceHelper.getString("list_IS", "")).equals("7")) {
					Drawable img = getResources().getDrawable(R.drawable.hqyan3);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					holder.whatch.setCompoundDrawables(null, null, img, null);
					holder.whatch.setVisibility(View.INVISIBLE);
					holder.img_icon2.setVisibility(View.INVISIBLE);
				} else {
					Drawable img = getResources().getDrawable(R.drawable.hqyan4);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					holder.whatch.setCompoundDrawables(null, null, img, null);
				}
			}
			holder.btn_loadmore.setVisibility(View.GONE);
			ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

			// Approvals become footer rows. When "list_IS" is "7" the raw string is one row;
			// otherwise it is read as a JSON array of objects with a "name", one row per object.
			// Example: [{"name":"A"},{"name":"B"}] gives two rows with the approval icon. A
			// JSONException keeps the rows added before the failing element.
			if ((dataList.get(position).getApproval() != null) && (!"".equals(dataList.get(position).getApproval()))) {
				holder.btn_loadmore.setVisibility(View.VISIBLE);
				if ((SharedPrefereceHelper.getString("list_IS", "")).equals("7")) {
					WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
					map.put("comImgae", R.drawable.black_approval_icon);
					map.put("comment", dataList.get(position).getApproval());
					map.put("commentmsg", "");
					data.add(map);
				} else {
					String comment1 = dataList.get(position).getApproval();
					try {
						JSONArray array = new JSONArray(comment1);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
							String name = object.getString("name");
							map.put("comImgae", R.drawable.black_approval_icon);
							map.put("comment", name);
							map.put("commentmsg", "");
							data.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Same as the approvals above, with the oppose icon.
			if ((dataList.get(position).getOppose() != null) && (!"".equals(dataList.get(position).getOppose()))) {
				holder.btn_loadmore.setVisibility(View.VISIBLE);
				if ((SharedPrefereceHelper.getString("list_IS", "")).equals("7")) {
					WeakHashMap<String, Object> map1 = new WeakHashMap<String, Object>();
					map1.put("comImgae", R.drawable.black_oppose_icon);
					map1.put("comment", dataList.get(position).getOppose());
					map1.put("commentmsg", "");
					data.add(map1);
				} else {
					String comment1 = dataList.get(position).getOppose();
					try {
						JSONArray array = new JSONArray(comment1);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
							String name = object.getString("name");
							map.put("comImgae", R.drawable.black_oppose_icon);
							map.put("comment", name);
							map.put("commentmsg", "");
							data.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Each comment object gives its "name" and "comment" (a missing one reads as empty). For
			// example, [{"name":"A","comment":"ok"}] gives a row "A" with ":ok". The closing "点击查看全部"
			// row is added only when the whole array parses.
			if (!"".equals(dataList.get(position).getComment()) && dataList.get(position).getComment() != null) {
				holder.btn_loadmore.setVisibility(View.VISIBLE);
				String comment1 = dataList.get(position).getComment();
				try {
					JSONArray array = new JSONArray(comment1);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);

						HashMap<String, Object> map = new HashMap<String, Object>();
						StringBuilder builder = new StringBuilder();
						final String name = object.optString("name");
						final String comment = object.optString("comment");
						builder.append(name).append(":").append(comment);
						map.put("comImgae", null);
						map.put("comment", name);
						map.put("commentmsg", ":" + comment);
						data.add(map);
					}
					WeakHashMap<String, Object> map0 = new WeakHashMap<String, Object>();
					map0.put("comImgae", null);
					map0.put("comment", "点击查看全部");
					map0.put("commentmsg", "");
					data.add(map0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Row maps go to the three views of comment_item_layout1. The binder handles only
			// Bitmap values; Integer drawable ids, strings and nulls fall through to
			// SimpleAdapter's default binding.
			SimpleAdapter adapter = new SimpleAdapter(CollectMsg.this, data, R.layout.comment_item_layout1, new String[] { "comImgae", "comment", "commentmsg" }, new int[] { R.id.img_com, R.id.tv_name, R.id.tv_com });
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					boolean flag = false;
					if ((view instanceof ImageView) && (data instanceof Bitmap)) {
						ImageView i = (ImageView) view;
						i.setImageBitmap((Bitmap) data);
						flag = true;
					}
					return flag;
				}
			});

			// The footer toggle records the message UUID in expandedIds and redraws the list, so
			// the state survives scrolling and view reuse.
			holder.btn_loadmore.setOnClickListener(new MyClickListener(holder, position) {
				@Override
				void click(ViewHolder h, View v, int p) {
					int id = v.getId();
					if (id == h.btn_loadmore.getId()) {
						if (h.pinlunlist.getVisibility() == View.GONE) {
							h.pinlunlist.setVisibility(View.VISIBLE);
							h.btn_loadmore.setImageResource(R.drawable.pinglun_shouqi);
							expandedIds.add(dataList.get(p).getMsgUUID());
							PrivMsgAdapter.this.notifyDataSetChanged();
						} else if (h.pinlunlist.getVisibility() == View.VISIBLE) {
							h.pinlunlist.setVisibility(View.GONE);
							h.btn_loadmore.setImageResource(R.drawable.pinglun_more);
							expandedIds.remove(dataList.get(p).getMsgUUID());
							PrivMsgAdapter.this.notifyDataSetChanged();
						}
					}
				}
			});
			holder.pinlunlist.setAdapter(adapter);
			Utility utility = new Utility();
			utility.setListViewHeightBasedOnChildren(holder.pinlunlist);
			// 恢复该消息的展开状态: a reused view may show another message's footer state
			boolean expanded = expandedIds.contains(dataList.get(position).getMsgUUID());
			if (expanded != (holder.pinlunlist.getVisibility() == View.VISIBLE)) {
				holder.pinlunlist.setVisibility(expanded ? View.VISIBLE : View.GONE);
				holder.btn_loadmore.setImageResource(expanded ? R.drawable.pinglun_shouqi : R.drawable.pinglun_more);
			}

			// A flag of "1" draws the red icon; any other value, null included, draws the blue
			// one.
			if ("1".equals(dataList.get(position).isapproval)) {// 点赞
				holder.img_icon4.setBackgroundResource(R.drawable.red_approval_icon);
			} else {
				holder.img_icon4.setBackgroundResource(R.drawable.blue_approval_icon);
			}

			if ("1".equals(dataList.get(position).isoppose)) {// 反对
				holder.img_icon3.setBackgroundResource(R.drawable.red_oppose_icon);
			} else {
				holder.img_icon3.setBackgroundResource(R.drawable.blue_oppose_icon);
			}

			// 头像
			if (dataList.get(position).getHeadUrl() == null) {
				downLoad.downLoadImageUserIcon(holder.headImageView, "");
			} else {
				String strurl = dataList.get(position).getHeadUrl();
				String[] strnames = strurl.split(">");
				downLoad.downLoadImageUserIcon(holder.headImageView, strnames[0]);
			}

			// For type 1 rows the text after the last ">" is the sender's nickname. Example:
			// "a.png>Nick" gives "Nick:". Other rows show the user's own nickname from
			// preferences.
			if (dataList.get(position).getType() == 1) {
				String strurl = dataList.get(position).getHeadUrl();
				String[] strnames = (strurl == null ? "" : strurl).split(">");
				holder.id_text_name.setText(strnames[strnames.length - 1] + ":");
			} else {
				holder.id_text_name.setText(SharedPrefereceHelper.getString("userNickName", ""));
			}

			// Comment button: stores the message UUID in "connetmsgId" and reads it back when "发送"
			// is pressed. The input is capped at 100 characters and is sent through initmsg with
			// empty approve and oppose flags.
			holder.img_icon2.setOnClickListener(new MyClickListener(holder, position) {
				@Override
				void click(ViewHolder h, View v, int p) {
					int id = v.getId();
					if (id == h.img_icon2.getId()) {
						// 点击评论弹出评论输入框
						SharedPrefereceHelper.putString("connetmsgId", dataList.get(p).getMsgUUID());

						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						LinearLayout view = new LinearLayout(CollectMsg.this);
						final EditText editText1 = new EditText(CollectMsg.this);
						editText1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
						view.addView(editText1, layoutParams);
						view.setOrientation(LinearLayout.VERTICAL);
						AlertDialog.Builder builder = new AlertDialog.Builder(CollectMsg.this);
						builder.setTitle("评论");
						builder.setView(view);
						builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								initmsg(SharedPrefereceHelper.getString("connetmsgId", ""), userId, "", "", editText1.getText().toString());
							}
						});
						builder.create().show();
					}
				}
			});
			// Oppose button works only when "list_IS" is "7". It sends the opposite of the row's
			// current flag: "0" when already "1", otherwise "1".
			holder.img_icon3.setOnClickListener(new MyClickListener(holder, position) {
				@Override
				void click(ViewHolder h, View v, int p) {
					if ((SharedPrefereceHelper.getString("list_IS", "")).equals("7")) {
						int id = v.getId();
						if (id == h.img_icon3.getId()) {
							if ("1".equals(dataList.get(p).isoppose)) {
								initmsg(dataList.get(p).getMsgUUID(), userId, "", "0", "");
							} else {
								initmsg(dataList.get(p).getMsgUUID(), userId, "", "1", "");
							}
						}
					}
				}
			});
			// Approve button follows the same rule as the oppose button, sending its flag in the
			// isPriase field instead.
			holder.img_icon4.setOnClickListener(new MyClickListener(holder, position) {
				@Override
				void click(ViewHolder h, View v, int p) {
					if ((SharedPrefereceHelper.getString("list_IS", "")).equals("7")) {
						int id = v.getId();
						if (id == h.img_icon4.getId()) {
							if ("1".equals(dataList.get(p).isapproval)) {
								initmsg(dataList.get(p).getMsgUUID(), userId, "0", "", "");

							} else {
								initmsg(dataList.get(p).getMsgUUID(), userId, "1", "", "");
							}
						}
					}
				}
			});
			// Marks the message as seen in ChatTable, then empties yincangList and reloads it from
			// the local store through initCHat1.
			holder.whatch.setOnClickListener(new MyClickListener(holder, position) {
				@Override
				void click(ViewHolder h, View v, int p) {
					int id = v.getId();
					if (id == h.whatch.getId()) {
						ChatTable.updateMsgIsSee(CollectMsg.this, dataList.get(p).getMsgUUID(), "1");
						yincangList.clear();
						initCHat1();
						CollectMsg.this.adapter.notifyDataSetChanged();
					}
				}
			});
			Log.d("PrivMsgDetailActivity", "图像地址：===================" + dataList.get(position).getHeadUrl());
			setViewCommContent(holder, entity, position);
			addonClickListener(position, holder);
			return convertView;
		}

		/**
		 * Posts a comment, approve or oppose change for one message to chat/updateMessage.ctl,
		 * with the reply going to m_handler. Fields not being changed are sent as "".
		 * parseResponse acts only on chat/getMsgHistory.ctl replies.
		 */
		private void initmsg(String msgId, String userId, String isPriase, String isOpponent, String comment) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("msgId", msgId);
			data.put("userId", userId);
			data.put("isPriase", isPriase);
			data.put("isOpponent", isOpponent);
			data.put("comment", comment);
			NBRequest nbRequest = new NBRequest();
			nbRequest.sendRequest(m_handler, "chat/updateMessage.ctl", data, "POST", "JSON");
		}

		/**
		 * Fills a row by message type: 0 text, 1 voice, 2 image, 3 file. timeStr must be non-null,
		 * which dealMsgShowTime1 ensures for rows it has processed.
		 */
		private void setViewCommContent(ViewHolder holder, Chat item, int position) {
			if (item.getTimeStr().length() > 0) {
				holder.tvTime.setText(item.getTimeStr());
				holder.tvTime.setVisibility(View.VISIBLE);
			} else {
				holder.tvTime.setVisibility(View.GONE);
			}

			if (item.getMsgType() == 0) {
				final String content = item.getContent();
				holder.img_table.setVisibility(View.GONE);
				// Text carrying a report marker is drawn blue with a report icon, and a tap on
				// tableLinear opens the matching report screen. Received rows (view type 1) pass
				// the other side's id and a time read from the content; sent rows pass the message
				// time.
				if (content.contains("报表@*@")) {
					holder.tvContent.setTextColor(Color.BLUE);
					holder.tvContent.setClickable(true);

					if (content.contains("日报表@*@")) {
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table.setImageResource(R.drawable.daytable);
					} else if (content.contains("周报表@*@")) {
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table.setImageResource(R.drawable.weektable);
					} else if (content.contains("营销人员日工作报表@*@")) {
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table.setImageResource(R.drawable.salemandaytable);
					} else if (content.contains("营销人员周工作报表@*@")) {
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table.setImageResource(R.drawable.salemanweektable);
					}

					holder.tableLinear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (content.contains("日报表@*@")) {
								Intent intent = new Intent(CollectMsg.this, DayTableActivity.class);
								if (item.getViewType() == 1) { // 接收的
									intent.putExtra("view_type", "he");
									intent.putExtra("mDistantId", cUserId);
									intent.putExtra("contentTime", Long.valueOf(content.split("@*@")[2]));
								} else { // 发送的
									intent.putExtra("view_type", "me");
									intent.putExtra("contentTime", item.getTimeMillis());
								}
								startActivity(intent);
							} else if (content.contains("周报表@*@")) {
								Intent intent = new Intent(CollectMsg.this, WeekTableActivity1.class);
								if (item.getViewType() == 1) { // 接收的
									intent.putExtra("mDistantId", cUserId);
									intent.putExtra("view_type", "he");
									intent.putExtra("contentTime", Long.valueOf(content.split("@*@")[2]));
								} else { // 发送的
									intent.putExtra("view_type", "me");
									intent.putExtra("contentTime", item.getTimeMillis());
								}
								startActivity(intent);
							} else if (content.contains("营销人员日工作报表@*@")) {
								Intent intent = new Intent(CollectMsg.this, SalemanTableShowActivity.class);
								if (item.getViewType() == 1) { // 接收的
									intent.putExtra("view_type", "he");
									// When a received row has no target id (null or empty), its
									// tousername is used instead.
									if (("".equals(item.getTargetid())) || (item.getTargetid() == null)) {
										intent.putExtra("mDistantId", item.getTousername());
									} else {
										intent.putExtra("mDistantId", item.getTargetid());
									}
									intent.putExtra("contentTime", Long.valueOf(content.split("@*@")[2]));
								} else { // 发送的
									intent.putExtra("view_type", "me");
									intent.putExtra("contentTime", item.getTimeMillis());
								}
								startActivity(intent);
							} else if (content.contains("营销人员周工作报表@*@")) {
								Intent intent = new Intent(CollectMsg.this, SalemanWeekShowTableActivity.class);
								if (item.getViewType() == 1) { // 接收的
									intent.putExtra("view_type", "he");
									if (("".equals(item.getTargetid())) || (item.getTargetid() == null)) {
										intent.putExtra("mDistantId", item.getTousername());
									} else {
										intent.putExtra("mDistantId", item.getTargetid());
									}
									intent.putExtra("contentTime", Long.valueOf(content.split("@*@")[2]));
								} else { // 发送的
									intent.putExtra("view_type", "me");
									intent.putExtra("contentTime", item.getTimeMillis());
								}
								startActivity(intent);
							}
						}
					});
				} else {
					holder.tvContent.setTextColor(Color.BLACK);
					holder.tvContent.setClickable(false);
				}

				// Only the text before the first literal "@*@" is shown; the split pattern escapes
				// the asterisk. Example: "日报表@*@a@*@b" shows "日报表".
				String contents = content;
				if (content.contains("@*@")) {
					contents = content.split("@\\*@")[0];
				}
				holder.tvContent.setText(BzUtil.convertNormalStringToSpannableString(CollectMsg.this, contents, false, holder.tvContent));

			} else if (2 == item.getMsgType()) {
				holder.filetext.setText("");
				holder.filetext.setVisibility(View.GONE);
				holder.tvContent.setText(item.getContent());
				// The local path is set as the tag before loading, so BitmapCache's callback can
				// tell whether the view still wants this image.
				String ImagePath = SoundMeter.jstx_VOICE_PATH + item.getContent();
				holder.imgSend.setTag(ImagePath);
				// Received images (type 5) load from their content URL through loader. Other image
				// rows load the local file: with Glide when "IsMaige" is "0", which parseResponse
				// sets, or through BitmapCache when it is "1".
				if ((5 == item.getViewType())) {
					Log.e("zhege-------", item.getContent());
					holder.imgSend.setTag(item.getContent());
					loader.DisplayImage(item.getContent(), holder.imgSend, false);
				} else if (SharedPrefereceHelper.getString("IsMaige", "").equals("0")) {
					Glide.with(CollectMsg.this).load(ImagePath).centerCrop().placeholder(R.drawable.defaultactivity).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imgSend);
				} else if (SharedPrefereceHelper.getString("IsMaige", "").equals("1")) {
					cache.displayBmp(holder.imgSend, null, ImagePath, callback);
				}
			} else if (1 == item.getMsgType()) {// 语音
				holder.tvContent.setText(item.getVoiceTime());
				item.getVoiceTime().replaceAll("s", "");
			} else if (3 == item.getMsgType()) {
				holder.imgSend.setTag(item.getContent());
				// The icon and name are set only for extensions in iconMap. The name is the last
				// path segment, cut to its last "_" part. Example: ".../abc_report.pdf" shows
				// "report.pdf".
				if (iconMap.containsKey(item.getFileType())) {
					holder.imgSend.setImageResource(iconMap.get(item.getFileType()));
					String url = dataList.get(position).getFilePath();
					int index = url.lastIndexOf("/");
					String fname = url.substring(index + 1);
					holder.filetext.setVisibility(View.VISIBLE);
					if (fname.contains("_")) {
						String[] filename = fname.split("_");
						holder.filetext.setText(filename[filename.length - 1]);
					} else {
						holder.filetext.setText(fname);
					}

				}
				holder.tvContent.setText(item.getVoiceTime());
			}
		}

		/**
		 * Attaches tap actions by view type; type 10 rows get none. Voice rows (2, 3) play only
		 * content naming an .amr file.
		 */
		private void addonClickListener(final int position, final ViewHolder holder) {
			final Chat item = dataList.get(position);
			if (10 != dataList.get(position).getViewType()) {
				if (2 == dataList.get(position).getViewType() || 3 == dataList.get(position).getViewType()) {
					holder.llMsg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dataList.get(position).getContent().contains(".amr")) {
								playMusic(holder, SoundMeter.jstx_VOICE_PATH + dataList.get(position).getContent());
							}
						}
					});
				}
				final Chat chat = dataList.get(position);
				// Image and file rows (4, 5). A row without fileType or filePath is treated as an
				// image and opened in DisplayImageActivity; a row with both is treated as a file.
				if ((4 == dataList.get(position).getViewType()) || (5 == dataList.get(position).getViewType())) {
					holder.imgSend.setOnClickListener(new View.OnClickListener() {
						private String[] split2s;

						@Override
						public void onClick(View v) {
							if (chat.getFileType() == null || chat.getFilePath() == null) {
								String ImagePath = SoundMeter.jstx_VOICE_PATH + item.getContent();
								// For received images the local name is the first two "_" parts of
								// the last URL segment. Example: ".../u1_abc_def.jpg" gives
								// "u1_abc", and "u1" is passed as filename.
								if (5 == item.getViewType()) {
									String[] split = item.getContent().split("/");
									split2s = split[split.length - 1].split("_");
									StringBuffer buffer = new StringBuffer();
									buffer.append(split2s[0]).append("_").append(split2s[1]);
									String filename = buffer.toString();
									ImagePath = CommonUtil.getRootFilePath() + "com.geniuseoe2012/files/" + filename;
								}
								Intent intent = new Intent(CollectMsg.this, DisplayImageActivity.class);
								intent.putExtra("IMG_PATH", ImagePath);
								intent.putExtra("MANYCHAT_ID", circleId);
								if (5 == item.getViewType()) {
									intent.putExtra("filename", split2s[0]);
								} else {
									intent.putExtra("filename", userId);
								}
								startActivity(intent);
							} else {
								String url = dataList.get(position).getFilePath();
								dataList.get(position).getFileType();
								int index = url.lastIndexOf("/");
								String fname = url.substring(index + 1);
								File mFile = null;
								String filePath = null;
								// Received files (not type 4) go to the attach folder on external
								// storage and are downloaded on first tap, then opened from disk.
								// Sent files open from their own path only if that file exists.
								if (4 != dataList.get(position).getViewType()) {
									filePath = Environment.getExternalStorageDirectory() + mpath + fname;
									mFile = new File(filePath);
									if (!mFile.exists()) {
										NewdowLoad(url, filePath);
									} else {
										OpenFileUtils.openFile(new File(filePath), CollectMsg.this);
									}
								} else {
									File file = new File(url);
									if (file.exists()) {
										filePath = url;
										OpenFileUtils.openFile(new File(filePath), CollectMsg.this);
										SharedPrefereceHelper.putString("myfilepath", filePath);
									}

								}

							}

						}
					});
				}

				if (null != holder.ivSendStatus) {
					holder.ivSendStatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					});
				}
			}
		}

		/**
		 * Uses one shared player and one current animation for all rows. A tap while anything is
		 * playing, even another row's clip, only stops it; the next tap starts the new clip. The
		 * previous animation is stopped first, so two rows never animate at once.
		 */
		private void playMusic(final ViewHolder holder, String name) {

			holder.imageViewAudio.setVisibility(View.GONE);
			if (null != animationDrawable) {
				animationDrawable.stop();
			}
			animationDrawable = (AnimationDrawable) holder.progressPlayAudio1.getDrawable();
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				animationDrawable.stop();
				holder.imageViewAudio.setVisibility(View.VISIBLE);
				holder.layoutPlayAudio.setVisibility(View.GONE);
			} else {
				animationDrawable.start();
				holder.layoutPlayAudio.setVisibility(View.VISIBLE);
				Log.v("collectmsg", "playMusic ----" + name);
				// reset returns the player to its idle state, which setDataSource requires
				// whatever state the last clip left it in.
				mMediaPlayer.reset();
				try {
					mMediaPlayer.setDataSource(name);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					mMediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mMediaPlayer.start();
				// When the clip ends, the row that started it gets its idle icon back.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						animationDrawable.stop();
						holder.imageViewAudio.setVisibility(View.VISIBLE);
						holder.layoutPlayAudio.setVisibility(View.GONE);
					}
				});
			}
		}

		/**
		 * Downloads url to filepath with a modal 0..100 progress dialog, then opens the file. On
		 * failure the partial file is deleted, so the exists check in addonClickListener triggers
		 * a new download on the next tap.
		 */
		private void NewdowLoad(String url, final String filepath) {
			Log.d("tag", "url====================" + url);
			Log.d("tag", "urlfilepath====================" + filepath);
			FinalHttp fh = new FinalHttp();
			dialog = new ProgressDialog(CollectMsg.this);
			dialog.setMessage("下载中....");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// 设置对话框是否可以按退回按键取消
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMax(100);
			dialog.show();
			fh.download(url, filepath, new AjaxCallBack() {

				// Example: count 2 000 000 and current 500 000 give 25. A count of 0 or less gives
				// 0, so there is no division by zero.
				@Override
				public void onLoading(long count, long current) {
					// count 为总大小，current 为已下载大小，换算成百分比
					int progress = count > 0 ? (int) ((current / (float) count) * 100) : 0;
					dialog.setProgress(progress);
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					dialog.dismiss();
					new File(filepath).delete();
					Toast.makeText(CollectMsg.this, "下载失败", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(Object t) {
					dialog.dismiss();
					Toast.makeText(CollectMsg.this, "下载成功", Toast.LENGTH_LONG).show();
					if (t != null) {
						OpenFileUtils.openFile(((File) t).getAbsoluteFile(), CollectMsg.this);
					}
				}
			});
		}

		/**
		 * Keeps the holder and position given at bind time. getView makes a new listener on every
		 * bind, so a recycled view acts on the message it currently shows.
		 */
		abstract class MyClickListener implements View.OnClickListener {
			int position;
			ViewHolder holder;

			public MyClickListener(ViewHolder h, int p) {
				this.position = p;
				holder = h;
			}

			@Override
			public void onClick(View v) {
				click(holder, v, position);
			}

			abstract void click(ViewHolder h, View v, int p);
		}
	}

	@Override
	public void LeftAction(View v) {
		// finish makes isFinishing true in onDestroy, so the WatchHide and collectMsg preferences
		// are cleared.
		finish();
	}

	/**
	 * Ends the pull-to-refresh on the calling thread, then parses on a new thread, because the
	 * voice loader downloads files synchronously. Only chat/getMsgHistory.ctl replies are handled.
	 * getString throws when a key such as "priases" is missing; the catch then ends this reply
	 * before mHandler is signalled.
	 */
	@Override
	public void parseResponse(final NBRequest request) {
		listview.onRefreshComplete();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject response = request.getJSONObject();
				if (null != response && response.has("code")) {
					try {
						if (request.getUrl().equals("chat/getMsgHistory.ctl")) {
							// Makes local images of the shown rows load through Glide in
							// setViewCommContent.
							SharedPrefereceHelper.putString("IsMaige", "0");
							// 表示成功,看返回的是哪种类型的聊天记录
							if ("0".equals(response.getString("code"))) {// 获取正常

								JSONArray array = response.getJSONArray("body");
								Gson gson = new Gson();
								// Each body element becomes one Chat by its messageType. A missing
								// or unknown type still adds an empty Chat.
								for (int i = 0; i < array.length(); i++) {
									Chat msg1 = new Chat();
									JSONObject jsons = array.getJSONObject(i);
									MyMessage msg = gson.fromJson(jsons.toString(), MyMessage.class);
									//初始化私聊表的字段
									if (jsons.has("messageType")) {
										if (jsons.getString("messageType").equals("0")) { // 0代表普通信息
											msg1.setMsgType(0);
											msg1.setTargetid(msg.getUsername());
											msg1.setContent(msg.getMessage());
											msg1.setUsername(msg.getTousername());
											msg1.setTousername(msg.getUsername());
											if ((msg.getFromGroupId() != null) && (!"".equals(msg.getFromGroupId()))) {
												msg1.setManyChatId(msg.getFromGroupId());
												msg1.setChatType(1);
											} else {
												msg1.setManyChatId(msg.getUsername());
												msg1.setChatType(0);
											}
											// 对是否为空进行判断
											if (!(jsons.getString("priases").toString().equals("[]")) && (!(jsons.getString("priases").toString().equals("")))) {
												msg1.setApproval(jsons.getString("priases").toString());
											}
											if (!(jsons.getString("opponents").toString().equals("[]")) && (!(jsons.getString("opponents").toString().equals("")))) {
												msg1.setOppose(jsons.getString("opponents").toString());

											}
											if (!(jsons.getString("comments").toString().equals("[]")) && (!(jsons.getString("comments").toString().equals("")))) {
												msg1.setComment(jsons.getString("comments").toString());
											}
											msg1.setIsapproval(jsons.getString("pBtnFlag"));
											msg1.setIsoppose(jsons.getString("oBtnFlag"));
											msg1.setStatus(0);
											msg1.setTimeMillis(msg.getDate());
											msg1.setMsgType(0);
											msg1.setViewType(1);
											msg1.setType(1);
											msg1.setMsgUUID(msg.getMsgid());
											// Stored as "icon>nickname"; getView splits on ">" to
											// get both back.
											msg1.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName()); // 获得头像加用户名
											msg1.setUserName(msg.getUserNickName());
										} else if (jsons.getString("messageType").equals("1")) {// 1代表语音信息
											msg1 = LoadVoiceMsg(msg, jsons);
											// 对是否为空进行判断
											if (!(jsons.getString("priases").toString().equals("[]")) && (!(jsons.getString("priases").toString().equals("")))) {
												msg1.setApproval(jsons.getString("priases").toString());
											}
											if (!(jsons.getString("opponents").toString().equals("[]")) && (!(jsons.getString("opponents").toString().equals("")))) {
												msg1.setOppose(jsons.getString("opponents").toString());

											}
											if (!(jsons.getString("comments").toString().equals("[]")) && (!(jsons.getString("comments").toString().equals("")))) {
												msg1.setComment(jsons.getString("comments").toString());
											}
											msg1.setIsapproval(jsons.getString("pBtnFlag"));
											msg1.setIsoppose(jsons.getString("oBtnFlag"));
										} else if (jsons.getString("messageType").equals("2")) {// 2代表图像信息
											msg1 = LoadImg(msg, jsons);
											// 对是否为空进行判断
											if (!(jsons.getString("priases").toString().equals("[]")) && (!(jsons.getString("priases").toString().equals("")))) {
												msg1.setApproval(jsons.getString("priases").toString());
											}
											if (!(jsons.getString("opponents").toString().equals("[]")) && (!(jsons.getString("opponents").toString().equals("")))) {
												msg1.setOppose(jsons.getString("opponents").toString());

											}
											if (!(jsons.getString("comments").toString().equals("[]")) && (!(jsons.getString("comments").toString().equals("")))) {
												msg1.setComment(jsons.getString("comments").toString());
											}
											msg1.setIsapproval(jsons.getString("pBtnFlag"));
											msg1.setIsoppose(jsons.getString("oBtnFlag"));

										} else if (jsons.getString("messageType").equals("3")) {
											msg1 = loadFile(msg, jsons);
											// 对是否为空进行判断
											if (!(jsons.getString("priases").toString().equals("[]")) && (!(jsons.getString("priases").toString().equals("")))) {
												msg1.setApproval(jsons.getString("priases").toString());
											}
											if (!(jsons.getString("opponents").toString().equals("[]")) && (!(jsons.getString("opponents").toString().equals("")))) {
												msg1.setOppose(jsons.getString("opponents").toString());

											}
											if (!(jsons.getString("comments").toString().equals("[]")) && (!(jsons.getString("comments").toString().equals("")))) {
												msg1.setComment(jsons.getString("comments").toString());
											}
											msg1.setIsapproval(jsons.getString("pBtnFlag"));
											msg1.setIsoppose(jsons.getString("oBtnFlag"));

										}
									}
									synchronized (quanbuList) {
										quanbuList.add(msg1);
									}

								}
								// quanbuList1 gets quanbuList in reverse. Example: [A, B, C] gives
								// [C, B, A]. It is appended to, not cleared, here; onClick clears
								// it before each search.
								synchronized (quanbuList) {
								for (int i = quanbuList.size(); i > 0; i--) {
									quanbuList1.add(quanbuList.get(i - 1));
								}
								baobiaoList.clear();
								mDataList.clear();
								yuyingList.clear();
								tupianList.clear();
								wenjianList.clear();
								pingluebList.clear();

								// add(0, …) reverses again, so each category keeps quanbuList1's
								// order. Text containing "@*@" counts as a report. pingluebList
								// takes every message with a comment, whatever its type.
								for (int i = 0; i < quanbuList.size(); i++) {
									int msgType = quanbuList.get(i).getMsgType();
									if (msgType == 0) {
										if (quanbuList.get(i).getContent().contains("@*@")) {
											baobiaoList.add(0, quanbuList.get(i));
										} else {
											mDataList.add(0, quanbuList.get(i));
										}
									} else if (msgType == 1) {
										yuyingList.add(0, quanbuList.get(i));
									} else if (msgType == 2) {
										tupianList.add(0, quanbuList.get(i));
									} else if (msgType == 3) {
										wenjianList.add(0, quanbuList.get(i));
									}
									if (!(quanbuList.get(i).getComment() == null)) {
										pingluebList.add(0, quanbuList.get(i));
									}
								}
								}
								// Hands off to the main thread; MyHandler redraws and dismisses
								// the progress dialog. The other codes show a toast but send
								// nothing to mHandler.
								mHandler.sendEmptyMessage(0);
							} else if ("1".equals(response.getString("code"))) {
								final String Str = response.getString("message").toString();
								// Toast 只能在主线程显示
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(CollectMsg.this, Str, Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(CollectMsg.this, "网络错误", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Created with the activity; it holds the activity only weakly.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onDestroy() {
		// On a recreation (not finishing) the mode preferences stay, so the new instance opens in
		// the same mode.
		if (isFinishing()) {
			SharedPrefereceHelper.putString("WatchHide", "");
			SharedPrefereceHelper.putString("collectMsg", "");
		}
		Intent intent = new Intent();
		// Sent on every destroy, recreations included, before the player is released.
		intent.setAction(Chat.getAction(5));
		getLocalBroadcastManager().sendBroadcast(intent);
		mMediaPlayer.release();
		super.onDestroy();
	}

	private Button btn_chaxun;
	private TextView mTv_time1;
	private TextView mTv_time2;
	private Spinner spinner;
	/**
	 * Date picked last, shared by dateandtimeHandler (which presets today) and mDateSetListener
	 * (which formats it with date()).
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	@Override
	public void onClick(View v) {
		// Both date fields record which one was tapped in "Clock_time" before posting to
		// dateandtimeHandler.
		switch (v.getId()) {
		case R.id.tv_time1:
			SharedPrefereceHelper.putString("Clock_time", "1");
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
			break;
		case R.id.tv_time2:
			SharedPrefereceHelper.putString("Clock_time", "2");
			Message msg1 = new Message();
			msg1.what = SHOW_DATAPICK1;
			dateandtimeHandler.sendMessage(msg1);
			break;
		case R.id.baiban_imge:
			// Captures the screen to filePath, then opens the handwriting screen on that image.
			ScreenShot.shoot(CollectMsg.this, filePath);
			Intent intent3 = new Intent(CollectMsg.this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;
		case R.id.btn_file:
			souSuoLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_chaxun:
			souSuoLayout.setVisibility(View.GONE);
			// The placeholder texts mean no date was picked, so start or end keep their earlier
			// value.
			if (!mTv_time1.getText().toString().equals("查询开始日期")) {
				start = mTv_time1.getText().toString();
			}
			if (!mTv_time2.getText().toString().equals("查询结束日期")) {
				end = mTv_time2.getText().toString();
			}
			// Resets paging so that loagDa asks for page 1, then clears the last reply's lists
			// under the same lock parseResponse uses.
			msgpos = 0;
			loagDa(userId, cUserId, circleId);
			synchronized (quanbuList) {
				quanbuList.clear();
				quanbuList1.clear();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one page request. When "WatchHide1" is "0" it queries messages from cUserId, otherwise
	 * the circle. start and end may be "", and the reply arrives in parseResponse.
	 */
	private void loagDa(String userId, String cUserId, String circleId) {
		 showProgressDialog("查找中...", true);
		msgpos++;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userId);
		if (SharedPrefereceHelper.getString("WatchHide1", "").equals("0")) {
			data.put("fromuserid", cUserId);
		} else {
			data.put("groupid", circleId);
		}
		data.put("start", start);
		data.put("end", end);
		data.put("page", "" + msgpos);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "chat/getMsgHistory.ctl", data, "POST", "JSON");

	}

	/**
	 * 拼接所选日期
	 * 
	 * @return yyyy-MM-dd 格式的日期
	 */
	private String date() {
		// DatePicker months count from 0, so 1 is added, and month and day are padded to two
		// digits. Example: month index 2 and day 5 give "03" and "05".
		StringBuilder date = new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay);
		return date.toString();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String date = date();
			String Clock_time = SharedPrefereceHelper.getString("Clock_time", "");
			// "1" fills the start field; any other value, empty included, fills the end field.
			if ("1".equals(Clock_time)) {
				mTv_time1.setText(date);
			} else {
				mTv_time2.setText(date);
			}
		}
	};

	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both codes open a picker preset to today; the date chosen goes to mDateSetListener.
			switch (msg.what) {
			case SHOW_DATAPICK:
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dialog = new DatePickerDialog(CollectMsg.this, mDateSetListener, mYear, mMonth, mDay);
				dialog.show();
				dialog.updateDate(mYear, mMonth, mDay);
				break;
			case SHOW_DATAPICK1:
				Calendar c1 = Calendar.getInstance();
				mYear = c1.get(Calendar.YEAR);
				mMonth = c1.get(Calendar.MONTH);
				mDay = c1.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dialog1 = new DatePickerDialog(CollectMsg.this, mDateSetListener, mYear, mMonth, mDay);
				dialog1.show();
				dialog1.updateDate(mYear, mMonth, mDay);
				break;
			default:
				break;
			}

		}
	};
	private TextView btn_file;

	/**
	 * The message text is "duration#fileName". Example: "5#abc" gives voice time "5", content
	 * "abc", and downloads "abc.amr". Only a download result of 0 fills the Chat; otherwise, or on
	 * any exception, the Chat returned has default fields, and parseResponse still adds it. This
	 * also overwrites the activity's isOffice.
	 */
	private Chat LoadVoiceMsg(MyMessage msg, JSONObject jsonObj) {
		Chat localMsg = new Chat();
		try {
			String fileName = "";
			String formUserInfo = "";
			formUserInfo = msg.getUsername();
			fileName = msg.getMessage().split("#")[1];
			HttpDownloader httpDownloader = new HttpDownloader();
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("userInfo", formUserInfo));
			params.add(new BasicNameValuePair("fileName", fileName));
			fileName1 = fileName + ".amr";
			downLoadflag = httpDownloader.httpClientDown(NetConstants.VOS_DOWNLOAD_RUL, params, fileName1, "amr");
			if (downLoadflag == 0) {// 录音文件下载成功
				int id = AutoIncrementIDFactory.getInstance(this).getID();
				if (jsonObj.has("isOffice") && "1".equals(jsonObj.getString("isOffice"))) {
					isOffice = "1";
					localMsg.setIsOffice("1");
				} else {
					isOffice = "2";
					localMsg.setIsOffice("2");
				}
				localMsg.setTargetid(msg.getUsername());
				localMsg.setChatId(id);
				localMsg.setContent(fileName);
				localMsg.setVoiceTime(msg.getMessage().split("#")[0]);
				localMsg.setUsername(msg.getTousername());
				localMsg.setTousername(msg.getUsername());
				localMsg.setMsgUUID(msg.getMsgid());
				if ((msg.getFromGroupId() != null) && (!"".equals(msg.getFromGroupId()))) {
					localMsg.setManyChatId(msg.getFromGroupId());
					localMsg.setChatType(1);
				} else {
					localMsg.setManyChatId(msg.getUsername());
					localMsg.setChatType(0);
				}
				localMsg.setStatus(0);
				localMsg.setTimeMillis(msg.getDate());
				localMsg.setMsgType(1);
				localMsg.setViewType(3);
				localMsg.setType(1);
				msg.getChatType();
				localMsg.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName()); // 获得头像加用户名

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localMsg;
	}

	/**
	 * Content keeps the server URL, which getView loads for received images. sreqid gets a local
	 * path built from the URL's last segment under the root folder. Exceptions are swallowed and
	 * may leave the Chat partly filled.
	 */
	private Chat LoadImg(MyMessage msg, JSONObject jsonObj) {
		Chat localMsg = new Chat();
		try {
			msg.getUsername();
			String ImagePath = msg.getMessage();
			String url = ImagePath;
			String[] split = url.split("/");
			String str = split[split.length - 1];
			ImagePath = CommonUtil.getRootFilePath() + "com.geniuseoe2012/files/" + str;
			int id = AutoIncrementIDFactory.getInstance(this).getID();
			localMsg.setChatId(id);
			if (jsonObj.has("isOffice") && "1".equals(jsonObj.getString("isOffice"))) {
				isOffice = "1";
				localMsg.setIsOffice("1");
			} else {
				isOffice = "2";
				localMsg.setIsOffice("2");
			}
			localMsg.setTargetid(msg.getUsername());
			localMsg.setContent(url);
			localMsg.setUsername(msg.getTousername());
			localMsg.setTousername(msg.getUsername());
			if ((msg.getFromGroupId() != null) && (!"".equals(msg.getFromGroupId()))) {
				localMsg.setManyChatId(msg.getFromGroupId());
				localMsg.setChatType(1);
			} else {
				localMsg.setManyChatId(msg.getUsername());
				localMsg.setChatType(0);
			}
			localMsg.setStatus(0);
			localMsg.setTimeMillis(msg.getDate());
			localMsg.setMsgType(2);
			localMsg.setViewType(5);
			localMsg.setType(1);
			localMsg.setMsgUUID(msg.getMsgid());
			localMsg.setSreqid(ImagePath);
			msg.getChatType();
			localMsg.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName()); // 获得头像加用户名

		} catch (Exception e) {
			e.printStackTrace();
		}
		return localMsg;
	}

	/**
	 * fileType is the text after the last "."; example: "a/b.c.docx" gives "docx", and a name with
	 * no dot gives the whole message. View type 5 is shared with images, so msgType 3 marks a
	 * file. JSONException goes to parseResponse.
	 */
	private Chat loadFile(MyMessage msg, JSONObject jsonObj) throws JSONException {
		msg.getUsername();
		String ImagePath = msg.getMessage();
		Chat localMsg = new Chat();
		int id = AutoIncrementIDFactory.getInstance(this).getID();
		localMsg.setChatId(id);
		if (jsonObj.has("isOffice") && "1".equals(jsonObj.getString("isOffice"))) {
			isOffice = "1";
			localMsg.setIsOffice("1");
		} else {
			isOffice = "2";
			localMsg.setIsOffice("2");
		}
		localMsg.setContent(ImagePath);
		localMsg.setTargetid(msg.getUsername());
		localMsg.setUsername(msg.getTousername());
		localMsg.setTousername(msg.getUsername());
		localMsg.setFilePath(msg.getFilePath());
		String[] str = ImagePath.split("\\.");
		localMsg.setFileType(str[str.length - 1]);
		if ((msg.getFromGroupId() != null) && (!"".equals(msg.getFromGroupId()))) {
			localMsg.setManyChatId(msg.getFromGroupId());
			localMsg.setChatType(1);
		} else {
			localMsg.setManyChatId(msg.getUsername());
			localMsg.setChatType(0);
		}
		localMsg.setStatus(0);
		localMsg.setTimeMillis(msg.getDate());
		localMsg.setMsgType(3);
		localMsg.setViewType(5);
		localMsg.setType(1);
		localMsg.setMsgUUID(msg.getMsgid());
		msg.getChatType();
		localMsg.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName()); // 获得头像加用户名
		return localMsg;
	}

	/**
	 * Result of the last voice download; LoadVoiceMsg treats 0 as success.
	 */
	int downLoadflag = -1;
	private String fileName1;
	/**
	 * Number of local rows not yet moved into yincangList; fetchData1 counts it down to 0.
	 */
	private int mLastIndex;
	/**
	 * Target of the screenshot taken for the handwriting screen.
	 */
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";
	private String content = "";

}
