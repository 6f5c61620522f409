/*
 * Shows one friend's profile. onCreate reads the friend, group list and flags from the launching
 * Intent, fills the views, then initView starts two POST requests: the friend's groups, answered
 * through m_handler, and his user details, answered through m_handler2. parseResponse dispatches
 * each reply by request URL. Group names are joined into one line, and the detail body is cached
 * per username and drawn by nowifi, which also writes changed area or icon to the database and
 * broadcasts. A bottom dialog offers rename or delete. Delete is confirmed first, then posted, and
 * on success the friend and his chat records are removed locally.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ImageAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.MyQQDialog;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.jstx.view.SelectMorePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *好友详细信息
 */
public class FriendInfoActivity extends NBActivity implements View.OnClickListener {
	/**
	 * Deserialized copy of the friend passed in under "vo". Every view, request and broadcast
	 * reads its ids and names from here, so it must be set before initView runs.
	 */
	private FriendModel friendVo;
	private CircleImageView headImg;
	private ImageButton back;
	private ImageView moreSelect;
	private TextView nickName, noteName, communityList, area, signature,
			tv_phoneNo, sexIv;
	private Button btn_pick_photo, btn_take_photo, btn_cancle, intoChat;
	/**
	 * Photo URLs behind the grid. The same list object is handed to ImageAdapter and to
	 * ScaleImageActivity, and nowifi appends to it.
	 */
	private ArrayList<String> personPhotos = new ArrayList<String>();
	private ImageAdapter adapter;
	/**
	 * Page sent with the group-list request. Nothing in this class changes it, so it stays 1.
	 */
	private int currentPage = 1;
	private MyGridView photoGrid;
	private AlertDialog mDialog;
	private SelectMorePopupWindow pop;
	/**
	 * Handles clicks in the SelectMorePopupWindow built by ShowPop, routing delete and rename the
	 * same way as the bottom dialog.
	 */
	PopListener popListener;

	String groupid = "";
	private String biz = "";
	private ImageDownLoad imageDownLoad;
	/* 用于更新显示好友小头像 */
	private String headUrl;
	private MyQQDialog dialog;
	/* 截屏保存路径 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";
	private LinearLayout layout_move;
	/**
	 * Boxed from getBooleanExtra, so it is false, never null, when the extra is absent.
	 */
	private Boolean isfans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_info);
		Intent intent = getIntent();
		groupid = intent.getStringExtra("groupid");
		biz = intent.getStringExtra("biz");
		isfans = intent.getBooleanExtra("isfans", false);
		imageDownLoad = ImageDownLoad.getInstance(this);
		// Must come before initView and the click listeners, which all dereference friendVo.
		friendVo = (FriendModel) intent.getSerializableExtra("vo");

		layout_move = (LinearLayout) findViewById(R.id.layout_move);

		// Read under the key "gruopList" exactly as written; the same key is used when forwarding
		// it to FriendGrapActivity, so both sides must keep this spelling.
		@SuppressWarnings("unchecked")
		final List<GroupModel> fansGroups = (List<GroupModel>) getIntent()
				.getSerializableExtra("gruopList");
		// Opens FriendGrapActivity with the groups, the friend's userid, the current groupid and
		// isfans, all taken as they were received.
		layout_move.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FriendInfoActivity.this,
						FriendGrapActivity.class);

				intent.putExtra("gruopList", (ArrayList<GroupModel>) fansGroups);
				intent.putExtra("friendid", friendVo.getUserid());

				intent.putExtra("groupid", groupid);
				intent.putExtra("isfans", isfans);
				startActivity(intent);

			}
		});
		// Also fires both server requests through getInfoFromServer, so the views must be found
		// first.
		initView();

		// The dialog view is built after initView, yet the set icon and the menu key can only use
		// it once onCreate has returned, so it exists by then.
		View view2 = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
				null);
		btn_pick_photo = (Button) view2.findViewById(R.id.btn_pick_photo);
		btn_take_photo = (Button) view2.findViewById(R.id.btn_take_photo);
		btn_cancle = (Button) view2.findViewById(R.id.btn_cancle);
		dialog = new MyQQDialog(this, view2);

		// Relabels the two photo buttons of the shared layout for this page: the first leads to
		// rename(), the second to the delete confirmation.
		btn_pick_photo.setText("\u4fee\u6539\u5907\u6ce8\u540d");
		btn_take_photo.setText("\u5220\u9664\u597d\u53cb");

		btn_pick_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 修改备注名
				rename();

			}
		});
		btn_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMyDialog(R.string.delete_friend);
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancelDialog();
			}
		});

	}

	/**
	 * 初始化ＵＩ
	 */
	private void initView() {
		// Finds the views, binds the grid and header, fills fields from friendVo, then requests
		// fresh data. The fields set here are overwritten by nowifi when the server or the cache
		// answers.
		headImg = (CircleImageView) findViewById(R.id.friend_photo);
		photoGrid = (MyGridView) findViewById(R.id.photos);
		((Button) findViewById(R.id.btn_file)).setVisibility(View.GONE);
		(findViewById(R.id.baiban_imge)).setOnClickListener(this);
		((TextView) findViewById(R.id.client))
				.setText("\u8be6\u7ec6\u4fe1\u606f");
		moreSelect = (ImageView) findViewById(R.id.set);
		moreSelect.setVisibility(View.VISIBLE);
		moreSelect.setOnClickListener(this);

		// The grid starts empty; nowifi later fills personPhotos and rebinds a new adapter.
		adapter = new ImageAdapter(personPhotos, this);
		photoGrid.setAdapter(adapter);
		// Passes the whole list plus the tapped index, so the viewer can page through every photo
		// starting at the one touched.
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(FriendInfoActivity.this,
						ScaleImageActivity.class);
				intent.putStringArrayListExtra("photos", personPhotos);// 图片地址
				intent.putExtra("position", position);// 图片在GridView中的位置
				startActivity(intent);
			}
		});
		popListener = new PopListener(); // 给popwindow添加侦听

		nickName = (TextView) findViewById(R.id.name);
		noteName = (TextView) findViewById(R.id.note_name);
		communityList = (TextView) findViewById(R.id.communityList);
		area = (TextView) findViewById(R.id.area);
		signature = (TextView) findViewById(R.id.signature);
		tv_phoneNo = (TextView) findViewById(R.id.tv_phonenumber);
		nickName.setText(friendVo.getUserNickName());
		noteName.setText(friendVo.getRemarkName());

		signature.setText(friendVo.getUserSignature());
		tv_phoneNo.setText(friendVo.getUsername());
		sexIv = (TextView) findViewById(R.id.tv_sex);
		intoChat = (Button) findViewById(R.id.intoChat);
		intoChat.setOnClickListener(this);
		// 加载图片
		imageDownLoad.downLoadImageUserIcon(headImg, friendVo.getUserIcon());
		headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FriendInfoActivity.this,
						ScaleImageActivity.class);
				// mFrom 5 with a one-element list shows only the avatar, at index 0.
				intent.putExtra("mFrom", 5);
				ArrayList<String> list = new ArrayList<String>();
				list.add(friendVo.getUserIcon());
				intent.putStringArrayListExtra("photos", list);// 图片地址
				intent.putExtra("position", 0);// 图片在GridView中的位置
				startActivity(intent);
			}
		});

		String areaStr = friendVo.getUserArea();
		area.setText(areaStr);
		String sex = friendVo.getUserSex();
		String img = friendVo.getUserIcon();
		friendVo.getUserid();
		// Only "0" gets the first label. "1", null and any other value fall to the same second
		// label; for example, sex null takes the else branch.
		if ("0".equals(sex)) {
			sexIv.setText("\u7537");
		} else if ("1".equals(sex)) {
			sexIv.setText("\u5973");
		} else {
			sexIv.setText("\u5973");
		}

		// A null icon is stored back as "", so later comparisons and ChatTable updates see an
		// empty string instead of null.
		if (img == null) {
			img = "";
		}

		headUrl = img;
		friendVo.setUserIcon(img);
		getInfoFromServer();
	}

	// 菜单键切换操作对话框，返回键关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back are consumed. Menu toggles the action dialog,
		// back finishes, and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (dialog.isShowing()) {
				dialog.cancelDialog();
			} else {
				dialog.showDialog();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 从服务器获取所属群组
	 */
	public void getInfoFromServer() {
		// The two requests are sent back to back, and their replies may come in either order.
		getCommunityFromServer();
		getFriendMsgFromServer();
	}

	/**
	 * 获取所属群组
	 */
	private void getCommunityFromServer() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", friendVo.getUserid());
		// Sent as a string; with currentPage 1 the map is {userid, currentpage="1"}.
		data.put("currentpage", "" + currentPage);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("getVaListByUserId.ctl");
		nbRequest.sendRequest(m_handler, "getVaListByUserId.ctl", data,
				"POST", "JSON");
	}

	/*
	 * 用用户信息JSON（服务器返回或断网时的缓存）更新界面
	 */
	public void nowifi(String json) {
		// Any exception, including a missing key for getString, silently ends the method. If
		// "userArea" is absent, for example, neither the views after it nor the photos are
		// updated.
		try {
			JSONObject body = new JSONObject(json);
			String areaStr = body.getString("userArea");
			area.setText(areaStr);
			String signature_c = body.getString("userSignature");
			signature.setText(signature_c);
			String sex = body.getString("userSex");
			// The icon compared below comes from friendVo, not from the JSON body, so this check
			// tests the in-memory friend against the stored one.
			String img = friendVo.getUserIcon();
			String userid = body.getString("userid");

			if ("0".equals(sex)) {
				sexIv.setText("\u7537");
			} else if ("1".equals(sex)) {
				sexIv.setText("\u5973");
			} else {
				sexIv.setText("\u5973");
			}
			if (img == null) {
				img = "";
			}
			if (userid == null) {
				userid = "";
			}
			// fromUserId is taken from the body's userid; intoChat and delete prefer it over
			// friendVo's own userid.
			friendVo.setFromUserId(userid);
			headUrl = img;
			friendVo.setUserIcon(img);
			// Stored copy of this friend. When it is null, nothing is written or broadcast, but
			// the photos below still load.
			FriendModel fm = DataBase.getInstance(this).getFriendModel(friendVo);
			// Counts fields that really changed. A field counts only when both old and new values
			// are non-null and non-empty and they differ; stored area "A" and new area "B" give
			// flag 1, while a stored "" never counts.
			int flag = 0;
			if (fm != null) {
				if (fm.getUserArea() != null && areaStr != null
						&& !"".equals(fm.getUserArea())
						&& !"".equals(areaStr)) {
					if (!areaStr.equals(fm.getUserArea())) {
						++flag;
					}
				}
				if (fm.getUserIcon() != null && img != null
						&& !"".equals(fm.getUserIcon()) && !"".equals(img)) {
					if (!img.equals(fm.getUserIcon())) {
						++flag;
					}
				}
				// On any change, both friend tables are rewritten with the new area and "ADD_YES",
				// and two local broadcasts tell other screens to refresh.
				if (flag > 0) {
					friendVo.setUserArea(areaStr);
					friendVo.setIsFlag("ADD_YES");
					DataBase.getInstance(this).updateFriend(friendVo);
					DataBase.getInstance(this).updateNewFriend(friendVo);
					Intent intent = new Intent(
							"imageChange");
					AppApplication.getInstance().getLocalBroadcastManager()
							.sendBroadcast(intent);
					String name;
					// An empty remark falls back to the nickname. A null remark is kept as null.
					// The name is only logged.
					if ("".equals(friendVo.getRemarkName())) {
						name = friendVo.getUserNickName();
					} else {
						name = friendVo.getRemarkName();
					}
					// 更新聊天界面
					Log.d("jstx", "name=======================" + name);
					Intent intent11 = new Intent(
							"com.rndchina.BROADCAST_CHAT_TOP");
					AppApplication.getInstance().getLocalBroadcastManager()
							.sendBroadcast(intent11);

				}
			}

			// Comma-separated URLs: "a,b" adds two entries. They are appended to whatever
			// personPhotos already holds.
			String[] phTemp = body.getString("personPhoto").split(",");

			for (String str : phTemp) {
				personPhotos.add(str);
			}
			// A fresh adapter is bound so the grid redraws with the extended list.
			adapter = new ImageAdapter(personPhotos, this);
			photoGrid.setAdapter(adapter);

		} catch (Exception e) {

		}

	}

	/**
	 * 获取用户信息
	 */
	private void getFriendMsgFromServer() {
		// Shows the loading indicator, which m_handler2 dismisses on success, dismiss or network
		// error.
		showLoading(false);
		HashMap<String, String> data = new HashMap<String, String>();
		// The user is looked up by phone number, taken from friendVo's username, which is also the
		// suffix of the cache key used for offline display.
		data.put("phonenum", friendVo.getUsername());
		NBRequest request = new NBRequest();
		request.setUrl("user/getUserMsgByPhonenum.ctl");

		request.sendRequest(m_handler2, "user/getUserMsgByPhonenum.ctl", data,
				"POST", "JSON");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.intoChat :
				Intent intent = new Intent(FriendInfoActivity.this,
						PrivQunMsgDetailActivity.class);
				// Type "0" and a fromUserId fallback to userid are set before the model is passed
				// on, so the chat screen always receives an id.
				friendVo.setType("0");
				if ( Tool.isEmpty( friendVo.getFromUserId())){ 
					friendVo.setFromUserId(friendVo.getUserid());
				}
				intent.putExtra("FriendModel", friendVo);
				intent.putExtra("biz", biz);
				intent.putExtra("whereinto", "Friendinfo");
				startActivity(intent);
				// Runs after the chat screen is started and stores the friend's current icon for
				// the chat between the logged-in user (userid from preferences, "" if absent) and
				// this friend.
				ChatTable.updateCardHeadUrl(FriendInfoActivity.this, friendVo.getFromUserId(), SharedPrefereceHelper.getString("userid", ""), 
						friendVo.getUserIcon() );

				Log.d("userid",
						"==============="
								+ SharedPrefereceHelper.getString("userid",
										""));
				Log.d("fromeuserid",
						"===============" + friendVo.getFromUserId());
				Log.d("getUserIcon",
						"===============" + friendVo.getUserIcon());
				break;
			case R.id.baiban_imge :// 截屏
				// The screenshot is written first so the file at filePath exists when
				// HanDwritingActivity opens it.
				ScreenShot.shoot(FriendInfoActivity.this, filePath);
				Intent intent1 = new Intent(FriendInfoActivity.this,
						HanDwritingActivity.class);
				intent1.putExtra("path", filePath);
				startActivity(intent1);
				break;
			case R.id.set :
				dialog.showDialog();

				break;
			default :
				break;

		}
	}

	public void ShowPop() {
		pop = new SelectMorePopupWindow(FriendInfoActivity.this, popListener);
		// Vertical offset equals the title bar height plus the top of the content view, so the
		// popup lands just under the bar, 10 px in from the right.
		int height = findViewById(R.id.top).getHeight()
				+ getWindow().findViewById(android.R.id.content).getTop();
		pop.showAtLocation(moreSelect, Gravity.TOP | Gravity.RIGHT, 10, height);
		// 设置layout在PopupWindow中显示的位置
	}

	// 为弹出窗口popupwindow实现监听类
	class PopListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closes the popup before acting, so it is gone when the confirmation dialog or the
			// next screen appears.
			if (pop != null) {
				pop.dismiss();
			}
			switch (v.getId()) {
				case R.id.delete :
					showMyDialog(R.string.delete_friend);
					break;
				case R.id.rename :
					rename();
					break;
				default :
					break;
			}
		}

	}

	/**
	 * 重命名
	 */
	public void rename() {

		Intent inent = new Intent(FriendInfoActivity.this,
				ChangeFriendName.class);
		inent.putExtra("vo", friendVo);
		startActivity(inent);
		// This page is finished, so after renaming it is not resumed showing the old remark name.
		finish();
	}

	/**
	 * 删除好友
	 */
	public void delete() {
		HashMap<String, String> data = new HashMap<String, String>();

		// Falls back to userid when no fromUserId was received, the same rule parseResponse
		// applies before local cleanup.
		String userId = friendVo.getFromUserId();
		if (TextUtils.isEmpty(userId)) {
			userId = friendVo.getUserid();
		}

		data.put("friendId", userId);
		// The logged-in user's id from preferences, "" when none is saved.
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("friend/deleteFriendsCircle.ctl");
		nbRequest.sendRequest(m_handler, "friend/deleteFriendsCircle.ctl", data,
				"POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		// Dismisses the progress dialog for every reply, whichever handler delivered it.
		dismissProgressDialog();
		JSONObject jsonObj = request.getJSONObject();
		if (jsonObj != null) {
			try {
				if (jsonObj.has("code")) {
					Object obcode = jsonObj.get("code");
					String x = obcode.toString();
					// Responses with code "0" are handled. Any other code gets no UI change,
					// except a failure toast for the delete request.
					if ("0".equals(x)) {
						if (("friend/deleteFriendsCircle.ctl").equals(request
								.getUrl())) {
							showToast("\u5220\u9664\u597d\u53cb\u6210\u529f");
							// Local cleanup uses getFromUserId(), filled from userid as in delete().
							if (TextUtils.isEmpty(friendVo.getFromUserId())) {
								friendVo.setFromUserId(friendVo.getUserid());
							}
							// Local cleanup runs only after the server has returned code "0": the
							// database friend, then the chat records, then the broadcasts.
							DataBase.getInstance(this).deleteFriend(friendVo);// 删除好友
							UserSettingTable.deleteConsumeMsgById2(this, friendVo.getFromUserId());// 删除与此好友聊天的消息记录
							Intent intent = new Intent(
									"delete");
							AppApplication.getInstance()
							.getLocalBroadcastManager()
							.sendBroadcast(intent);// 发送刷新消息列表的广播
							// This broadcast carries the friend id and goes both system-wide and
							// to the local manager, so receivers of either kind see it before this
							// page finishes.
							Intent intent1 = new Intent();
							intent1.setAction("com.dorvonor.china.DEllITE");
							intent1.putExtra("friendid",
									friendVo.getFromUserId());
							sendBroadcast(intent1);
							AppApplication.getInstance()
							.getLocalBroadcastManager()
							.sendBroadcast(intent1);
							finish();
						} else {
							if (("getVaListByUserId.ctl")
									.equals(request.getUrl())) {
								// Each element contributes its vaName plus two spaces; names
								// ["A","B"] give "A  B  ", with trailing spaces. An empty array
								// leaves the text empty.
								JSONArray array = jsonObj
										.getJSONArray("body");

								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = (JSONObject) array
											.get(i);
									sb.append(object.getString("vaName"));
									sb.append("  ");// 中间空格链接

								}
								communityList.setText(sb.toString());
							} else {

								if (("user/getUserMsgByPhonenum.ctl").equals(request
										.getUrl())) {
									System.out
									.println("NetConstants.DETAILS_MSG  "
											+ jsonObj);
									JSONObject body = jsonObj
											.getJSONObject("body");
									// Cache the raw body, per friend, so a later network failure
									// can redraw his page from it via nowifi().
									SharedPrefereceHelper.putString("detalisjson" + friendVo.getUsername(), body.toString());
									nowifi(body.toString());
								} else if (("friend/deleteFriendsCircle.ctl")
										.equals(request.getUrl())) {
									showToast("\u5220\u9664\u597d\u53cb\u5931\u8d25");
								} else if (("getVaListByUserId.ctl")
										.equals(request.getUrl())) {

								}
							}
						}

					} else if (("friend/deleteFriendsCircle.ctl").equals(request
							.getUrl())) {
						showToast("\u5220\u9664\u597d\u53cb\u5931\u8d25");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 显示删除dialog
	 */
	public void showMyDialog(int msgStr) {
		// A new dialog is built only when none is showing, so repeated taps never stack
		// confirmations. msgStr is a string resource id.
		if (mDialog == null || (!mDialog.isShowing())) {

			mDialog = new AlertDialog.Builder(FriendInfoActivity.this)
					.setMessage(msgStr)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The request is sent first and the dialog closed after. The
									// outcome is reported later by parseResponse.
									delete();
									dialog.cancel();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.cancel();
								}
							}).create();
			mDialog.show();
		}
	}

	/**
	 * 用于处理更新UI
	 */
	Handler m_handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// RESPONSE_SUCCESS carries a finished request. If processError returns false,
				// parsing is skipped.
				case SysConstants.RESPONSE_SUCCESS :
					NBRequest request = (NBRequest) msg.obj;
					// Dismissed before processError, so the indicator closes even when parsing is
					// skipped.
					dismissProgressDialog();
					if (request != null) {
						DebugLog.logi("jstxActivity--->url: "
								+ request.getUrl() + ",m_requestTag: "
								+ request.getRequestTag());
						request.getCode();
						boolean m_error = processError(request);
						if (!m_error) {
							return;
						}
						parseResponse(request);
					}
					break;
				case SysConstants.DISSMISS :
					dismissProgressDialog();
					break;
				// NET_ERROR is a network failure. It falls back to the body cached by this friend's
				// last successful user-info response. If the cache is empty, nowifi() does nothing.
				case SysConstants.NET_ERROR :
					try {
						dismissProgressDialog();
						// The network-error message stays in a progress dialog while the cached
						// details are drawn.
						showProgressDialog("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u5f00\u542f");
						/* 如果请求服务器异常 加载联系人列表的缓存 */
						nowifi(SharedPrefereceHelper.getString("detalisjson" + friendVo.getUsername(), ""));
					} catch (Exception e) {
						e.printStackTrace();
						/* 如果请求服务器异常 加载联系人列表的缓存 */
						nowifi(SharedPrefereceHelper.getString("detalisjson" + friendVo.getUsername(), ""));
					}
					break;
				default :
					break;
			}
		}
	};
}
