/*
 * Shows the user's new comment messages. onCreate reads the user identity from shared preferences,
 * sets the talk count of the user's settings row for group "0" to "0", prepares the
 * pull-to-refresh list and posts the first request. parseResponse turns the reply body into Chat
 * items, taken from the local chat table, from MessageActivity or from the JSON fields. It then
 * marks their ids read on the server and shows them through CommentAdapter. The collected ids are
 * broadcast when the screen is destroyed, and the media player it shares with the adapter is
 * released there.
 */
package com.dorvonor.china.jstx;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoaderForPriMsg;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.adapter.CommentAdapter;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.PrivmsgDetailListView;
import com.dorvonor.china.jstx.view.PullRefreshListView;
import com.dorvonor.china.office.GestureListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的新评论
 */
public class MyComment extends NBActivity implements View.OnClickListener {
	/**
	 * Filled by initiconMap with file extension to drawable id, "other" being the entry for any
	 * other kind.
	 */
	private Map<String, Integer> iconMap = new HashMap<String, Integer>();
	private String userId;
	private String isOffice;
	private String usernickname;
	private ImageDownLoad downLoad;
	private ArrayList<Chat> mDataList;

	String mpath = "/attach/";
	private CommentAdapter adapter2;
	// 动画素材
	AnimationDrawable animationDrawable = null;
	private PrivmsgDetailListView listview;

	private Chat chat1;
	/**
	 * Quoted message ids joined by commas, built in parseResponse, sent to switchCmtRead and
	 * broadcast in onDestroy; null until a successful load.
	 */
	private String allmsgId;
	private int commentId;
	private ImageLoaderForPriMsg loader;
	/**
	 * Path where the baiban_imge button saves its screenshot.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";
	/**
	 * Handed to every CommentAdapter this screen creates; stopped in onPause and released and set
	 * to null in onDestroy.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer(); // 播放器

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter2 != null) {
			adapter2.stopMidiaPlayerAndAnimation();
		}
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			animationDrawable.stop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SharedPrefereceHelper.putString("comment", "item");
		userId = SharedPrefereceHelper.getString("userid", "");
		isOffice = SharedPrefereceHelper.getString("isOffice", "");
		usernickname = SharedPrefereceHelper.getString("userNickName", "");
		downLoad = ImageDownLoad.getInstance(this);
		loader = new ImageLoaderForPriMsg(this);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		((TextView) findViewById(R.id.client)).setText("新的评论消息");
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		getIntent().getStringExtra("isOffice");
		commentId = getIntent().getIntExtra("commentId", -1);
		// Finds this user's settings row for group "0" and the current isOffice value; its talk
		// count is set to "0" and written back.
		ArrayList<UserSetting> itemList = UserSettingTable
				.selectMsgListFromArgs(this, null,
						"userId=? and groupId=? and isOffice=?", new String[] {
								userId, "0", isOffice }, null);
		if (itemList != null && itemList.size() > 0) {
			UserSetting userSetting = itemList.get(0);
			userSetting.setTalkCount("0");
			UserSettingTable.updateConsumeMsgSendId(this, userSetting);
		}
		// initView also sends the first load request.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 标记是从我的评论页面进的图片
		SharedPrefereceHelper.putString("imgfrom", "comment");
	}

	private void initload() {
		showProgressDialog("数据加载中...", true);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("toUserId", userId);// userId==个人编号
		data.put("cmtName", usernickname);// 个人昵称
		System.out.println("通知栏==========" + data.toString());
		NBRequest nbRequest = new NBRequest();
		// The reply arrives through parseResponse, which recognises it by this URL.
		nbRequest.sendRequest(m_handler, "chat/newCommentsByMe.ctl", data,
				"POST", "JSON");
	}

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
		iconMap.put("other", R.drawable.other_file);
	}

	/**
	 * msgid is the list built in parseResponse, e.g. ids a and b give "'a','b',", trailing comma
	 * included.
	 */
	private void reFlagMsg(final String msgid) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("msgId", msgid);// 新评论ID（多个）
		System.out.println("通知栏==========" + data.toString());
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "chat/switchCmtRead.ctl", data,
				"POST", "JSON");
	}

	@Override
	protected void onDestroy() {
		if (adapter2 != null) {
			adapter2.stopMidiaPlayerAndAnimation();
		}

		Intent intent = new Intent();
		// Sent on every close; allmsgId is null if no successful load happened.
		intent.setAction("com.dorvonor.china.PULLTX");
		intent.putExtra("msgid", allmsgId);
		sendBroadcast(intent);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void parseResponse(NBRequest request) {
		request.getJSONObject();
		// Both comment URLs are handled the same way, although this activity only requests
		// newCommentsByMe.
		if ("chat/newCommentsByMe.ctl".equals(request.getUrl())
				|| "chat/newCommentsToMe.ctl".equals(request.getUrl())) {
			JSONObject jsonObj;
			// Replaced on every reply, so a refresh rebuilds the whole list.
			mDataList = new ArrayList<Chat>();
			try {
				jsonObj = request.getJSONObject();
				// Only replies carrying "message" are processed. For those, type "5" consume
				// messages are deleted and PULLTX is broadcast before the code is checked.
				if (jsonObj != null && jsonObj.has("message")) {
					UserSettingTable.deleteConsumeMsgByType(this, "5");
					Intent intent = new Intent("com.dorvonor.china.PULLTX");
					sendBroadcast(intent);
					// Code "1" means nothing new: a toast is shown, and no adapter is built and no
					// read flag is sent.
					if (jsonObj.has("code")
							&& "1".equals(jsonObj.getString("code"))) {
						showToast("暂无评论更新！");
						dismissProgressDialog();
					} else {
						String msg = jsonObj.getString("message");
						if ("success".equals(msg)) {
							JSONArray array = jsonObj.getJSONArray("body");
							StringBuilder builder = new StringBuilder();
							for (int i = 0; i < array.length(); i++) {
								new Chat();
								JSONObject object = array.getJSONObject(i);
								String msgId = object.getString("msgid");
								// The chat is taken from the local table first, then built by
								// MessageActivity, and only if both give null is it built from the
								// JSON fields.
								chat1 = ChatTable.fetchMsgIdMsg1(MyComment.this,
										msgId);
								if (chat1 == null) {
									MessageActivity activity = new MessageActivity(
											object.toString(), MyComment.this);
									chat1 = activity.chat(msgId);
								}
								if (chat1 == null) {
									chat1 = new Chat();
									chat1.setChatType(object
											.optInt("chatType"));
									chat1.setMsgUUID(object
											.optString("msgid"));
									chat1.setTimeMillis(object.optLong("date"));

									chat1.setMsgType(object
											.optInt("messageType"));
									chat1.setHeadUrl(object
											.optString("userIcon"));
									String message = object
											.optString("message");
									// 1: 语音, 2: 图片, 3: 文件
									if (String
											.valueOf(1)
											.equals(chat1.getMsgType())) {
										// A voice message's text is split on "#" and the second
										// part gets ".amr", e.g. "x#123#y" gives "123.amr"; an
										// empty message gives ".amr".
										String fileName = "";
										if (!"".equals(message)
												&& message != null) {
											fileName = message.split("#")[1];
										}
										fileName = fileName + ".amr";
										chat1.setContent(fileName);
									} else if (String.valueOf(
											2).equals(
											chat1.getMsgType())) {
										chat1.setContent(message);
									} else if (String.valueOf(
											3).equals(
											chat1.getMsgType())) {
										chat1.setContent(message);
									} else {
										chat1.setContent(message);
									}
								}
								// Set on every chat whichever way it was built; getString throws
								// if a key is missing, which ends parsing of the whole reply.
								chat1.setTousername(object.getString("username"));
								chat1.setComment(object.getString("comments"));
								chat1.setUserName(object
										.getString("userNickName"));
								builder.append("'" + msgId + "',");
								mDataList.add(chat1);
							}
							allmsgId = builder.toString();
							reFlagMsg(allmsgId);
						}
						// This runs for any code other than "1". The read flag is sent only when
						// message is "success".
						dismissProgressDialog();
						// A new adapter is built for each reply, sharing this screen's handler,
						// image loader, download helper and media player.
						adapter2 = new CommentAdapter(MyComment.this,
								mDataList, m_handler, loader, downLoad,
								animationDrawable, mMediaPlayer);
						listview.setAdapter(adapter2);
						adapter2.notifyDataSetChanged();

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
	}

	private void initView() {
		listview = (PrivmsgDetailListView)this
				.findViewById(R.id.lv_privmsg);
		listview.setOnTouchListener(new MyGestureListener(this));
		// A refresh posts a new request and calls onRefreshComplete at once, before the reply
		// arrives; the list is replaced later in parseResponse.
		listview.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefreshData() {
				initload();
				if (adapter2 != null) {
					adapter2.notifyDataSetChanged();
				}
				listview.onRefreshComplete();
			}
		});
		initload();
	}

	private class MyGestureListener extends GestureListener {
		public MyGestureListener(Context c) {
			super(c);
		}

		@Override
		public boolean right() {
			MyComment.this.finish();
			return super.right();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			// Captures the screen to filePath, then opens HanDwritingActivity with that path.
			ScreenShot.shoot(this, filePath);
			Intent intent = new Intent(this, HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;
		}
	}

}
