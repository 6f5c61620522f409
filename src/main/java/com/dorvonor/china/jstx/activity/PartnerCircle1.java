/*
 * Runs a social feed screen as a fragment. It loads pages of posts, each with its comments and
 * praise names, from the server and shows them in a pull-to-refresh list. It lets the user post,
 * praise, comment, reply to a comment, delete entries and attach pictures. Feed requests go
 * through NBRequest with resultHandler, and parseResponse branches on each request URL to rebuild
 * or patch the shared list before notifying the adapter. Adapter rows report taps through the
 * handler field, whose messages record the targeted post and comment in mReplyPosition,
 * mRReplyPosition and replyType; later clicks, responses, broadcasts and activity results all read
 * those same fields.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.PartnerCircleAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.fragment.SuperFragment;
import com.dorvonor.china.jstx.model.PartnerCircleModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.FaceMapTools;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.ScreenUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CirclePageIndicator;
import com.dorvonor.china.jstx.view.DeletePopupWindow;
import com.dorvonor.china.jstx.view.PartnerCircleListView;
import com.dorvonor.china.jstx.view.SelectPicture;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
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

public class PartnerCircle1 extends SuperFragment implements OnClickListener, OnLongClickListener {

	private static final String TAG = "PartnerCircle";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * camera and album codes are also sent as the GETFROM extra.
	 */
	public static final int GET_PHOTO_FROM_CAMERA = 0x00;
	public static final int GET_PHOTO_FROM_ALBUM = 0x01;
	private static final int PUBLISH_IMAGE = 0x0B;
	private static final int PUBLISH_TEXT = 0x0A;
	private PartnerCircleListView mPartnerCircleListView;
	private EditText mReply;
	private Button mReplyBtn;
	private TextView mTvAll, mTvMine, mTvTalk, about_me;
	private ImageView mReply_img;
	private ImageView mImgAllDrop, mImgAboutDrop, mImgDrop;
	private RelativeLayout replyLayout;
	/**
	 * 0 means a comment on a post and 4 means a reply to an existing comment; handler messages 0
	 * and 4 set it, and it picks which target fields are sent or shown.
	 */
	private int replyType;
	private SelectPicture mSelectPicture;
	private SelectPicture.TXDCallBack mTXDCallBack;
	/**
	 * mPraisedPosition is the post whose praise is pending, mReplyPosition is a post index in
	 * list, and mRReplyPosition is a comment index inside that post's reply list; responses patch
	 * by these values, so they must still point at the same entries when the response arrives.
	 */
	private int mPraisedPosition, mReplyPosition, mRReplyPosition;
	private PartnerCircleAdapter mPartnerCircleAdapter;
	private List<PartnerCircleModel> list;
	private ImageDownLoad downLoad;
	/**
	 * Handler handed over by the list view's pull callbacks; it is sent the current flag after
	 * each load so the refresh or load-more indicator can finish, and stays null until the first
	 * pull.
	 */
	private Handler listhandler;
	private PartnerCircleAdapter.ItemInfo item;
	private PartnerCircleAdapter.ReplyInfo replyInfo;
	private InputMethodManager imm;
	/**
	 * On-screen coordinates of the reply bar, filled by the delayed runnables in handler cases 0
	 * and 4 and read by cases 1 and 5.
	 */
	private int[] location = new int[2];
	private String userid;
	/**
	 * 2 makes the next list response replace the list, 1 makes it append an older page.
	 */
	private int flag = 0;
	private boolean popupFlag = false;
	private boolean scrollFlag = false;
	private int lastVisibleItemPosition = 0;
	private boolean faceShowing = false;
	private LinearLayout mFaceRoot;
	private ViewPager mFaceViewPager;
	private CirclePageIndicator indicator;
	private FaceMapTools mapTools;
	private PopupWindow pw;
	private LinearLayout mLinearReply;
	/**
	 * Set to true by the tv_Talk and reply_img clicks; while it is false, a camera result is used
	 * as the header background instead of a post picture.
	 */
	private boolean resultflag;
	/**
	 * The capture writes to the URI given as EXTRA_OUTPUT, so the target file path is kept here
	 * for onActivityResult to read back.
	 */
	private String path;
	private String blocNo;
	/**
	 * "1" sends list requests to the user's own feed with friendId; any other value sends them to
	 * the group feed with blocNo.
	 */
	private String personalCircle;
	private String friendId;
	private DeletePopupWindow menuWindow;
	private TextView local_photo, take_photo;
	private Button inten_too;
	/**
	 * Click listener for the take_photo and local_photo choices; both branches dismiss pw before
	 * starting the picker.
	 */
	public OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.take_photo:
				pw.dismiss();
				// The output file lives under saveDir on external storage, so the camera is only
				// offered when that storage is mounted.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {

						File dir = new File(saveDir);
						if (!dir.exists()) {
							// mkdirs creates every missing folder of saveDir in one call.
							dir.mkdirs();
						}

						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						File file = new File(saveDir + createPhotoName());
						path = file.getPath();
						Uri uri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.putExtra("GETFROM", GET_PHOTO_FROM_CAMERA);
						startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException exception) {
						Toast.makeText(getActivity(), "没有找到储存目录", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), "没有储存卡", Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.local_photo:
				pw.dismiss();
				Intent intent = new Intent(getActivity(), PhotoAlbum.class);
				// Asks the album for only the remaining slots, for example maxNum 9 with 2 cached
				// pictures allows 7 more.
				intent.putExtra("max_photo_num", maxNum - Pictures.cache_addrs.size());
				intent.putExtra("GETFROM", GET_PHOTO_FROM_ALBUM);
				startActivityForResult(intent, GET_PHOTO_FROM_ALBUM);
				break;

			default:
				break;
			}
		}
	};
	private int maxNum;
	private String bgPath;
	/**
	 * Built once with a trailing separator, so a file name can be appended directly as at the
	 * capture step.
	 */
	private String saveDir = Environment.getExternalStorageDirectory() + File.separator + "rndchina" + File.separator + "jstx" + File.separator + "picture" + File.separator;

	/**
	 * Delegates to SuperFragment, which presumably inflates getLayoutId and calls initView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initView() {
		// Dismissed at the end of parseResponse or in netErrorOperation, whichever handles the
		// first load.
		showProgressDialog("数据加载中...", true);
		findViewById();
		setOnListener();
		// The receiver registered with these actions is unregistered in onDestroy, so the two
		// calls must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorvonor.partnercircle.listrefresh");
		filter.addAction("downreflash");
		filter.addAction("new_cricle_msg");
		filter.addAction("new_comment_msg");
		filter.addAction("PartnerCircleMsg");
		filter.addAction("reply_img");
		// Not exported (from API 33, where the flag exists): these actions come only from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mBroadcastReceiver, filter);
		}

		// Sent as the "bloc" parameter of every group feed request.
		blocNo = SharedPrefereceHelper.getString("blocNo", "");

		SharedPrefereceHelper.putString("isFromCricle", "1");

		// The key is prefixed with the user id, so the new-content flag is cleared only for the
		// signed-in user.
		SharedPrefereceHelper.putString(SharedPrefereceHelper.getString("userid", "") + "ISNEWPARTNERCIRCLE", "NO");
		// Goes through the app's LocalBroadcastManager, so only receivers registered there see it,
		// not mBroadcastReceiver, which is registered on the activity.
		Intent intent3 = new Intent();
		intent3.setAction("partercircle");
		AppApplication.getInstance().getLocalBroadcastManager().sendBroadcast(intent3);
		downLoad = ImageDownLoad.getInstance(getActivity());
		userid = SharedPrefereceHelper.getString("userid", "");
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		list = new ArrayList<PartnerCircleModel>();
		// First load uses flag 2 so its response clears the list before filling it.
		flag = 2;
		requestServerInterface("0");
		// The adapter gets handler, so row taps come back as the messages handled in
		// handleMessage; every change to list here is followed by notifyDataSetChanged to redraw.
		mPartnerCircleAdapter = new PartnerCircleAdapter(list, getActivity(), handler, IDENTIFY_CODE);
		mPartnerCircleListView.setAdapter(mPartnerCircleAdapter);
		mPartnerCircleListView.setmListCallBack(mListCallBack);
		mSelectPicture = new SelectPicture(getActivity(), R.style.dialog_style_01, mTXDCallBack, 9);

		// Touching the list closes an open reply bar and its keyboard, and shows the back-to-top
		// button unless the first row is visible; returning false lets the list still scroll.
		mPartnerCircleListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (replyLayout.getVisibility() == View.VISIBLE) {
					replyLayout.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
					if (mPartnerCircleListView.getFirstVisiblePosition() != 0) {
						inten_too.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});

		inten_too.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Smooth scroll starts the motion, and the delayed setSelection(0) then forces the
				// first row into place wherever the smooth scroll stopped.
				mPartnerCircleListView.smoothScrollToPosition(0);

				inten_too.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPartnerCircleListView.setSelection(0);
					}
				}, 500);

				inten_too.setVisibility(View.GONE);
			}
		});
		// Built last because it needs mReply, the face pager and the indicator found above.
		mapTools = new FaceMapTools(getActivity(), indicator, mReply, mFaceViewPager);
	}

	/**
	 * Sent after each successful group feed load; parseResponse does nothing with its success
	 * reply and, on error, skips clearing the list for it.
	 */
	private void messageReadCallBack() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(resultHandler, "partner/switchFmFlag.ctl", data, "POST", "JSON");
	}

	/**
	 * 评论已读标志回调
	 */

	private void switchFmReadCallBack() {
		// Sent after each successful about-me load; like messageReadCallBack its error reply does
		// not clear the list.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userId", userid);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(resultHandler, "partner/switchFmCommentFlag.ctl", data, "POST", "JSON");
	}

	/**
	 * Also wires this fragment as click listener and starts on the All tab, with "friends_me" set
	 * to "1".
	 */
	private void findViewById() {
		mPartnerCircleListView = (PartnerCircleListView) mBaseView.findViewById(R.id.mPartnerCircleListView);

		mTvTalk = (TextView) mBaseView.findViewById(R.id.tv_Talk);
		replyLayout = (RelativeLayout) mBaseView.findViewById(R.id.replyLayout);
		mReply = (EditText) mBaseView.findViewById(R.id.mReply);
		mReplyBtn = (Button) mBaseView.findViewById(R.id.mReplyBtn);
		about_me = (TextView) mBaseView.findViewById(R.id.about_mes);
		mReply_img = (ImageView) mBaseView.findViewById(R.id.reply_img);

		mTvAll = (TextView) mBaseView.findViewById(R.id.tv_all);
		mTvMine = (TextView) mBaseView.findViewById(R.id.tv_mine);

		mImgAllDrop = (ImageView) mBaseView.findViewById(R.id.img_alldrop);
		mImgAboutDrop = (ImageView) mBaseView.findViewById(R.id.img_aboutdrop);

		mImgFace = (ImageView) mBaseView.findViewById(R.id.img_face);
		mFaceRoot = (LinearLayout) mBaseView.findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) mBaseView.findViewById(R.id.face_pager);
		mLinearReply = (LinearLayout) mBaseView.findViewById(R.id.linear_reply);
		inten_too = (Button) mBaseView.findViewById(R.id.inten_too);
		indicator = (CirclePageIndicator) mBaseView.findViewById(R.id.indicator);

		mTvAll.setOnClickListener(this);
		mTvMine.setOnClickListener(this);
		mImgFace.setOnClickListener(this);
		mReply_img.setOnClickListener(this);
		about_me.setOnClickListener(this);
		about_me.setSelected(false);
		mTvTalk.setOnClickListener(this);
		mReply.setOnClickListener(this);
		// "friends_me" tells the pull callbacks which request to repeat: "1" for the All and Mine
		// tabs, "2" for the about-me tab.
		SharedPrefereceHelper.putString("friends_me", "1");
		mTvAll.setSelected(true);
		mTvMine.setSelected(false);
		about_me.setSelected(false);

	}

	private void setOnListener() {
		mReplyBtn.setOnClickListener(this);
	}

	/**
	 * Routes taps on the tabs, reply bar, face button and picture buttons of this fragment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mReply:
			// Hides the face panel and clears faceShowing, so the next face button tap opens it
			// again.
			mFaceRoot.setVisibility(View.GONE);
			faceShowing = false;
			break;
		case R.id.mReplyBtn:
			switch (replyType) {
			case 0:
				// Text is trimmed first, so a reply of only spaces is refused and nothing is sent.
				if (Tool.isEmpty(mReply.getText().toString().trim())) {
					Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
				} else {
					// Adds the comment locally with an empty id before the server answers;
					// parseResponse later writes the server id into the last entry of this reply
					// list, which is this one.
					UserReplayModel urm = new UserReplayModel();
					urm.setId("");
					urm.setpId("");
					urm.setContent(mReply.getText().toString().trim());
					urm.setPublishUserId(SharedPrefereceHelper.getString("userid", ""));
					urm.setPublishUserName(SharedPrefereceHelper.getString("userNickName", ""));
					urm.setReplyUserId(SharedPrefereceHelper.getString("userid", ""));
					urm.setReplyUserName(SharedPrefereceHelper.getString("userNickName", ""));
					list.get(mReplyPosition).getUserReplayList().add(urm);
					mPartnerCircleAdapter.notifyDataSetChanged();
					// Must run before the text is cleared below, because requestServerInterface
					// reads the comment content from mReply.
					requestServerInterface("4", mReplyPosition);
					if (replyLayout.getVisibility() == View.VISIBLE) {
						mReply.getText().clear();
						replyLayout.setVisibility(View.GONE);
						imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
					} else {
						inten_too.setVisibility(View.GONE);
					}
				}
				break;
			case 4:
				if (Tool.isEmpty(mReply.getText().toString().trim())) {
					Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
				} else {
					// The pId set below links this reply to the comment it answers; deleteReply
					// follows that link to remove replies along with their parent.
					UserReplayModel rurm = new UserReplayModel();
					rurm.setId("");
					rurm.setpId(list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getId());
					rurm.setContent(mReply.getText().toString().trim());
					// The publish fields name the author of the comment being answered, while the
					// reply fields name the current user.
					rurm.setPublishUserId(list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getReplyUserId());
					rurm.setPublishUserName(list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getReplyUserName());
					rurm.setReplyUserId(SharedPrefereceHelper.getString("userid", ""));
					rurm.setReplyUserName(SharedPrefereceHelper.getString("userNickName", ""));
					list.get(mReplyPosition).getUserReplayList().add(rurm);
					mPartnerCircleAdapter.notifyDataSetChanged();
					requestServerInterface("4", mReplyPosition);

					if (replyLayout.getVisibility() == View.VISIBLE) {
						mReply.getText().clear();
						replyLayout.setVisibility(View.GONE);
						imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
						inten_too.setVisibility(View.VISIBLE);
					} else {
						inten_too.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
			break;
		case R.id.tv_mine:
			// Mine tab: personalCircle "1" with the user's own id as friendId routes the load to
			// the user's own feed; flag becomes 2 inside requestServerInterface.
			SharedPrefereceHelper.putString("friends_me", "1");
			showProgressDialog("数据加载中...", true);
			personalCircle = "1";
			friendId = SharedPrefereceHelper.getString("userid", "");
			requestServerInterface("0");
			mTvAll.setSelected(false);
			mTvMine.setSelected(true);
			about_me.setSelected(false);
			break;
		case R.id.reply_img:
			// Starts the picture-reply flow: the cache is cleared, the album allows 3 pictures,
			// and the receiver's reply_img branch opens PublishImage once Pictures.addrs holds
			// selections.
			resultflag = true;
			Pictures.clearCache();
			SharedPrefereceHelper.putString("reply_img", "1");
			SharedPrefereceHelper.putString("tv_talk", "");
			SharedPrefereceHelper.putString("reportwork", "0");
			Intent intent1 = new Intent(getActivity(), PhotoAlbum.class);
			intent1.putExtra("needToSendBroadCast", true);
			intent1.putExtra("max_photo_num", 3);
			startActivity(intent1);
			break;
		case R.id.img_face:
			// The keyboard is hidden and focus dropped before the face panel is toggled.
			imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
			mReply.clearFocus();

			if (faceclick) {
				faceclick = false;
			}
			if (faceShowing) {
				mFaceRoot.setVisibility(View.GONE);
				faceShowing = false;
			} else {
				mFaceRoot.setVisibility(View.VISIBLE);
				faceShowing = true;
			}

			break;
		case R.id.tv_all:
			// All tab: an empty personalCircle routes the load to the group feed, and the All red
			// dot is hidden.
			showProgressDialog("数据加载中...", true);
			SharedPrefereceHelper.putString("friends_me", "1");
			personalCircle = "";
			mTvAll.setSelected(true);
			mTvMine.setSelected(false);
			about_me.setSelected(false);
			requestServerInterface("0");
			mImgAllDrop.setVisibility(View.GONE);
			break;
		case R.id.tv_Talk:
			// New post flow: allows up to 9 pictures and marks resultflag so a camera result is
			// treated as a post picture.
			resultflag = true;
			Pictures.clearCache();
			maxNum = 9;
			Intent intent = new Intent(getActivity(), PublishImage.class);
			intent.putExtra("tv_talk", "1");
			SharedPrefereceHelper.putString("Manager_replay_img", "");
			startActivity(intent);
			break;
		case R.id.about_mes:
			// About-me tab: loads comments that involve the user and sets "friends_me" to "2" so
			// pulls repeat AboutME.
			showProgressDialog("数据加载中...", true);
			about_me.setSelected(true);
			mTvAll.setSelected(false);
			mTvMine.setSelected(false);
			about_me.setSelected(true);

			/**
			 * 添加点击时，头像红点消失
			 */
			mImgAboutDrop.setVisibility(View.GONE);
			SharedPrefereceHelper.putString("friends_me", "2");
			mPartnerCircleListView.smoothScrollToPosition(0);
			AboutME("0");
			break;
		default:
			break;
		}
	}

	/**
	 * Climbs the parent chain until it reaches a fragment with no parent; the first
	 * getParentFragment call must not return null, or the loop throws.
	 */
	private Fragment getRootFragment() {
		Fragment fragment = getParentFragment();
		while (fragment.getParentFragment() != null) {
			fragment = fragment.getParentFragment();
		}
		return fragment;
	}

	/**
	 * A long press on mCamera opens PublishText, whose result is added at the top of the list by
	 * the PUBLISH_TEXT case; returning true consumes the long press.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.mCamera:
			Intent intent = new Intent(getActivity(), PublishText.class);
			startActivityForResult(intent, PUBLISH_TEXT);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 服务器请求接口
	 * 
	 * @param type
	 *            操作类型 0：首次获取最新数据 1：向下拉动，获取指定的时间之前的数据 5：带上评论id
	 */
	public void requestServerInterface(String type) {
		// Type "1" pages backward using the send time of the last, oldest loaded post, for example
		// the 20th post's time when 20 are shown.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		if (type.equals("0")) {
			flag = 2;
			data.put("type", "0");
		} else if (type.equals("1")) {
			// With nothing loaded there is no time to page from, so the load-more indicator is
			// just told to finish and no request is sent.
			if (list.isEmpty()) {
				if (listhandler != null) {
					listhandler.sendEmptyMessage(flag);
				}
				return;
			}
			data.put("type", "1");
			data.put("time", list.get(list.size() - 1).getUserSendTime());

		} else if (type.equals("5")) {
			// Type "5" sends the selected comment's id and no "type" key to the same feed
			// endpoint.
			data.put("commentsId", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getId());
		} else {
			// Any other type sends nothing.
			return;
		}
		NBRequest nbRequest = new NBRequest();
		if ("1".equals(personalCircle)) {
			data.put("friendId", friendId);
			nbRequest.sendRequest(resultHandler, "partner/getUserFlickr.ctl", data, "POST", "JSON");
		} else {
			data.put("bloc", blocNo);
			nbRequest.sendRequest(resultHandler, "partner/getFmList.ctl", data, "POST", "JSON");
		}
	}

	/**
	 * about_me
	 * 
	 * @param type
	 */
	public void AboutME(String type) {
		// Same type rules as requestServerInterface(String), but always asks for comments
		// involving the user, without bloc or friendId.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		if (type.equals("0")) {
			flag = 2;
			data.put("type", "0");
		} else if (type.equals("1")) {
			if (list.isEmpty()) {
				if (listhandler != null) {
					listhandler.sendEmptyMessage(flag);
				}
				return;
			}
			data.put("type", "1");
			data.put("time", list.get(list.size() - 1).getUserSendTime());

		} else if (type.equals("5")) {
			data.put("commentsId", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getId());
		} else {
			return;
		}
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(resultHandler, "partner/getCommentsWithMe.ctl", data, "POST", "JSON");
	}

	/**
	 * 服务器请求接口
	 * 
	 * @param type
	 *            操作类型 2：删除指定位置的数据 3:点赞 4:评论
	 * @param position
	 */
	public void requestServerInterface(String type, int position) {
		// position must be a valid index into list, since every type reads that post's fmId first.
		HashMap<String, String> data = new HashMap<String, String>();
		String userid = SharedPrefereceHelper.getString("userid", "");
		data.put("userid", userid);
		data.put("fmId", list.get(position).getFmId());
		NBRequest nbRequest = new NBRequest();
		if (type.equals("2")) {
			nbRequest.sendRequest(resultHandler, "partner/delFootprintMsg.ctl", data, "POST", "JSON");
		} else if (type.equals("3")) {
			nbRequest.sendRequest(resultHandler, "partner/praiseFootprintMsg.ctl", data, "POST", "JSON");

			// PRAISED goes out on the local manager as soon as the request is sent, not after the
			// server confirms it.
			Intent intent = new Intent();
			intent.setAction("PRAISED");
			intent.putExtra("praised", "1");
			AppApplication.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
		} else if (type.equals("4")) {
			// The comment text is read from mReply here, so callers must not clear the field
			// first.
			data.put("content", mReply.getText().toString().trim());
			switch (replyType) {
			case 0:
				data.put("replyUserId", list.get(position).getUserId());
				data.put("pId", "");
				break;
			case 4:
				// For a reply to a comment, the target comes from mReplyPosition and
				// mRReplyPosition rather than from position; callers pass mReplyPosition, so both
				// name the same post.
				data.put("replyUserId", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getReplyUserId());
				data.put("pId", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getId());
				break;
			default:
				break;
			}
			nbRequest.sendRequest(resultHandler, "partner/commentFootprintMsg.ctl", data, "POST", "JSON");

			// REPLY goes through the activity's sendBroadcast rather than the local manager used
			// for PRAISED.
			Intent intent = new Intent();
			intent.setAction("REPLY");
			intent.putExtra("peply", "1");
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Only type "5" does anything: it deletes a comment by id, and the delComments branch of
	 * parseResponse then removes it locally.
	 */
	public void requestServerInterface(String type, String id) {
		HashMap<String, String> data = new HashMap<String, String>();
		String userid = SharedPrefereceHelper.getString("userid", "");
		data.put("userid", userid);
		if (type.equals("5")) {
			data.put("commentsId", id);
			NBRequest nbRequest = new NBRequest();
			nbRequest.sendRequest(resultHandler, "partner/delComments.ctl", data, "POST", "JSON");
		}
	}

	/**
	 * Network failures also end the progress dialog started by the load.
	 */
	@Override
	protected void netErrorOperation(NBRequest request) {
		super.netErrorOperation(request);
		dismissProgressDialog();
	}

	/**
	 * Handles every NBRequest reply; code "0" is success, and on success the branch is chosen by
	 * request URL.
	 */
	@Override
	public void parseResponse(NBRequest request) {
		String code = request.getCode();
		JSONObject data = request.getJSONObject();

		if ("0".equals(code)) {

			if (data != null) {
				JSONArray body = data.optJSONArray("body");
				// 朋友圈列表数据
				if (request.getUrl().equals("partner/getCommentsWithMe.ctl") || request.getUrl().equals("partner/getUserFlickr.ctl") || request.getUrl().equals("partner/getFmList.ctl")) {
					// body不为空，处理数据
					if (body != null) {
						// A refresh empties the list before parsing; a load-more keeps it and
						// appends after the oldest post.
						if (flag == 2) {
							list.clear();

						}
						for (int i = 0; i < body.length(); i++) {

							try {
								// Each body element must be a JSON object; any JSONException skips
								// only that post.
								JSONObject item = (JSONObject) body.get(i);

								PartnerCircleModel mPcm = new PartnerCircleModel();
								mPcm.setFmId(item.optString("fmId"));
								mPcm.setUserIconUrl(item.optString("userIcon"));
								mPcm.setUserId(item.optString("userId"));
								mPcm.setUserContent(item.optString("content"));
								ArrayList<String> imageUrlList = new ArrayList<String>();
								String imageUrl = item.optString("imageUrl");
								// A comma list becomes separate entries, for example "a.jpg,b.jpg"
								// gives two; an empty string gives an empty list.
								if (!"".equals(imageUrl)) {
									String[] imgUrl = imageUrl.split(",");
									for (String url : imgUrl) {
										imageUrlList.add(url);
									}
								}

								mPcm.setUserImageUrlList(imageUrlList);

								// timeFlag is kept as createTime, while the raw createTime becomes
								// userSendTime, which is the value type "1" paging sends back.
								mPcm.setCreateTime(item.optString("timeFlag"));
								mPcm.setUserSendTime(item.optString("createTime"));
								mPcm.setUserPraised(item.optString("praiseUsers"));
								mPcm.setUserName(item.optString("userNickName"));

								List<UserReplayModel> replyList = new ArrayList<UserReplayModel>();
								JSONArray reply = item.optJSONArray("commentList");
								for (int j = 0; reply != null && j < reply.length(); j++) {
									JSONObject rp = (JSONObject) reply.get(j);
									UserReplayModel urm = new UserReplayModel();
									urm.setId(rp.optString("id"));
									urm.setpId(rp.optString("pId"));
									urm.setContent(rp.optString("content"));
									// The publish fields take the server's replyUser fields, and
									// the reply fields take the comment author, matching how
									// onClick fills locally added comments.
									urm.setPublishUserId(rp.optString("replyUserId"));
									urm.setPublishUserName(rp.optString("replyUserName"));
									urm.setReplyUserId(rp.optString("userId"));
									urm.setReplyUserName(rp.optString("userName"));

									// getString throws if imgUrl is missing, and the outer catch
									// then skips the whole post, so it is never added.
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
								// The adapter and listhandler are notified after every parsed
								// post, not once per page.
								mPartnerCircleAdapter.notifyDataSetChanged();
								if (listhandler != null) {
									listhandler.sendEmptyMessage(flag);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// An empty page still refreshes the list and ends the pull indicator.
						if (body.length() == 0) {
							mPartnerCircleAdapter.notifyDataSetChanged();
							if (listhandler != null) {
								listhandler.sendEmptyMessage(flag);
							}
						}
						// 调用接口刷新是否有最新的好友圈信息标志！getFmList
						if (request.getUrl().equals("partner/getFmList.ctl")) {
							messageReadCallBack();
						}
						// 调用接口刷新朋友圈评论！getCommentsWithMe
						if (request.getUrl().equals("partner/getCommentsWithMe.ctl")) {
							switchFmReadCallBack();
						}
						// This downreflash broadcast comes back to mBroadcastReceiver, which hides
						// the red dot of the selected tab; getActivity is null once the fragment
						// is detached.
						Intent intent = new Intent();
						intent.setAction("downreflash");
						if (getActivity() != null) {
							getActivity().sendBroadcast(intent);
						}
					}
				} else {
					// Copies the server id and pId into the last comment of the target post, which
					// is the one onClick added just before the request.
					if (request.getUrl().equals("partner/commentFootprintMsg.ctl")) {

						if (null != data.optJSONObject("message")) {
							String id = data.optJSONObject("message").optString("id");
							String pid = data.optJSONObject("message").optString("pId");
							if (!"".equals(id)) {
								switch (replyType) {
								case 0:
									// For example, with 3 comments the new one is at index 2.
									int size = list.get(mReplyPosition).getUserReplayList().size();
									if (size > 0) {
										list.get(mReplyPosition).getUserReplayList().get(size - 1).setId(id);
										list.get(mReplyPosition).getUserReplayList().get(size - 1).setpId(pid);
									}
									break;
								case 4:
									int lastPosition = list.get(mReplyPosition).getUserReplayList().size() - 1;
									list.get(mReplyPosition).getUserReplayList().get(lastPosition).setId(id);
									list.get(mReplyPosition).getUserReplayList().get(lastPosition).setpId(pid);
									break;
								}
							}
						}
					} else if ("success".equals(data.optString("message")) && (request.getUrl().equals("partner/delComments.ctl") || request.getUrl().equals("partner/praiseFootprintMsg.ctl"))) {
						// Toggles the user's nickname in the comma list: "x,y" with nickname "y"
						// becomes "x", while nickname "z" gives "x,y,z"; an empty list becomes
						// just the nickname.
						if (request.getUrl().equals("partner/praiseFootprintMsg.ctl")) {
							if ("".equals(list.get(mPraisedPosition).getUserPraised())) {
								list.get(mPraisedPosition).setUserPraised(SharedPrefereceHelper.getString("userNickName", ""));
							} else {
								String[] praisedPerson = list.get(mPraisedPosition).getUserPraised().split(",");
								String newPraised = "";
								boolean mIsPraised = false;
								for (String p : praisedPerson) {
									if (!p.equals(SharedPrefereceHelper.getString("userNickName", ""))) {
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
									list.get(mPraisedPosition).setUserPraised(newPraised);
								} else {
									list.get(mPraisedPosition).setUserPraised(newPraised + "," + SharedPrefereceHelper.getString("userNickName", ""));
								}
							}
							mPartnerCircleAdapter.notifyDataSetChanged();
						}
						// The comment at mRReplyPosition goes, together with every reply chained
						// to it through pId.
						if (request.getUrl().equals("partner/delComments.ctl")) {
							deleteReply(mRReplyPosition);
							mPartnerCircleAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		} else {
			// On failure the pull indicator is still told to finish with the current flag.
			if (listhandler != null) {

				if (flag == 2) {
					listhandler.sendEmptyMessage(2);
				} else {
					listhandler.sendEmptyMessage(flag);
				}

			}
			// 处理错误消息
			String error = request.getMessage();
			// On a refresh, the list is emptied and the server message shown, unless the failure
			// came from one of the read-flag calls; on load-more, a fixed message is shown
			// instead.
			if (!"".equals(error)) {
				if (flag == 2) {
					if (!request.getUrl().equals("partner/switchFmFlag.ctl") && !request.getUrl().equals("partner/switchFmCommentFlag.ctl")) {
						list.clear();
						Toast.makeText(getActivity(), request.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "无更多分享消息！", Toast.LENGTH_SHORT).show();
				}
				mPartnerCircleAdapter.notifyDataSetChanged();
			}
		}
		// Runs for every reply, so the progress dialog is always closed.
		dismissProgressDialog();
	}

	/**
	 * Removes a comment and, depth first, every comment whose pId equals its id. For example, with
	 * A(id 7), B(pId 7, id 9) and C(pId 9), deleting A first removes C, then B, then A; i--
	 * rechecks the slot just emptied.
	 */
	private void deleteReply(int position) {

		String pid = list.get(mReplyPosition).getUserReplayList().get(position).getId();
		if (!"".equals(pid)) {
			for (int i = 0; i < list.get(mReplyPosition).getUserReplayList().size(); i++) {
				if (list.get(mReplyPosition).getUserReplayList().get(i).getpId().equals(pid)) {
					deleteReply(i);
					i--;
				}
			}
		}
		list.get(mReplyPosition).getUserReplayList().remove(position);
	}

	/**
	 * Receives the actions registered in initView and updates the list or red dots for whichever
	 * tab is selected.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.dorvonor.partnercircle.listrefresh")) {
				// A post published elsewhere is put at the top and scrolled into view.
				PartnerCircleModel newItem = (PartnerCircleModel) intent.getSerializableExtra("newListItem");
				if (newItem != null) {
					list.add(0, newItem);
					mPartnerCircleAdapter.notifyDataSetChanged();
					mPartnerCircleListView.smoothScrollToPosition(0);
				}
			} else if (action.equals("new_cricle_msg")) {
				if (mTvAll.isSelected()) {
					requestServerInterface("0");
				} else {
					mImgAllDrop.setVisibility(View.VISIBLE);
				}
			} else if (action.equals("new_comment_msg")) {
				if (about_me.isSelected()) {
					AboutME("0");
					mImgAllDrop.setVisibility(View.VISIBLE);
				} else {
					if (mTvAll.isSelected()) {
						requestServerInterface("0");
						mImgAboutDrop.setVisibility(View.VISIBLE);
					}
				}
			}
			// 如果有相应的动作，则小红圈消失
			else if (action.equals("downreflash")) {
				// Clears only the red dot of the tab that was just reloaded.
				if (mTvAll.isSelected() && mImgAllDrop.getVisibility() == View.VISIBLE) {
					mImgAllDrop.setVisibility(View.GONE);
				}

				if (about_me.isSelected() && mImgAboutDrop.getVisibility() == View.VISIBLE) {
					mImgAboutDrop.setVisibility(View.GONE);
				}

			}
			// These two checks stand apart from the chain above; the action strings differ, so at
			// most one branch of the whole method runs.
			if (action.equals("PartnerCircleMsg")) {
				
				// Defaults to "1", so a missing preference is treated as a picture reply.
				String picfromreply = SharedPrefereceHelper.getString("picfromreply", "1");

				// reload asks for a fresh first page of the selected tab instead of inserting the
				// sent item.
				boolean reload = intent.getBooleanExtra("reload", false);
				if(reload && about_me.isSelected()){
					AboutME("0");
				}else if(reload){
					requestServerInterface("0");
				}else{
					// Both reply types add the new reply to the post at mReplyPosition, so that
					// index must still be set from the reply that was started.
					if (picfromreply.equals("1")) {
						UserReplayModel upm = (UserReplayModel) intent.getSerializableExtra("PartnerCircleModel");
						switch (replyType) {
						case 0:
							list.get(mReplyPosition).getUserReplayList().add(upm);
							break;
						case 4:
							list.get(mReplyPosition).getUserReplayList().add(upm);
							break;
						}
						if (replyLayout.getVisibility() == View.VISIBLE) {

							mReply.getText().clear();
							replyLayout.setVisibility(View.GONE);
							imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
							inten_too.setVisibility(View.VISIBLE);
						} else {
							inten_too.setVisibility(View.GONE);
						}
					} else if (picfromreply.equals("0")) {
						// "0" means a new post with pictures, which goes to the top of the list.
						PartnerCircleModel ipcm = (PartnerCircleModel) intent.getSerializableExtra("PartnerCircleModel");
						list.add(0, ipcm);
					}

					mPartnerCircleAdapter.notifyDataSetChanged();
				}
				
				SharedPrefereceHelper.getString("picfromreply", "");
			}
			// Continues the picture-reply flow started by the reply_img click, sending the same
			// target extras as the album result case of onActivityResult.
			if (action.equals("reply_img")) {
				if (!Pictures.addrs.isEmpty()) {
					Intent intent1 = new Intent(getActivity(), PublishImage.class);
					intent1.putExtra("fmId", list.get(mReplyPosition).getFmId());
					intent1.putExtra("replyType", replyType);
					intent1.putExtra("reply_img", "1");
					intent1.putExtra("publishType", "comment");
					switch (replyType) {
					case 0:
						intent1.putExtra("replyUserId", list.get(mReplyPosition).getUserId());
						intent1.putExtra("pId", "");
						break;

					case 4:
						intent1.putExtra("replyUserId", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getReplyUserId());
						intent1.putExtra("PublishUserId", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getReplyUserId());
						intent1.putExtra("PublishUserName", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getReplyUserName());
						intent1.putExtra("pId", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getId());
						break;
					}
					startActivity(intent1);
				}
			}
		}
	};

	/**
	 * Messages from the adapter and from the upload thread; it is bound to the looper of the
	 * thread that creates the fragment.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				faceShowing = false;

				replyType = 0;
				// Message 0 toggles the reply bar for a post; opening it clears the hint, focuses
				// mReply and shows the keyboard.
				if (replyLayout.getVisibility() == View.VISIBLE) {
					replyLayout.setVisibility(View.GONE);
					inten_too.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(replyLayout.getWindowToken(), 0);
				} else {

					mReply.setHint("");
					replyLayout.setVisibility(View.VISIBLE);
					inten_too.setVisibility(View.GONE);
					mReply.setFocusable(true);
					mReply.requestFocus();
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// The tapped row's position becomes the target post for the comment.
				item = (PartnerCircleAdapter.ItemInfo) msg.obj;
				mReplyPosition = item.position;
				// After 500 ms the reply bar has been shown, so its screen position is stored and
				// message 1 scrolls the row above it.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						replyLayout.getLocationOnScreen(location);
						sendEmptyMessage(1);
					}
				}, 500);
				break;
			case 1:
				int[] titlelocation = { 0, 0 };

				mPartnerCircleListView.getLocationOnScreen(titlelocation);
				// Puts the row's bottom at the top of the reply bar; for example, bar top 1200,
				// row height 300 and list top 200 give an offset of 700 from the list top.
				mPartnerCircleListView.setSelectionFromTop(item.position + 1, location[1] - item.v.getMeasuredHeight() - titlelocation[1]);
				break;
			case 2:
				final int position = (Integer) msg.obj;
				DialogUtils.showAlertDialog(getActivity(), getString(R.string.dialog_notice), getString(R.string.dialog_msg_sure_to_delete), new DialogUtils.ClickCallBack() {
					@Override
					public void okClick() {
						// The delete request runs before the local removal, because it reads this
						// post's fmId from list.
						requestServerInterface("2", position);
						list.remove(position);
						mPartnerCircleAdapter.notifyDataSetChanged();
					}

					@Override
					public void cancleClick() {

					}
				});
				break;
			case 3:
				// Remembers the post so the praise response can toggle its name list.
				mPraisedPosition = (Integer) msg.obj;
				requestServerInterface("3", mPraisedPosition);
				break;
			case 4:
				// Message 4 opens the reply bar to answer a comment, with a hint built from the
				// "replayName" preference.
				replyType = 4;
				replyLayout.setVisibility(View.VISIBLE);
				inten_too.setVisibility(View.GONE);
				mReply.setFocusable(true);
				mReply.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				replyInfo = (PartnerCircleAdapter.ReplyInfo) msg.obj;
				mReplyPosition = replyInfo.itemPosition;

				mRReplyPosition = replyInfo.replyPosition;
				String ReplyUserName = SharedPrefereceHelper.getString("replayName", "");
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
				int[] titlelocations = { 0, 0 };

				mPartnerCircleListView.getLocationOnScreen(titlelocations);
				// Same placement as message 1, using the comment row's view and its post index.
				mPartnerCircleListView.setSelectionFromTop(replyInfo.itemPosition + 1, location[1] - replyInfo.v.getMeasuredHeight() - titlelocations[1]);
				break;
			case 6:
				// Records the long-pressed comment and opens the delete popup, whose button runs
				// itemsOnClick.
				if (!popupFlag) {
					popupFlag = true;
					replyInfo = (PartnerCircleAdapter.ReplyInfo) msg.obj;
					mReplyPosition = replyInfo.itemPosition;
					mRReplyPosition = replyInfo.replyPosition;
					menuWindow = new DeletePopupWindow(getActivity(), itemsOnClick);
					menuWindow.showAtLocation(getActivity().findViewById(R.id.mPartnerCircleListView), Gravity.FILL, 0, 0);
				}
				if (menuWindow.isShowing()) {
					popupFlag = false;
				}
				break;
			case 7:
				Toast.makeText(getActivity(), "删除条目无效", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				String message = (String) msg.obj;
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends the delete request for the selected comment; any exception while reading it, such as
	 * an index that no longer exists, shows the message 7 toast instead.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String pid = list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getId();
				requestServerInterface("5", pid);
				menuWindow.dismiss();
			} catch (Exception e) {
				handler.sendEmptyMessage(7);
			}
		}
	};

	/**
	 * Pull callbacks from the list view; downcallback refreshes the first page and upcallback
	 * loads an older one for the tab named by "friends_me".
	 */
	private PartnerCircleListView.ListCallBack mListCallBack = new PartnerCircleListView.ListCallBack() {
		@Override
		public void downcallback(Handler mhandler) {
			flag = 2;
			listhandler = mhandler;
			
			String friends_me=SharedPrefereceHelper.getString("friends_me","");
			if("1".equals(friends_me)){
				requestServerInterface("0");
			}else{
				AboutME("0");
			}
		}

		@Override
		public void upcallback(Handler mhandler) {
			flag = 1;
			listhandler = mhandler;
			
			String friends_me=SharedPrefereceHelper.getString("friends_me","");
			if("1".equals(friends_me)){
				requestServerInterface("1");
			}else{
				AboutME("1");
			}
		}

		@Override
		public void updateview(int scrollState) {
			switch (scrollState) {
			case 0:
				scrollFlag = false;
				if (mPartnerCircleListView.getLastVisiblePosition() <= mPartnerCircleListView.getCount() - 1) {
					inten_too.setVisibility(View.VISIBLE);
				}
				if (mPartnerCircleListView.getFirstVisiblePosition() == 0) {
					inten_too.setVisibility(View.GONE);
				}
				break;
			case 1:
				scrollFlag = true;
				break;
			case 2:
				scrollFlag = false;
				break;
			}
		}

		@Override
		public void updateview(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (scrollFlag) {
				if (ScreenUtil.getStatusBarHeight(getActivity()) >= ScreenUtil.getHeight(getActivity())) {
					if (firstVisibleItem > lastVisibleItemPosition) {
						inten_too.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem < lastVisibleItemPosition) {
						inten_too.setVisibility(View.GONE);
					} else if (firstVisibleItem == lastVisibleItemPosition) {
						return;
					}
					lastVisibleItemPosition = firstVisibleItem;
				}
			}
		}

	};

	/**
	 * Scales the photo, caches it, then uploads the first cached file as the header background on
	 * a worker thread; results reach the user through handler message 8.
	 */
	private void changeHeaderBackground(String path) {
		try {
			Bitmap bm = Pictures.revitionImageSize(path);
			Pictures.bmps.add(bm);
			// The extension is cut only if the last dot follows the last slash, so "/a/IMG_1.jpg"
			// gives "IMG_1" and "/a.b/c" gives "c".
			int dot = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
			String cacheImage = path.substring(path.lastIndexOf("/") + 1, dot);
			FileUtils.saveBitmap(bm, cacheImage);
			Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR + cacheImage);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		new Thread() {
			public void run() {
				try {
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart("userid", new StringBody(SharedPrefereceHelper.getString("userid", ""), Charset.forName("UTF-8")));
					// Uploads the first cached entry, which is the file just added only when the
					// cache was empty before.
					entity.addPart("picture", new FileBody(new File(Pictures.cache_addrs.get(0))));
					boolean uploadSucceed = HttpTools.post("user/uploadBackGroundImg.ctl", entity);
					if (uploadSucceed) {
						String code = HttpTools.getJsonResponse().optString("code");
						if ("0".equals(code)) {
							// On success the server message is stored as "bgImg".
							SharedPrefereceHelper.putString("bgImg", HttpTools.getJsonResponse().optString("message"));
						} else {
							String message = HttpTools.getJsonResponse().optString("message");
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
				// The cache is cleared after the upload whether it succeeded or not.
				Pictures.clearCache();
				super.run();
			}
		}.start();
	}

	/**
	 * Routes camera, album and publish results; the camera case depends on path having been set
	 * before the capture started.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_PHOTO_FROM_CAMERA:

			if (resultflag) {
				getActivity();
				if (resultCode == Activity.RESULT_OK) {
					// The camera result carries no path, so the path stored before launch is used.
					Pictures.addrs.add(path);
				}
				if (!Pictures.addrs.isEmpty()) {
					Intent intent = new Intent(getActivity(), PublishImage.class);
					startActivityForResult(intent, PUBLISH_IMAGE);
				}
			} else {
				getActivity();
				if (resultCode == Activity.RESULT_OK) {
					changeHeaderBackground(path);
				}
			}
			break;
		case GET_PHOTO_FROM_ALBUM:
			// Album picks are expected in Pictures.addrs; if any exist, PublishImage opens for a
			// comment on the target post.
			if (resultflag) {
				if (!Pictures.addrs.isEmpty()) {
					Intent intent = new Intent(getActivity(), PublishImage.class);
					intent.putExtra("fmId", list.get(mReplyPosition).getFmId());
					intent.putExtra("replyType", replyType);
					intent.putExtra("reply_img", "1");
					intent.putExtra("publishType", "comment");
					switch (replyType) {
					case 0:
						intent.putExtra("replyUserId", list.get(mReplyPosition).getUserId());
						intent.putExtra("pId", "");
						break;

					case 4:
						intent.putExtra("replyUserId", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getReplyUserId());
						intent.putExtra("PublishUserId", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getReplyUserId());
						intent.putExtra("PublishUserName", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getReplyUserName());
						intent.putExtra("pId", list.get(mReplyPosition).getUserReplayList().get(mRReplyPosition).getId());
						break;
					}
					startActivity(intent);
				}
			}
			break;
		// The newly published text post is put at the top and scrolled into view.
		case PUBLISH_TEXT:
			if (data != null) {
				PartnerCircleModel pcm = (PartnerCircleModel) data.getSerializableExtra("PartnerCircleModel");
				list.add(0, pcm);
				mPartnerCircleAdapter.notifyDataSetChanged();
				mPartnerCircleListView.smoothScrollToPosition(0);
			}
			break;

		case PUBLISH_IMAGE:
			if (data != null) {
				
				// Same handling as the PartnerCircleMsg broadcast: "1" adds the sent reply to the
				// target post, "0" puts a new post at the top.
				String picfromreply = SharedPrefereceHelper.getString("picfromreply", "1");
				if (picfromreply.equals("1")) {
					UserReplayModel upm = (UserReplayModel) data.getSerializableExtra("PartnerCircleModel");
					switch (replyType) {
					case 0:
						list.get(mReplyPosition).getUserReplayList().add(upm);
						break;
					case 4:
						list.get(mReplyPosition).getUserReplayList().add(upm);
						break;
					}
					if (replyLayout.getVisibility() == View.VISIBLE) {

						mReply.getText().clear();
						replyLayout.setVisibility(View.GONE);
						imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
						inten_too.setVisibility(View.VISIBLE);
					} else {
						inten_too.setVisibility(View.GONE);
					}
				} else if (picfromreply.equals("0")) {
					PartnerCircleModel ipcm = (PartnerCircleModel) data.getSerializableExtra("PartnerCircleModel");
					list.add(0, ipcm);
				}

				SharedPrefereceHelper.getString("picfromreply", "");
				mPartnerCircleAdapter.notifyDataSetChanged();
				mPartnerCircleListView.smoothScrollToPosition(0);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getLayoutId() {
		// Layout that SuperFragment inflates into mBaseView for findViewById.
		return R.layout.activity_partner_circle1;
	}

	@Override
	public void loadData() {
	}

	@Override
	public void dissmisshead() {
	}

	@Override
	public void notifyData() {

	}

	/**
	 * Name is IMG_ followed by date and time to the second, plus ".jpg", so two photos taken in
	 * the same second would share one file name.
	 */
	private String createPhotoName() {

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";

	}

	private void unRegisterReceiver() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Unregisters the receiver from initView before the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
	}

	private ImageView mImgFace;
	/**
	 * Passed to the adapter constructor along with handler.
	 */
	private int IDENTIFY_CODE = 1;
	private boolean faceclick = true;

}
