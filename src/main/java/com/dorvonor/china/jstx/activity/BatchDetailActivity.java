/*
 * Runs the batch-send assistant chat screen, where text, voice, image, file and report messages go
 * to the recipient list carried in the FriendModel extra. Each outgoing message is added to
 * mDataList at once with status 3 and stored in sendMap. A worker thread then uploads any
 * attachment over HTTP and sends the message through a chat client created with a relogin message.
 * The client's callbacks set status 0 or 1 and go through refreshData, which reposts itself onto
 * the main thread, where MyHandler updates the list. On success, saveAllToDb copies the item into
 * the chat table as a type-6 row and updates the assistant's UserSetting row. onCreate must run
 * initChatData before initView, because the view setup reads friendVo and talkBean.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorvonor.china.chat.ShowPlaceActivity;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.chatnet.HttpDownloader;
import com.dorvonor.china.image.CommonUtil;
import com.dorvonor.china.jstx.CricleMemberActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.BatchMsgAdapter;
import com.dorvonor.china.jstx.adapter.FaceAdapter;
import com.dorvonor.china.jstx.adapter.FacePageAdeapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.AutoIncrementIDFactory;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.model.NearByPeopleModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.BitmapCache;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.DateTimeTool;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SoundMeter;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.tools.UUID;
import com.dorvonor.china.jstx.view.CirclePageIndicator;
import com.dorvonor.china.jstx.view.PrivmsgDetailListView;
import com.dorvonor.china.jstx.view.PullRefreshListView;
import com.dorvonor.china.location.PriLocationService;
import com.dorvonor.china.office.GestureListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 群发助手消息界面
 *
 */
public class BatchDetailActivity extends NBActivity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Invisible focus target. Moving focus here takes it from mEtCont, and this view's focus
	 * listener (set in initView) then clears the hint and hides the keyboard. Its visibility is
	 * switched together with the emoji panel.
	 */
	private View autoFocus;
	private ImageView img1;
	/**
	 * Maps a lowercase file extension to a drawable id. Filled by initiconMap.
	 */
	private Map<String, Integer> iconMap = new HashMap<String, Integer>();
	private PopupWindow popupw;
	/***未发送****/
	private HashMap<Integer, Chat> sendMap = new HashMap<Integer, Chat>();
	/****聊天数据*******/
	private ArrayList<Chat> mDataList = new ArrayList<Chat>();
	/****好友*************/
	private FriendModel friendVo ;
	/****好友id**********/
	private String mDistantId = "";
	/******用户id********/
	private String mUserId = "";
	/****群聊标识*******/
	private String MANYCHAT_ID = "";
	/**
	 * True while the hold-to-record label replaces the text box. The Iv_sendimage click toggles
	 * it, and initemoji clears it. onTouchEvent handles recording gestures only while it is true.
	 */
	private boolean btn_vocie = false;
	/****标志是： 录音或取消录音**********/
	private int flag = 1;
	String mpath = "/attach/";
	private String savePath;
	/**
	 * The assistant's row in the conversation list. insertBatchAssistant fills it from the
	 * database or with defaults, and saveAllToDb stamps the time and last content on it before
	 * writing it back. It is also passed to CricleMemberActivity.
	 */
	private UserSetting talkBean = new UserSetting();
	/**
	 * Overlay shown while a voice note is recorded. It holds the loading, recording and too-short
	 * hints and the cancel area del_re.
	 */
	private View rcChat_popup;
	/*****总与表情部布局********/
	private LinearLayout mFaceRoot;
	private RelativeLayout _root;
	/***是否显示表情*******/
	private boolean faceShowing = false;
	/********listview**********/
	private PrivmsgDetailListView mListView;
	/*****表情：发送text view********/
	private EditText mEtCont;
	/****设置录音按钮文字********/
	private TextView mBtnRcd;
	/**
	 * Header line showing how many recipients were chosen. Set once by initBatchInfo.
	 */
	private TextView tv_selectNum;
	/****表情按钮********/
	private ImageView mPrivEmoji;
	/********发送按钮********/
	private Button mBtnSend;
	/*******照相、发送布局*************/
	private LinearLayout rlSend;
	/*****************聊天适配器************************/
	private BatchMsgAdapter mAdapter;
	/**
	 * volume shows the microphone level chosen by updateDisplay. sc_img1 is animated while the
	 * finger is over the cancel area.
	 */
	private ImageView volume,sc_img1;
	private ViewPager mFaceViewPager;
	/**
	 * Index of the emoji page now shown. The indicator's page listener keeps it current, and the
	 * grid click uses it to turn a cell position into a face index.
	 */
	private int mCurrentPage = 0;
	/**
	 * All UI updates from worker threads go through this handler. It is created as a field
	 * initializer, so it is bound to the main looper.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Second ticker for one recording. start creates a new one each time; stop cancels it, or the
	 * tick itself cancels it at 30 seconds.
	 */
	private Timer timer;
	/**
	 * Remaining-time label. timerHander updates its text but keeps it GONE.
	 */
	private TextView mills;
	@SuppressWarnings("unused")
	private TextView titleView;
	private TextView img_Classification,fangyi;
	private LinearLayout voice_rcd_hint_loading,voice_rcd_hint_rcding,voice_rcd_hint_tooshort,del_re,sendImgLinearLayout;
	private ProgressBar progBar;
	private ImageButton mIvsendImage;
	private Button button_fangyi;
	private Button button_guanbi;
	private Button button_qingkong;
	private EditText editText;
	private String fileName;
	private String strfangyi;
	String targetids;
	/**
	 * Set to the list size by initDataListFromDB. fetchData recomputes time labels only when it is
	 * non-zero.
	 */
	private int mLastIndex;
	AnimationDrawable animationDrawable = null;
	/*****表情******/
	private List<String> staticFacesList = new ArrayList<String>();
	/**
	 * Set by the report result (request 15) just before msgSendRequest. addSendMsgDataList reads
	 * it once and resets it, so only that one message gets the "@*@" suffix.
	 */
	private boolean istable = false;
	/**
	 * True for camera and location sends, false for album picks. SHOW_SEND_IMG_VIEW reads it to
	 * decide on a place watermark when arg1 is not 1.
	 */
	private boolean isWaterMark = false;
	/*****语音时间*****/
	private long startVoiceT, endVoiceT;
	/*****文件存储*******/
	private String saveFolderName = Environment.getExternalStorageDirectory()
			.getAbsolutePath()+"/chatFile";
	/****评论******/
	private int commentLocation;
	/**
	 * The comment text. Together with commentLocation it is handed to mAdapter.commentMsg when the
	 * updateMessage request reports code 0.
	 */
	private String commentValue;
	/******显示位置*******/
	private int _xDelta, _yDelta;

	/**
	 * Accumulates "#<userId>" for every member name from memberMap found in the outgoing text. It
	 * is appended to the content and reset to "" after the send.
	 */
	String memberUserIds = "";
	/******上次地址（位置）*********/
	private String shareAddress;
	/**
	 * Used after successful sends to post the chat-top broadcast inside this process.
	 */
	private LocalBroadcastManager broadcastManager;
	/*****************聊天数据库适配器*****************************************/
	private DBAdapter_IMG adapter_IMG;
	/**
	 * 最多显示9张图
	 */
	private int maxNum = 9;
	/**
	 * Fixed by initChatData and passed to BatchMsgAdapter.
	 */
	private String title = "";
	/**
	 * Handed to the adapter as its own shared map. Weak keys let entries disappear once their key
	 * strings are no longer referenced.
	 */
	private WeakHashMap<String, Integer> msgnom=new WeakHashMap<String, Integer>();
	/**
	 * Gate so initStaticFaces runs only on the first emoji-button tap.
	 */
	private boolean faceclick=true;
	/**
	 * Replaced in onCreate by the display width in pixels.
	 */
	int w=250;
	/**
	 * Image-load callback given to the adapter. The ImageView's tag must hold the URL that row
	 * expects. A bitmap whose first parameter differs from that tag is only logged, so a recycled
	 * row never shows the image meant for another row.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                // params[0] must be the URL String. Any other type would throw a
                // ClassCastException here.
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

	/**
	 * Public so the adapter can post resend requests. arg1 is the list position, arg2 the message
	 * type (0 text, 1 voice, 2 image, 3 file), and obj is the image path for type 2.
	 */
	public static final int RESENDMESSAGE = 15;
	/**
	 * obj carries the picked image path. arg1 == 1 marks a location image that gets the address
	 * watermark.
	 */
	private static final int SHOW_SEND_IMG_VIEW = 12;

	/**
	 * Request code for the any-file chooser opened by getFileFromSdcard.
	 */
	private static final int GET_FILE_FROM_LOCAL = 8;
	/**
	 * Request code for the camera capture started by getPictureFromCamera.
	 */
	private static final int GET_PHOTO_FROM_CAMERA = 5;
	/**
	 * Watermarked copy produced in SHOW_SEND_IMG_VIEW. It is re-encoded as JPEG over the send path
	 * before upload.
	 */
	private Bitmap bitmap2;
	private static final int MAX_FETCH_DATA = 15;
	/**
	 * Handler code that only calls notifyDataSetChanged on mAdapter.
	 */
	private static final int CHAT_NOTIFI_DATA_CHANGE = 13;
	/**
	 * 隐藏输入法
	 */
	@SuppressWarnings("unused")
	private static final int HIDE_WITH_INPUTMETHOD = 11;
	/**
	 * 显示最后一条消息
	 */
	private static final int SHOW_LAST_MESSAGE = 10;
	/***显示发送文件面板******/
	private static final int SHOW_SEND_FILE_VIEW = 21;
	/**
	 * Milliseconds between amplitude reads by mPollTask. It also delays the first read after
	 * start.
	 */
	private static final int POLL_INTERVAL = 300;
	/*************异步加载数据*********************************************************/
	private static final int SHOW_LIST_MSG = 63;
	/**
	 * Title-bar right button. It gets a listener but is hidden in initView.
	 */
	ImageView right_buttonTitleBarBack;
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";
	/**
	 * Member display name mapped to user id, read by the send button to build memberUserIds. It is
	 * cleared after a send whose text held "@".
	 */
	private WeakHashMap<String, String> memberMap=new WeakHashMap<String, String>();
	/**
	 * Setup order matters: layout and preferences first, then initChatData (friendVo, talkBean),
	 * then initView, which reads both. The list adapter is created later by SHOW_LIST_MSG.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_msg_chat);
		adapter_IMG = new DBAdapter_IMG(BatchDetailActivity.this);
		// isOffice1 keeps the value seen at start, so onDestroy can write the same value back.
		isOffice1 = SharedPrefereceHelper.getString("isOffice", "");
		isOffice = SharedPrefereceHelper.getString("isOffice", "");
		SharedPrefereceHelper.putString("isOffice", isOffice);
		w=getWindowManager().getDefaultDisplay().getWidth();
		mUserId = SharedPrefereceHelper.getString("userid", "");
		mListView = (PrivmsgDetailListView) findViewById(R.id.lv_privmsg);
		broadcastManager = AppApplication.getInstance().getLocalBroadcastManager();
		DebugLog.logd("PrivMsgDetailActivity");
		progBar = (ProgressBar) findViewById(R.id.progressBar1);
		// 初始化聊天数据
		initChatData();
		initView();
		// The loader runs off the main thread and then posts SHOW_LIST_MSG. The adapter is built
		// on the main thread from whatever mDataList holds by then.
		new Thread() {
			public void run() {
				initDataListFromDB();
				Message msg = Message.obtain();
				msg.what = SHOW_LIST_MSG;
				mHandler.sendMessage(msg);
			};
		}.start();
		// Marks the message screen as open. onDestroy and a right swipe set it back to false.
		SharedPrefereceHelper.putString("on_msg_activity", true);
		// Gives focus to autoFocus, whose listener closes the keyboard, so the screen opens
		// without it.
		autoFocus.requestFocus();
		// 如果在分享页面像详情页面传数据，过滤掉
		if (!"".equals(SharedPrefereceHelper.getString("Malyan", ""))) {
			Message msg = new Message();
			msg.what = SHOW_SEND_IMG_VIEW;
			mHandler.dispatchMessage(msg);
		}
	}
	
	/**
	 * Title-bar back action. It sends the PULLTX broadcast and then finishes, the same as the
	 * hardware back key in onKeyDown.
	 */
	@Override
	public void LeftAction(View v) {

		Intent intent2 = new Intent();
		intent2.setAction("com.dorvonor.china.PULLTX");
		this.sendBroadcast(intent2);
		finish();
	};
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop() {
		System.out.println("--------------stop--------------");
		super.onStop();
	}

	/**
	 * When the "deletechat" flag is set, the list is cleared and rebuilt before the flag is reset.
	 * The adapter must already exist here.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (SharedPrefereceHelper.getBoolean("deletechat", false)) {
			mDataList.clear();
			initDataListFromDB();
			mAdapter.notifyDataSetChanged();
			SharedPrefereceHelper.putString("deletechat", false);
		}
	}

	/**
	 * Stops any voice playback or animation the adapter started. mAdapter may still be null if the
	 * loader has not finished.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		System.out.println("-----------onpause---------------");
		if (mAdapter != null)
		{
			mAdapter.stopPlayerAndAnimation();
		}
	}

	/**
	 * 缓存 name:mChatData
	 */
	private void initChatData()
	{
		// The FriendModel extra is required. Its fromUserId becomes both mDistantId and
		// MANYCHAT_ID, so every send path below finds them equal and sends an empty group id.
		if (getIntent() != null)
		{
			friendVo = (FriendModel) getIntent().getSerializableExtra("FriendModel");
			mDistantId = friendVo.getFromUserId();
			MANYCHAT_ID = mDistantId;
			title = "群发助手";
			// Loads or prepares talkBean without writing it. The row is first stored by
			// insertOrUpdateBatchAssistant after a successful send.
			insertBatchAssistant(false);
		}
	}
	/**
	 * 插入群发助手列表数据
	 */
	private void insertBatchAssistant(boolean isCreate)
	{

		// At most one assistant row is expected per user (type 6). Only the first row found is
		// used.
		ArrayList<UserSetting> list = UserSettingTable.selectMsgListFromArgs(BatchDetailActivity.this, null, "userId=? and type=6",
				new String[] { SharedPrefereceHelper.getString("userid", "") }, null);
		if (list != null && list.size() != 0)
		{
			talkBean = list.get(0);
		}
		else
		{
			// Default row used when none exists yet, with title from resources, type "6", count
			// "0" and the current isOffice. It is inserted only when isCreate is true.
			talkBean.setUserId(mUserId);
			talkBean.setCompanyId(AppApplication.getCompanyId());
			talkBean.setTalkTitle(getResources().getString(R.string.s_batch_assistant));
			talkBean.setType("6");
			talkBean.setTalkCount("0");
			talkBean.setIsOffice(isOffice);
			if (isCreate)
			{
				UserSettingTable.insertConsumeMessage(BatchDetailActivity.this, talkBean);
			}
		}
	}
	/**
	 * 插入或更新群发助手列表数据
	 */
	private void insertOrUpdateBatchAssistant()
	{

		// Queries again on each call, so the first successful send inserts the row and later sends
		// update it through updateConsumeMsgSendId.
		ArrayList<UserSetting> list = UserSettingTable.selectMsgListFromArgs(BatchDetailActivity.this, null, "userId=? and type=6",
				new String[] { SharedPrefereceHelper.getString("userid", "") }, null);
		if (list != null && list.size() != 0)
		{
			UserSettingTable.updateConsumeMsgSendId(BatchDetailActivity.this, talkBean);
		}
		else
		{
			UserSettingTable.insertConsumeMessage(BatchDetailActivity.this, talkBean);
		}
	}
	/**
	 * 初始化
	 */
	private void initDataListFromDB()
	{
		// Records the current list size and, through fetchData, recomputes time labels for items
		// already in mDataList. It adds no items itself; on an empty list nothing happens.
		mLastIndex = mDataList.size();
		fetchData();
	}
	/**
	 * Recomputes labels only when mLastIndex is non-zero, that is, when the list held items at the
	 * last initDataListFromDB.
	 */
	private void fetchData()
	{
		if (mLastIndex != 0)
		{
			dealMsgShowTime();
		}
	}
	/**
	 * Lists the asset names under face/png and drops the delete icon's name. If listing fails, the
	 * exception is printed and the list keeps whatever was added before the failure.
	 */
	private void initStaticFaces()
	{
		try
		{
			staticFacesList = new ArrayList<String>();
			String[] faces = getAssets().list("face/png");

			for (int i = 0; i < faces.length; i++)
			{
				staticFacesList.add(faces[i]);
			}
			staticFacesList.remove("emotion_del_normal.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Binds views and listeners. It relies on friendVo and talkBean set by initChatData. The six
	 * emoji pages built here each get their own FaceAdapter index 0–5.
	 */
	private void initView()
	{
		
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		autoFocus = findViewById(R.id.autoFocus);
		right_buttonTitleBarBack = (ImageView)findViewById(R.id.right_buttonTitleBarBack);
		right_buttonTitleBarBack.setVisibility(View.GONE);
		// Type "0" picks the person icon, but the button was just hidden, so only its image
		// changes.
		if("0".equals(friendVo.getType())){
			right_buttonTitleBarBack.setImageResource(R.drawable.new_people);
		} 
		right_buttonTitleBarBack.setOnClickListener(this);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.client);
		// For type "0" the title is the remark name, or the nickname when the remark is empty.
		// Other types use talkBean's title.
		if("0".equals(friendVo.getType())){
			Log.d("jstx", "friendVo.getRemarkName()================"+friendVo.getRemarkName());
			Log.d("jstx", "talkBean.getTalkTitle()============"+talkBean.getTalkTitle());
			if (Tool.isEmpty(friendVo.getRemarkName())) {
				titleView.setText(friendVo.getUserNickName());
			} else {
				titleView.setText(friendVo.getRemarkName());
			} 
			
		}else{
			titleView.setText(talkBean.getTalkTitle());
		} 
		mEtCont = (EditText) findViewById(R.id.et_content);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mIvsendImage = (ImageButton) findViewById(R.id.Iv_sendimage);
		mIvsendImage.setOnClickListener(this);
		ImageView mPric_Phone = (ImageView) findViewById(R.id.priv_phone);
		mPric_Phone.setOnClickListener(this);
		if("0".equals(friendVo.getType())){
			mPric_Phone.setVisibility(View.VISIBLE);
		}
		rlSend = (LinearLayout) findViewById(R.id.rlSend);
		rlSend.setVisibility(View.VISIBLE);
		sendImgLinearLayout = (LinearLayout) findViewById(R.id.sendImgLinearLayout);
		sendImgLinearLayout.setVisibility(View.VISIBLE);
		mPrivEmoji = (ImageView) findViewById(R.id.priv_emoji);
		mPrivEmoji.setOnClickListener(this);
		findViewById(R.id.priv_camera).setOnClickListener(this);
		findViewById(R.id.priv_form).setOnClickListener(this);

		findViewById(R.id.priv_location).setOnClickListener(this);
		findViewById(R.id.priv_picture).setOnClickListener(this);
		findViewById(R.id.priv_profile).setOnClickListener(this);

		// Six fixed pages. The grid click maps (page, cell) onto one flat face index, so the page
		// count must cover the face map's size.
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 6; i++)
		{
			lv.add(getGridView(i));
		}

		initFacePage(lv);

		mEtCont.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{ 
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					EditText tv = (EditText) v;
					mEtCont.setText(BzUtil.convertNormalStringToSpannableString(BatchDetailActivity.this, tv.getText().toString(),
							false, mEtCont));
				}
			}
		});
		// 输入框内容监听
		mEtCont.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Swaps the send button and the voice toggle so only one shows: send when text
				// exists, the voice toggle when the box is empty.
				if (!TextUtils.isEmpty(mEtCont.getText().toString()))
				{
					mBtnSend.setVisibility(View.VISIBLE);
					mIvsendImage.setVisibility(View.GONE);
				}
				else
				{
					mBtnSend.setVisibility(View.GONE);
					mIvsendImage.setVisibility(View.VISIBLE);
				}
				// For type "1", typing a trailing "@" opens the member picker with request 630 and
				// passes talkBean along.
				if ("1".equals(friendVo.getType()) && (mEtCont.getText().toString().endsWith("@")))
				{
					Intent intent = new Intent(BatchDetailActivity.this, CricleMemberActivity.class);
					intent.putExtra("talkBean", talkBean);
					startActivityForResult(intent, 630);
				}
			}
		});

		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		img1 = (ImageView) findViewById(R.id.img1);
		mills = (TextView) findViewById(R.id.mills);
		mills.setVisibility(View.GONE);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		mSensor = new SoundMeter();
		// Touching the record label stops any playing voice. Returning false leaves the event
		// unconsumed, so it can reach this activity's onTouchEvent, which drives recording.
		mBtnRcd.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (mAdapter != null)
				{
					mAdapter.stopPlayerAndAnimation();
				}
				return false;
			}
		});

		mEtCont.setOnClickListener(this);
		// This listener replaces the one set above, since a view keeps a single focus listener.
		// On focus it closes both panels and scrolls to the last message after 500 ms.
		mEtCont.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{

				DebugLog.logd("PrivMsgDetailActivity mEtCont onFocusChange hasFocus : " + hasFocus);
				if (hasFocus)
				{// 获取焦点

					hideSendImgView();
					hideFaceView();
					faceShowing = false;
					hideInputMethod();
					showLastMsg(false);
				}
			}
		});

		// Pull-to-refresh recomputes time labels and redraws, unless msgclassification is "1".
		// onRefreshComplete runs in both cases so the header resets.
		mListView.setonRefreshListener(new PullRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefreshData()
			{
				if (!"1".equals(msgclassification))
				{
					fetchData();
					mAdapter.notifyDataSetChanged();

				}

				mListView.onRefreshComplete();

			}
		});
		mListView.setItemsCanFocus(false);

		// Swipe and tap gestures on the list: tap hides the panels, right swipe leaves, double tap
		// jumps to the top.
		mListView.setOnTouchListener(new MyGestureListener(this));
		// When focus reaches autoFocus, the hint is cleared and the keyboard and face panel are
		// hidden.
		autoFocus.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				DebugLog.logd("PrivMsgDetailActivity autoFocus onFocusChange hasFocus : " + hasFocus);
				if (hasFocus)
				{
					mEtCont.setHint("");
					hideInput();
				}
			}
		});
		// Keys are copied in the face map's iteration order. The grid click indexes both this list
		// and values().toArray() of the same map with the same count, so both must come from one
		// unchanged map.
		Set<String> keySet = AppApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		img_Classification = (TextView) findViewById(R.id.img_Classification);
		img_Classification.setVisibility(View.GONE);
		
		// Reads the same extra as initChatData again, replacing friendVo with a fresh copy.
		friendVo = (FriendModel) getIntent().getSerializableExtra("FriendModel");
		tv_selectNum = (TextView) findViewById(R.id.tv_selectNum);
		tv_names = (TextView) findViewById(R.id.tv_names);
		initBatchInfo();
		
	}
	private  TextView tv_names;
	/**
	 * The nickname field holds comma-separated recipient names. For "A,B,C" the header shows 3
	 * contacts and the list shows "A B C". An empty nickname still splits into one empty name, so
	 * the count reads 1.
	 */
	private void initBatchInfo() {
		String names[] = friendVo.getUserNickName().split(",");
		tv_selectNum.setText(String.format("你已选择%d个联系人:", names.length));
		StringBuffer nameShowBuffer = new StringBuffer();
		if (names != null
				&& names.length > 0) {
			for (String name : names) {
				nameShowBuffer.append(name).append(" ");
			}
		}
		// Lets a long recipient list scroll inside its TextView instead of growing the header.
		tv_names.setMovementMethod(new ScrollingMovementMethod());
		tv_names.setText(nameShowBuffer.toString().trim());
	}
	/**
	 * 隐藏所有
	 * 表情，输入法，等
	 */
	private void setBottom2Default()
	{
		// Closes input surfaces: the keyboard call, then the face-panel flag and focus view.
		hideInputMethod();
		hideFaceRoot();
	}

	/**
	 * 隐藏面板表情
	 */
	private void hideFaceRoot()
	{
		// Acts only while faceShowing is true. It hides autoFocus and clears the flag; callers set
		// mFaceRoot's own visibility.
		if (faceShowing)
		{
			autoFocus.setVisibility(View.GONE);
			faceShowing = false;
		}

	}

	
	/**
	 * Pins the send bar to the parent's bottom with a fresh layout-params object, dropping any
	 * ABOVE rule set by initemoji.
	 */
	private void hideSendImgView()
	{
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlSend.setLayoutParams(lp1);
	}

	/**
	 * Closes the emoji panel and unselects its button. RelativeLayout treats any non-zero value
	 * for ALIGN_PARENT_BOTTOM as on, so passing the panel id still pins the bar to the bottom.
	 */
	private void hideFaceView()
	{
		autoFocus.setVisibility(View.GONE);
		mFaceRoot.setVisibility(View.GONE);
		mPrivEmoji.setSelected(false);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.face_ll);
		rlSend.setLayoutParams(lp1);
		
		faceShowing = false;
	}

	/**
	 * Moves focus off the text box. The autoFocus listener does the keyboard hiding.
	 */
	private void hideInputBox()
	{
		autoFocus.requestFocus();
	}

	/**
	 * isActive is checked before the call; mEtCont's window token is used, so no view need have focus.
	 */
	private void hideInputMethod()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
		{
			DebugLog.logd("hideInputMethod  :  --" + btn_vocie);

			imm.showSoftInputFromInputMethod(mEtCont.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Hides the face panel, then the soft keyboard, using mEtCont's window token. That works
	 * whether or not the box has focus.
	 */
	private void hideInput()
	{
		{
			mFaceRoot.setVisibility(View.GONE);

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// 显示或者隐藏输入法
			if (imm.isActive())
			{
				imm.hideSoftInputFromWindow(mEtCont.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Returns the time label for a new item, given the previous item's time. Example: previous at
	 * 10:00:00, new at 10:02:30 is under 180000 ms later and minute 2 ≤ 0+3, so the label is
	 * empty. New at 10:05 gets a label. Within 24 hours on the same weekday (getDay is the day of
	 * week), DateTimeTool builds it. Otherwise the year decides between the two format resources.
	 */
	private String formatDate(long millis, long lstMillis)
	{

		long nowTime = System.currentTimeMillis();
		Date date = new Date(nowTime);
		int nowYear = date.getYear();
		int nowDay = date.getDay();
		String s;
		date.setTime(lstMillis);
		int lastMin = date.getMinutes();
		date.setTime(millis);
		// With lstMillis 0 (empty list) no real timestamp is under 180000, so the first item is
		// always labelled.
		if ((millis < (lstMillis + 3 * 60 * 1000)) && (date.getMinutes() <= lastMin + 3))
		{
			s = "";
		}
		else
		{
			final long ONE_DAY = 1000 * 60 * 60 * 24;
			if ((nowTime < (millis + ONE_DAY)) && (date.getDay() == nowDay))
			{
				s = DateTimeTool.getSessionDate(millis);
			}
			else
			{
				int format;
				if (date.getYear() == nowYear)
				{
					format = R.string.mm_dd_hh_mm;
				}
				else
				{
					format = R.string.yy_mm_dd;
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat(this.getResources().getString(format));
				s = dateFormat.format(date);
			}
		}

		return s;
	}

	/**
	 * 处理聊天中微信格式显示时间
	 */
	private void dealMsgShowTime()
	{
		// Same labelling rule as formatDate, run over the whole list. Each item is compared with
		// the one before it, and lastMillis starts at 0 so the first item gets a label. This
		// minute test is strict (<) where formatDate uses <=, so a gap of exactly 3 minutes on the
		// clock gets a label here.
		String s;
		long lastMillis = 0;
		int lastMin = 0;
		int size = mDataList.size();
		if (size >= 1)
		{
			long nowTime = System.currentTimeMillis();
			Date date = new Date(nowTime);
			int nowYear = date.getYear();
			int nowDay = date.getDay();
			for (int i = 0; i < size; i++)
			{
				Chat item = mDataList.get(i);
				date.setTime(item.getTimeMillis());
				if ((item.getTimeMillis() < (lastMillis + 3 * 60 * 1000)) && (date.getMinutes() < lastMin + 3))
				{
					s = "";
					item.setTimeStr(s);
				}
				else
				{
					final long ONE_DAY = 1000 * 60 * 60 * 24;
					if ((nowTime < (item.getTimeMillis() + ONE_DAY)) && (date.getDay() == nowDay))
					{
						s = DateTimeTool.getSessionDate(item.getTimeMillis());
						item.setTimeStr(s);
					}
					else
					{
						int format;
						if (date.getYear() == nowYear)
						{
							format = R.string.mm_dd_hh_mm;
						}
						else
						{
							format = R.string.yy_mm_dd;
						}
						SimpleDateFormat dateFormat = new SimpleDateFormat(this.getResources().getString(format));
						s = dateFormat.format(date);
						item.setTimeStr(s);
					}
				}
				// Carry this item's time and minute forward; the next item is judged against them.
				lastMillis = item.getTimeMillis();
				lastMin = date.getMinutes();
			}
		}
	}

	/**
	 * Asks the handler to redraw and scroll to the end, either now or after 500 ms. The delay
	 * gives the keyboard or panel time to change the list's height first.
	 */
	private void showLastMsg(boolean flag_immediate)
	{
		if (flag_immediate)
		{
			mHandler.sendEmptyMessage(SHOW_LAST_MESSAGE);
		}
		else
		{
			mHandler.sendEmptyMessageDelayed(SHOW_LAST_MESSAGE, 500);
		}
	}

	/**
	 * Short text for the conversation list, set by each success callback just before saveAllToDb.
	 * saveAllToDb copies it into talkBean, so it must be set before that call. It is written from
	 * callback threads.
	 */
	private String mFinallyContent;

	/******************发送事件*********************************************************/

	@Override
	public void onClick(View v)
	{

		// Click dispatch for the send button, text box, voice toggle, the emoji, picture, camera,
		// file and location buttons, and the report form. Text and voice actions first check for a
		// network connection and show a toast without one.
		switch (v.getId())
		{
		/***发送聊天消息***********************/
		case R.id.btn_send:

			if (Tool.hasInternet(BatchDetailActivity.this))
			{
				// The regex matches "@" followed by one or more "@", so runs collapse: "hi @@@Li"
				// becomes "hi @Li".
				String cont = mEtCont.getText().toString().trim().replaceAll("\\@@{1,}", "@");
				if (cont != null && cont.length() > 0)
				{
					// Mention path: text with "@" but without the "@*@" report marker. Each
					// memberMap name found in the text appends "#<id>". Example: "@Li hi" with
					// {"Li":"42"} is sent as "@Li hi#42".
					if (cont.contains("@") && !cont.contains("@*@"))
					{
						Iterator<Map.Entry<String, String>> iter = memberMap.entrySet()
								.iterator();
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
							// 获取key
							String key = (String) entry.getKey();
							// 获取value
							String val = (String) entry.getValue();
							if (cont.contains(key)) {
								memberUserIds = memberUserIds + "#" + val;
							}
						}
						cont = cont + memberUserIds;

						long currentTime = System.currentTimeMillis();
						msgSendRequest(cont, currentTime);
						mEtCont.setText("");
						// Reset so the next message does not repeat this one's mention ids.
						memberUserIds = "";
						memberMap.clear();
					}
					else
					{
						long currentTime = System.currentTimeMillis();
						msgSendRequest(cont, currentTime);
						mEtCont.setText("");
					}
				}
				else
				{
					showToast(R.string.liao_tian_not_null);
				}
			}
			else
			{
				Toast.makeText(BatchDetailActivity.this, "网络没有连接，请打开网络", Toast.LENGTH_LONG).show();
			}

			break;

		// Tapping the box runs the keyboard call and scrolls to the last message after 500 ms.
		case R.id.et_content:
			hideInputMethod();
			showLastMsg(false);
			break;
		/********* ******************语音发送************************************************/
		case R.id.Iv_sendimage:

			hideInput();
			hideSendImgView();
			hideFaceView();
			if (Tool.hasInternet(BatchDetailActivity.this))
			{
				if (btn_vocie)
				{
					DebugLog.logd("btn_vocie hideInput  :  --" + btn_vocie);
					mBtnRcd.setVisibility(View.GONE);
					mEtCont.setVisibility(View.VISIBLE);
					btn_vocie = false;
					mBtnRcd.clearFocus();
					mIvsendImage.setBackgroundResource(R.drawable.new_gray_voice);
				}
				else
				{
					DebugLog.logd("btn_vocie  hideInputMethod :  --" + btn_vocie);
					mBtnRcd.setVisibility(View.VISIBLE);
					mEtCont.setVisibility(View.GONE);
					mIvsendImage.setBackgroundResource(R.drawable.new_gray_back);
					btn_vocie = true;
				}
			}
			else
			{
				Toast.makeText(BatchDetailActivity.this, "网络没有连接，请打开网络", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.priv_emoji:
			initemoji();
			break;
		case R.id.priv_picture:/***照片***********/
			isWaterMark = false;
			sendPic();
			
			break;
		case R.id.priv_camera:
			isWaterMark = true;
			getPictureFromCamera();
			break;
		case R.id.priv_profile:
			getFileFromSdcard();/*****文件************/
			break;
		case R.id.priv_location:/***地图************/
			isWaterMark = true;
			sendPlace();

			break;
		// Opens the report form with request 15 and clears two preference keys first. The result
		// is handled in onActivityResult case 15.
		case R.id.priv_form:/***发表************/
			Intent intent2 = new Intent(getApplicationContext(),PublishImage.class);
			intent2.putExtra("reportwork", "1");
			SharedPrefereceHelper.putString("Manager_replay_img", "");
			SharedPrefereceHelper.putString("tv_talk", "");
			startActivityForResult(intent2, 15);

			break;
		}
	}
	
	/**
	 * Opens or closes the emoji panel. Faces are listed on first use, voice mode is left, the text
	 * box is made visible, and send/voice visibility follows whether text exists. When opening,
	 * the send bar is laid out ABOVE the panel.
	 */
	private void initemoji() {
		if (faceclick) {
			faceclick = false;
			initStaticFaces();
		}
		if (mBtnRcd.getVisibility()==View.VISIBLE) {
			mBtnRcd.setVisibility(View.GONE);
			mIvsendImage.setVisibility(View.GONE);
			mIvsendImage.setBackgroundResource(R.drawable.new_gray_voice);
			btn_vocie = false;
		}
		if (mEtCont.getVisibility()==View.GONE||mEtCont.getVisibility()==View.INVISIBLE) {
			mEtCont.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(mEtCont.getText().toString())){
			mIvsendImage.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.GONE);
		}else{
			mIvsendImage.setVisibility(View.GONE);
			mBtnSend.setVisibility(View.VISIBLE);
		}
			
		hideInputMethod();
		mEtCont.clearFocus();
		if (faceShowing)
		{
			autoFocus.setVisibility(View.GONE);
			mFaceRoot.setVisibility(View.GONE);
			hideSendImgView();
			hideFaceView();

			faceShowing = false;
		}
		else
		{
			mPrivEmoji.setSelected(true);
			
			hideSendImgView();
			setBottom2Default();
			hideInput();
			
			autoFocus.setVisibility(View.VISIBLE);
			mFaceRoot.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.FILL_PARENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);
	        
	        lp1.addRule(RelativeLayout.ABOVE, R.id.face_ll);
			
			rlSend.setLayoutParams(lp1);
			
			faceShowing = true;
		}
		
	}
	/**
	 * 发送消息请求
	 * 
	 * @param cont
	 */
	@SuppressLint("SimpleDateFormat")
	private synchronized void msgSendRequest(String cont, long currentTime)
	{
		// Scrolls to the end, then builds and sends the item. reTime is only logged. synchronized
		// keeps two sends from running this body at the same time, and any exception is printed
		// and dropped.
		try
		{
			DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String reTime = format2.format(new Date(currentTime));
		
			DebugLog.logd("msgSendRequest  + time : --" + reTime);

			showLastMsg(true);
			addSendMsgDataList(cont, currentTime);

		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}

	}

	/**
	 * 向adapter添加数据
	 * 
	 * @param content
	 * @return
	 */
	private int addSendMsgDataList(final String content, final long current)
	{
		// Builds the outgoing text item (status 3 "sending", msgType 0, viewType 0) with a new
		// UUID and a locally generated id. It shows the item through refreshData and records it in
		// sendMap under that id, then sends on a worker thread. The id is returned.
		Chat item = new Chat();
		// Report messages get a suffix: "汇报-" content adds "@*@" + reportId + "@*@" + personalNo;
		// other report titles add "@*@" + the send time in millis.
		if (istable)
		{
			istable = false;
			if (content.contains("汇报-"))
			{
				item.setContent(content + "@*@" + reportId + "@*@" + personalNo);
			}
			else
			{
				item.setContent(content + "@*@" + current);
			}

		}
		else
		{
			item.setContent(content);
		}
		item.setType(0);
		item.setMsgType(0);
		item.setStatus(3);// 发送中
		item.setTimeMillis(current);
		item.setMsgUUID(getUUID());
		item.setHeadUrl(SharedPrefereceHelper.getString("userIcon", ""));
		item.setViewType(0);
		item.setIsOffice(isOffice);
		// FriendModel type "4" marks the item, and later the wire message, as chat type 4.
		if ("4".equals(friendVo.getType())) {
			item.setChatType(4);
		}
		int msgId = AutoIncrementIDFactory.getInstance(getApplicationContext()).getID();// 默认整形数据，在数据库中会自动增长。
		item.setChatId(msgId);
		item.setManyChatId(MANYCHAT_ID);
		item.setTargetid(mDistantId);
		refreshData(item, true);

		// key发送时手机生成的随机数，value记录发送的详细信息。
		sendMap.put(msgId, item);

		new Thread()
		{

			@Override
			public void run()
			{
				// Looper.prepare gives this worker thread its own looper before the chat client is
				// created on it. Looper.loop at the end blocks the thread until a send callback
				// quits that looper.
				Looper.prepare();
				// Captured so the callbacks can quit this thread's loop. If no callback ever
				// arrives, the thread keeps waiting in Looper.loop.
				final Looper looper = Looper.myLooper();
		
				String password = SharedPrefereceHelper.getString("password", "");
				SocketAddress address = new InetSocketAddress(SysConstants.SERVER_IP, SysConstants.MINA_PORT);
				// 创建聊天消息对象
				// 保存数据，创建client链接对象 发送信息
				MyMessage sendMsg = new MyMessage();// 创建聊天消息对象
				sendMsg.setMsgid(item.getMsgUUID());
				sendMsg.setUsername(mUserId);
				sendMsg.setTousername(mDistantId);// 设置给谁发

				Log.d("tag", "mUserId============================" + mUserId);
				Log.d("tag", "mDistantId============================" + mDistantId);
				sendMsg.setDate(current);
				// MANYCHAT_ID equals mDistantId here (both set from fromUserId in initChatData),
				// so this branch sends an empty group id.
				if (!mDistantId.equals(MANYCHAT_ID))
				{
					sendMsg.setFromGroupId(MANYCHAT_ID);
				}
				else
				{
					sendMsg.setFromGroupId("");
				}
				// For content with one of these words the wire text is the stored content, which
				// already carries any report suffix chosen from istable.
				if (content.contains("日报表") || content.contains("周报表")
						|| content.contains("营销人员日工作报表") || content.contains("营销人员周工作报表") || content.contains("汇报-"))
				{
					sendMsg.setMessage(item.getContent());
				}
				else
				{
					sendMsg.setMessage(content);
				}
				sendMsg.setMessageType(item.getMsgType() + "");
				if ("1".equals(isOffice))
				{
					sendMsg.setIsOffice("1");
				}

				sendMsg.setModel("chat");
				if ("4".equals(friendVo.getType())) {
					sendMsg.setChatType("4");
				}
				MyMessage loginMsg = new MyMessage();
				loginMsg.setUsername(mUserId);
				loginMsg.setPassword(password);
				loginMsg.setModel("relogin");// 设置登录为聊天室重新登陆
				// 赋值唯一手机码
				loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
				// A new client is created for each send, with a relogin message carrying the
				// stored password and the phone id.
				ChatClientSupport mClient = AppApplication.getInstance().createChatClient(mUserId, password, loginMsg);
				mClient.sendMessageByCallBack(address, sendMsg, new ChatClientSupport.MessageCallBack()
				{
					@Override
					public void sendSuccess()
					{
						// Success path: record the summary, mark status 0, copy to the database
						// through saveAllToDb, announce the change, redraw and end the thread.
						// Empty content skips the save but still redraws and quits.
						mFinallyContent = content;
						if (content != null && !"".equals(content))
						{// 聊天内容不为空

							item.setStatus(0);// 发送成功
							saveAllToDb(item);
							broadcastManager.sendBroadcast(new Intent("com.rndchina.BROADCAST_CHAT_TOP"));
						}
						refreshData(item, false);
						looper.quit();
					}

					@Override
					public void sendFail()
					{
						item.setStatus(1);// 发送失败
						refreshData(item, false);
						looper.quit();
					}

					@Override
					public void disconnect()
					{
						item.setStatus(1);// 失败
						refreshData(item, false);
						looper.quit();
					}
				});

				Looper.loop();
			}

		}.start();
		
		return msgId;
	}

	/***数据刷新*************************************************************************/
	private void refreshData(final Chat item, final boolean flag_immediate)
	{
		// Keeps mDataList changes on the main thread: calls from other threads repost themselves
		// through mHandler and return. An item whose UUID is already listed only has its status
		// copied. A new item gets a label from formatDate against the last item and is appended,
		// then the list scrolls. Every listed item must have a non-null UUID, or the equals call
		// throws.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					refreshData(item, flag_immediate);
				}
			});
			return;
		}
		boolean msgid = true;
		Long lstMillis = Long.valueOf(0);

		if (mDataList.size() > 0)
		{
			// 该条记录不是第一条，第一条的时间不需要点什么，直接显示出来就行
			lstMillis = mDataList.get(mDataList.size() - 1).getTimeMillis();
		}

		Chat chat;
		String msgUUID;
		for (int i = 0; i < mDataList.size(); i++)
		{
			chat = mDataList.get(i);
			msgUUID = chat.getMsgUUID();
			if (msgUUID.equals(item.getMsgUUID()))
			{
				chat.setStatus(item.getStatus());

				msgid = false;

				break;
			}
		}
		if (mDataList.size() > 0)
		{
			if (msgid)
			{
				item.setTimeStr(formatDate(item.getTimeMillis(), lstMillis));
				mDataList.add(item);
			}
		}
		else
		{
			item.setTimeStr(formatDate(item.getTimeMillis(), lstMillis));
			mDataList.add(item);
		}
		
		showLastMsg(flag_immediate);
	}

	/**
	 * Changes the status of the item with this UUID unless it is already 0 (sent). It returns that
	 * item, or null when none matches or it was already sent. It does not switch threads, so
	 * callers must be on the main thread.
	 */
	private Chat refreshDataByUUID(String UUID, int status, boolean flag_immediate)
	{
		Chat chat;
		String msgUUID;
		Chat targetChat = null;
		for (int i = 0; i < mDataList.size(); i++)
		{
			chat = mDataList.get(i);
			msgUUID = chat.getMsgUUID();
			if (msgUUID.equals(UUID))
			{
				if (chat.getStatus() != 0)
				{
					targetChat = chat;
					chat.setStatus(status);
					showLastMsg(flag_immediate);
				}
				break;
			}
		}
		return targetChat;
	}

	/**
	 * Hold-to-record gestures, active only in voice mode. flag 1 means idle and 2 recording. DOWN
	 * below and right of the label's top-left corner starts recording. UP inside del_re cancels
	 * and deletes the file. Any other UP stops recording and sends if it lasted at least one
	 * second. CANCEL just stops. Moving above the label shows the cancel area. A missing external
	 * storage directory ends the handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		if (!Environment.getExternalStorageDirectory().exists())
		{
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
		if (btn_vocie)
		{
			System.out.println("1");
			int[] location = new int[2];
			mBtnRcd.getLocationInWindow(location);// 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1)
			{
				if (!Environment.getExternalStorageDirectory().exists())
				{//sdcard不存在
					Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
					return false;

				}
				System.out.println("2");
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X)
				{// 判断手势按下的位置是否是语音录制按钮的范围内
					System.out.println("3");
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 300 ms the loading hint gives way to the recording hint, unless a
					// too-short notice is showing (isShosrt).
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							if (!isShosrt)
							{
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					startVoiceT = System.currentTimeMillis();
					// File name is the start time in millis plus ".amr". timerHander and
					// reSendVoice read the same field, so a new recording replaces it.
					voiceName = startVoiceT + ".amr";
					start(voiceName);
					flag = 2;
				}

			}
			else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2)
			{// 松开手势时执行录制完成
				System.out.println("4");
				// Finger released over the cancel area: hide the popup, stop, return to idle and
				// delete the partial file.
				if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x
						&& event.getX() <= del_x + del_re.getWidth())
				{
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					stop();
					flag = 1;
					File file = new File(SoundMeter.jstx_VOICE_PATH + voiceName);
					if (file.exists())
					{
						file.delete();
					}
				}
				else
				{
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Whole seconds, truncated: 1900 ms gives 1 and is sent, 900 ms gives 0 and
					// shows the too-short notice for 500 ms.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					if (time < 1)
					{
						isShosrt = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						return false;
					}
					// 加载语音文件
					SoundMeter.PATH = getCacheDir().getPath();
					final File file = new File(SoundMeter.jstx_VOICE_PATH + voiceName);
					if (file.exists())
					{
						Log.i("local file path", file.getPath());
						final Chat item = new Chat();
						item.setContent(voiceName);
						item.setType(0);
						item.setMsgType(1);
						item.setStatus(3);
						item.setViewType(2);
						item.setTimeMillis(System.currentTimeMillis());
						item.setVoiceTime(time + "");
						item.setMsgUUID(getUUID());
						item.setHeadUrl(SharedPrefereceHelper.getString("userIcon", ""));
						int msgId = AutoIncrementIDFactory.getInstance(getApplicationContext()).getID();// 默认整形数据，在数据库中会自动增长。
						item.setChatId(msgId);
						item.setManyChatId(MANYCHAT_ID);
						item.setIsOffice(isOffice);
						// Recorded in sendMap before the upload thread starts, under the locally
						// generated id.
						sendMap.put(msgId, item);
						refreshData(item, true);

						final Map<String, File> upfiles = new HashMap<String, File>();
						upfiles.put("file", file);
						new Thread()
						{

							@Override
							public void run()
							{
								try
								{
									Looper.prepare();
									Map<String, String> params = new HashMap<String, String>();
									params.put("userInfo", mUserId);
									params.put("fileName", voiceName);
									params.put("clientType", "1");
									String callBackId = FileUploadUtil.uploadFileGetInfo(NetConstants.VOS_UPLOAD_RUL, params,
											upfiles);
									String password = SharedPrefereceHelper.getString("password", "");
									SocketAddress address = new InetSocketAddress(SysConstants.SERVER_IP,
											SysConstants.MINA_PORT);

									MyMessage sendMsg = new MyMessage();
									sendMsg.setMsgid(item.getMsgUUID());
									if ("1".equals(isOffice))
									{
										sendMsg.setIsOffice("1");
									}
									sendMsg.setUsername(mUserId);
									sendMsg.setTousername(mDistantId);
									sendMsg.setDate(System.currentTimeMillis());
									if (!mDistantId.equals(MANYCHAT_ID))
									{
										sendMsg.setFromGroupId(MANYCHAT_ID);
									}
									else
									{
										sendMsg.setFromGroupId("");
									}
									// Wire format is "<seconds>#<callBackId>", e.g. "5#abc".
									// LoadVoiceMsg splits incoming voice messages the same way:
									// [0] is the duration and [1] the file name.
									sendMsg.setMessage(item.getVoiceTime() + "#" + callBackId);
									sendMsg.setMessageType(item.getMsgType() + "");
									sendMsg.setModel("chat");
									MyMessage loginMsg = new MyMessage();
									loginMsg.setUsername(mUserId);
									loginMsg.setPassword(password);
									loginMsg.setModel("relogin");// 设置登录为聊天室重新登陆
									// 赋值唯一手机码
									loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
									ChatClientSupport mClient = AppApplication.getInstance().createChatClient(mUserId, password,
											loginMsg);
									// An empty callBackId means the upload gave nothing back. The
									// item is marked failed (1) and no chat message is sent.
									if (!TextUtils.isEmpty(callBackId))
									{
										mClient.sendMessageByCallBack(address, sendMsg, new ChatClientSupport.MessageCallBack()
										{
											@Override
											public void sendSuccess()
											{
												mFinallyContent = "文件";
												item.setStatus(0);// 发送成功
												saveAllToDb(item);
												refreshData(item, false);
											}

											@Override
											public void sendFail()
											{
												item.setStatus(1);// 发送失败
												refreshData(item, false);
											}

											@Override
											public void disconnect()
											{
												item.setStatus(1);// 失败
												refreshData(item, false);
											}
										});
									}
									else
									{
										item.setStatus(1);// 发送失败
										refreshData(item, false);
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}.start();
					}
					else
					{
						System.out.println("file is not exist");
					}
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL && flag == 2)
			{
				rcChat_popup.setVisibility(View.GONE);
				stop();
				flag = 1;
			}
			// Runs on every event in voice mode. Above the label's top edge the cancel area is
			// shown, and it is highlighted with both animations when the finger is inside it.
			// Otherwise the mic image returns.
			if (event.getY() < btn_rc_Y)
			{// 手势按下的位置不在语音录制按钮的范围内
				System.out.println("5");
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x
						&& event.getX() <= del_x + del_re.getWidth())
				{
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			}
			else
			{
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}
		}
		return super.onTouchEvent(event);

	}

	/**
	 * True while the too-short notice shows. It stops the delayed 300 ms switch to the recording
	 * hint and is cleared 500 ms later.
	 */
	private boolean isShosrt = false;
	/**
	 * 语音voice
	 */
	/* 音量值 */
	private SoundMeter mSensor;
	private Runnable mSleepTask = new Runnable()
	{
		public void run()
		{
			stop();
		}
	};
	/**
	 * Reads the amplitude, updates the level image and reposts itself every POLL_INTERVAL ms until
	 * stop removes it.
	 */
	private Runnable mPollTask = new Runnable()
	{
		public void run()
		{
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};
	private String voiceName;

	/**
	 * Starts a one-second ticker, then the recorder, then amplitude polling. From 25 s on each
	 * tick posts 110 (remaining time). A tick that reads exactly 30 posts 119 (auto-stop and send)
	 * and cancels the ticker.
	 */
	private void start(String name)
	{
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// 录音时间小于30秒的话提示剩余时间,录音30秒的话自动停止录音
				if (SoundMeter.getRecodeTime() >= 25)
				{
					timerHander.sendEmptyMessage(110);
					if (SoundMeter.getRecodeTime() == 30)
					{
						timerHander.sendEmptyMessage(119);
						timer.cancel();
					}
				}
			}
		}, 0, 1000);
		mills.setVisibility(View.GONE);

		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}
	/***voicetime********************************************************************************/

	@SuppressLint("HandlerLeak")
	private Handler timerHander = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the main looper, like mHandler. Code 110 updates the remaining-time text: at
			// 27 s it holds 30 − 27 = 3. Code 119 stops recording and sends the file much as a
			// finger release does. The upload here is a UTF-8 multipart POST to
			// "chat/fileUpload.ctl", and its response text becomes callBackId.
			switch (msg.what)
			{
			
			case 110:
				mills.setText("剩余时间" + (30 - SoundMeter.getRecodeTime()) + "秒");
				mills.setVisibility(View.GONE);
				break;
			case 119:
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				stop();// 停止录音
				endVoiceT = System.currentTimeMillis();
				flag = 1;
				int time = (int) ((endVoiceT - startVoiceT) / 1000);
				if (time < 1)
				{
					isShosrt = true;
					voice_rcd_hint_loading.setVisibility(View.GONE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							voice_rcd_hint_tooshort.setVisibility(View.GONE);
							rcChat_popup.setVisibility(View.GONE);
							isShosrt = false;
						}
					}, 500);
				}
				SoundMeter.PATH = getCacheDir().getPath();
				final File file = new File(SoundMeter.jstx_VOICE_PATH + voiceName);
				if (file.exists())
				{
					Log.i("local file path", file.getPath());
					final Chat item = new Chat();
					item.setContent(voiceName);
					item.setType(0);
					item.setMsgType(1);
					item.setStatus(3);
					item.setViewType(2);
					item.setTimeMillis(System.currentTimeMillis());
					item.setVoiceTime(time + "");
					item.setMsgUUID(getUUID());
					item.setIsOffice(isOffice);
					item.setHeadUrl(SharedPrefereceHelper.getString("userIcon", ""));
					int msgId = AutoIncrementIDFactory.getInstance(getApplicationContext()).getID();// 默认整形数据，在数据库中会自动增长。
					item.setChatId(msgId);
					item.setManyChatId(MANYCHAT_ID);
					refreshData(item, true);
					sendMap.put(msgId, item);

					final Map<String, File> upfiles = new HashMap<String, File>();
					upfiles.put("file", file);
					new Thread()
					{

						@Override
						public void run()
						{
							try
							{
								Looper.prepare();
								Map<String, String> params = new HashMap<String, String>();
								params.put("userInfo", mUserId);
								params.put("fileName", voiceName);

								String callBackId = "";
								// 上传文件
								MultipartEntity multipartEntity = new MultipartEntity(
										HttpMultipartMode.BROWSER_COMPATIBLE);

								multipartEntity.addPart("userInfo", new StringBody(mUserId, Charset.forName("UTF-8")));
								multipartEntity.addPart("fileName",
										new StringBody(voiceName, Charset.forName("UTF-8")));
								multipartEntity.addPart("file", new FileBody(upfiles.get("file")));
								// callBackId stays "" unless the POST reports success, which leads
								// to the failure branch below.
								if (HttpTools.post("chat/fileUpload.ctl", multipartEntity))
								{
									DebugLog.loge("上传we-------------------------：    " + HttpTools.getStringResponse());
									callBackId = HttpTools.getStringResponse();
								}

								String password = SharedPrefereceHelper.getString("password", "");
								SocketAddress address = new InetSocketAddress(SysConstants.SERVER_IP,
										SysConstants.MINA_PORT);
								MyMessage sendMsg = new MyMessage();
								sendMsg.setMsgid(item.getMsgUUID());
								sendMsg.setUsername(mUserId);
								sendMsg.setTousername(mDistantId);
								sendMsg.setDate(System.currentTimeMillis());
								if (!mDistantId.equals(MANYCHAT_ID))
								{
									sendMsg.setFromGroupId(MANYCHAT_ID);
								}
								else
								{
									sendMsg.setFromGroupId("");
								}
								sendMsg.setMessage(item.getVoiceTime() + "#" + callBackId);
								sendMsg.setMessageType(item.getMsgType() + "");
								if ("1".equals(isOffice))
								{
									sendMsg.setIsOffice("1");
								}
								sendMsg.setModel("chat");
								MyMessage loginMsg = new MyMessage();
								loginMsg.setUsername(mUserId);
								loginMsg.setPassword(password);
								loginMsg.setModel("relogin");// 设置登录为聊天室重新登陆
								// 赋值唯一手机码
								loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
								ChatClientSupport mClient = AppApplication.getInstance().createChatClient(mUserId, password,
										loginMsg);
								if (!TextUtils.isEmpty(callBackId))
								{
									mClient.sendMessageByCallBack(address, sendMsg, new ChatClientSupport.MessageCallBack()
									{
										@Override
										public void sendSuccess()
										{
											mFinallyContent = "语音";
											talkBean.setTalkContent(mFinallyContent);
											item.setStatus(0);// 发送成功
											saveAllToDb(item);
											refreshData(item, false);
											broadcastManager.sendBroadcast(new Intent("com.rndchina.BROADCAST_CHAT_TOP"));
										}

										@Override
										public void sendFail()
										{
											item.setStatus(1);// 发送失败
											refreshData(item, false);
										}

										@Override
										public void disconnect()
										{
											item.setStatus(1);// 失败
											refreshData(item, false);
										}
									});
								}
								else
								{
									item.setStatus(1);// 发送失败
									refreshData(item, false);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}.start();
				}
				else
				{
					System.out.println("file is not exist");
				}
				break;
			}
		}

	};

	/**
	 * Safe before the first recording, since timer may still be null. It removes both posted
	 * runnables, then stops the sensor and resets the level image.
	 */
	private void stop()
	{
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		if (timer != null)
		{
			timer.cancel();
		}
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * The amplitude is truncated to int, and each pair of values shares an image: 5.7 → 5 → amp3.
	 * Values of 12 and above, and negative values, fall to amp7.
	 */
	private void updateDisplay(double signalEMA)
	{

		switch ((int) signalEMA)
		{
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	private String isOffice1;
	/**
	 * Stops playback, restores the isOffice preference read at start, and clears the open-screen
	 * flag. It broadcasts ACTION_BATCH_REFRESH only when the list holds messages.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mAdapter != null)
		{
			mAdapter.stopPlayerAndAnimation();
		}

		SharedPrefereceHelper.putString("isOffice", isOffice1);

		SharedPrefereceHelper.putString("on_msg_activity", false);
		if (mDataList != null && mDataList.size() > 0)
		{
			Intent intent = new Intent();
			intent.setAction("ACTION_BATCH_REFRESH");
			sendBroadcast(intent);
		}
	}
	/** 拍照 */
	private void getPictureFromCamera()
	{
		// Starts the location service, then the camera writing to a new file under photopath. The
		// path field and the stored URI string are what onActivityResult later uses, since the
		// camera returns the photo only through EXTRA_OUTPUT.
		SharedPrefereceHelper.putString("IsFour", "true");
		// The location service runs while the camera is open and is stopped when the camera
		// answers.
		localservice = new Intent(this, PriLocationService.class);
		startService(localservice);
		// "mounted" is the value Environment reports when external storage can be written.
		if (Environment.getExternalStorageState().equals("mounted"))
		{
			try
			{
				File dir = new File(photopath);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				path = photopath + getPhotoFileName();
				File f = new File(path);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				SharedPrefereceHelper.putString("GET_PHOTO_FROM_CAMERA_URI", u + "");
				startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * System chooser for any openable document, with request 8. The result becomes a file path and
	 * then SHOW_SEND_FILE_VIEW.
	 */
	private void getFileFromSdcard()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(Intent.createChooser(intent, "选择附件"), GET_FILE_FROM_LOCAL);
	}

	/** 用当前时间给取得的图片命名 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName()
	{
		// Name is "IMG_" plus eight date digits, "_", six time digits and ".jpg". Two shots in the
		// same second would get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Path waiting to be sent. The camera launch or the file result sets it, the shared dispatch
	 * at the end of onActivityResult sends it, and it is reset to null there.
	 */
	private String path = null;
	private String photopath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera"
			+ File.separator;
	/**
	 * Results are handled by result code. RESULT_OK is dispatched by request code, resultCode 2 is
	 * a location result, and a cancelled camera only stops the location service. msg is one
	 * Message reused for the call, and dispatchMessage runs the handler at once on this thread.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Message msg = new Message();
	
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case GET_PHOTO_FROM_CAMERA:// 拍照返回
				stopService(localservice);
				String uri1 = SharedPrefereceHelper.getString("GET_PHOTO_FROM_CAMERA_URI", "");
				Log.e("uri", Uri.parse(uri1).toString());
				msg.what = SHOW_SEND_IMG_VIEW;
				break;
			case GET_FILE_FROM_LOCAL:// 读取文件成功
				msg.what = SHOW_SEND_FILE_VIEW;
				// data must be non-null here. API 19 and later resolve document URIs with getPath,
				// older ones with the content-URI query. A null path means nothing is sent.
				Uri uri = data.getData();
				if (Build.VERSION.SDK_INT >= 19)
				{
					path = FileUtils.getPath(this, uri);
				}
				else
				{
					path = FileUtils.getFilePathFromContentUri(this, uri);
				}
				Log.d("PrivMsgDetailActivity", "SHOW_SEND_FILE_VIEW=========================" + path);
				break;
			// Album result: each picked path is sent in turn through the same Message, and the
			// picker cache is cleared afterwards.
			case 1:
					ArrayList<String> piclist = data.getStringArrayListExtra("picPath");
					for (int i = 0; i < piclist.size(); i++)
					{
						msg.what = SHOW_SEND_IMG_VIEW;
						path = piclist.get(i);
						msg.obj = path;
						mHandler.dispatchMessage(msg);
						// path is cleared here so the shared dispatch below does not send the
						// last picture a second time.
						path = null;
					}
					Pictures.clearCache();
				break;
			// Report result. isweektable picks a fixed title after the user's nickname, and
			// istable makes addSendMsgDataList add the suffix. For "reportwork", reportId and
			// personalNo are stored first, and the content becomes
			// "汇报-<nick>@*@<reportId>@*@<personalNo>".
			case 15 :
				long currentTime = System.currentTimeMillis();
				String isweektable = data.getStringExtra("isweektable");
				istable = true;
				if ("weektable".equals(isweektable))
				{
					msgSendRequest(SharedPrefereceHelper.getString("userNickName", "") + "周报表", currentTime);
				}
				else if ("salemanweektable".equals(isweektable))
				{
					msgSendRequest(SharedPrefereceHelper.getString("userNickName", "") + "营销人员日工作报表", currentTime);
				}
				else if ("noweektable".equals(isweektable))
				{
					msgSendRequest(SharedPrefereceHelper.getString("userNickName", "") + "日报表", currentTime);
				}
				else if ("reportwork".equals(isweektable))
				{
					reportId = data.getStringExtra("msg");
					personalNo = data.getStringExtra("personalNo");
					msgSendRequest("汇报-" + SharedPrefereceHelper.getString("userNickName", ""), currentTime);
				}
				else
				{
					msgSendRequest(SharedPrefereceHelper.getString("userNickName", "") + "营销人员周工作报表", currentTime);
				}
				break;
			}

			// Shared send for the camera and file cases. It is skipped when path is null, which
			// also keeps album picks from being sent twice.
			if (path != null)
			{
				msg.obj = path;
				mHandler.dispatchMessage(msg);
				path = null;
			}
		}
		else if (resultCode == 2)
		{// 地图定位返回
			String path = data.getStringExtra("ImagePath");
			double lat = data.getDoubleExtra("lat", 0.0f);
			double lon = data.getDoubleExtra("lon", 0.0f);
			shareAddress = data.getStringExtra("address");
			locationSuffix = "###" + lat + "###" + lon + "###" + shareAddress;
			msg.what = SHOW_SEND_IMG_VIEW;
			msg.obj = path;
			msg.arg1 = 1;
			mHandler.dispatchMessage(msg);
		}
		else if (requestCode == GET_PHOTO_FROM_CAMERA && localservice != null)
		{
			stopService(localservice);
		}

	}

	/**
	 * Draws src onto a new RGB_565 bitmap (no alpha) and writes the title in blue, centred, at
	 * size w/20. The first word goes on one line, and up to two more words on a second line.
	 * Example: 720×1280 gives size 36, with baselines at 1226 and 1270. A null src is returned as
	 * is, and on any exception src comes back unchanged.
	 */
	@SuppressLint("DefaultLocale")
	public static Bitmap createBitmap(Bitmap src, String title)
	{
		if (src == null)
		{
			return src;
		}
		try
		{
			int w = src.getWidth();
			int h = src.getHeight();
			// 创建一个bitmap
			Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);// 建立一个空的BItMap
			// 将该图片作为画布
			android.graphics.Canvas mCanvas = new Canvas(newBitmap);
			// 在画布 0，0坐标上开始绘制原始图片
			mCanvas.drawBitmap(src, 0, 0, null);

			if (title != null)
			{

				String[] split = title.split(" ");
				Paint textPaint = new Paint();
				textPaint.setColor(Color.BLUE);
				textPaint.setTextSize(w / 20);
				Typeface typeface = Typeface.create("宋体", Typeface.BOLD_ITALIC);
				textPaint.setTypeface(typeface);

				textPaint.setTextAlign(Paint.Align.CENTER);
				// 绘制图像
				mCanvas.drawText(split[0], w / 2, h - (w / 20 + 18), textPaint);
				// The first word is drawn alone. With more than one word, words 2 and 3 form the
				// second line; a two-word title puts word 2 alone on that line.
				if (split.length > 1)
				{// 表示时间地址都有
					mCanvas.drawText(split.length > 2 ? split[1] + " " + split[2] : split[1], w / 2, h - 10, textPaint);
				}
			}
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			src = newBitmap;
		}
		catch (Exception e)
		{
		}
		return src;
	}
	/**
	 * 设置表情按钮
	 * 
	 * @param lv
	 */
	private void initFacePage(List<View> lv)
	{
		// Puts the emoji grids in the pager and binds the indicator. The page listener is set on
		// the indicator, which keeps mCurrentPage in step with the visible page.
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	/**
	 * Seven-column emoji grid for page i. It swallows move events so its rows do not scroll. The
	 * cell at AppApplication.NUM is the delete key, so each page holds NUM faces.
	 */
	private GridView getGridView(int i)
	{
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position == AppApplication.NUM)
				{// 删除键的位置
					// Delete acts only when the cursor is past the start. An empty box or a cursor
					// at 0 deletes nothing.
					int selection = mEtCont.getSelectionStart();
					String text = mEtCont.getText().toString();
					if (selection > 0)
					{
						// text2 is the character just before the cursor. When it is "]" and a "["
						// comes before it, everything from the nearest "[" up to the cursor goes,
						// e.g. "hi[smile]" becomes "hi".
						String text2 = text.substring(selection - 1, selection);
						int start = text.lastIndexOf("[", selection - 1);
						if ("]".equals(text2) && start >= 0)
						{
							mEtCont.getText().delete(start, selection);
							return;
						}
						mEtCont.getText().delete(selection - 1, selection);
					}
				}
				else
				{
					// Flat face index. If NUM were 20, page 1 cell 3 would give 20 + 3 = 23. An
					// index past the map's end throws, and the click is ignored.
					int count = mCurrentPage * AppApplication.NUM + position;
					Bitmap bitmap;
					try
					{
						bitmap = BitmapFactory.decodeResource(getResources(), (Integer) AppApplication.getInstance().getFaceMap()
								.values().toArray()[count]);
					}
					catch (Exception e)
					{
						return;
					}
					if (bitmap != null)
					{
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Every face is scaled to 40×40 px: an 80×60 source gets widthScale 0.5
						// and heightScale 0.667.
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 插入表情
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(BatchDetailActivity.this, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);

						SpannableString spannableString = new SpannableString(emojiStr);
						// The image covers the key from "[" through "]", while the key text stays
						// in the Editable, so getText().toString() still yields the code that is
						// sent.
						spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mEtCont.append(spannableString);
					}
					else
					{
						// 插入表情
						String oris = mEtCont.getText().toString();
						String ori = oris.replaceAll("\\@@{1,}", "@");
						int index = mEtCont.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						mEtCont.setText(stringBuilder.toString());
						mEtCont.setSelection(index + mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Returning true for ACTION_MOVE consumes it, so the grid never scrolls; taps (down/up) pass
	 * through to item clicks.
	 */
	private View.OnTouchListener forbidenScroll()
	{
		return new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Routes network responses by URL. updateMessage applies a comment; delMsgById turns the
	 * chosen row into a recall notice; searchFriendsListById opens a friend or stranger profile;
	 * getLeaveMsg imports stored offline messages. The first two checks are independent ifs, and
	 * the last two form an if/else-if chain.
	 */
	@Override
	public void parseResponse(NBRequest request)
	{

		if ("chat/updateMessage.ctl".equals(request.getUrl()))
		{
			JSONObject jsonObject = request.getJSONObject();
			String error = request.getError();
			if (error != null)
			{
				Toast.makeText(BatchDetailActivity.this, error, Toast.LENGTH_SHORT).show();
			}
			else
			{
				int code = jsonObject.optInt("code");
				if (code == 0)
				{
					String message = jsonObject.optString("message");
					if (message != null && !"".equals(message))
						Toast.makeText(BatchDetailActivity.this, "评论成功！", Toast.LENGTH_SHORT).show();

					mAdapter.commentMsg(commentLocation, commentValue); // 对显示界面进行处理
				}
			}
		}
		if ("chat/delMsgById.ctl".equals(request.getUrl()))
		{
			 dismissProgressDialog();
			if (request.getJSONObject() != null)
			{
				JSONObject obj = request.getJSONObject();
				if (obj.has("code"))
				{
					try
					{
						String code = obj.getString("code");

						if ("0".equals(code))
						{
							
							// The row to recall comes from the "revocation_pos" preference,
							// default 0. It must be set before the request, and a position past
							// the list's end throws.
							int pos = SharedPrefereceHelper.getInt("revocation_pos", 0);
							ChatTable.updateDeleteMSg(BatchDetailActivity.this,mDataList.get(pos).getMsgUUID(),6,"你撤回了一条消息");
							Chat chat = mDataList.get(pos);
							chat.setContent("你撤回了一条消息");
							chat.setViewType(6);
				        	mDataList.set(pos, chat);
				        	
							mHandler.sendEmptyMessage(CHAT_NOTIFI_DATA_CHANGE);
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}


				}

			}
		}
		if ("friend/searchFriendsListById.ctl".equals(request.getUrl()))
		{
			try
			{
				JSONObject jsonObj = request.getJSONObject();
				int code = Integer.valueOf(request.getCode());
				if (code == 0)
				{
					Gson g = new Gson();
					// Gson reads the body into a raw HashMap, so values are Objects. A missing key
					// makes toString throw, which the outer catch swallows, and no screen opens.
					Map<String, String> map = g.fromJson(jsonObj.getString("body"), HashMap.class);
					if ("0".equals(map.get("flag")))
					{// 好友信息
						FriendModel friendsInfo = new FriendModel();
						friendsInfo.setUserArea(map.get("area").toString());
						friendsInfo.setUserSex(map.get("sex").toString());
						friendsInfo.setUserIcon(map.get("userImg").toString());
						friendsInfo.setUserNickName(map.get("userNickName").toString());
						friendsInfo.setUsername(map.get("userName").toString());
						friendsInfo.setUserid(map.get("userId").toString());
						Intent intent = new Intent(BatchDetailActivity.this, FriendInfoActivity.class);
						intent.putExtra("vo", friendsInfo);
						startActivity(intent);
						stopProgress();
					}
					else if ("1".equals(map.get("flag")))
					{// 陌生人信息
						NearByPeopleModel mNearModel = new NearByPeopleModel();
						mNearModel.setNickName(map.get("userNickName").toString());
						mNearModel.setSex(map.get("sex").toString());
						mNearModel.setSignature(map.get("userSignature").toString());
						mNearModel.setLocation(map.get("area").toString());
						mNearModel.setHeadAddress(map.get("userImg").toString());
						mNearModel.setUserId(map.get("userId"));
						mNearModel.setUserName(map.get("userName").toString());
						Intent intent = new Intent(BatchDetailActivity.this, SearchDetailActivity.class);
						intent.putExtra("userinfo", mNearModel);
						startActivity(intent);
						stopProgress();
					}
					Log.d("ald", map.toString());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if ("chat/getLeaveMsg.ctl".equals(request.getUrl()))
		{
			JSONObject object = request.getJSONObject();
			try
			{
				if ("success".equals(object.getString("message")))
				{
					JSONArray array = object.getJSONArray("body");
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject object2 = array.getJSONObject(i);
						Gson gson = new Gson();
						MyMessage msg = gson.fromJson(object2.toString(), MyMessage.class);
						// 查询本地是否已经存在
						Chat item = new Chat();
						if (ChatTable.isExistInJsxtChat(BatchDetailActivity.this, msg.getMsgid().toString(), ""))
						{
							// 本地已存在则不再处理
							continue;
						}

						// messageType is a string: "1" voice, "2" image, "3" file; anything else
						// is stored as text.
						if (String.valueOf(1).equals(msg.getMessageType()))
						{
							LoadVoiceMsg(msg, object2);
							continue;
						}
						else if (String.valueOf(2).equals(msg.getMessageType()))
						{
							LoadImg(msg, object2);
							continue;
						}
						else if (String.valueOf(3).equals(msg.getMessageType()))
						{
							loadFile(msg, object2);
							continue;
						}

						int id = AutoIncrementIDFactory.getInstance(BatchDetailActivity.this).getID();// 默认整形数据，在数据库中会自动增长。

						item.setChatId(id);
						item.setContent(msg.getMessage());
						// Stored from this user's side: username is the message's recipient and
						// tousername its sender. The loaders below follow the same rule.
						item.setUsername(msg.getTousername());
						item.setTousername(msg.getUsername());
						// Conversation key: the sender's group id when present, otherwise the
						// sender.
						if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId()))
						{
							item.setManyChatId(msg.getFromGroupId());

						}
						else
						{
							item.setManyChatId(msg.getUsername());
						}
						item.setStatus(0);
						item.setTimeMillis(msg.getDate());
						item.setMsgType(0);// 消息类类型
						item.setViewType(1);// 0：自己发的 1：别人发的

						item.setType(1);// 消息来源
						item.setMsgUUID(msg.getMsgid());// 消息唯一id
						if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId()))
						{
							item.setChatType(1);
						}
						else
						{
							// 设置 是 群聊还是单聊
							item.setChatType(0);
						}
						

						// Head field packs the icon URL and nickname as "<icon>><nick>".
						item.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName());
						item.setUserName(msg.getUserNickName());

						JSONArray comment = null;
						if (object2.has("oBtnFlag"))
						{
							item.setIsoppose(object2.getString("oBtnFlag"));
						}
						if (object2.has("pBtnFlag"))
						{
							item.setIsapproval(object2.getString("pBtnFlag"));
						}

						// Here opponents is stored as the raw optString text, while the loaders
						// below join the names.
						item.setOppose(object2.optString("opponents"));
						if (object2.has("priases"))
						{
							// Names are joined with trailing spaces: [{"name":"a"},{"name":"b"}]
							// gives "a b ".
							JSONArray priases = object2.getJSONArray("priases");
							StringBuilder sb = new StringBuilder();
							if (priases != null)
							{
								for (int i1 = 0; i1 < priases.length(); i1++)
								{
									JSONObject user = priases.getJSONObject(i1);
									String name = user.getString("name");
									sb.append(name).append(" ");

								}

							}
							item.setApproval(sb.toString());
						}
						if (object2.has("comments"))
						{

							comment = object2.getJSONArray("comments");
						}

						if (comment == null)
						{
							item.setComment("");
						}
						else
							item.setComment(comment.toString());

						try
						{
							// Store, then tell the server the message was updated and read.
							// Failures are ignored so one bad item does not stop the loop.
							ChatTable.insertChat(BatchDetailActivity.this,msg.getTousername(), msg.getUsername(), item);
							SwitchMsg(item.getMsgUUID());
							SwitchReadFlag(item.getMsgUUID());

						}
						catch (Exception e)
						{
						}
					}
					SharedPrefereceHelper.putString(MANYCHAT_ID + mUserId + 1, "");
					SharedPrefereceHelper.putString(MANYCHAT_ID + mUserId, "");
					mDataList.clear();
					initDataListFromDB();
					mHandler.sendEmptyMessage(CHAT_NOTIFI_DATA_CHANGE);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Posts msgId to "chat/switchReadFlag.ctl". The response goes to the inherited m_handler.
	 */
	public void SwitchReadFlag(String msgid)
	{
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("msgId", msgid);
		System.out.println("通知栏==========" + data.toString());
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "chat/switchReadFlag.ctl", data, "POST", "JSON");// 发送一个消息处理用的线程去处理
	}

	/**
	 * Posts msgId to "chat/switchMsgUpdateFlag.ctl", the same way as SwitchReadFlag.
	 */
	public void SwitchMsg(String msgid)
	{
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("msgId", msgid);
		System.out.println("通知栏==========" + data.toString());
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "chat/switchMsgUpdateFlag.ctl", data, "POST", "JSON");// 发送一个消息处理用的线程去处理
	}
	/**
	 * Runs on its own thread. The message is "<seconds>#<fileName>": "7#abc" downloads "abc" and
	 * saves "abc.amr" with voiceTime "7". A non-zero download result returns without storing
	 * anything.
	 */
	private void LoadVoiceMsg(final MyMessage msg, final JSONObject jsonObj)
	{

		new Thread()
		{
			public void run()
			{
				try
				{
					String fromUserInfo = msg.getUsername();
					String fileName = msg.getMessage().split("#")[1];
					HttpDownloader httpDownloader = new HttpDownloader();
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userInfo", fromUserInfo));
					params.add(new BasicNameValuePair("fileName", fileName));
					fileName = fileName + ".amr";
					int downLoadflag = httpDownloader.httpClientDown(NetConstants.VOS_DOWNLOAD_RUL, params, fileName, "arm");
					if (downLoadflag != 0)
					{
						return;
					}
					Chat item = new Chat();

					int id = AutoIncrementIDFactory.getInstance(BatchDetailActivity.this).getID();// 默认整形数据，在数据库中会自动增长。
					item.setChatId(id);
					item.setContent(fileName);
					item.setVoiceTime(msg.getMessage().split("#")[0]);
					item.setUsername(msg.getTousername());
					item.setTousername(msg.getUsername());
					item.setMsgUUID(msg.getMsgid());
					if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId()))
					{
						item.setManyChatId(msg.getFromGroupId());
					}
					else
					{
						item.setManyChatId(msg.getUsername());
					}
					item.setStatus(0);
					item.setTimeMillis(msg.getDate());
					item.setMsgType(1);// 消息类类型
					item.setViewType(3);
					item.setType(1);// 消息来源

					if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId()))
					{
						item.setChatType(1);
					}
					else
					{
						// 设置 是 群聊还是单聊
						item.setChatType(0);
					}
					

					item.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName());
					JSONArray comment = null;
					if (jsonObj.has("oBtnFlag"))
					{
						item.setIsoppose(jsonObj.getString("oBtnFlag"));
					}
					if (jsonObj.has("pBtnFlag"))
					{
						item.setIsapproval(jsonObj.getString("pBtnFlag"));
					}
					if (jsonObj.has("opponents"))
					{
						JSONArray opponents = jsonObj.getJSONArray("opponents");
						StringBuilder sb = new StringBuilder();
						if (opponents != null)
						{
							for (int i1 = 0; i1 < opponents.length(); i1++)
							{
								JSONObject user = opponents.getJSONObject(i1);
								String name = user.getString("name");
								sb.append(name).append(" ");
							}
						}
						item.setOppose(sb.toString());
					}
					if (jsonObj.has("priases"))
					{
						JSONArray priases = jsonObj.getJSONArray("priases");
						StringBuilder sb = new StringBuilder();
						if (priases != null)
						{
							for (int i1 = 0; i1 < priases.length(); i1++)
							{
								JSONObject user = priases.getJSONObject(i1);
								String name = user.getString("name");
								sb.append(name).append(" ");
							}
						}
						item.setApproval(sb.toString());
					}
					if (jsonObj.has("comments"))
					{
						comment = jsonObj.getJSONArray("comments");
					}
					if (comment == null)
					{
						item.setComment("");
					}
					else
						item.setComment(comment.toString());

					try
					{
						ChatTable.insertChat(BatchDetailActivity.this, msg.getTousername(), msg.getUsername(), item);
						SwitchMsg(item.getMsgUUID());
						SwitchReadFlag(item.getMsgUUID());

					}
					catch (Exception e)
					{
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		}.start();

	}
	/**
	 * The local name is the first two "_" parts of the last URL segment: ".../a_b_c.jpg" gives
	 * "a_b". A segment with no "_" throws and is caught, so the image is skipped. The content
	 * keeps the full message, and sreqid holds the local path.
	 */
	private void LoadImg(final MyMessage msg, final JSONObject jsonObj)
	{
		try
		{
			final String filename;
			String ImagePath;
			String contentmsg = msg.getMessage();
			String[] split = contentmsg.split("/");
			String str = split[(split.length - 1)];
			String[] split2 = str.split("_");
			StringBuffer ImagePath2 = new StringBuffer();
			ImagePath2.append(split2[0]).append("_").append(split2[1]);
			filename = ImagePath2.toString();

			ImagePath = CommonUtil.getRootFilePath() + "com.geniuseoe2012/files/" + filename;
			Chat item = new Chat();

			int id = AutoIncrementIDFactory.getInstance(BatchDetailActivity.this).getID();// 默认整形数据，在数据库中会自动增长。
			item.setChatId(id);
			item.setContent(contentmsg);
			item.setUsername(msg.getTousername());
			item.setTousername(msg.getUsername());
			if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId()))
			{
				item.setManyChatId(msg.getFromGroupId());
			}
			else
			{
				item.setManyChatId(msg.getUsername());
			}
			item.setStatus(0);
			item.setTimeMillis(msg.getDate());
			item.setMsgType(2);// 消息类类型
			item.setViewType(5);
			item.setType(1);// 消息来源
			item.setMsgUUID(msg.getMsgid());// 消息唯一id
			item.setSreqid(ImagePath);
			if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId()))
			{
				item.setChatType(1);
				
			}
			else
			{
				// 设置 是 群聊还是单聊
				item.setChatType(0);
			}

			item.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName());
			JSONArray comment = null;
			if (jsonObj.has("oBtnFlag"))
			{
				item.setIsoppose(jsonObj.getString("oBtnFlag"));
			}
			if (jsonObj.has("pBtnFlag"))
			{
				item.setIsapproval(jsonObj.getString("pBtnFlag"));
			}
			if (jsonObj.has("opponents"))
			{
				JSONArray opponents = jsonObj.getJSONArray("opponents");
				StringBuilder sb = new StringBuilder();
				if (opponents != null)
				{
					for (int i1 = 0; i1 < opponents.length(); i1++)
					{
						JSONObject user = opponents.getJSONObject(i1);
						String name = user.getString("name");
						sb.append(name).append(" ");
					}
				}
				item.setOppose(sb.toString());
			}
			if (jsonObj.has("priases"))
			{
				JSONArray priases = jsonObj.getJSONArray("priases");
				StringBuilder sb = new StringBuilder();
				if (priases != null)
				{
					for (int i1 = 0; i1 < priases.length(); i1++)
					{
						JSONObject user = priases.getJSONObject(i1);
						String name = user.getString("name");
						sb.append(name).append(" ");
					}
				}
				item.setApproval(sb.toString());
			}
			if (jsonObj.has("comments"))
			{
				comment = jsonObj.getJSONArray("comments");
			}

			if (comment == null)
			{
				item.setComment("");
			}
			else
				item.setComment(comment.toString());

			try
			{
				ChatTable.insertChat(BatchDetailActivity.this, msg.getTousername(), msg.getUsername(), item);
				SwitchMsg(item.getMsgUUID());
				SwitchReadFlag(item.getMsgUUID());

			}
			catch (Exception e)
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * The extension is the text after the last ".": "report.pdf" gives "pdf", and a name with no
	 * dot gives the whole name. A group file is dropped when isShield is false (default true).
	 * JSONException goes up to parseResponse's catch, which ends that whole import.
	 */
	private void loadFile(final MyMessage msg, final JSONObject jsonObj) throws JSONException
	{
		final String fileName = msg.getMessage();
		Chat item = new Chat();

		int id = AutoIncrementIDFactory.getInstance(this).getID();// 默认整形数据，在数据库中会自动增长。
		item.setChatId(id);
		item.setContent(fileName);
		item.setUsername(msg.getTousername());

		item.setTousername(msg.getUsername());
		item.setFilePath(msg.getFilePath());
		String[] str = fileName.split("\\.");
		item.setFileType(str[str.length-1]);
		if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId()))
		{
			item.setManyChatId(msg.getFromGroupId());

		}
		else
		{
			item.setManyChatId(msg.getUsername());
		}
		item.setStatus(0);
		item.setTimeMillis(msg.getDate());

		item.setMsgType(3);// 消息类类型
		item.setViewType(5);

		item.setType(1);// 消息来源

		item.setMsgUUID(msg.getMsgid());// 消息唯一id
		if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId()))
		{
			item.setChatType(1);
			boolean isshield = SharedPrefereceHelper.getBoolean("isShield", true);
			if (!isshield)
			{
				return;
			}
		}
		else
		{
			// 设置 是 群聊还是单聊
			item.setChatType(0);

		}
		
		item.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName());
		JSONArray comment = null;
		if (jsonObj.has("oBtnFlag"))
		{
			item.setIsoppose(jsonObj.getString("oBtnFlag"));
		}
		if (jsonObj.has("pBtnFlag"))
		{
			item.setIsapproval(jsonObj.getString("pBtnFlag"));
		}
		if (jsonObj.has("opponents"))
		{
			JSONArray opponents = jsonObj.getJSONArray("opponents");
			StringBuilder sb = new StringBuilder();
			if (opponents != null)
			{
				for (int i1 = 0; i1 < opponents.length(); i1++)
				{
					JSONObject user = opponents.getJSONObject(i1);
					String name = user.getString("name");
					sb.append(name).append(" ");
				}
			}
			item.setOppose(sb.toString());
		}
		if (jsonObj.has("priases"))
		{
			JSONArray priases = jsonObj.getJSONArray("priases");
			StringBuilder sb = new StringBuilder();
			if (priases != null)
			{
				for (int i1 = 0; i1 < priases.length(); i1++)
				{
					JSONObject user = priases.getJSONObject(i1);
					String name = user.getString("name");
					sb.append(name).append(" ");
				}
			}
			item.setApproval(sb.toString());
		}
		if (jsonObj.has("comments"))
		{
			comment = jsonObj.getJSONArray("comments");
		}

		if (comment == null)
		{
			item.setComment("");
		}
		else
			item.setComment(comment.toString());

		try
		{
			ChatTable.insertChat(BatchDetailActivity.this, msg.getTousername(), msg.getUsername(), item);
			SwitchMsg(item.getMsgUUID());
			SwitchReadFlag(item.getMsgUUID());

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Location service started for a camera shot and stopped when the camera returns.
	 */
	private Intent localservice;
	private String  memberName="";
	/**
	 * Pull-to-refresh does nothing while this is "1".
	 */
	private String msgclassification="";
	/**
	 * Set only by a location result and consumed by the next image send.
	 */
	private String locationSuffix="";
	private String memberUserId="";
	  /**
	   * Main-looper handler for sends and list updates. Messages are ignored once the weak
	   * activity reference is cleared.
	   */
	  private class MyHandler extends Handler
	    {
	        private WeakReference<BatchDetailActivity> mAcitvity;

	        public MyHandler(BatchDetailActivity activity)
	        {
	            mAcitvity = new WeakReference<BatchDetailActivity>(activity);
	        }

	        @Override
	        public void handleMessage(Message msg)
	        {
	            BatchDetailActivity activity = mAcitvity.get();
	            if (activity != null)
	            {
	                switch (msg.what)
	                {
                    // File send. The extension sets fileType; the item shows "文件" at once with
                    // status 3. The upload returns callBackId, which is sent as the chat message
                    // text along with fileType.
                    case SHOW_SEND_FILE_VIEW:
                        final String path2 = (String) msg.obj;
                        // "a/b.txt" gives "txt". With no dot, lastIndexOf is −1, so the whole path
                        // becomes the type.
                        final String fileType = path2.substring(path2
                                .lastIndexOf(".") + 1);
                        File mFile = new File(path2);
                        final String mFileName = mFile.getName();// 文件名字
                        final Chat mitem = new Chat();
                        mitem.setContent("");
                        mitem.setFilePath(path2);
                        mitem.setType(0);
                        mitem.setFileType(fileType);
                        mitem.setMsgType(3);
                        mitem.setStatus(3);
                        mitem.setViewType(4);
                        mitem.setTimeMillis(System.currentTimeMillis());
                        mitem.setMsgUUID(getUUID());
                        mitem.setHeadUrl(SharedPrefereceHelper.getString(
                                "userIcon", ""));
                        Log.d("PrivMsgDetailActivity",
                                "SHOW_SEND_FILE_VIEW2================>"
                                        + mFileName);
                        final int mMsgId1 = AutoIncrementIDFactory.getInstance(
                                getApplicationContext()).getID();
                        mitem.setChatId(mMsgId1);
                        mitem.setIsOffice(isOffice);
                        mitem.setManyChatId(MANYCHAT_ID);

                       
                        sendMap.put(mMsgId1, mitem);
                        mitem.setContent("文件");
                        refreshData(mitem, true);
                        final Map<String, File> mupfiles = new HashMap<String, File>();
                        mupfiles.put("file", mFile);
                        new Thread()
                        {

                            @Override
                            public void run()
                            {
                                Looper.prepare();
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("userInfo", mUserId);
                                params.put("fileName", mFileName);
                                params.put("fileType", fileType);
                                params.put("clientType", "1");
                                String callBackId = FileUploadUtil
                                        .uploadFileGetInfo(
                                                NetConstants.VOS_UPLOAD_RUL,
                                                params, mupfiles);
                                DebugLog.logd("img callBackId    : "
                                        + callBackId);

                                String password = SharedPrefereceHelper
                                        .getString("password", "");
                                SocketAddress address = new InetSocketAddress(
                                        SysConstants.SERVER_IP,
                                        SysConstants.MINA_PORT);
                                
                                // 创建聊天消息对象
                                // 保存数据，创建client链接对象 发送信息
                                MyMessage sendMsg = new MyMessage();// 创建聊天消息对象
                                sendMsg.setMsgid(mitem.getMsgUUID());
                                sendMsg.setUsername(mUserId);
                                sendMsg.setTousername(mDistantId);// 设置给谁发

                                sendMsg.setDate(System.currentTimeMillis());
                                if (!mDistantId.equals(MANYCHAT_ID))
                                {
                                    sendMsg.setFromGroupId(MANYCHAT_ID);
                                }
                                else
                                {
                                    sendMsg.setFromGroupId("");
                                }
                                sendMsg.setMessage(callBackId);
                                sendMsg.setFileType(fileType);
                                sendMsg.setMessageType(mitem.getMsgType() + "");
                                sendMsg.setModel("chat");
                                if ("1".equals(isOffice))
                                {
                                    sendMsg.setIsOffice("1");
                                }

                                // 创建登录对象
                                // 自动登录
                                MyMessage loginMsg = new MyMessage();
                                loginMsg.setUsername(mUserId);
                                loginMsg.setPassword(password);
                                loginMsg.setModel("relogin");// 设置登录为聊天室重新登陆
                                // 赋值唯一手机码
                                loginMsg.setPhoneUniqueID(AppApplication
                                        .getPhoneUniqueID());
                                ChatClientSupport mClient = AppApplication
                                        .getInstance().createChatClient(mUserId,
                                                password, loginMsg);
                                mClient.sendMessageByCallBack(address, sendMsg,
                                        new ChatClientSupport.MessageCallBack()
                                        {
                                            @Override
                                            public void sendSuccess()
                                            {
                                                mFinallyContent = "文件";
                                              
                                                mitem.setStatus(0);// 发送成功
                                                saveAllToDb(mitem);
                                                refreshData(mitem, false);
                                            }

                                            @Override
                                            public void sendFail()
                                            {
                                                mitem.setStatus(1);// 发送失败
                                                refreshData(mitem, false);
                                            }

                                            @Override
                                            public void disconnect()
                                            {
                                                mitem.setStatus(1);// 失败
                                                refreshData(mitem, false);
                                            }
                                        });
                            }
                        }.start();
                        break;
                        /**
                         * 重新发送消息时提交到mina
                         */
                    case RESENDMESSAGE:
                        // arg1 indexes mDataList directly, so the position must match the
                        // adapter's current list.
                        int position = msg.arg1;
                        int msgType = msg.arg2;
                        switch (msgType)
                        {
                        case 0:
                            reSendMessage(position);
                            break;
                        case 1:
                            reSendVoice(position);
                            break;
                        case 2:
                            String Mypath = msg.obj.toString();
                            reSendImage(Mypath, position);
                            break;
                        case 3:
                            reSendFile(position);
                            break;
                        }
                        break;

                    // A pending "Malyan" share path wins over obj and is cleared. The image is
                    // scaled into sendimg3.jpg in the cache dir, or the original is used if
                    // scaling fails, and a file that cannot be decoded ends the branch silently.
                    // The chosen watermark is then drawn. The image is copied to a millis-named
                    // JPEG, which is recorded in the thumbnail table, uploaded, and sent as the
                    // callBackId.
                    case SHOW_SEND_IMG_VIEW:

                        String mPath;
                        if (!"".equals(SharedPrefereceHelper.getString(
                                "Malyan", "")))
                        {// 详情过来分享图片
                            mPath = SharedPrefereceHelper.getString("Malyan", "");
                            SharedPrefereceHelper.putString("Malyan", "");
                        }
                        else
                        {
                            mPath = (String) msg.obj;
                        }
                        int arg = msg.arg1;
                        String scaledPath = FileUtils.FILE_CACHE_DIR
                                + "sendimg3.jpg";
                        boolean dealImage = com.dorvonor.china.jstx.tools.CommonUtil.dealImage(mPath, scaledPath);
                        String sendPath = null;
                        if (dealImage)
                        {
                            sendPath = scaledPath;
                        }
                        else
                        {
                            sendPath = mPath;
                        }
                        Bitmap sourBitmap = BitmapFactory
                                .decodeFile(sendPath);
                        if (sourBitmap == null)
                        {
                            break;
                        }
                        // Stays false here, so the re-encode block below runs for every image that
                        // decodes.
                        boolean isSendByFile = false;
                        String pic_place = SharedPrefereceHelper.getString(
                                "Pic_place", "");

                        if (arg == 1)
                        {
                            // 加载地理位置水印
                            if ((shareAddress == null) || "".equals(shareAddress))
                            {
                                shareAddress = "无法获取地址";
                            }

                            bitmap2 = createBitmap(sourBitmap,
                                    shareAddress);

                        }
                        // 吧加水印放到地图定位和拍照的时候
                        else
                        {
                            if (isWaterMark)
                            {
                                if (!"".equals(pic_place))
                                {
                                    bitmap2 = createBitmap(sourBitmap,
                                            pic_place);
                                }
                                else
                                {

                                    bitmap2 = createBitmap(sourBitmap,
                                            "获取地理位置失败...");
                                }
                            }
                            else
                            {
                                bitmap2 = createBitmap(sourBitmap, null);
                            }
                        }

                        // 把处理后的图片压缩保存为本地图片
                        if (!isSendByFile)
                        {
                            FileOutputStream fos = null;
                            try
                            {
                                // JPEG quality 70 is written over sendPath. When scaling failed,
                                // sendPath is the picked file itself, so that file is rewritten in
                                // place.
                                fos = new FileOutputStream(sendPath);
                                bitmap2.compress(Bitmap.CompressFormat.JPEG,
                                        70, fos);
                                fos.flush();
                            }
                            catch (FileNotFoundException e1)
                            {
                                e1.printStackTrace();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            finally
                            {
                                if (fos != null)
                                {
                                    try
                                    {
                                        fos.close();
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        Log.i("jstx", "mPath=========================" + sendPath);
                        String image_time = System.currentTimeMillis() + "";
                        String szTempPath = SoundMeter.jstx_VOICE_PATH
                                + image_time + ".jpg";

                        // Both the send and the upload use this copy. The item is sent only when
                        // the copy exists and copyFile returned 1.
                        int isCopyComplete = com.dorvonor.china.chatnet.FileUtils.copyFile(
                                sendPath, szTempPath);
                        // 把缩略图存到表中
                        adapter_IMG.open();
                        adapter_IMG.insertTitle(szTempPath,
                                mUserId, MANYCHAT_ID);
                        adapter_IMG.close();
                        final File file1 = new File(szTempPath);
                       
                        if (file1.exists() && 1 == isCopyComplete)
                        {
                            Log.i("local file mPath", file1.getPath());
                            final Chat item = new Chat();
                            // Content is "<millis>.jpg" plus any location suffix, e.g.
                            // "<millis>.jpg###30.1###120.2###addr". The same string is the
                            // upload's fileName.
                            item.setContent(image_time + ".jpg" + locationSuffix);
                            item.setType(0);
                            item.setMsgType(2);
                            item.setStatus(3);
                            item.setViewType(4);
                            item.setTimeMillis(System.currentTimeMillis());
                            item.setMsgUUID(getUUID());
                            item.setHeadUrl(SharedPrefereceHelper.getString(
                                    "userIcon", ""));
                            item.setIsOffice(isOffice);
                            final int mMsgId = AutoIncrementIDFactory
                                    .getInstance(getApplicationContext())
                                    .getID();// 默认整形数据，在数据库中会自动增长。
                            item.setChatId(mMsgId);
                            item.setManyChatId(MANYCHAT_ID);
                            item.setSreqid(szTempPath);
                            // locationSuffix ("###lat###lon###address") is meant for
                            // the next image only. It is cleared as soon as that image's content
                            // is built.
                            locationSuffix = "";
                            sendMap.put(mMsgId, item);
                            refreshData(item, true);

                            final Map<String, File> upfiles = new HashMap<String, File>();
                            upfiles.put("file", file1);
                            new Thread()
                            {

                                @Override
                                public void run()
                                {
                                    Looper.prepare();
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("userInfo", mUserId);
                                    params.put("fileName", item.getContent());
                                    params.put("clientType", "1");
                                    params.put("fileType", "");
                                    String callBackId = FileUploadUtil
                                            .uploadFileGetInfo(
                                                    NetConstants.VOS_UPLOAD_RUL,
                                                    params, upfiles);
                                    DebugLog.logd("img callBackId    : "
                                            + callBackId);

                                    String password = SharedPrefereceHelper
                                            .getString("password", "");
                                    SocketAddress address = new InetSocketAddress(
                                            SysConstants.SERVER_IP,
                                            SysConstants.MINA_PORT);

                                    // 创建聊天消息对象
                                    // 保存数据，创建client链接对象 发送信息
                                    MyMessage sendMsg = new MyMessage();// 创建聊天消息对象
                                    sendMsg.setMsgid(item.getMsgUUID());

                                    sendMsg.setUsername(mUserId);
                                    sendMsg.setTousername(mDistantId);// 设置给谁发

                                    sendMsg.setDate(System.currentTimeMillis());
                                    if (!mDistantId.equals(MANYCHAT_ID))
                                    {
                                        sendMsg.setFromGroupId(MANYCHAT_ID);
                                    }
                                    else
                                    {
                                        sendMsg.setFromGroupId("");
                                    }
                                    sendMsg.setMessage(callBackId);
                                    sendMsg.setMessageType(item.getMsgType()
                                            + "");
                                    sendMsg.setModel("chat");
                                    if ("1".equals(isOffice))
                                    {
                                        sendMsg.setIsOffice("1");
                                    }

                                    // 创建登录对象
                                    // 自动登录
                                    MyMessage loginMsg = new MyMessage();
                                    loginMsg.setUsername(mUserId);
                                    loginMsg.setPassword(password);
                                    loginMsg.setModel("relogin");// 设置登录为聊天室重新登陆
                                    // 赋值唯一手机码
                                    loginMsg.setPhoneUniqueID(AppApplication
                                            .getPhoneUniqueID());
                                    ChatClientSupport mClient = AppApplication
                                            .getInstance().createChatClient(
                                                    mUserId, password, loginMsg);
                                    if (!TextUtils.isEmpty(callBackId))
                                    {
                                        mClient.sendMessageByCallBack(address,
                                                sendMsg, new ChatClientSupport.MessageCallBack()
                                                {
                                                    @Override
                                                    public void sendSuccess()
                                                    {
                                                        mFinallyContent = "图片";
                                                   
                                                        item.setStatus(0);// 发送成功
                                                        saveAllToDb(item);
                                                        refreshData(item, false);
                                                    }

                                                    @Override
                                                    public void sendFail()
                                                    {
                                                        item.setStatus(1);// 发送失败
                                                        refreshData(item, false);
                                                    }

                                                    @Override
                                                    public void disconnect()
                                                    {
                                                        item.setStatus(1);// 失败
                                                        refreshData(item, false);
                                                    }
                                                });
                                    }
                                    else
                                    {
                                        item.setStatus(1);// 发送失败
                                        refreshData(item, false);
                                    }
                                }
                            }.start();
                        }
                        break;
                   
                    // Builds the adapter over the live mDataList, so later list changes show after
                    // notify. It then scrolls toward the end.
                    case SHOW_LIST_MSG:

                        mAdapter = new BatchMsgAdapter(
                                BatchDetailActivity.this, mDataList,friendVo,
                                mHandler, MANYCHAT_ID,msgnom,title,callback);
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mListView.getBottom());
                        break;
                   
                   
	              // mAdapter must exist by now; posting this before SHOW_LIST_MSG would throw.
	              case CHAT_NOTIFI_DATA_CHANGE:
	            	  mAdapter.notifyDataSetChanged();
	            	  break;
	            	 
	              case HIDE_WITH_INPUTMETHOD:
	                  hideInputBox();
	                  hideInput();
	                  hideSendImgView();
	                  hideFaceView();
	                  break;
	              // Redraw and scroll are posted to the list view, so they run after any pending
	              // layout change of the list.
	              case SHOW_LAST_MESSAGE:
	                  if ((mDataList != null) && (mDataList.size() > 0))
	                  {
	                      System.out.println("!!!!!!!!!!!!!! "
	                              + mDataList.size());
	                      mListView.post(new Runnable()
	                      {
	                          @Override
	                          public void run()
	                          {
	                              mAdapter.notifyDataSetChanged();
	                              mListView.setSelection(mListView.getBottom());
	                          }
	                      });
	                  }
	                  break;

	              
	          }
	        
	            }
	        }
	    }

	    /**
	     * Gestures on the list. Creating it already hides the keyboard and panels. A right swipe
	     * clears the open flag and finishes, a tap hides the panels, and a double tap scrolls to
	     * the first row.
	     */
	    private class MyGestureListener extends GestureListener
	    {
	        public MyGestureListener(Context context)
	        {
	            super(context);
	            hideInputBox();
	            hideInput();
	            hideFaceView();
	            hideSendImgView();
	        }

	        @Override
	        public boolean left()
	        {
	            return super.left();
	        }

	        @Override
	        public boolean right()
	        {
	            // 快速右滑则退出消息详情页面
	            SharedPrefereceHelper.putString("on_msg_activity", false);
	            BatchDetailActivity.this.finish();
	            return super.right();
	        }

	        @Override
	        public boolean up()
	        {
	            return super.up();
	        }

	        @Override
	        public boolean click()
	        {
	            hideInputBox();
	            hideInput();
	            hideFaceView();
	            hideSendImgView();
	            return super.click();
	        }

	        @Override
	        public boolean doubleclick()
	        {
	            mListView.setSelection(0);
	            return super.doubleclick();
	        }
	    }

	    /**
	     * Set from the report result and read by addSendMsgDataList for "汇报-" content.
	     */
	    private String reportId;
	    private String personalNo;

		/**
		 * Remaining album slots: with 2 images cached, up to 9 − 2 = 7 may be picked. The result
		 * comes back as request 1.
		 */
		private void sendPic()
	    {
	        Intent intent = new Intent(BatchDetailActivity.this, PhotoAlbum.class);
	        intent.putExtra("max_photo_num", maxNum
	                - Pictures.cache_addrs.size());
	        startActivityForResult(intent, 1);
	    }

	    /**
	     * Location picker, request 1011. Its result is recognised by result code 2 in
	     * onActivityResult.
	     */
	    private void sendPlace()
	    {
	        Intent intent = new Intent(this,
	                ShowPlaceActivity.class);
	        startActivityForResult(intent, 1011);
	    }
	    
		/**
		 * Dashes are stripped from the generated id. synchronized serializes callers across
		 * threads.
		 */
		public static synchronized String getUUID()
	    {
	        return UUID.randomUUID().toString().replace("-", "");
	    }

	    /**
	     * Called from send callbacks, off the main thread. It stores a clone typed 6 whose
	     * username is the recipient nicknames and whose target and conversation ids are
	     * fromUserId. talkBean gets the current time and mFinallyContent, and the assistant row is
	     * then inserted or updated.
	     */
	    private void saveAllToDb(Chat item)
	    {
	        Chat batchItem = (Chat) item.clone();
	        batchItem.setType(6);
	        batchItem.setUsername(friendVo.getUserNickName());
	        batchItem.setTargetid(friendVo.getFromUserId());
	        batchItem.setManyChatId(friendVo.getFromUserId());
	        ChatTable.insertChat(getApplicationContext(),mUserId, mDistantId, batchItem);

	      
	        DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String reTime = format2.format(new Date(System.currentTimeMillis()));
	        talkBean.setTalkTime(reTime);
	        talkBean.setTalkContent(mFinallyContent);
	        insertOrUpdateBatchAssistant();
	       

	    }

	    /**
	     * Resend of a listed image: a missing file does nothing. The same list item is reset to
	     * status 3, uploaded again under its stored content name, and re-sent with its original
	     * UUID.
	     */
	    private void reSendImage(final String path, final int position)
	    {
	        String image_time = System.currentTimeMillis() + "";
	        final File file = new File(path);
	        if (file.exists())
	        {
	            Log.i("local file mPath", file.getPath());
	            final Chat item = mDataList.get(position);
	            item.setStatus(3);
	            sendMap.put(item.getChatId(), item);
	            mAdapter.notifyDataSetChanged();// 刷新界面
	            final Map<String, File> upfiles = new HashMap<String, File>();
				upfiles.put("file", file);
				new Thread()
				{

					@Override
					public void run()
					{
							Looper.prepare();
						Map<String, String> params = new HashMap<String, String>();
						params.put("userInfo", mUserId);
						params.put("fileName", item.getContent());
						params.put("clientType", "1");
						params.put("fileType", "");
						String callBackId = FileUploadUtil.uploadFileGetInfo(NetConstants.VOS_UPLOAD_RUL, params, upfiles);
	    	            DebugLog.logd("img callBackId    : " + callBackId);
	                   
						String password = SharedPrefereceHelper.getString("password", "");
						SocketAddress address = new InetSocketAddress(SysConstants.SERVER_IP, SysConstants.MINA_PORT);

						// 创建聊天消息对象
						// 保存数据，创建client链接对象 发送信息
						MyMessage sendMsg = new MyMessage();// 创建聊天消息对象
						sendMsg.setMsgid(item.getMsgUUID());

						sendMsg.setUsername(mUserId);
						sendMsg.setTousername(mDistantId);// 设置给谁发

						sendMsg.setDate(System.currentTimeMillis());
						if (!mDistantId.equals(MANYCHAT_ID))
						{
							sendMsg.setFromGroupId(MANYCHAT_ID);
						}
						else
						{
							sendMsg.setFromGroupId("");
						}
						sendMsg.setMessage(callBackId);
						sendMsg.setMessageType(item.getMsgType() + "");
						sendMsg.setModel("chat");
						if ("1".equals(isOffice))
						{
							sendMsg.setIsOffice("1");
						}

						// 创建登录对象
						// 自动登录
						MyMessage loginMsg = new MyMessage();
						loginMsg.setUsername(mUserId);
						loginMsg.setPassword(password);
						loginMsg.setModel("relogin");// 设置登录为聊天室重新登陆
						// 赋值唯一手机码
						loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
						ChatClientSupport mClient = AppApplication.getInstance().createChatClient(mUserId, password, loginMsg);
						if (!TextUtils.isEmpty(callBackId))
						{
							mClient.sendMessageByCallBack(address, sendMsg, new ChatClientSupport.MessageCallBack()
							{
								@Override
								public void sendSuccess()
								{
									mFinallyContent = "图片";
									talkBean.setTalkContent(mFinallyContent);
									item.setStatus(0);// 发送成功
									saveAllToDb(item);
									refreshData(item, false);
									
									broadcastManager.sendBroadcast(new Intent("com.rndchina.BROADCAST_CHAT_TOP"));
								}

								@Override
								public void sendFail()
								{
									item.setStatus(1);// 发送失败
									refreshData(item, false);
								}

								@Override
								public void disconnect()
								{
									item.setStatus(1);// 失败
									refreshData(item, false);
								}
							});
						}
						else
						{
							item.setStatus(1);// 发送失败
							refreshData(item, false);
						}
					}
				}.start();
	        }
	    }

	    /**
	     * 重新发送消息时提交到mina
	     * 
	     * @param position
	     */
	    private void reSendMessage(final int position)
	    {
	        // Resends stored text with its original UUID and timestamp, so the time shown does not
	        // change. refreshData matches by UUID and only updates the status.
	        final Chat item = mDataList.get(position);
	        item.setStatus(3);
	        showLastMsg(true);
	        sendMap.put(item.getChatId(), item);

	        new Thread()
	        {
	            @Override
	            public void run()
	            {
	                Looper.prepare();
	                String password = SharedPrefereceHelper.getString("password",
	                        "");
	                SocketAddress address = new InetSocketAddress(
	                        SysConstants.SERVER_IP, SysConstants.MINA_PORT);
	               
	                // 创建聊天消息对象
	                // 保存数据，创建client链接对象 发送信息
	                MyMessage sendMsg = new MyMessage();// 创建聊天消息对象
	                sendMsg.setMsgid(item.getMsgUUID());
	                sendMsg.setUsername(mUserId);
	                sendMsg.setTousername(mDistantId);// 设置给谁发

	                sendMsg.setDate(item.getTimeMillis());
	                if (!mDistantId.equals(MANYCHAT_ID))
	                {
	                    sendMsg.setFromGroupId(MANYCHAT_ID);
	                }
	                else
	                {
	                    sendMsg.setFromGroupId("");
	                }
	                sendMsg.setMessage(item.getContent());
	                sendMsg.setMessageType(item.getMsgType() + "");
	                sendMsg.setModel("chat");
	                if ("1".equals(isOffice))
	                {
	                    sendMsg.setIsOffice("1");
	                }

	                MyMessage loginMsg = new MyMessage();
	                loginMsg.setUsername(mUserId);
	                loginMsg.setPassword(password);
	                loginMsg.setModel("relogin");// 设置登录为聊天室重新登陆
	                loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());// 赋值唯一手机码
	                ChatClientSupport mClient = AppApplication.getInstance()
	                        .createChatClient(mUserId, password, loginMsg);

	                mClient.sendMessageByCallBack(address, sendMsg,
	                        new ChatClientSupport.MessageCallBack()
	                        {
	                            @Override
	                            public void sendSuccess()
	                            {
	                                mFinallyContent = item.getContent();
	                             
	                                item.setStatus(0);// 发送成功
	                                saveAllToDb(item);
	                                refreshData(item, false);
	                                broadcastManager
	                                        .sendBroadcast(new Intent(
	                                                "com.rndchina.BROADCAST_CHAT_TOP"));
	                            }

	                            @Override
	                            public void sendFail()
	                            {
	                                item.setStatus(1);// 发送失败
	                                refreshData(item, false);
	                            }

	                            @Override
	                            public void disconnect()
	                            {
	                                item.setStatus(1);// 失败
	                                refreshData(item, false);
	                            }
	                        });
	            }
	        }.start();
	    }

	    /**
	     * 重新发送语音时提交到mina
	     * 
	     * @param position
	     */
	    private void reSendVoice(final int position)
	    {
	        // item and item1 are the same list entry. voiceName is replaced with this file's name,
	        // the shared field a recording also uses. A missing file only shows a toast.
	        Chat item = mDataList.get(position);
	        voiceName = item.getContent();
	        SoundMeter.PATH = getCacheDir().getPath();
	        final Chat item1 = mDataList.get(position);
	        final File file = new File(SoundMeter.jstx_VOICE_PATH
	                + item.getContent());
	        if (!file.exists())
	        {
	            ToastUtils.showToast(this, "语音文件不存在");
	        }
	        else
	        {
	            item.setStatus(3);
	            showLastMsg(true);
	            sendMap.put(item.getChatId(), item1);
	            final Map<String, File> upfiles = new HashMap<String, File>();
	            upfiles.put("file", file);
	            new Thread()
	            {
	                @Override
	                public void run()
	                {
	                    try
	                    {
	                        Looper.prepare();
	                        Map<String, String> params = new HashMap<String, String>();
	                        params.put("userInfo", mUserId);
	                        params.put("fileName", voiceName);
	                        params.put("clientType", "1");
	                        String callBackId = FileUploadUtil
	                                .uploadFileGetInfo(
	                                        NetConstants.VOS_UPLOAD_RUL, params,
	                                        upfiles);

	                        String password = SharedPrefereceHelper.getString(
	                                "password", "");
	                        SocketAddress address = new InetSocketAddress(
	                                SysConstants.SERVER_IP,
	                                SysConstants.MINA_PORT);
	                       
	                        // 创建聊天消息对象
	                        // 保存数据，创建client链接对象 发送信息
	                        MyMessage sendMsg = new MyMessage();// 创建聊天消息对象
	                        sendMsg.setMsgid(item1.getMsgUUID());
	                        if ("1".equals(isOffice))
	                        {
	                            sendMsg.setIsOffice("1");
	                        }
	                        sendMsg.setUsername(mUserId);
	                        sendMsg.setTousername(mDistantId);// 设置给谁发

	                        sendMsg.setDate(System.currentTimeMillis());
	                        if (!mDistantId.equals(MANYCHAT_ID))
	                        {
	                            sendMsg.setFromGroupId(MANYCHAT_ID);
	                        }
	                        else
	                        {
	                            sendMsg.setFromGroupId("");
	                        }
	                        sendMsg.setMessage(item1.getVoiceTime() + "#"
	                                + callBackId);
	                        sendMsg.setMessageType(item1.getMsgType() + "");
	                        sendMsg.setModel("chat");
	                        // 创建登录对象
	                        // 自动登录
	                        MyMessage loginMsg = new MyMessage();
	                        loginMsg.setUsername(mUserId);
	                        loginMsg.setPassword(password);
	                        loginMsg.setModel("relogin");// 设置登录为聊天室重新登陆
	                        // 赋值唯一手机码
	                        loginMsg.setPhoneUniqueID(AppApplication
	                                .getPhoneUniqueID());
	                        ChatClientSupport mClient = AppApplication
	                                .getInstance().createChatClient(mUserId,
	                                        password, loginMsg);
	                        if (!TextUtils.isEmpty(callBackId))
	                        {
	                            mClient.sendMessageByCallBack(address, sendMsg,
	                                    new ChatClientSupport.MessageCallBack()
	                                    {
	                                        @Override
	                                        public void sendSuccess()
	                                        {
	                                            mFinallyContent = "语音";
	                                       
	                                            item1.setStatus(0);// 发送成功
	                                            saveAllToDb(item1);
	                                            refreshData(item1, false);
	                                            broadcastManager
	                                                    .sendBroadcast(new Intent(
	                                                            "com.rndchina.BROADCAST_CHAT_TOP"));
	                                        }

	                                        @Override
	                                        public void sendFail()
	                                        {
	                                            item1.setStatus(1);// 发送失败
	                                            refreshData(item1, false);
	                                        }

	                                        @Override
	                                        public void disconnect()
	                                        {
	                                            item1.setStatus(1);// 失败
	                                            refreshData(item1, false);
	                                        }
	                                    });
	                        }
	                        else
	                        {
	                            item1.setStatus(1);// 发送失败
	                            refreshData(item1, false);
	                        }
	                    }
	                    catch (Exception e)
	                    {
	                        e.printStackTrace();
	                    }
	                }
	            }.start();
	        }
	    }

	    /**
	     * 重新发送文件时提交到mina
	     * 
	     * @param position
	     */
	    private void reSendFile(int position)
	    {
	        // The status is set to 3 and the list scrolls before the file check. A missing file
	        // then only shows a toast. Otherwise the file is uploaded again with its extension as
	        // fileType.
	        Chat mitem = mDataList.get(position);
	        final Chat item = mitem;
	        item.setStatus(3);
	        showLastMsg(true);
	        String filePath = mitem.getFilePath();
	        File file = new File(filePath);
	        if (!file.exists())
	        {// 判断文件是否存在，防止是误删文件导致文件发送不出去
	            ToastUtils.showToast(this, "文件不存在");
	        }
	        else
	        {
	            final String fileType = filePath.substring(filePath
	                    .lastIndexOf(".") + 1);
	            File mFile = new File(filePath);
	            final String mFileName = mFile.getName();// 文件名字
	            final Map<String, File> upfiles = new HashMap<String, File>();
	            upfiles.put("file", file);
	            new Thread()
	            {

	                @Override
	                public void run()
	                {
	                    try
	                    {
	                        Looper.prepare();
	                        Map<String, String> params = new HashMap<String, String>();
	                        params.put("userInfo", mUserId);
	                        params.put("fileName", mFileName);
	                        params.put("fileType", fileType);
	                        params.put("clientType", "1");
	                        String callBackId = FileUploadUtil
	                                .uploadFileGetInfo(
	                                        NetConstants.VOS_UPLOAD_RUL, params,
	                                        upfiles);
	                        DebugLog.logd("img callBackId    : " + callBackId);

	                        String password = SharedPrefereceHelper.getString(
	                                "password", "");
	                        SocketAddress address = new InetSocketAddress(
	                                SysConstants.SERVER_IP,
	                                SysConstants.MINA_PORT);
	                       
	                        // 创建聊天消息对象
	                        // 保存数据，创建client链接对象 发送信息
	                        MyMessage sendMsg = new MyMessage();// 创建聊天消息对象
	                        sendMsg.setMsgid(item.getMsgUUID());
	                        sendMsg.setUsername(mUserId);
	                        sendMsg.setTousername(mDistantId);// 设置给谁发

	                        sendMsg.setDate(System.currentTimeMillis());
	                        if (!mDistantId.equals(MANYCHAT_ID))
	                        {
	                            sendMsg.setFromGroupId(MANYCHAT_ID);
	                        }
	                        else
	                        {
	                            sendMsg.setFromGroupId("");
	                        }
	                        sendMsg.setMessage(callBackId);
	                        sendMsg.setFileType(fileType);
	                        sendMsg.setMessageType(item.getMsgType() + "");
	                        sendMsg.setModel("chat");
	                        if ("1".equals(isOffice))
	                        {
	                            sendMsg.setIsOffice("1");
	                        }

	                        // 创建登录对象
	                        // 自动登录
	                        MyMessage loginMsg = new MyMessage();
	                        loginMsg.setUsername(mUserId);
	                        loginMsg.setPassword(password);
	                        loginMsg.setModel("relogin");// 设置登录为聊天室重新登陆
	                        // 赋值唯一手机码
	                        loginMsg.setPhoneUniqueID(AppApplication
	                                .getPhoneUniqueID());
	                        ChatClientSupport mClient = AppApplication
	                                .getInstance().createChatClient(mUserId,
	                                        password, loginMsg);
	                        if (!TextUtils.isEmpty(callBackId))
	                        {
	                            mClient.sendMessageByCallBack(address, sendMsg,
	                                    new ChatClientSupport.MessageCallBack()
	                                    {
	                                        @Override
	                                        public void sendSuccess()
	                                        {
	                                            mFinallyContent = "文件";
	                               
	                                            item.setStatus(0);// 发送成功
	                                            saveAllToDb(item);
	                                            refreshData(item, false);
	                                            broadcastManager
	                                                    .sendBroadcast(new Intent(
	                                                            "com.rndchina.BROADCAST_CHAT_TOP"));
	                                        }

	                                        @Override
	                                        public void sendFail()
	                                        {
	                                            item.setStatus(1);// 发送失败
	                                            refreshData(item, false);
	                                        }

	                                        @Override
	                                        public void disconnect()
	                                        {
	                                            item.setStatus(1);// 失败
	                                            refreshData(item, false);
	                                        }
	                                    });
	                        }
	                        else
	                        {
	                            item.setStatus(1);// 发送失败
	                            refreshData(item, false);
	                        }
	                    }
	                    catch (Exception e)
	                    {
	                        e.printStackTrace();
	                    }
	                }
	            }.start();
	        }
	    }


	    /**
	     * Hides the progress bar after a profile screen is opened.
	     */
	    private void stopProgress()
	    {
	        progBar.setVisibility(View.INVISIBLE);
	    }
	

	    /**
	     * Keys are lowercase extensions; "docx" and "doc" share one icon, as do the video types.
	     */
	    private void initiconMap()
	    {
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

	    /**
	     * Returns to the main screen's "work" fragment, finishes, and broadcasts PULLTX.
	     */
	    @Override
	    public void onBackPressed()
	    {
	    	Intent intent = new Intent(BatchDetailActivity.this, MainActivity_1.class);
				intent.putExtra("fragment", "work");
				startActivity(intent);
				actFinish();
	    	Intent intent2 = new Intent();
	        intent2.setAction("com.dorvonor.china.PULLTX");
	        BatchDetailActivity.this.sendBroadcast(intent2);
	    }

	    @Override
	    public void onConfigurationChanged(Configuration config)
	    {
	        super.onConfigurationChanged(config);
	    }

	    /**
	     * Sets up the shared ImageLoader: EXIF rotation, loading and failure images, cached
	     * bitmaps up to 480×800 and five loader threads.
	     */
	    private void initImageView()
	    {
	        DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
	                .considerExifParams(true)
	                // support to rotate the image, if the picture has
	                // Exif tags
	                .resetViewBeforeLoading(true)
	                .showImageOnLoading(R.drawable.ic_picture_loading)
	                .showImageOnFail(R.drawable.ic_picture_loadfailed)
	                .delayBeforeLoading(0).build();

	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
	                getApplicationContext()).defaultDisplayImageOptions(defaultDisplayImageOptions)
	                .memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
	                .threadPoolSize(5) // 线程池内加载的数量
	                .build();
	        ImageLoader.getInstance().init(config);
	    }

	    /**
	     * Drags the touched view by its margins. Example: DOWN at raw (300,500) with margins
	     * (100,200) stores deltas (200,300), and MOVE to (350,560) sets margins (150,260).
	     * Negative right and bottom margins let the view move past the parent's right and bottom
	     * edges without being squeezed.
	     */
	    @Override
	    public boolean onTouch(View view, MotionEvent event)
	    {
	        final int X = (int) event.getRawX();
	        final int Y = (int) event.getRawY();
	        switch (event.getAction() & MotionEvent.ACTION_MASK)
	        {
	        case MotionEvent.ACTION_DOWN:
	            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
	                    .getLayoutParams();
	            _xDelta = X - lParams.leftMargin;
	            _yDelta = Y - lParams.topMargin;
	            break;
	        case MotionEvent.ACTION_UP:
	            System.out.println("up");
	            // 设置view的位置
	            int leftMargin = SharedPrefereceHelper.getInt("leftMargin", 0);
	            int topMargin = SharedPrefereceHelper.getInt("topMargin", 0);
	            int layoutParamsleftMargin = SharedPrefereceHelper.getInt(
	                    "layoutParamsleftMargin", 0);
	            int layoutParamstopMargin = SharedPrefereceHelper.getInt(
	                    "layoutParamstopMargin", 0);
	            // UP with the saved margins equal to the last dragged ones counts as a tap:
	            // broadcast and close. Otherwise the new position is saved.
	            if ((leftMargin == layoutParamsleftMargin)
	                    && (topMargin == layoutParamstopMargin))
	            {

	                Intent intent2 = new Intent();
	                intent2.setAction("com.dorvonor.china.PULLTX");
	                BatchDetailActivity.this.sendBroadcast(intent2);
	                finish();
	            }
	            else
	            {
	                SharedPrefereceHelper.putString("leftMargin",
	                        layoutParamsleftMargin);
	                SharedPrefereceHelper.putString("topMargin",
	                        layoutParamstopMargin);
	            }
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            System.out.println("down");
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	            System.out.println("POINTER_UP");
	            // 第一个手指抬起
	            break;
	        case MotionEvent.ACTION_MOVE:
	            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
	                    .getLayoutParams();
	            layoutParams.leftMargin = X - _xDelta;
	            layoutParams.topMargin = Y - _yDelta;
	            layoutParams.rightMargin = -250;
	            layoutParams.bottomMargin = -250;
	            view.setLayoutParams(layoutParams);
	            SharedPrefereceHelper.putString("layoutParamsleftMargin",
	                    layoutParams.leftMargin);
	            SharedPrefereceHelper.putString("layoutParamstopMargin",
	                    layoutParams.topMargin);

	            break;
	        }
	        // 返回true表示自己处理 false表示传递给父类
	        return true;
	    }
		
		/**
		 * Back is consumed here: PULLTX is broadcast and the screen finishes. All other keys go to
		 * the default handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			boolean returnvalue = false;
			// 拦截BACK按钮
			if (KeyEvent.KEYCODE_BACK == keyCode)
			{
				Intent intent2 = new Intent();
				intent2.setAction("com.dorvonor.china.PULLTX");
				BatchDetailActivity.this.sendBroadcast(intent2);
				finish();
				returnvalue = true;
			}
			else
			{
				returnvalue = super.onKeyDown(keyCode, event);
			}
			return returnvalue;
		}

	    /**
	     * Face keys in the face map's iteration order, parallel to the map's values.
	     */
	    private List<String> mFaceMapKeys;
		/**
		 * Office flag read in onCreate. It is copied onto items, and "1" also sets isOffice on
		 * wire messages.
		 */
		private String isOffice;

}
