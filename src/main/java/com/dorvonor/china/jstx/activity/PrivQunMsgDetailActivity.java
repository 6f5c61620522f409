/*
 * Each send builds a Chat item with status 3, adds it to mDataList at once, and hands it to send.
 * On a worker thread, send uploads any file, writes the message through the chat client and
 * reports back through setStatus on the UI thread; only a confirmed send is stored by saveAllToDb.
 * A ContentObserver on the chat table calls refreshFromDB, which reloads the list but keeps
 * unconfirmed items, matching by UUID so nothing shows twice. The adapter and the screen talk
 * through MyHandler, whose what codes drive resend, menus, comments and mentions. Recall and
 * comment requests reply on the inherited m_handler and land in parseResponse.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.chat.ShowPlaceActivity;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.jstx.CricleMemberActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.PrivMsgAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.AppProvider;
import com.dorvonor.china.jstx.db.AutoIncrementIDFactory;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.BitmapCache;
import com.dorvonor.china.jstx.tools.DateTimeTool;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SoundMeter;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.UUID;
import com.dorvonor.china.jstx.view.PrivmsgDetailListView;
import com.dorvonor.china.jstx.view.PullRefreshListView;
import com.dorvonor.china.location.PriLocationService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The chat with one friend (FriendModel type "0", or "4" from the org chart) or one group (type "1"
 * or "2"): text, voice, pictures, files and places go to the chat socket, files first through
 * chat/fileUpload.ctl. The conversation is read from the chat table, and whatever lands there while
 * the screen is open (the other side's messages) shows at once.
 */
public class PrivQunMsgDetailActivity extends NBActivity implements View.OnClickListener {
	/** what values of mHandler; 11 and 14-22 come from PrivMsgAdapter. */
	private static final int HIDE_INPUT = 11;
	private static final int SHOW_SEND_IMG_VIEW = 12;
	private static final int CHAT_NOTIFI_DATA_CHANGE = 13;
	private static final int MSG_HIDDEN = 14;
	public static final int RESENDMESSAGE = 15;
	private static final int COMMENT = 16;
	private static final int TEXT_MENU = 18;
	private static final int VOICE_MENU = 19;
	private static final int IMAGE_MENU = 20;
	private static final int SHOW_SEND_FILE_VIEW = 21;

	/**
	 * Request codes for startActivityForResult; GET_REPORT shares the value 15 with RESENDMESSAGE,
	 * but the two are matched in different places (onActivityResult and MyHandler), so they do not
	 * meet.
	 */
	private static final int GET_PICTURE = 1;
	private static final int GET_PHOTO_FROM_CAMERA = 5;
	private static final int GET_FILE_FROM_LOCAL = 8;
	private static final int GET_PLACE = 1011;
	private static final int GET_REPORT = 15;
	private static final int FORWARD = 40;
	private static final int CHOOSE_MEMBER = 630;

	/**
	 * Must be in the intent, because initChatData calls getType on it directly.
	 */
	private FriendModel friendVo;
	private String mUserId;
	/** the friend for a person; myself for a group, whose messages carry MANYCHAT_ID as fromGroupId */
	private String mDistantId;
	/**
	 * The chat key: the friend's id for a person, the group id for a group. Stored messages, the
	 * read flag and the conversation row are all looked up by it.
	 */
	private String MANYCHAT_ID;
	private String title;
	private String isOffice;
	private UserSetting talkBean;

	/**
	 * The rows of the conversation, oldest first; each row's time label depends on the row before
	 * it.
	 */
	private final ArrayList<Chat> mDataList = new ArrayList<Chat>();
	/**
	 * Number of loaded messages per sender id (targetid), rebuilt by each loadFromDB and given to
	 * the adapter.
	 */
	private final WeakHashMap<String, Integer> msgnom = new WeakHashMap<String, Integer>();
	private final Map<String, String> memberMap = new HashMap<String, String>();
	private PrivMsgAdapter mAdapter;
	private PrivmsgDetailListView mListView;
	private EditText mEtCont;
	private Button mBtnSend;
	private ImageButton mIvsendImage;
	private TextView mBtnRcd;
	private View rcChat_popup;
	private LinearLayout voice_rcd_hint_rcding;
	/**
	 * True while the hold-to-record button replaces the text box.
	 */
	private boolean btn_vocie = false;
	private SoundMeter mSensor;
	private String voiceName;
	/**
	 * Touch-down time of the record button; it names the voice file and gives the length on
	 * release.
	 */
	private long startVoiceT;

	private Intent localservice;
	private String cameraPath;
	/**
	 * Set by the source chosen last: false for the album, true for the camera and the map.
	 * sendImage stamps a place only when it is set or when the picture comes from the map.
	 */
	private boolean isWaterMark;
	/** "###lat###lon###address" of a place, added to the next picture's content */
	private String locationSuffix = "";
	private String shareAddress;
	/**
	 * One-shot flag: sendReport sets it, and the next sendText adds the report reference and
	 * clears it.
	 */
	private boolean istable;
	private String reportId = "";
	private String personalNo = "";
	/**
	 * Saved when a comment request goes out and read when its reply reaches parseResponse, so only
	 * the latest comment's values are kept.
	 */
	private int commentLocation;
	private String commentValue;
	private final MyHandler mHandler = new MyHandler(this);
	private ContentObserver chatObserver;

	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// Rows are reused: the bitmap is shown only if the row still shows that path.
			if (imageView != null && bitmap != null && params[0] != null
					&& params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_msg_chat);
		mUserId = SharedPrefereceHelper.getString("userid", "");
		isOffice = SharedPrefereceHelper.getString("isOffice", "");
		// initChatData must run first: initView reads title and isGroup, and loadFromDB reads the
		// ids it sets.
		initChatData();
		initView();
		// The list is filled before the adapter is built, so the first layout already shows the
		// stored conversation.
		loadFromDB();
		mAdapter = new PrivMsgAdapter(this, mDataList, friendVo, mHandler, MANYCHAT_ID, msgnom, title, callback);
		mListView.setAdapter(mAdapter);
		showLastMsg();
		// Marks this chat's messages as read on opening; refreshFromDB does the same for messages
		// that arrive while the screen is open.
		UserSettingTable.updateReadMessageStatus(this, mUserId, MANYCHAT_ID);
		// Given mHandler, so onChange and therefore refreshFromDB run on the main thread.
		chatObserver = new ContentObserver(mHandler) {
			@Override
			public void onChange(boolean selfChange) {
				refreshFromDB();
			}
		};
		// With notifyForDescendants true, changes to any URI under CHAT_URI also trigger a reload.
		getContentResolver().registerContentObserver(AppProvider.CHAT_URI, true, chatObserver);
		// A report screen hands its report over to be sent here at once.
		String isweektable = getIntent().getStringExtra("isweektable");
		if (isweektable != null) {
			sendReport(isweektable, getIntent().getLongExtra("currentTime", System.currentTimeMillis()));
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; the observer refers to this activity.
		getContentResolver().unregisterContentObserver(chatObserver);
		if (mAdapter != null) {
			// Stops any voice playback or animation the adapter started.
			mAdapter.stopMidiaPlayerAndAnimation();
		}
		super.onDestroy();
	}

	/** The back button tells the conversation list to reload, as the back key does. */
	@Override
	public void LeftAction(View v) {
		sendBroadcast(new Intent("com.dorvonor.china.PULLTX"));
		finish();
	}

	@Override
	public void onBackPressed() {
		LeftAction(null);
	}

	/**
	 * Type "0" or "4" is a person: the chat id is the friend. "1" and "2" are groups, keyed by the
	 * group id, and the messages go out under my own id with the group as fromGroupId.
	 */
	private void initChatData() {
		friendVo = (FriendModel) getIntent().getSerializableExtra("FriendModel");
		String type = friendVo.getType();
		if ("1".equals(type) || "2".equals(type)) {
			mDistantId = mUserId;
			MANYCHAT_ID = friendVo.getGroupId();
			// A group's title is its content, otherwise its remark name, otherwise the fixed group
			// label.
			title = !TextUtils.isEmpty(friendVo.getContent()) ? friendVo.getContent() : friendVo.getRemarkName();
			if (TextUtils.isEmpty(title)) {
				title = "群组";
			}
		} else {
			mDistantId = friendVo.getFromUserId();
			MANYCHAT_ID = mDistantId;
			title = TextUtils.isEmpty(friendVo.getRemarkName()) ? friendVo.getUserNickName() : friendVo.getRemarkName();
		}
		// talkBean is this chat's row in the conversation list: saveAllToDb fills in the preview
		// and time and writes it, and the member picker receives it as it is.
		talkBean = new UserSetting();
		talkBean.setUserId(mUserId);
		talkBean.setTalkId(mDistantId);
		talkBean.setGroupId(MANYCHAT_ID);
		talkBean.setTalkerIconUrl(friendVo.getUserIcon());
		talkBean.setTalkTitle(title);
	}

	/**
	 * In a person chat both ids are the friend's; in a group mDistantId is my own id and
	 * MANYCHAT_ID is the group's, so the ids differ.
	 */
	private boolean isGroup() {
		return !mDistantId.equals(MANYCHAT_ID);
	}

	private void initView() {
		((TextView) findViewById(R.id.client)).setText(title);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		findViewById(R.id.baiban_imge).setVisibility(View.GONE);
		findViewById(R.id.tv_names).setVisibility(View.GONE);
		findViewById(R.id.tv_selectNum).setVisibility(View.GONE);
		findViewById(R.id.img_Classification).setVisibility(View.GONE);
		findViewById(R.id.right_buttonTitleBarBack).setOnClickListener(this);
		mListView = (PrivmsgDetailListView) findViewById(R.id.lv_privmsg);
		// Pull-to-refresh loads nothing; it only ends the refresh animation.
		mListView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefreshData() {
				mListView.onRefreshComplete();
			}
		});
		mEtCont = (EditText) findViewById(R.id.et_content);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mIvsendImage = (ImageButton) findViewById(R.id.Iv_sendimage);
		mIvsendImage.setOnClickListener(this);
		findViewById(R.id.priv_picture).setOnClickListener(this);
		findViewById(R.id.priv_camera).setOnClickListener(this);
		findViewById(R.id.priv_location).setOnClickListener(this);
		findViewById(R.id.priv_profile).setOnClickListener(this);
		findViewById(R.id.priv_form).setOnClickListener(this);
		findViewById(R.id.priv_emoji).setVisibility(View.GONE);
		mEtCont.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean empty = TextUtils.isEmpty(s.toString());
				// The send button shows when there is text, and the voice toggle shows when the
				// box is empty.
				mBtnSend.setVisibility(empty ? View.GONE : View.VISIBLE);
				mIvsendImage.setVisibility(empty ? View.VISIBLE : View.GONE);
				// In a group, typing "@" picks the member to mention.
				if (isGroup() && s.toString().endsWith("@")) {
					Intent intent = new Intent(PrivQunMsgDetailActivity.this, CricleMemberActivity.class);
					intent.putExtra("talkBean", talkBean);
					startActivityForResult(intent, CHOOSE_MEMBER);
				}
			}
		});
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		mSensor = new SoundMeter();
		mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Playback is stopped before recording starts, and the file is named from the
					// press time, e.g. "<millis>.amr".
					mAdapter.stopMidiaPlayerAndAnimation();
					startVoiceT = System.currentTimeMillis();
					voiceName = startVoiceT + ".amr";
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
					mSensor.start(voiceName);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mSensor.stop();
					rcChat_popup.setVisibility(View.GONE);
					// Length in whole seconds, truncated: a 1.9 s press gives 1, and a 0.8 s press
					// gives 0, which sendVoice refuses.
					sendVoice(voiceName, (int) ((System.currentTimeMillis() - startVoiceT) / 1000));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A cancelled touch stops recording and sends nothing.
					mSensor.stop();
					rcChat_popup.setVisibility(View.GONE);
				}
				// Every event is consumed, so the DOWN and UP of one press both reach this
				// listener.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Runs of two or more "@" collapse to one: "a @@@ b" becomes "a @ b", while a single
			// "@" is left alone.
			String cont = mEtCont.getText().toString().trim().replaceAll("\\@@{1,}", "@");
			if (cont.length() == 0) {
				showToast(R.string.liao_tian_not_null);
				break;
			}
			// Each mentioned member's id goes after the text: "hi @Tom" becomes "hi @Tom#42".
			if (cont.contains("@") && !cont.contains("@*@")) {
				StringBuilder ids = new StringBuilder();
				for (Map.Entry<String, String> entry : memberMap.entrySet()) {
					if (cont.contains(entry.getKey())) {
						ids.append("#").append(entry.getValue());
					}
				}
				cont = cont + ids;
				// Cleared after every send that contains "@", so names picked for an earlier
				// message are not matched again.
				memberMap.clear();
			}
			sendText(cont, System.currentTimeMillis());
			// Clearing the box also fires afterTextChanged, which swaps the send button back to
			// the voice toggle.
			mEtCont.setText("");
			break;
		case R.id.Iv_sendimage:
			btn_vocie = !btn_vocie;
			mBtnRcd.setVisibility(btn_vocie ? View.VISIBLE : View.GONE);
			mEtCont.setVisibility(btn_vocie ? View.GONE : View.VISIBLE);
			mIvsendImage.setBackgroundResource(btn_vocie ? R.drawable.new_gray_back : R.drawable.new_gray_voice);
			break;
		case R.id.priv_picture:
			isWaterMark = false;
			Intent album = new Intent(this, PhotoAlbum.class);
			// The album may return up to nine pictures, which onActivityResult sends one by one.
			album.putExtra("max_photo_num", 9);
			startActivityForResult(album, GET_PICTURE);
			break;
		case R.id.priv_camera:
			isWaterMark = true;
			getPictureFromCamera();
			break;
		case R.id.priv_profile:
			Intent file = new Intent(Intent.ACTION_GET_CONTENT);
			file.addCategory(Intent.CATEGORY_OPENABLE);
			file.setType("*/*");
			startActivityForResult(Intent.createChooser(file, "选择附件"), GET_FILE_FROM_LOCAL);
			break;
		case R.id.priv_location:
			isWaterMark = true;
			startActivityForResult(new Intent(this, ShowPlaceActivity.class), GET_PLACE);
			break;
		case R.id.priv_form:
			Intent report = new Intent(getApplicationContext(), PublishImage.class);
			report.putExtra("reportwork", "1");
			startActivityForResult(report, GET_REPORT);
			break;
		case R.id.right_buttonTitleBarBack:
			if (isGroup()) {
				Intent members = new Intent(this, CricleMemberActivity.class);
				members.putExtra("talkBean", talkBean);
				startActivityForResult(members, CHOOSE_MEMBER);
			} else {
				Intent info = new Intent(this, FriendInfoActivity1.class);
				info.putExtra("cUserId", mDistantId);
				startActivity(info);
			}
			break;
		}
	}

	private void getPictureFromCamera() {
		// The location service runs while the camera is open, and onActivityResult stops it
		// whether a picture was taken or not.
		localservice = new Intent(this, PriLocationService.class);
		startService(localservice);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		// Named IMG_ followed by the date and time to the second, under DCIM/Camera on external
		// storage.
		cameraPath = new File(dir, new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg").getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the picture to cameraPath, so after the shot the picture is read from
		// that path rather than from the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
		startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2 && data != null) {
			// The map answers with code 2: a picture of the place, its coordinates and address.
			shareAddress = data.getStringExtra("address");
			// With lat 1.5, lon 2.5 and address X this gives "###1.5###2.5###X", which sendImage
			// adds to the picture's content.
			locationSuffix = "###" + data.getDoubleExtra("lat", 0) + "###" + data.getDoubleExtra("lon", 0) + "###" + shareAddress;
			sendImage(data.getStringExtra("ImagePath"), true);
			return;
		}
		if (resultCode == 36 && data != null) {
			// A member chosen for "@": the name goes in the text, the id in memberMap.
			String name = data.getStringExtra("memberName");
			memberMap.put("@" + name, data.getStringExtra("memberUserId"));
			// If the "@" that opened the picker is still the last character, only the name is
			// added; otherwise a full "@name " is added.
			mEtCont.append(requestCode == CHOOSE_MEMBER && mEtCont.getText().toString().endsWith("@") ? name + " " : "@" + name + " ");
			return;
		}
		// Checked after the map and member results, which come back with their own codes 2 and 36
		// rather than RESULT_OK.
		if (resultCode != RESULT_OK) {
			if (requestCode == GET_PHOTO_FROM_CAMERA && localservice != null) {
				stopService(localservice);
			}
			return;
		}
		switch (requestCode) {
		case GET_PICTURE:
			ArrayList<String> piclist = data.getStringArrayListExtra("picPath");
			if (piclist != null) {
				for (String pic : piclist) {
					sendImage(pic, false);
				}
			}
			com.dorvonor.china.jstx.model.Pictures.clearCache();
			break;
		case GET_PHOTO_FROM_CAMERA:
			stopService(localservice);
			sendImage(cameraPath, false);
			break;
		case GET_FILE_FROM_LOCAL:
			Uri uri = data.getData();
			// API 19 and later resolve the URI with FileUtils.getPath, older versions with
			// getFilePathFromContentUri; a null path sends nothing.
			String path = Build.VERSION.SDK_INT >= 19 ? FileUtils.getPath(this, uri) : FileUtils.getFilePathFromContentUri(this, uri);
			if (path != null) {
				sendFile(path);
			}
			break;
		case GET_REPORT:
			reportId = data.getStringExtra("msg");
			personalNo = data.getStringExtra("personalNo");
			sendReport(data.getStringExtra("isweektable"), data.getLongExtra("currentTime", System.currentTimeMillis()));
			break;
		case FORWARD:
			// A forward that went to this chat as well is stored with it: shown once, from the table.
			if (data.getSerializableExtra(SelectContact.RETURN_CHAT) != null) {
				refreshFromDB();
			}
			break;
		}
	}

	/** A report shared into the chat: its title with the report's reference after "@*@". */
	private void sendReport(String isweektable, long currentTime) {
		String name = SharedPrefereceHelper.getString("userNickName", "");
		// Must be set before sendText runs, because sendText reads and clears it.
		istable = true;
		if ("weektable".equals(isweektable)) {
			sendText(name + "周报表", currentTime);
		} else if ("noweektable".equals(isweektable)) {
			sendText(name + "日报表", currentTime);
		} else if ("salemanweektable".equals(isweektable)) {
			sendText(name + "营销人员日工作报表", currentTime);
		} else if ("reportwork".equals(isweektable)) {
			sendText("汇报-" + name, currentTime);
		} else {
			// Any other value, including an unknown one, falls back to the sales weekly report
			// title.
			sendText(name + "营销人员周工作报表", currentTime);
		}
	}

	/** A new message of mine, shown at once as sending (status 3). */
	private Chat newItem(int msgType, int viewType, String content) {
		Chat item = new Chat();
		item.setContent(content);
		item.setType(0);
		item.setMsgType(msgType);
		item.setViewType(viewType);
		// Status 3 means sending; send's callbacks later set 0 on success or 1 on failure.
		item.setStatus(3);
		// Set to now; sendText overrides it with its given time, which also goes to the server as
		// the message date.
		item.setTimeMillis(System.currentTimeMillis());
		item.setMsgUUID(getUUID());
		item.setHeadUrl(SharedPrefereceHelper.getString("userIcon", ""));
		item.setIsOffice(isOffice);
		// A local id from an increasing counter; msgUUID is the id that the server and
		// refreshFromDB use.
		item.setChatId(AutoIncrementIDFactory.getInstance(getApplicationContext()).getID());
		item.setManyChatId(MANYCHAT_ID);
		item.setTargetid(mUserId);
		// chatType is 1 for a group, 4 for a person from the org chart, and 0 otherwise.
		item.setChatType(isGroup() ? 1 : ("4".equals(friendVo.getType()) ? 4 : 0));
		return item;
	}

	private void sendText(String content, long current) {
		Chat item = newItem(0, 0, content);
		item.setTimeMillis(current);
		String message = content;
		if (istable) {
			istable = false;
			// A report gets its reference after "@*@": a "汇报-" report carries reportId and
			// personalNo, and any other report carries the send time, as in "title@*@<millis>".
			// The shown item takes this form too, while the preview passed to send stays the bare
			// title.
			message = content.contains("汇报-") ? content + "@*@" + reportId + "@*@" + personalNo : content + "@*@" + current;
			item.setContent(message);
		}
		refreshData(item);
		send(item, message, null, null, content);
	}

	/** Voice goes up as a file; the message is "seconds#fileId". */
	private void sendVoice(String name, int time) {
		if (time < 1) {
			showToast("录音时间太短");
			return;
		}
		// The recorder's file from the touch-down; if nothing was written there, no row is added
		// and nothing is sent.
		File file = new File(SoundMeter.jstx_VOICE_PATH + name);
		if (!file.exists()) {
			return;
		}
		Chat item = newItem(1, 2, name);
		item.setVoiceTime(time + "");
		refreshData(item);
		// The message is "seconds#", and send appends the upload id: 5 seconds and id abc give
		// "5#abc".
		send(item, time + "#", file, null, "语音");
	}

	/**
	 * The picture is shrunk, marked with the place when it comes from the camera or the map, and
	 * kept under the voice folder, where the list shows it from.
	 */
	private void sendImage(String path, boolean fromMap) {
		if (path == null) {
			return;
		}
		// Every picture shares one cache file for its shrunk copy; if dealImage reports failure,
		// the original file is read instead.
		String cache = FileUtils.FILE_CACHE_DIR + "sendimg3.jpg";
		new File(FileUtils.FILE_CACHE_DIR).mkdirs();
		String source = com.dorvonor.china.jstx.tools.CommonUtil.dealImage(path, cache) ? cache : path;
		Bitmap bitmap = BitmapFactory.decodeFile(source);
		if (bitmap == null) {
			showToast("图片无法读取");
			return;
		}
		String mark = null;
		if (fromMap) {
			mark = TextUtils.isEmpty(shareAddress) ? "无法获取地址" : shareAddress;
		} else if (isWaterMark) {
			String place = SharedPrefereceHelper.getString("Pic_place", "");
			// Otherwise (camera or map source) the place last saved under Pic_place is used, or a
			// failure text when none is saved.
			mark = "".equals(place) ? "获取地理位置失败..." : place;
		}
		// The same millis name the saved file and the item's content, e.g. "<millis>.jpg".
		String time = System.currentTimeMillis() + "";
		File target = new File(SoundMeter.jstx_VOICE_PATH + time + ".jpg");
		target.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(target);
			// JPEG at quality 70; with a null mark, createBitmap returns a plain copy.
			createBitmap(bitmap, mark).compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.close();
		} catch (IOException e) {
			showToast("图片保存失败");
			return;
		}
		DBAdapter_IMG adapter_IMG = new DBAdapter_IMG(this);
		adapter_IMG.open();
		adapter_IMG.insertTitle(target.getPath(), mUserId, MANYCHAT_ID);
		adapter_IMG.close();
		// Content is "<millis>.jpg" plus any place suffix; reSend and forwarding split on "###" to
		// get the file name back.
		Chat item = newItem(2, 4, time + ".jpg" + locationSuffix);
		item.setSreqid(target.getPath());
		// The suffix is used only once, so the next picture carries no place.
		locationSuffix = "";
		refreshData(item);
		// fileType is "" rather than null, so the upload and the socket message both carry an
		// empty fileType.
		send(item, "", target, "", "图片");
	}

	private void sendFile(String path) {
		File file = new File(path);
		// The text after the last dot; a path with no dot gives the whole path, since lastIndexOf
		// returns -1 and -1 + 1 = 0.
		String fileType = path.substring(path.lastIndexOf(".") + 1);
		Chat item = newItem(3, 4, "文件");
		item.setFilePath(path);
		item.setFileType(fileType);
		refreshData(item);
		send(item, "", file, fileType, "文件");
	}

	/**
	 * Uploads the file if there is one (its id ends the message), then writes the message to the
	 * chat socket. On success the message is stored and the conversation row updated.
	 */
	private void send(final Chat item, final String message, final File file, final String fileType,
			final String preview) {
		new Thread() {
			@Override
			public void run() {
				// The worker gets its own Looper, and Looper.loop keeps the thread alive until one
				// of the three callbacks calls quit.
				Looper.prepare();
				final Looper looper = Looper.myLooper();
				String text = message;
				if (file != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userInfo", mUserId);
					// Pictures upload under the item's content (the saved name plus any place
					// suffix), and other files under their own name.
					params.put("fileName", item.getMsgType() == 2 ? item.getContent() : file.getName());
					params.put("clientType", "1");
					if (fileType != null) {
						params.put("fileType", fileType);
					}
					Map<String, File> files = new HashMap<String, File>();
					files.put("file", file);
					// Blocks this worker thread until the upload returns; an empty id marks the
					// item failed, and nothing is written to the socket.
					String callBackId = FileUploadUtil.uploadFileGetInfo(NetConstants.VOS_UPLOAD_RUL, params, files);
					if (TextUtils.isEmpty(callBackId)) {
						setStatus(item, 1);
						// Returning here skips Looper.loop, so the thread ends.
						return;
					}
					// The upload id is appended: to "" for pictures and files, and to "seconds#"
					// for voice.
					text = message + callBackId;
				}
				String password = SharedPrefereceHelper.getString("password", "");
				SocketAddress address = new InetSocketAddress(SysConstants.SERVER_IP, SysConstants.MINA_PORT);
				MyMessage sendMsg = new MyMessage();
				sendMsg.setMsgid(item.getMsgUUID());
				sendMsg.setUsername(mUserId);
				sendMsg.setTousername(mDistantId);
				sendMsg.setDate(item.getTimeMillis());
				// Group messages carry the group as fromGroupId and go to my own id; person
				// messages leave it empty.
				sendMsg.setFromGroupId(isGroup() ? MANYCHAT_ID : "");
				sendMsg.setMessage(text);
				sendMsg.setMessageType(item.getMsgType() + "");
				if (fileType != null) {
					sendMsg.setFileType(fileType);
				}
				if ("1".equals(isOffice)) {
					sendMsg.setIsOffice("1");
				}
				if ("4".equals(friendVo.getType())) {
					sendMsg.setChatType("4");
				}
				sendMsg.setModel("chat");
				// A relogin message with my id, password and device id goes to createChatClient
				// along with the credentials.
				MyMessage loginMsg = new MyMessage();
				loginMsg.setUsername(mUserId);
				loginMsg.setPassword(password);
				loginMsg.setModel("relogin");
				loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
				ChatClientSupport mClient = AppApplication.getInstance().createChatClient(mUserId, password, loginMsg);
				mClient.sendMessageByCallBack(address, sendMsg, new ChatClientSupport.MessageCallBack() {
					@Override
					public void sendSuccess() {
						// The status is set before saveAllToDb so the stored copy is marked sent;
						// setStatus then sets it again on the UI thread and redraws the list.
						item.setStatus(0);
						// Runs on this worker thread; once the UUID is in the table, a later
						// refreshFromDB shows the stored copy in place of this item.
						saveAllToDb(item, preview);
						setStatus(item, 0);
						looper.quit();
					}

					@Override
					public void sendFail() {
						setStatus(item, 1);
						looper.quit();
					}

					@Override
					public void disconnect() {
						setStatus(item, 1);
						looper.quit();
					}
				});
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Callbacks arrive on the worker thread, so the item is changed and the list redrawn on the UI
	 * thread.
	 */
	private void setStatus(final Chat item, final int status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				item.setStatus(status);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The message is stored under me and the chat, and the conversation list row of this chat
	 * gets its time and preview ("图片", "语音", "文件", or the text before any "#" of mentions).
	 */
	private void saveAllToDb(Chat item, String preview) {
		// A UUID already in the table, as after a resend, only has its read flag set to 0; a new
		// message is inserted under my id.
		if (ChatTable.isExistInJsxtChat(getApplicationContext(), item.getMsgUUID(), null)) {
			ChatTable.setReadedFlag(getApplicationContext(), item.getMsgUUID(), 0);
		} else {
			ChatTable.insertChat(getApplicationContext(), mUserId, mUserId, item);
		}
		// Mention ids are cut from a text preview: "hi @Tom#42" becomes "hi @Tom". Text containing
		// "@*@" is left as it is.
		if (item.getMsgType() == 0 && preview.contains("#") && !preview.contains("@*@")) {
			preview = preview.substring(0, preview.indexOf("#"));
		}
		talkBean.setTalkContent(preview);
		talkBean.setTalkTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		talkBean.setTalkCount("0");
		talkBean.setIsOffice(isOffice);
		talkBean.setType(isGroup() ? "1" : ("4".equals(friendVo.getType()) ? "4" : "0"));
		// The row is found by me, the chat and the current company; if found, it is updated under
		// its id, otherwise a new row is inserted.
		ArrayList<UserSetting> list = UserSettingTable.selectMsgListFromArgs(this, null,
				"userId=? and groupId=? and companyId=?", new String[] { mUserId, MANYCHAT_ID, AppApplication.getCompanyId() }, null);
		if (list != null && list.size() > 0) {
			talkBean.setId(list.get(0).getId());
			UserSettingTable.updateConsumeMsgSendId(this, talkBean);
		} else {
			UserSettingTable.insertConsumeMessage(this, talkBean);
		}
	}

	/** The stored conversation, oldest first, with the per-sender counts of a group. */
	private void loadFromDB() {
		ArrayList<Chat> list = ChatTable.fetchUserAllDetailMsg(this, mUserId, mDistantId, MANYCHAT_ID, "1");
		mDataList.clear();
		mDataList.addAll(list);
		msgnom.clear();
		for (Chat chat : mDataList) {
			// Three messages from A and one from me give {A=3, me=1}.
			Integer n = msgnom.get(chat.getTargetid());
			msgnom.put(chat.getTargetid(), n == null ? 1 : n + 1);
		}
		dealMsgShowTime();
	}

	/** Reloads after the chat table changed, keeping my messages that are still on their way. */
	private void refreshFromDB() {
		ArrayList<Chat> pending = new ArrayList<Chat>();
		for (Chat chat : mDataList) {
			// Any status other than 0 (3 sending, 1 failed) means the item is not stored yet, so
			// the reload would drop it.
			if (chat.getStatus() != 0) {
				pending.add(chat);
			}
		}
		loadFromDB();
		Set<String> stored = new HashSet<String>();
		for (Chat chat : mDataList) {
			stored.add(chat.getMsgUUID());
		}
		// Pending items go back at the end, after the stored ones, unless the table already has
		// their UUID.
		for (Chat chat : pending) {
			if (!stored.contains(chat.getMsgUUID())) {
				mDataList.add(chat);
			}
		}
		// Labels are recomputed because the re-added items now follow the stored ones.
		dealMsgShowTime();
		mAdapter.notifyDataSetChanged();
		showLastMsg();
		UserSettingTable.updateReadMessageStatus(this, mUserId, MANYCHAT_ID);
	}

	private void refreshData(Chat item) {
		// An empty list counts as last time 0, so the first message gets a label.
		long lstMillis = mDataList.isEmpty() ? 0 : mDataList.get(mDataList.size() - 1).getTimeMillis();
		item.setTimeStr(formatDate(item.getTimeMillis(), lstMillis));
		mDataList.add(item);
		mAdapter.notifyDataSetChanged();
		showLastMsg();
	}

	private void dealMsgShowTime() {
		// Starting from 0 gives the first row a label, and each later row is compared with the row
		// before it.
		long lstMillis = 0;
		for (Chat chat : mDataList) {
			chat.setTimeStr(formatDate(chat.getTimeMillis(), lstMillis));
			lstMillis = chat.getTimeMillis();
		}
	}

	/**
	 * No label within three minutes of the message before; the time today; the month and day this
	 * year; the date before.
	 */
	private String formatDate(long millis, long lstMillis) {
		// Within 3 × 60 × 1000 = 180000 ms there is no label: messages at 10:00 and 10:02 give the
		// second none, while one at 10:04 gets a label.
		if (millis < lstMillis + 3 * 60 * 1000) {
			return "";
		}
		Date now = new Date();
		Date date = new Date(millis);
		// Same calendar day, compared as yyyyMMdd strings in the default time zone.
		if (new SimpleDateFormat("yyyyMMdd").format(now).equals(new SimpleDateFormat("yyyyMMdd").format(date))) {
			return DateTimeTool.getSessionDate(millis);
		}
		int format = now.getYear() == date.getYear() ? R.string.mm_dd_hh_mm : R.string.yy_mm_dd;
		return new SimpleDateFormat(getString(format)).format(date);
	}

	private void showLastMsg() {
		mListView.setSelection(mDataList.size());
	}

	public ListView getAListView() {
		return mListView;
	}

	/**
	 * Dashes are removed from the string form of the id.
	 */
	public static synchronized String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * A copy of the picture with the title written at its foot: the first word on one line, the
	 * second and third on the next (time and address); no title gives a plain copy.
	 */
	public static Bitmap createBitmap(Bitmap src, String title) {
		if (src == null) {
			return src;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// An RGB_565 copy of the same size, so any transparency in src is lost.
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawBitmap(src, 0, 0, null);
		if (title != null) {
			String[] split = title.split(" ");
			Paint textPaint = new Paint();
			textPaint.setColor(Color.BLUE);
			// Text size is w/20: a 1000 px wide picture gets 50 px text, with the first line's
			// baseline at h − 68 and the second at h − 10.
			textPaint.setTextSize(w / 20);
			textPaint.setTypeface(Typeface.create("宋体", Typeface.BOLD_ITALIC));
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(split[0], w / 2, h - (w / 20 + 18), textPaint);
			// With fewer than three words only the first is drawn, and words past the third are
			// dropped.
			if (split.length > 2) {
				canvas.drawText(split[1] + " " + split[2], w / 2, h - 10, textPaint);
			}
		}
		return newBitmap;
	}

	/** Resends a failed message: the same item and id, through the same path as the first time. */
	private void reSend(int position) {
		Chat item = mDataList.get(position);
		// Shown as sending again before the worker starts.
		item.setStatus(3);
		mAdapter.notifyDataSetChanged();
		switch (item.getMsgType()) {
		case 0:
			// Text content already holds any mention ids or report reference, so it is sent as
			// stored.
			send(item, item.getContent(), null, null, item.getContent());
			break;
		case 1:
			send(item, item.getVoiceTime() + "#", new File(SoundMeter.jstx_VOICE_PATH + item.getContent()), null, "语音");
			break;
		case 2:
			// A picture without sreqid rebuilds its path from the name before "###":
			// "123.jpg###1.5###2.5###X" gives "123.jpg".
			send(item, "", new File(item.getSreqid() != null ? item.getSreqid()
					: SoundMeter.jstx_VOICE_PATH + item.getContent().split("###")[0]), "", "图片");
			break;
		case 3:
			send(item, "", new File(item.getFilePath()), item.getFileType(), "文件");
			break;
		}
	}

	/** The long-press menu of a row: the menu array the adapter chose, acted on by its words. */
	private void showMenu(final int position, int arrayId) {
		final String[] items = getResources().getStringArray(arrayId);
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				menuAction(items[which], position);
			}
		}).show();
	}

	private void menuAction(String action, int position) {
		Chat item = mDataList.get(position);
		if ("复制".equals(action)) {
			((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(item.getContent());
		} else if ("收藏".equals(action)) {
			// Kept among the saved messages (CollectMsg).
			ChatTable.updateMsgCollect(this, item.getMsgUUID(), "1");
			showToast("已收藏");
		} else if ("重新发送".equals(action)) {
			reSend(position);
		} else if ("删除".equals(action)) {
			// Removed from both the table and the list; labels are recomputed because the next
			// message's gap has changed.
			ChatTable.deleteChatByMsguuId(this, item.getMsgUUID());
			mDataList.remove(position);
			dealMsgShowTime();
			mAdapter.notifyDataSetChanged();
		} else if ("撤回".equals(action)) {
			// The row position is kept until the reply, when parseResponse reads it back to find
			// the row to change.
			SharedPrefereceHelper.putString("revocation_pos", position);
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("msgId", item.getMsgUUID());
			data.put("userId", mUserId);
			showProgressDialog("正在撤回...");
			// The reply comes on m_handler and reaches parseResponse only after NBActivity's
			// processError check.
			new NBRequest().sendRequest(m_handler, NetConstants.DelMsgById, data, "POST", "JSON");
		} else if ("转发".equals(action)) {
			Intent intent = new Intent(this, SelectContact.class);
			intent.putExtra(SelectContact.TARGET_ID, mDistantId);
			intent.putExtra(SelectContact.FORWARDED_CONTENT, item.getContent());
			if (item.getMsgType() == 2) {
				intent.putExtra(SelectContact.START_MODEL, SelectContact.ZHUAN_FA_IMAGE);
				intent.putExtra(SelectContact.FORWARDED_URL, item.getSreqid() != null ? item.getSreqid()
						: SoundMeter.jstx_VOICE_PATH + item.getContent().split("###")[0]);
			} else if (item.getMsgType() == 3) {
				intent.putExtra(SelectContact.START_MODEL, SelectContact.ZHUAN_FA_FILE);
				intent.putExtra(SelectContact.FORWARDED_URL, item.getFilePath());
			} else {
				intent.putExtra(SelectContact.START_MODEL, SelectContact.ZHUAN_FA_XIAO_XI);
			}
			startActivityForResult(intent, FORWARD);
		}
	}

	@Override
	public void parseResponse(NBRequest request) {
		JSONObject json = request.getJSONObject();
		if ("chat/updateMessage.ctl".equals(request.getUrl())) {
			// A missing code reads as -1 and changes nothing; with an empty commentValue no toast
			// is shown, but the row is still updated.
			if (json.optInt("code", -1) == 0) {
				if (!TextUtils.isEmpty(commentValue)) {
					showToast("评论成功！");
				}
				mAdapter.commentMsg(commentLocation, commentValue);
			}
		} else if (NetConstants.DelMsgById.equals(request.getUrl())) {
			// The code is compared here as a string, "0".
			if ("0".equals(json.optString("code"))) {
				// The recalled message stays as a line saying so (view type 6).
				int pos = SharedPrefereceHelper.getInt("revocation_pos", 0);
				Chat chat = mDataList.get(pos);
				ChatTable.updateDeleteMSg(this, chat.getMsgUUID(), 6, "你撤回了一条消息");
				chat.setContent("你撤回了一条消息");
				chat.setViewType(6);
				mAdapter.notifyDataSetChanged();
			} else {
				showToast(json.optString("message", "撤回失败"));
			}
		}
	}

	/**
	 * The screen's own events and the adapter's: 11 a picture or file was opened, 14 a message was
	 * hidden, 15 resend, 16 comment or approval, 18/19/20 the long-press menus of text, voice and
	 * pictures, and 0 with a member in its data: mention that member.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<PrivQunMsgDetailActivity> mActivity;

		MyHandler(PrivQunMsgDetailActivity activity) {
			super(Looper.getMainLooper());
			mActivity = new WeakReference<PrivQunMsgDetailActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			PrivQunMsgDetailActivity activity = mActivity.get();
			// isFinishing also drops messages that arrive while the screen is closing.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0:
				String name = msg.getData().getString("memberName");
				// Mentions are added only in groups.
				if (name != null && activity.isGroup()) {
					activity.memberMap.put("@" + name, msg.getData().getString("memberUserId"));
					activity.mEtCont.append("@" + name + " ");
				}
				break;
			case HIDE_INPUT:
				((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(activity.mEtCont.getWindowToken(), 0);
				break;
			case MSG_HIDDEN:
			case CHAT_NOTIFI_DATA_CHANGE:
				activity.refreshFromDB();
				break;
			case RESENDMESSAGE:
				activity.reSend(msg.arg1);
				break;
			case COMMENT:
				HashMap<String, String> data = (HashMap<String, String>) msg.obj;
				activity.commentValue = data.get("commentValue");
				// A missing location gives row 0.
				activity.commentLocation = data.get("commentLocation") == null ? 0
						: Integer.parseInt(data.get("commentLocation"));
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("msgId", data.get("msgId"));
				params.put("userId", data.get("userId"));
				params.put("isPriase", data.get("isPriase"));
				params.put("isOpponent", data.get("isOpponent"));
				params.put("comment", data.get("comment"));
				new NBRequest().sendRequest(activity.m_handler, "chat/updateMessage.ctl", params, "POST", "JSON");
				break;
			case TEXT_MENU:
				// The text menu takes the position from arg2 and the menu array from obj; the
				// voice and picture menus take the position from arg1 and the array from arg2.
				activity.showMenu(msg.arg2, (Integer) msg.obj);
				break;
			case VOICE_MENU:
			case IMAGE_MENU:
				activity.showMenu(msg.arg1, msg.arg2);
				break;
			}
		}
	}
}
