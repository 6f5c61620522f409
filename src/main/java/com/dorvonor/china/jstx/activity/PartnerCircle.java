/*
 * Shows one friend's circle feed, or the "about me" and new-comment lists, in a
 * PartnerCircleListView and lets the user comment, reply, praise, delete and attach pictures.
 * Every server call goes out through NBRequest, and each answer returns to parseResponse, which
 * parses the feed into the shared list or patches it. The handler is handed to the adapter and
 * answers message codes by opening the reply box, confirming deletes or showing the delete popup.
 * Those steps set the shared fields mReplyPosition, mRReplyPosition and replyType, which the send
 * button, the request methods and parseResponse read later. Pull callbacks set flag and
 * listhandler before each load, and parseResponse uses flag to decide between clearing and
 * appending.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.PartnerCircleAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.PartnerCircleModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.DialogUtils.ClickCallBack;
import com.dorvonor.china.jstx.tools.FaceMapTools;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CirclePageIndicator;
import com.dorvonor.china.jstx.view.DeletePopupWindow;
import com.dorvonor.china.jstx.view.PartnerCircleListView;
import com.dorvonor.china.jstx.view.PartnerCircleListView.ListCallBack;
import com.dorvonor.china.jstx.view.SelectPicture;
import com.dorvonor.china.jstx.view.SelectPicture.TXDCallBack;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 功能:朋友圈
 * 
 * 
 *
 */
public class PartnerCircle extends NBActivity implements OnClickListener,
		OnLongClickListener {
	private static final String TAG = "PartnerCircle";
	private PartnerCircleListView mPartnerCircleListView;
	private PartnerCircleAdapter mPartnerCircleAdapter;
	/**
	 * Index into list of the post currently being commented on or replied under.
	 */
	private int mReplyPosition;
	/**
	 * Index of the post whose praise request is in flight, read back in parseResponse to toggle
	 * the praise names.
	 */
	private int mPraisedPosition;
	/**
	 * Index, within the reply list of the post at mReplyPosition, of the reply being answered or
	 * deleted.
	 */
	private int mRReplyPosition;
	ImageButton mCamera;
	private ImageButton left_buttonTitleBarBack;

	private RelativeLayout replyLayout;
	private EditText mReply;
	private Button mReplyBtn;
	/**
	 * Screen position of the reply box, captured 500 ms after it opens and used by handler codes 1
	 * and 5 to scroll the list.
	 */
	private int[] location = new int[2];

	private List<PartnerCircleModel> list;

	private String userid;
	/**
	 * Load mode: 2 is a fresh load (first load or downcallback), which clears list on success; 1
	 * is a next-page load that appends. The same value is also the message code sent back to
	 * listhandler.
	 */
	private int flag = 0;
	private PartnerCircleAdapter.ItemInfo item;
	private PartnerCircleAdapter.ReplyInfo replyInfo;

	private ImageDownLoad downLoad;
	private RelativeLayout title;
	private TextView titlename;
	/**
	 * Guards handler code 6 so a second delete popup isn't created while one is being opened.
	 */
	private boolean popupFlag = false;

	private static final int PUBLISH_TEXT = 10;
	private static final int PUBLISH_IMAGE = 11;
	private ImageView img_comment;

	/**
	 * When "1", every feed request goes to getNewFmComments and each parsed item triggers
	 * switchFm.
	 */
	private String newComment;

	private Handler handler = new Handler() {

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// replyType 0 means a comment on the post itself and 4 means a reply to an
				// existing reply. The send button, requestServerInterface(type, position) and
				// onActivityResult all branch on it.
				replyType = 0;

				// Code 0 toggles the box: a second tap on the same comment button hides it and the
				// keyboard.
				if (replyLayout.getVisibility() == View.VISIBLE) {
					replyLayout.setVisibility(View.GONE);

					imm.hideSoftInputFromWindow(replyLayout.getWindowToken(),
							0);
				} else {
					mReply.setHint("");
					mReply.setText("");
					replyLayout.setVisibility(View.VISIBLE);
					mReply.setFocusable(true);
					mReply.requestFocus();
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				}
				// Stored even when the box was just hidden, so mReplyPosition always follows the
				// latest tapped post.
				item = (PartnerCircleAdapter.ItemInfo) msg.obj;
				mReplyPosition = item.position;
				// The 500 ms delay gives the keyboard and layout time to settle before the reply
				// box's final screen position is read.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						replyLayout.getLocationOnScreen(location);
						sendEmptyMessage(1);
					}
				}, 500);
				break;
			case 1:
				int[] titlelocation = new int[2];
				mPartnerCircleListView.getLocationOnScreen(titlelocation);
				// Lines the commented row's bottom up with the reply box's top: offset = box top −
				// row height − list top. E.g. box at y=1200, row 300 tall, list at y=150 gives
				// offset 750, so the row spans list y 750–1050, which is screen y 900–1200.
				mPartnerCircleListView.setSelectionFromTop(
						item.position + 1,
						location[1] - item.v.getMeasuredHeight()
								- titlelocation[1]);
				break;
			case 2:
				// The delete request is built before list.remove because requestServerInterface
				// reads the fmId from list.get(position). The row is removed locally without
				// waiting for the server answer.
				final int position = (Integer) msg.obj;
				DialogUtils
						.showAlertDialog(
								PartnerCircle.this,
								getString(R.string.dialog_notice),
								getString(R.string.dialog_msg_sure_to_delete),
								new ClickCallBack() {

									@Override
									public void okClick() {
										requestServerInterface("2", position);
										list.remove(position);
										mPartnerCircleAdapter
												.notifyDataSetChanged();
									}

									@Override
									public void cancleClick() {

									}
								});

				break;
			case 3:

				// Saved so the success branch in parseResponse knows which post's praise names to
				// toggle.
				mPraisedPosition = (Integer) msg.obj;

				requestServerInterface("3", mPraisedPosition);

				break;
			case 4:
				// Unlike code 0, code 4 always opens the box rather than toggling it.
				replyType = 4;
				replyLayout.setVisibility(View.VISIBLE);
				mReply.setFocusable(true);
				mReply.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				replyInfo = (PartnerCircleAdapter.ReplyInfo) msg.obj;
				mReplyPosition = replyInfo.itemPosition;
				mRReplyPosition = replyInfo.replyPosition;
				// The hint name comes from the "replayName" preference, not from the ReplyInfo
				// just received.
				String ReplyUserName = SharedPrefereceHelper.getString(
						"replayName", "");
				mReply.setHint("回复" + ReplyUserName);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						replyLayout.getLocationOnScreen(location);
						sendEmptyMessage(5);
					}
				}, 500);
				break;
			case 5:
				int[] titlelocations = new int[2];
				mPartnerCircleListView.getLocationOnScreen(titlelocations);
				mPartnerCircleListView.setSelectionFromTop(
						replyInfo.itemPosition + 1,
						location[1] - replyInfo.v.getMeasuredHeight()
								- titlelocations[1]);
				break;
			case 6:
				// popupFlag is set before the popup is built and cleared as soon as the popup
				// reports it is showing, so a later code 6 can open a new one.
				if (!popupFlag) {
					popupFlag = true;
					replyInfo = (PartnerCircleAdapter.ReplyInfo) msg.obj;
					mReplyPosition = replyInfo.itemPosition;
					mRReplyPosition = replyInfo.replyPosition;
					menuWindow = new DeletePopupWindow(PartnerCircle.this,
							itemsOnClick);
					menuWindow.showAtLocation(
							findViewById(R.id.mPartnerCircleListView),
							Gravity.FILL, 0, 0);
				}
				if (menuWindow.isShowing()) {
					popupFlag = false;
				}

				break;
			case 7:
				// Sent by itemsOnClick when reading the selected reply's id throws.
				Toast.makeText(PartnerCircle.this, "删除条目无效", Toast.LENGTH_SHORT).show();
				break;
			// Code 8 carries a text from the upload thread so the Toast is made on the UI thread.
			case 8:
				Toast.makeText(PartnerCircle.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};

	private DeletePopupWindow menuWindow;
	private int replyType;

	/**
	 * Removes the reply at position together with every reply whose pId equals its id, recursing
	 * so nested answers go too. The i-- compensates for the shift after each removal. E.g. replies
	 * [A(id 7), B(pId 7), C(pId 9)] with position 0: B is found at i=1 and removed, then A at 0,
	 * leaving [C]. A reply with an empty id skips the scan and only it is removed.
	 */
	private void deleteReply(int position) {
		String pid = list.get(mReplyPosition).getUserReplayList().get(position)
				.getId();
		if (!"".equals(pid)) {
			for (int i = 0; i < list.get(mReplyPosition).getUserReplayList()
					.size(); i++) {
				if (list.get(mReplyPosition).getUserReplayList().get(i)
						.getpId().equals(pid)) {
					deleteReply(i);
					i--;
				}

			}
		}
		list.get(mReplyPosition).getUserReplayList().remove(position);

	}

	/**
	 * True while the face panel (face_ll) is visible; toggled by img_face and cleared by tapping
	 * the text field.
	 */
	private boolean faceShowing = false;

	/**
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			try {
				String pid = list.get(mReplyPosition).getUserReplayList()
						.get(mRReplyPosition).getId();

				requestServerInterface("5", pid);
				menuWindow.dismiss();
			} catch (Exception e) {
				handler.sendEmptyMessage(7);
			}

		}

	};

	/**
	 * Both pull callbacks store the list's own handler so parseResponse can tell the list its load
	 * has finished. upcallback asks for the page after the last loaded item, and downcallback
	 * reloads the first page.
	 */
	private PartnerCircleListView.ListCallBack mListCallBack = new ListCallBack() {

		@Override
		public void updateview(int scrollState) {

		}

		@Override
		public void updateview(int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}

		@Override
		public void upcallback(Handler mhandler) {
			flag = 1;
			listhandler = mhandler;

			// "About me" mode uses the AboutME endpoint; otherwise the friend feed endpoint is
			// used.
			if (!Tool.isEmpty(aboutMe)) {
				AboutME("1");
			} else {
				requestServerInterface("1");
			}

		}

		@Override
		public void downcallback(Handler mhandler) {
			flag = 2;
			listhandler = mhandler;
			if (!Tool.isEmpty(aboutMe)) {
				AboutME("0");
			} else {
				requestServerInterface("0");
			}

		}
	};

	private Handler listhandler;
	private InputMethodManager imm;
	private String aboutMe;
	private String friendId;
	private String friendName;
	private int IDENTIFY_CODE = 2;
	private ImageView img_face;
	private CirclePageIndicator indicator;
	private ViewPager pager;
	private LinearLayout face_ll;
	private FaceMapTools mapTools;
	private ImageView mImgBack;
	private int maxNum;

	private SelectPicture mSelectPicture;

	private TXDCallBack mTXDCallBack;

	private String path;
	private String bgPath;
	/**
	 * True when the picture result is for a post or comment; false sends the picture to
	 * changeHeaderBackground instead.
	 */
	private boolean resultflag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_partner_circle);
		// Dismissed at the end of parseResponse, after any server answer.
		showProgressDialog("数据加载中...", true);
		initView();
		IntentFilter filter = new IntentFilter(
				"com.dorvonor.partnercircle.listrefresh");
		filter.addAction("com.dorvonor.partnercircle.listrefresh");
		// Not exported (from API 33, where the flag exists): only this app's own posts come in.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, filter);
		}
		// Marks that the circle screen is open (cleared in onDestroy) and sets this user's
		// new-post marker to "NO", keyed by the user id. It then tells local listeners via the
		// "partercircle" broadcast.
		SharedPrefereceHelper.putString("isFromCricle", "1");
		SharedPrefereceHelper.putString(SharedPrefereceHelper.getString(
				"userid", "") + "ISNEWPARTNERCIRCLE", "NO");
		Intent intent = new Intent();
		intent.setAction("partercircle");
		AppApplication.getInstance().getLocalBroadcastManager()
				.sendBroadcast(intent);
	}

	/**
	 * The views are looked up and listeners set first, because imm needs mReply. list is created
	 * before the adapter wraps it and before any response fills it.
	 */
	private void initView() {
		findViewById();
		setOnListener();
		downLoad = ImageDownLoad.getInstance(this);
		userid = SharedPrefereceHelper.getString("userid", "");
		imm = (InputMethodManager) mReply.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		list = new ArrayList<PartnerCircleModel>();

		newComment = getIntent().getStringExtra("NewComment");
		if (!Tool.isEmpty(newComment) && "1".equals(newComment)) {
			mCamera.setVisibility(View.GONE);
			titlename.setText("与我相关");
		}
		// Set to 2 so the first response replaces whatever list holds.
		flag = 2;
		Intent intent = getIntent();
		friendId = intent.getStringExtra("friendId");
		friendName = intent.getStringExtra("friendName");
		mCamera.setVisibility(View.GONE);
		aboutMe = getIntent().getStringExtra("AboutMe");

		// aboutMe switches the screen to the comments-with-me list; otherwise the friend's feed is
		// loaded and the friend's name becomes the title.
		if (!Tool.isEmpty(aboutMe)) {
			AboutME("0");
			titlename.setText("与我相关");
		} else {
			titlename.setText(friendName);
			requestServerInterface("0");
		}

		mPartnerCircleAdapter = new PartnerCircleAdapter(list,
				PartnerCircle.this, handler, IDENTIFY_CODE);
		mPartnerCircleListView.setAdapter(mPartnerCircleAdapter);
		mPartnerCircleListView.setmListCallBack(mListCallBack);
		// Keeps the path of the picture chosen in SelectPicture; onActivityResult case 0 adds it
		// to Pictures.addrs.
		mTXDCallBack = new TXDCallBack() {

			@Override
			public void callBack(String str) {
				path = str;
			}
		};
		mSelectPicture = new SelectPicture(this, R.style.dialog_style_01,
				mTXDCallBack, 9);
		// Touching the list closes an open reply box and keyboard. Returning false leaves
		// scrolling and item clicks to the list.
		mPartnerCircleListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (replyLayout.getVisibility() == View.VISIBLE) {
					replyLayout.setVisibility(View.GONE);

					imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
				}
				return false;
			}
		});

	}

	/**
	 * Takes no argument, so it is a separate method from Activity.findViewById(int). It binds the
	 * views and sets which layout sections are visible.
	 */
	private void findViewById() {
		mPartnerCircleListView = (PartnerCircleListView) findViewById(R.id.mPartnerCircleListView);
		mPartnerCircleListView.removeUnDoneView();
		left_buttonTitleBarBack = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		mCamera = (ImageButton) findViewById(R.id.mCamera);

		replyLayout = (RelativeLayout) findViewById(R.id.replyLayout);
		mReply = (EditText) findViewById(R.id.mReply);
		mReplyBtn = (Button) findViewById(R.id.mReplyBtn);

		title = (RelativeLayout) findViewById(R.id.title);
		titlename = (TextView) findViewById(R.id.titlename);
		img_comment = (ImageView) findViewById(R.id.reply_img);
		img_face = (ImageView) findViewById(R.id.img_face);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.face_pager);
		face_ll = (LinearLayout) findViewById(R.id.face_ll);
		findViewById(R.id.rela_button).setVisibility(View.GONE);
		findViewById(R.id.common_constact).setVisibility(View.GONE);
		findViewById(R.id.relat).setVisibility(View.VISIBLE);
		mImgBack = (ImageView) findViewById(R.id.img_back);
		mImgBack.setVisibility(View.VISIBLE);
		titlename.setVisibility(View.VISIBLE);
	}

	private void setOnListener() {
		left_buttonTitleBarBack.setOnClickListener(this);
		mCamera.setOnClickListener(this);
		mCamera.setOnLongClickListener(this);
		mReplyBtn.setOnClickListener(this);
		mReply.setOnClickListener(this);
		img_face.setOnClickListener(this);
		img_comment.setOnClickListener(this);
		mImgBack.setOnClickListener(this);
		// Built here because it needs indicator, mReply and pager, which findViewById has already
		// bound.
		mapTools = new FaceMapTools(PartnerCircle.this, indicator, mReply, pager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_buttonTitleBarBack:

			finish();

			break;
		// Tapping the text field hides the face panel so the keyboard can take its place.
		case R.id.mReply:
			face_ll.setVisibility(View.GONE);
			faceShowing = false;
			break;
		case R.id.mReplyBtn:

			UserReplayModel urm;

			switch (replyType) {
			// Adds the comment to the list at once with an empty id; parseResponse later fills in
			// the server id. The request reads mReply's text, so the box is cleared only after it
			// is sent.
			case 0:
				urm = new UserReplayModel();
				urm.setId("");
				urm.setpId("");
				urm.setContent(mReply.getText().toString().trim());
				urm.setPublishUserId(SharedPrefereceHelper.getString(
						"userid", ""));
				urm.setPublishUserName(SharedPrefereceHelper
						.getString("userNickName", ""));
				urm.setReplyUserId(SharedPrefereceHelper.getString(
						"userid", ""));
				urm.setReplyUserName(SharedPrefereceHelper.getString(
						"userNickName", ""));
				list.get(mReplyPosition).getUserReplayList().add(urm);
				mPartnerCircleAdapter.notifyDataSetChanged();
				requestServerInterface("4", mReplyPosition);
				if (replyLayout.getVisibility() == View.VISIBLE) {
					mReply.getText().clear();
					replyLayout.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
				}
				break;
			// The new reply's pId is the target reply's id. Its publish fields copy the target's
			// replyUserId and Name, which parseResponse fills from the server's userId and
			// userName.
			case 4:
				UserReplayModel rurm = new UserReplayModel();
				rurm.setId("");
				rurm.setpId(list.get(mReplyPosition).getUserReplayList()
						.get(mRReplyPosition).getId());
				rurm.setContent(mReply.getText().toString().trim());
				rurm.setPublishUserId(list.get(mReplyPosition)
						.getUserReplayList().get(mRReplyPosition)
						.getReplyUserId());
				rurm.setPublishUserName(list.get(mReplyPosition)
						.getUserReplayList().get(mRReplyPosition)
						.getReplyUserName());
				rurm.setReplyUserId(SharedPrefereceHelper.getString(
						"userid", ""));
				rurm.setReplyUserName(SharedPrefereceHelper.getString(
						"userNickName", ""));
				list.get(mReplyPosition).getUserReplayList().add(rurm);
				mPartnerCircleAdapter.notifyDataSetChanged();

				requestServerInterface("4", mReplyPosition);
				if (replyLayout.getVisibility() == View.VISIBLE) {
					mReply.getText().clear();
					replyLayout.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
				}
				break;
			}
			break;

		// Clears the shared picture cache before the picker opens, so old selections aren't
		// posted.
		case R.id.mCamera:
			resultflag = true;
			Pictures.clearCache();
			mSelectPicture.show();

			break;
		case R.id.img_back:
			finish();

			break;
		// Opens the album for up to 3 pictures with request code 1. The preference flags are set
		// for the album and publish screens to read.
		case R.id.reply_img:

			resultflag = true;
			Pictures.clearCache();
			SharedPrefereceHelper.putString("reply_img", "1");
			SharedPrefereceHelper.putString("tv_talk", "");
			SharedPrefereceHelper.putString("reportwork", "0");

			Intent intent1 = new Intent(PartnerCircle.this, PhotoAlbum.class);
			intent1.putExtra("max_photo_num", 3);
			startActivityForResult(intent1, 1);

			break;
		// The keyboard is hidden first so it doesn't overlap the face panel that is about to show.
		case R.id.img_face:
			imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
			mReply.clearFocus();

			if (faceclick) {
				faceclick = false;
			}
			if (faceShowing) {
				face_ll.setVisibility(View.GONE);
				faceShowing = false;
			} else {
				face_ll.setVisibility(View.VISIBLE);
				faceShowing = true;

			}
			break;

		}

	}

	private boolean faceclick = true;

	/**
	 * Long-press on the camera opens text-only publishing; the result (PUBLISH_TEXT) is put at the
	 * top of the feed. Returning true consumes the event so onClick doesn't fire as well.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {

		case R.id.mCamera:
			Intent intent = new Intent(this, PublishText.class);
			startActivityForResult(intent, PUBLISH_TEXT);
			break;

		}
		return true;
	}

	/**
	 * 发送请求，请求数据
	 * 
	 * @param type
	 */
	public void requestServerInterface(String type) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userId", userid);
		if (!Tool.isEmpty(newComment) && "1".equals(newComment)) {
			NBRequest nbRequest = new NBRequest();
			nbRequest.sendRequest(m_handler, "partner/getNewFmComments.ctl",
					data, "POST", "JSON");
		} else {
			data.put("userid", userid);
			if (type.equals("0")) {
				data.put("type", "0");
			} else if (type.equals("1")) {
				// With nothing loaded there is no time cursor, so the list is told the load
				// finished and no request is sent.
				if (list.isEmpty()) {
					if (listhandler != null) {
						listhandler.sendEmptyMessage(flag);
					}
					return;
				}
				data.put("type", "1");
				data.put("time",
						list.get(list.size() - 1).getUserSendTime());
			} else if (type.equals("5")) {
				data.put("commentsId",
						list.get(mReplyPosition).getUserReplayList()
								.get(mRReplyPosition).getId());

			} else {
				return;
			}
			NBRequest nbRequest = new NBRequest();
			data.put("friendId", friendId);
			nbRequest.sendRequest(m_handler, "partner/getUserFlickr.ctl", data,
					"POST", "JSON");
		}

	}

	/**
	 * Same type rules as requestServerInterface(String), but it calls getCommentsWithMe and sends
	 * no friendId.
	 */
	public void AboutME(String type) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		if (type.equals("0")) {
			data.put("type", "0");
		} else if (type.equals("1")) {
			if (list.isEmpty()) {
				if (listhandler != null) {
					listhandler.sendEmptyMessage(flag);
				}
				return;
			}
			data.put("type", "1");
			data.put("time",
					list.get(list.size() - 1).getUserSendTime());
		} else if (type.equals("5")) {
			data.put("commentsId", list.get(mReplyPosition)
					.getUserReplayList().get(mRReplyPosition).getId());

		} else {
			return;
		}
		NBRequest nbRequest = new NBRequest();

		nbRequest.sendRequest(m_handler, "partner/getCommentsWithMe.ctl", data,
				"POST", "JSON");

	}

	/**
	 * Called by parseResponse after each item it parses in new-comment mode.
	 */
	public void switchFm() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userId", userid);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "partner/switchFmCommentFlag.ctl",
				data, "POST", "JSON");
	}

	/**
	 * 
	 * @param type
	 *            请求类型，2：删除 3赞 4回复
	 * @param position
	 *            位置
	 */
	public void requestServerInterface(String type, int position) {
		HashMap<String, String> data = new HashMap<String, String>();
		String userid = SharedPrefereceHelper.getString("userid", "");
		data.put("userid", userid);
		data.put("fmId", list.get(position).getFmId());
		NBRequest nbRequest = new NBRequest();
		if (type.equals("2")) {// 删除
			nbRequest.sendRequest(m_handler, "partner/delFootprintMsg.ctl",
					data, "POST", "JSON");
		} else if (type.equals("3")) {// 赞
			nbRequest.sendRequest(m_handler, "partner/praiseFootprintMsg.ctl",
					data, "POST", "JSON");

			Intent intent = new Intent();
			intent.setAction("PRAISED");
			intent.putExtra("praised", "1");
			AppApplication.getInstance().getLocalBroadcastManager()
					.sendBroadcast(intent);
		} else if (type.equals("4")) {// 回复
			// Reads the text straight from the reply box, so callers must not clear it before this
			// call.
			data.put("content", mReply.getText().toString().trim());

			switch (replyType) {

			// replyType 0 addresses the post's author with an empty pId. 4 addresses the target
			// reply's replyUserId, with that reply's id as pId, always taken at
			// mReplyPosition/mRReplyPosition.
			case 0:
				data.put("replyUserId", list.get(position).getUserId());
				data.put("pId", "");
				break;
			case 4:
				data.put("replyUserId", list.get(mReplyPosition)
						.getUserReplayList().get(mRReplyPosition)
						.getReplyUserId());
				data.put("pId", list.get(mReplyPosition).getUserReplayList()
						.get(mRReplyPosition).getId());
				break;
			}

			nbRequest.sendRequest(m_handler, "partner/commentFootprintMsg.ctl",
					data, "POST", "JSON");

			Intent intent = new Intent();
			intent.setAction("REPLY");
			intent.putExtra("peply", "1");
			sendBroadcast(intent);
		}
	}

	/**
	 * 
	 * @param type
	 *            请求类型，5：删除评论
	 * @param id
	 *            评论id
	 */
	public void requestServerInterface(String type, String id) {
		HashMap<String, String> data = new HashMap<String, String>();
		String userid = SharedPrefereceHelper.getString("userid", "");
		data.put("userid", userid);
		NBRequest nbRequest = null;
		if (type.equals("5")) {
			data.put("commentsId", id);
			nbRequest = new NBRequest();
			nbRequest.sendRequest(m_handler, "partner/delComments.ctl", data,
					"POST", "JSON");
		}
	}

	/**
	 * Puts a post that arrives by broadcast at the top of the feed and scrolls to it; intents
	 * without a post are ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dorvonor.partnercircle.listrefresh")) {
				PartnerCircleModel newItem = (PartnerCircleModel) intent
						.getSerializableExtra("newListItem");
				if (newItem != null) {
					list.add(0, newItem);
					mPartnerCircleAdapter.notifyDataSetChanged();
					mPartnerCircleListView.smoothScrollToPosition(0);
				}
			}
		}
	};

	@Override
	public void parseResponse(NBRequest request) {
		String code = request.getCode();
		JSONObject data = request.getJSONObject();
		if ("0".equals(code)) {
			JSONArray body = data.optJSONArray("body");

			if (request.getUrl().equals("partner/getUserFlickr.ctl")
					|| request.getUrl().equals("partner/getCommentsWithMe.ctl")
					|| request.getUrl().equals("partner/getNewFmComments.ctl")) {
				if (body != null) {
					// Clearing only on flag 2 lets next-page loads (flag 1) append below the
					// existing items.
					if (flag == 2) {
						list.clear();
					}
					for (int i = 0; i < body.length(); i++) {
						try {
							JSONObject item = (JSONObject) body.get(i);
							PartnerCircleModel mPcm = new PartnerCircleModel();
							mPcm.setFmId(item.optString("fmId"));
							mPcm.setUserIconUrl(item.optString("userIcon"));
							mPcm.setUserId(item.optString("userId"));
							mPcm.setUserContent(item.optString("content"));
							ArrayList<String> imageUrlList = new ArrayList<String>();
							String imageUrl = item.optString("imageUrl");
							// Checked first because "".split(",") gives one empty string, which
							// would add a blank image URL.
							if (!"".equals(imageUrl)) {
								String[] imgUrl = imageUrl.split(",");
								for (String url : imgUrl) {
									imageUrlList.add(url);
								}
							}
							mPcm.setUserImageUrlList(imageUrlList);
							mPcm.setCreateTime(item.optString("timeFlag"));
							mPcm.setUserSendTime(item.optString("createTime"));
							mPcm.setUserPraised(item.optString("praiseUsers"));
							mPcm.setUserName(item.optString("userNickName"));
							List<UserReplayModel> replyList = new ArrayList<UserReplayModel>();
							JSONArray reply = item.optJSONArray("commentList");

							// The null check in the loop condition gives posts without a
							// commentList an empty reply list.
							for (int j = 0; reply != null && j < reply.length(); j++) {

								JSONObject rp;

								rp = (JSONObject) reply.get(j);
										
								UserReplayModel urm = new UserReplayModel();
								urm.setId(rp.optString("id"));
								urm.setpId(rp.optString("pId"));
								urm.setContent(rp.optString("content"));
								// Mapping: the server's replyUserId/replyUserName go into the
								// publish fields and its userId/userName into the reply fields.
								// The send button and onActivityResult rely on this mapping.
								urm.setPublishUserId(rp.optString("replyUserId"));
								urm.setPublishUserName(rp
										.optString("replyUserName"));
								urm.setReplyUserId(rp
										.optString("userId"));
								urm.setReplyUserName(rp
										.optString("userName"));
								// getString, unlike optString, throws when imgUrl is absent; the
								// catch below then drops this whole post while later posts still
								// parse.
								String imgUrl = rp.getString("imgUrl");
								ArrayList<String> imageUrlList1 = new ArrayList<String>();
								if (!"".equals(imgUrl)) {
									String[] imgUrl1 = imgUrl.split(",");
									for (String url : imgUrl1) {
										imageUrlList1.add(url);
									}
								}
								urm.setReplayImgUrlList(imageUrlList1);

								replyList.add(urm);
							}
							mPcm.setUserReplayList(replyList);
							list.add(mPcm);

							// The adapter refresh, the listhandler notice and switchFm run once
							// per parsed post, not once per page.
							mPartnerCircleAdapter.notifyDataSetChanged();
							if (listhandler != null) {
								listhandler.sendEmptyMessage(flag);
							}
							if (!Tool.isEmpty(newComment)
									&& "1".equals(newComment)) {
								switchFm();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// An empty page never enters the loop, so the list is refreshed and its
					// handler told here instead.
					if (body.length() == 0) {
						mPartnerCircleAdapter.notifyDataSetChanged();
						if (listhandler != null) {
							listhandler.sendEmptyMessage(flag);
						}
					}
				}
			} else if (request.getUrl().equals("partner/commentFootprintMsg.ctl")) {//回复接口
				// The server id and pId go onto the last reply of the post, which is the entry the
				// send button appended before the request.
				if (data.optJSONObject("message") != null) {
					String id = data.optJSONObject("message").optString("id");
					String pid = data.optJSONObject("message")
							.optString("pId");
					if (!"".equals(id)) {
						int size;
						int lastPosition = 0;
						switch (replyType) {
						case 0:
							size = list.get(mReplyPosition).getUserReplayList()
									.size();
							if (size > 0) {
								list.get(mReplyPosition).getUserReplayList()
										.get(size - 1).setId(id);

								list.get(mReplyPosition).getUserReplayList()
										.get(size - 1).setpId(pid);
							}

							break;
						case 4:

							lastPosition = list.get(mReplyPosition)
									.getUserReplayList().size() - 1;
							list.get(mReplyPosition).getUserReplayList()
									.get(lastPosition).setId(id);
							list.get(mReplyPosition).getUserReplayList()
									.get(lastPosition).setpId(pid);

							break;
						}

						// Other screens listening for "PartnerCircleMsg" are told to reload.
						Intent intent = new Intent();
						intent.setAction("PartnerCircleMsg");
						intent.putExtra("reload", true);
						sendBroadcast(intent);
					}
				}
			} else if (request.getUrl().equals("partner/delComments.ctl")
					|| request.getUrl().equals("partner/praiseFootprintMsg.ctl")) {
				if ("success".equals(data.optString("message"))) {
					if (request.getUrl().equals(
							"partner/praiseFootprintMsg.ctl")) {
						// Toggles the user's nickname in the comma-separated praise names. From
						// "Ann,Bob": user "Bob" leaves "Ann", while user "Cy" gives "Ann,Bob,Cy".
						// An empty field becomes just the nickname.
						if ("".equals(list.get(mPraisedPosition)
								.getUserPraised())) {
							list.get(mPraisedPosition).setUserPraised(
									SharedPrefereceHelper.getString(
											"userNickName", ""));
						} else {
							String[] praisedPerson = list.get(mPraisedPosition)
									.getUserPraised().split(",");
							String newPraised = "";
							boolean mIsPraised = false;
							for (String p : praisedPerson) {
								if (!p.equals(SharedPrefereceHelper
										.getString("userNickName", ""))) {
									if ("".equals(newPraised)) {
										newPraised += p;
									} else {
										newPraised += "," + p;
									}
								} else {
									mIsPraised = true;
								}
							}
							if (mIsPraised) {
								list.get(mPraisedPosition).setUserPraised(
										newPraised);
							} else {
								// When the user wasn't found, newPraised equals the original
								// names, so the nickname is appended.
								list.get(mPraisedPosition)
										.setUserPraised(newPraised
												+ ","
												+ SharedPrefereceHelper
														.getString(
																"userNickName",
																""));
							}
						}
						mPartnerCircleAdapter.notifyDataSetChanged();
					}

					// mReplyPosition and mRReplyPosition must still point at the reply chosen in
					// the popup when this answer arrives.
					if (request.getUrl().equals("partner/delComments.ctl")) {
						deleteReply(mRReplyPosition);
						mPartnerCircleAdapter.notifyDataSetChanged();
					}
					Intent intent = new Intent();
					intent.setAction("PartnerCircleMsg");
					intent.putExtra("reload", true);
					sendBroadcast(intent);
				}
			}
		} else {
			// On failure a fresh load (flag 2) sends the list message 3; a next-page load sends
			// its own flag code.
			if (listhandler != null) {
				if (flag == 2) {
					listhandler.sendEmptyMessage(3);
				} else {
					listhandler.sendEmptyMessage(flag);
				}
			}
			String error = request.getMessage();
			// An empty error message falls back to a generic network-error text.
			if ("".equals(error)) {
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, request.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
		dismissProgressDialog();
		super.parseResponse(request);
	}

	/**
	 * Shrinks the picture and saves it to the file cache, named after the file without its
	 * extension. "/a/b/pic.jpg" gives "pic", and "/a.b/pic" keeps "pic" because the dot before the
	 * last slash is ignored. A background thread then uploads the first cached address.
	 */
	private void changeHeaderBackground(String path) {

		try {
			Bitmap bm = Pictures.revitionImageSize(path);
			Pictures.bmps.add(bm);
			int dot = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
			String cacheImage = path.substring(path.lastIndexOf("/") + 1,
					dot);
			FileUtils.saveBitmap(bm, cacheImage);
			Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR + cacheImage);

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		new Thread() {

			public void run() {

				try {
					MultipartEntity entity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart(
							"userid",
							new StringBody(SharedPrefereceHelper
									.getString("userid", ""), Charset
									.forName("UTF-8")));
					entity.addPart("picture",
							new FileBody(new File(Pictures.cache_addrs.get(0))));
					// On code "0" the returned message is saved as "bgImg". Any other answer, or a
					// failed post, goes to the handler as code 8 so it is shown on the UI thread.
					if (HttpTools.post("user/uploadBackGroundImg.ctl", entity)) {
						String code = HttpTools.getJsonResponse().optString(
								"code");
						if ("0".equals(code)) {
							SharedPrefereceHelper.putString(
									"bgImg",
									HttpTools.getJsonResponse().optString(
											"message"));
						} else {
							String message = HttpTools.getJsonResponse().optString(
									"message");
							Message msg = handler.obtainMessage(8, message);
							handler.sendMessage(msg);
						}
					} else {
						String message = "网络异常";
						Message msg = handler.obtainMessage(8, message);
						handler.sendMessage(msg);

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Runs after any upload result so the next selection starts from an empty cache.
				Pictures.clearCache();
				super.run();

			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// For posts, a successful pick adds the path from mTXDCallBack. PublishImage opens
			// whenever any address is queued.
			if (resultflag) {
				if (resultCode == RESULT_OK) {
					Pictures.addrs.add(path);			}
				if (!Pictures.addrs.isEmpty()) {

					Intent intent = new Intent(this, PublishImage.class);
					startActivityForResult(intent, PUBLISH_IMAGE);
				}
			} else {
				if (resultCode == RESULT_OK) {
					changeHeaderBackground(bgPath);
					

				}
			}
			break;
		case 1:
			// Comments with pictures carry the target post's fmId and, for replyType 4, the
			// answered reply's user, name and id as pId, using the same field mapping as
			// parseResponse.
			if (resultflag) {	
				if (!Pictures.addrs.isEmpty()) {

					Intent intent = new Intent(this, PublishImage.class);
					intent.putExtra("fmId", list.get(mReplyPosition).getFmId());
					intent.putExtra("replyType", replyType);
					intent.putExtra("reply_img","1");
					intent.putExtra("replayLocation", "activity");//标识回复位置PartnerCircle,用于获图时判断
					intent.putExtra("publishType", "comment");
					switch (replyType) {
					case 0:
						intent.putExtra("replyUserId",
								list.get(mReplyPosition).getUserId());
						intent.putExtra("pId", "");
						
						break;
					case 4:
						intent.putExtra("replyUserId",
								list.get(mReplyPosition).getUserReplayList()
										.get(mRReplyPosition).getReplyUserId());
						intent.putExtra("PublishUserId",
								list.get(mReplyPosition).getUserReplayList()
										.get(mRReplyPosition).getReplyUserId());
						
						intent.putExtra("PublishUserName",
								list.get(mReplyPosition).getUserReplayList()
										.get(mRReplyPosition)
										.getReplyUserName());
						intent.putExtra("pId", list.get(mReplyPosition)
								.getUserReplayList().get(mRReplyPosition)
								.getId());
						
						break;
					}
					startActivityForResult(intent, PUBLISH_IMAGE);
				}
			} else {
				// When not publishing, the first chosen picture becomes the header background.
				if (!Pictures.addrs.isEmpty()) {
					changeHeaderBackground(Pictures.addrs.get(0));
				}

			}
			break;
		case PUBLISH_TEXT:
			if (data != null) {
				PartnerCircleModel pcm = (PartnerCircleModel) data
						.getSerializableExtra("PartnerCircleModel");
				list.add(0, pcm);
				mPartnerCircleAdapter.notifyDataSetChanged();

				mPartnerCircleListView.smoothScrollToPosition(0);
			}
			break;
		case PUBLISH_IMAGE:
			// PublishImage returns the new reply under the "PartnerCircleModel" key; both reply
			// types append it to the post at mReplyPosition.
			if (data != null) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				UserReplayModel upm = (UserReplayModel) data
						.getSerializableExtra("PartnerCircleModel");
				if (upm != null) {
					switch (replyType) {
					case 0:	
						list.get(mReplyPosition).getUserReplayList().add(upm);
						break;
					case 4:
						list.get(mReplyPosition).getUserReplayList().add(upm);
						break;
					}
					mPartnerCircleAdapter.notifyDataSetChanged();
					replyLayout.setVisibility(View.GONE);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Clears the flags set in onCreate, and unregisters the receiver registered there.
		SharedPrefereceHelper.putString("isFromCricle", "");
		SharedPrefereceHelper.putString("PersonalCircle", "");
		unregisterReceiver(mBroadcastReceiver);
		findViewById(R.id.relat).setVisibility(View.GONE);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
