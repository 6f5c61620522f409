/*
 * Shows a pull-to-refresh list of group circles and their shared posts, and lets the user praise
 * posts, comment on them, reply to comments, and delete their own posts or comments. Every server
 * call is sent through NBRequest with resultHandler, and parseResponse picks the branch by the
 * request URL. The adapter callbacks first store circlePos, shareContentPos and, for comments,
 * shareId and delCommentPos. parseResponse then patches that one item in circleShareList and
 * updateItem redraws only its row. A broadcast receiver registered in onStart shows a new-share
 * notice, keeps per-group talk counts in UserSettingTable, or refreshes the list. A draggable
 * floating button opens the publish screen, and its position is kept in SharedPrefereceHelper.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.CircleSharePublishActivity;
import com.dorvonor.china.jstx.activity.SharePicCommentActivity;
import com.dorvonor.china.jstx.adapter.CircleShareShowAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.ShareContentModel;
import com.dorvonor.china.jstx.model.ShareModel;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.FaceMapTools;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The refresh listener serves the list, the click listener serves the buttons wired in
 * setListener, and the touch listener drags img_circlePub.
 */
public class CircleShareFragment extends SuperFragment implements
		PullToRefreshBase.OnRefreshListener2, View.OnClickListener, View.OnTouchListener {

	// 控件全局变量
	private PullToRefreshListView pullRefresh_circle;// 上拉下来刷新view
	private Button btn_send;// 评论发送按钮
	private ListView lv_circle;// listView
	private TextView tv_shareNotice; // 提示徐的分享的文本显示
	private ImageView img_reply, img_face;// 评论图片显示按钮 ，表情显示按钮
	private EditText edt_reply;// 用户输入评论内容的地方
	private ImageView img_circlePub;
	private View rel_reply;// 评论框
	// 表情图片显示部分
	private View face_ll;// 表情显示部分
	private ViewPager face_pager;// 表情滑动页
	// 表情指引
	private CirclePageIndicator indicator;
	// 输入法管理器
	private InputMethodManager inputMethodManager;
	// 适配器
	private CircleShareShowAdapter adapter;
	// 分享model列表
	private ArrayList<ShareModel> circleShareList = new ArrayList<ShareModel>();
	// 请求参数部分
	private String shareId;// 分享Id 点赞，删除，发送评论时用到
	/**
	 * Set by setReplyLayoutShow. When replying to a comment, replyUserId and replyUserName belong
	 * to that comment's author and pId is its id. When commenting on the share directly, they are
	 * the logged-in user and pId is empty. These values are sent by sendCommentContent and passed
	 * to the picture-comment screen.
	 */
	private String replyUserId;// 发送评论时用户Id
	private String pId;// 发送评论时被回复评论的Id
	private String replyUserName;// 发送评论时评论人
	// 点击的哪组圈子Pos,当点击某组圈子index创建并替换后，将其保存下来便于更新用，;以及圈子的分享内容Pos
	private int circlePos, shareContentPos;
	// 要删除的评论在集合中的pos
	private int delCommentPos;
	// 登录用户的userId
	private String userid;
	// 拖动发起圈子分享按钮时的触摸偏移
	private int _xDelta, _yDelta;

	// 请求码
	public static final int COMMENT_REPLY = 20;
	/**
	 * Request code for the publish screen opened from onTouch; onActivityResult refreshes the list
	 * when it returns RESULT_OK.
	 */
	public static final int REQUEST_CIRCLE_SHARE_PUBLISH = 21;
	/**
	 * Kept in step with onHiddenChanged and false until the first change; the receiver shows the
	 * new-share notice only while this is false.
	 */
	private boolean isHidden;// 当前界面是否隐藏
	/**
	 * Reloaded from dataBase for every circle while a getGroupCircleInfo response is parsed.
	 */
	private ArrayList<FriendModel> listUsers;
	private DataBase dataBase;

	// 注册广播
	public void onStart() {
		super.onStart();
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("new_mes_qun_share");
		intentFilter.addAction("UpdateMsg");
		intentFilter.addAction("ACTION_CHAT_TITLE_CHANGE");
		// Registers only while the field is null, so repeated onStart calls do not register the
		// receiver twice; onDestroy unregisters it and sets the field back to null.
		if (receiver == null) {
			receiver = new MyReceiver();
			getActivity().registerReceiver(receiver, intentFilter);
		}
	};

	/**
	 * Handles the three actions registered in onStart. A new share updates the notice and the
	 * group's stored talk count; the other two actions put the list into its refreshing state.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("new_mes_qun_share")) {
				// 新的分享动态
				String fromGroupId = intent.getStringExtra("fromGroupId");
				// The notice text is set only while the fragment is visible. A broadcast that
				// arrives while it is hidden clears any notice instead.
				if (isHidden == false) {
					String groupName = intent.getStringExtra("groupName");
					tv_shareNotice.setText(groupName + "有新的分享动态！！");
					tv_shareNotice.setVisibility(View.VISIBLE);
				} else {
					tv_shareNotice.setVisibility(View.GONE);
				}
				// With a non-empty group id, a missing row is created with talk count "0", and an
				// existing row has its count raised by one, for example from "3" to "4". Only the
				// first matching row is used, and its stored count must parse as an int.
				if (!TextUtils.isEmpty(fromGroupId)) {
					ArrayList<UserSetting> itemList = UserSettingTable
							.getCircleInfo(mContext, userid, fromGroupId);
					if (null == itemList || itemList.size() == 0) {
						UserSetting talkBean = new UserSetting();
						talkBean.setType("1");
						talkBean.setIsOffice("1");
						talkBean.setGroupId(fromGroupId);
						talkBean.setUserId(userid);
						talkBean.setCompanyId("-1");
						talkBean.setTalkCount("0");
						UserSettingTable.insertConsumeMessage(mContext,
								talkBean);
					} else {
						UserSetting userSetting = itemList.get(0);
						String talkCount = userSetting.getTalkCount();
						int count = Integer.parseInt(talkCount) + 1;
						userSetting.setTalkCount(count + "");
						UserSettingTable.updateGroupMessageById(mContext,
								userSetting);
					}
				}

			} else if (action.equals("UpdateMsg")
					|| action.equals("ACTION_CHAT_TITLE_CHANGE")) {
				// 刷新圈子列表
				pullRefresh_circle.setRefreshing();
			}
		}
	}

	// 广播服务对象
	private BroadcastReceiver receiver;

	/**
	 * The layout whose views findView looks up in mBaseView.
	 */
	@Override
	public int getLayoutId() {
		return R.layout.circle_share;
	}

	/**
	 * findView must run before setDataAdapter, setViewMoveListener, setListener and initFace,
	 * because they all use the views and the input method manager it sets up. The first circle
	 * request is sent before that, by loadCircleNames.
	 */
	@Override
	public void initView() {
		// 获取Id
		userid = SharedPrefereceHelper.getString("userid", "");
		loadCircleNames();
		findView();
		// 适配器设配
		setDataAdapter();
		// 根据上次关闭的点/开启的点确认位置
		setViewMoveListener();
		setListener();
		// 表情
		initFace();
	}

	/**
	 * Places the floating publish button at its saved margins. If either saved margin is 0, it
	 * falls back to 100 and 150 and saves those. For example, saved left 0 and top 300 become left
	 * 100 and top 150. The same -250 right and bottom margins are set again in onTouch on every
	 * move.
	 */
	private void setViewMoveListener() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				img_circlePub.getLayoutParams().width, img_circlePub
						.getLayoutParams().height);
		// 获取上次保存的坐标点
		int leftMargin = SharedPrefereceHelper.getInt("leftMargin", 0);
		int topMargin = SharedPrefereceHelper.getInt("topMargin", 0);
		if (leftMargin != 0 && topMargin != 0) {
			layoutParams.leftMargin = leftMargin;
			layoutParams.topMargin = topMargin;
		} else {
			layoutParams.leftMargin = 100;
			layoutParams.topMargin = 150;
			SharedPrefereceHelper.putString("leftMargin",
					layoutParams.leftMargin);
			SharedPrefereceHelper.putString("topMargin", layoutParams.topMargin);
		}
		layoutParams.bottomMargin = -250;
		layoutParams.rightMargin = -250;

		img_circlePub.setLayoutParams(layoutParams);
		// onTouch returns true for every event, so taps on this button are handled in its
		// ACTION_UP branch and not in onClick, whose switch has no case for it.
		img_circlePub.setOnClickListener(this);
		img_circlePub.setOnTouchListener(this);
	}

	/**
	 * Keeps isHidden equal to hidden before passing the change on.
	 */
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			isHidden = false;
		} else {
			isHidden = true;
		}
		super.onHiddenChanged(hidden);
	}

	// 适配器设配 ---填充数据
	private void setDataAdapter() {
		// 获取输入法对象
		inputMethodManager = (InputMethodManager) edt_reply.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each callback stores the tapped positions in fields before acting. The server replies
		// only carry a code and a body, so parseResponse uses these stored positions to find the
		// item to patch.
		adapter = new CircleShareShowAdapter(getActivity(), circleShareList) {
			/********************************** adapter回调方法 **************************************************/
			@Override
			protected void changePraiseStatus(int priseCirclePos,
					int priseContentPos, String fmId) {
				// Praise needs no confirmation; the request goes out at once and the response
				// flips the praise state locally.
				circlePos = priseCirclePos;
				shareContentPos = priseContentPos;
				// 请求服务器
				praiseShareContent(fmId);
			}

			// 点击评论：删除自己的评论，或显示回复框
			@Override
			public void controlReplyShow(int commentCirclePos,
					int commentShareContentPos, String fmId,
					UserReplayModel replyModel, int commentPos) {
				circlePos = commentCirclePos;
				shareContentPos = commentShareContentPos;
				shareId = fmId;
				delCommentPos = commentPos;
				// A null replyModel means the user tapped to comment on the share itself. A
				// comment whose replyUserId is the logged-in user's id offers deletion; any other
				// comment opens the reply box addressed to its author.
				if (replyModel != null) {
					// 回复其他人的(或者删除)评论
					if (SharedPrefereceHelper.getString("userid", "").equals(
							replyModel.getReplyUserId())) {
						// Captured as final for the dialog callback. The response removes the
						// comment by delCommentPos, which was stored above.
						final String commentId = replyModel.getId();
						// 删除自己的评论
						DialogUtils.showAlertDialog(getActivity(), "删除",
								"删除该条评论?", new DialogUtils.ClickCallBack() {
									@Override
									public void okClick() {
										delMyPubComment(commentId);
									}

									@Override
									public void cancleClick() {

									}
								});

					} else {
						// 回复别人的
						setReplyLayoutShow(replyModel);
					}
				} else {
					// 我也回复一句
					setReplyLayoutShow(null);
				}
			}

			// 删除自己发布的分享
			@Override
			protected void deleteCircleMyPubShare(int delCirclePos,
					int delShareContentPos, final String fmId) {
				// shareId is not changed here; the share id goes straight to the delete request.
				circlePos = delCirclePos;
				shareContentPos = delShareContentPos;
				DialogUtils.showAlertDialog(getActivity(), "删除", "是否删除该条分享",
						new DialogUtils.ClickCallBack() {
							@Override
							public void okClick() {
								delMyPubCircleShare(fmId);
							}

							@Override
							public void cancleClick() {

							}
						});

			}

			// 刷新该圈子项的显示
			@Override
			protected void upDateCommentUIStatus(int upDateCirclePos) {
				// Redraws only the one circle row, through updateItem.
				updateItem(upDateCirclePos);

			}
		};
		// 下拉刷新设置
		pullRefresh_circle.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The adapter wraps circleShareList itself; parseResponse changes that list and then hands
		// the same list back through changeData.
		lv_circle.setAdapter(adapter);
		pullRefresh_circle.setRefreshing();
	}

	// 是回复别人，还是直接评论分享
	private void setReplyLayoutShow(UserReplayModel replyModel) {
		// Replying to someone always shows the box, focuses it and opens the keyboard. Commenting
		// on the share toggles instead: a second tap while the box is open hides the box and the
		// keyboard. Both paths reset the reply target fields used by sendCommentContent.
		if (replyModel != null) {
			// 回复别人
			rel_reply.setVisibility(View.VISIBLE);
			edt_reply.requestFocus();
			// 弹出输入法
			inputMethodManager.showSoftInput(edt_reply, 0);
			replyUserName = replyModel.getReplyUserName();
			edt_reply.setHint("回复:" + replyModel.getReplyUserName());
			replyUserId = replyModel.getReplyUserId();
			pId = replyModel.getId();
		} else {
			// 直接评论分享
			replyUserId = SharedPrefereceHelper.getString("userid", "");
			replyUserName = SharedPrefereceHelper.getString("userNickName", "");
			pId = "";
			if (rel_reply.getVisibility() == View.VISIBLE) {
				rel_reply.setVisibility(View.GONE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							edt_reply.getWindowToken(), 0);
				}
			} else {
				rel_reply.setVisibility(View.VISIBLE);
				edt_reply.requestFocus();
				edt_reply.setHint("我也说一句...");
				inputMethodManager.showSoftInput(edt_reply, 0);
			}

		}
	}

	// 控件根据ID找控件
	private void findView() {
		// The field is set here because initView calls findView before anything else reads
		// dataBase.
		dataBase = DataBase.getInstance(mContext);
		tv_shareNotice = (TextView) mBaseView
				.findViewById(R.id.tv_shareNotice);
		rel_reply = mBaseView.findViewById(R.id.replyLayout);
		img_reply = (ImageView) mBaseView.findViewById(R.id.img_reply);
		img_face = (ImageView) mBaseView.findViewById(R.id.img_face);
		edt_reply = (EditText) mBaseView.findViewById(R.id.edt_reply);
		btn_send = (Button) mBaseView.findViewById(R.id.btn_send);
		img_circlePub = (ImageView) mBaseView.findViewById(R.id.img_circlePub);
		face_ll = mBaseView.findViewById(R.id.face_ll);
		face_pager = (ViewPager) mBaseView.findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) mBaseView
				.findViewById(R.id.indicator);
		pullRefresh_circle = (PullToRefreshListView) mBaseView
				.findViewById(R.id.scroll_parent);
		// The inner ListView. The adapter, the header count and the child lookups in updateItem
		// all work on it, not on the pull-to-refresh wrapper.
		lv_circle = pullRefresh_circle.getRefreshableView();
		// 触摸列表时隐藏评论框和输入法
		lv_circle.setOnTouchListener(new View.OnTouchListener() {
					// Returning false lets the list still scroll and take taps after the reply box
					// and keyboard are dismissed.
					public boolean onTouch(View v, MotionEvent event) {
						if (rel_reply.getVisibility() == View.VISIBLE) {
							rel_reply.setVisibility(View.GONE);
						}
						// Hides the keyboard on every touch, even when the reply box was already
						// gone.
						inputMethodManager.hideSoftInputFromWindow(
								rel_reply.getWindowToken(), 0);
						return false;
					}

				});
	}

	// 表情初始化
	private void initFace() {
		// The instance is not stored; only the work done by its constructor with the indicator,
		// edit box and pager is used.
		new FaceMapTools(getActivity(), indicator, edt_reply, face_pager);
	}

	/**
	 * The floating button's listeners are set in setViewMoveListener, not here.
	 */
	private void setListener() {
		// 上拉下来刷新
		pullRefresh_circle.setOnRefreshListener(this);
		img_face.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		img_reply.setOnClickListener(this);
		tv_shareNotice.setOnClickListener(this);
	}

	/**
	 * 删除自己发的评论
	 * 
	 * @param commentId
	 */
	private void delMyPubComment(String commentId) {
		// The response branch removes the comment at delCommentPos, inside the share at circlePos
		// and shareContentPos, all stored by controlReplyShow before the dialog was shown.
		showProgressDialog("删除评论中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		String userid = SharedPrefereceHelper.getString("userid", "");
		data.put("userid", userid);
		data.put("commentsId", commentId);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(resultHandler, "partner/delComments.ctl",
				data, "POST", "JSON");
	}

	/**
	 * 点击发送评论
	 * 
	 * @param content
	 */
	private void sendCommentContent(String content) {
		// 发送请求
		showProgressDialog("上传评论中...", true);
		// shareId, replyUserId and pId come from the last controlReplyShow call. For a direct
		// comment, replyUserId is the user's own id and pId is empty.
		HashMap<String, String> commentMap = new HashMap<String, String>();
		commentMap.put("userid", SharedPrefereceHelper.getString("userid", ""));
		commentMap.put("content", content);
		commentMap.put("fmId", shareId);
		commentMap.put("replyUserId", replyUserId);
		commentMap.put("pId", pId);
		NBRequest request = new NBRequest();
		request.sendRequest(resultHandler, "group/groupCommentMsg.ctl",
				commentMap, "POST", "JSON");
	}

	/**
	 * 删除自己发的分享
	 * 
	 * @param fmId
	 */
	private void delMyPubCircleShare(String fmId) {
		// On success, parseResponse removes the share at shareContentPos from the circle at
		// circlePos.
		showProgressDialog("删除分享中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		String userid = SharedPrefereceHelper.getString("userid", "");
		data.put("userid", userid);
		data.put("fmId", fmId);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(resultHandler,
				"group/deleteGroupCircleMsg.ctl", data,
				"POST", "JSON");
	}

	/**
	 * 点赞/取消
	 * 
	 * @param fmId
	 */
	private void praiseShareContent(String fmId) {
		// No progress dialog is shown for praise, unlike the other requests. parseResponse still
		// calls dismissProgressDialog for its response.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("fmId", fmId);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(resultHandler,
				"partner/praiseFootprintMsg.ctl", data,
				"POST", "JSON");
	}

	/**
	 * 加载圈子数据
	 * 
	 */
	private void loadCircleNames() {
		// Also called by onPullDownToRefresh. Both parseResponse and netErrorOperation end the
		// refresh state and dismiss this dialog.
		showProgressDialog("正在加载中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("bloc", SharedPrefereceHelper.getString("blocNo", ""));
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(resultHandler, "group/getGroupCircleInfo.ctl",
				data, "POST", "JSON");
	}

	/**
	 * The refresh state and the dialog are closed first, for every response, before branching. The
	 * URL comparisons must match the paths passed to sendRequest exactly.
	 */
	@Override
	public void parseResponse(NBRequest request) {
		// 关闭上拉下来刷新操作等待框
		pullRefresh_circle.onRefreshComplete();
		// 关闭对话框
		dismissProgressDialog();
		String url = request.getUrl();
		JSONObject object = request.getJSONObject();
		// A null body shows an error toast and changes nothing.
		if (object != null) {
			int code = object.optInt("code");
			// Code 0 means success. On failure, only the comment and the two delete requests show
			// a toast; failed praise and load requests are silent.
			if (code == 0) {
				if (url.equals("group/getGroupCircleInfo.ctl")) {
					// 圈子分享集合
					JSONArray circleArray = object.optJSONArray("body");
					// The list is emptied before it is rebuilt, so a missing body leaves the list
					// empty.
					circleShareList.clear();
					if (circleArray != null) {
						for (int i = 0, length = circleArray.length(); i < length; i++) {
							JSONObject circleObject = circleArray
									.optJSONObject(i);
							ShareModel shareModel = JSONToClassUtils
									.toConverShareModel(circleObject);

							// For every circle in turn, the rows from selectCircleList are passed
							// to deletes with "1". Then the same list, with a model for this group
							// added (group id as userid, userArea "1"), is passed to
							// insertFriends.
							listUsers = (ArrayList<FriendModel>) dataBase
									.selectCircleList();
							dataBase.deletes(listUsers, "1");
							String groupId = circleObject.optString("groupId");
							String groupname = circleObject
									.optString("groupNickName");
							FriendModel friendModel = new FriendModel();
							friendModel.setFromUserId(userid);
							friendModel.setUserNickName(groupname);
							friendModel.setUserid(groupId);
							friendModel.setUserArea("1");
							listUsers.add(friendModel);
							DataBase.getInstance(getActivity())
									.insertFriends(listUsers);

							// 插入用户消息数据表
							UserSetting talkBean = new UserSetting();
							talkBean.setType("1");
							talkBean.setIsOffice("1");
							talkBean.setGroupId(groupId);
							talkBean.setTalkCount("0");
							talkBean.setUserId(userid);
							talkBean.setCompanyId("-1");
							talkBean.setTalkContent("");
							talkBean.setTalkTitle(groupname);
							talkBean.setObligate2("1");
							// Looks up the group's message row by user, group, company id and the
							// "isOffice" preference. If none is found, talkBean is inserted and
							// the unread count is "0". Otherwise the unread count is the stored
							// talk count, for example "5" gives an unread count of "5".
							ArrayList<UserSetting> itemList = UserSettingTable
									.selectMsgListFromArgs(
											mContext,
											null,
											"userId=? and groupId=? and companyId=? and isOffice=?",
											new String[] {
													userid,
													groupId,
													AppApplication.getCompanyId(),
													SharedPrefereceHelper
															.getString(
																	"isOffice",
																	"") }, null);
							if (null == itemList || itemList.size() == 0) {

								UserSettingTable.insertConsumeMessage(mContext,
										talkBean);
								shareModel.setUnReadCount("0");
							} else {
								UserSetting setting = itemList.get(0);
								String talkCount = setting.getTalkCount();
								shareModel.setUnReadCount(talkCount);
							}
							circleShareList.add(shareModel);
						}
					}
					// Passes the same list instance the adapter was built with.
					adapter.changeData(circleShareList);
				} else if (url.equals("group/groupCommentMsg.ctl")) {
					ToastUtils.showToast(getActivity(), "评论成功");
					// 直接把这条评论添加到相应的list中并局部刷新此项，不通知adapter整体刷新
					JSONObject msgObj = object.optJSONObject("message");
					// Uses the positions stored by controlReplyShow before the box opened. A null
					// comment list is replaced and then set back on the model.
					ShareModel shareModel = circleShareList.get(circlePos);
					ArrayList<ShareContentModel> shareContentList = shareModel
							.getShareContentList();
					ShareContentModel shareContentModel = shareContentList
							.get(shareContentPos);
					ArrayList<UserReplayModel> commentList = shareContentModel
							.getCommentList();
					if (commentList == null) {
						commentList = new ArrayList<UserReplayModel>();
					}
					UserReplayModel replyModel = new UserReplayModel();
					replyModel.setReplayImgUrlList(null);
					// 用于接收评论，限定回复关系
					replyModel.setPublishUserName(replyUserName);
					replyModel.setPublishUserId(replyUserId);
					replyModel.setReplyUserName(SharedPrefereceHelper.getString(
							"userNickName", ""));
					replyModel.setReplyUserId(SharedPrefereceHelper.getString(
							"userid", ""));
					// Must be read before edt_reply is cleared two steps below. Unlike the text
					// that was sent, it is not trimmed.
					replyModel.setContent(edt_reply.getText().toString());
					replyModel.setId(msgObj.optString("id"));
					replyModel.setpId(msgObj.optString("pId"));
					commentList.add(replyModel);
					shareContentModel.setCommentList(commentList);
					updateItem(circlePos);
					edt_reply.setText("");
					// The box is visible at this point, so this call hides the box and the
					// keyboard and resets replyUserId to self and pId to empty.
					setReplyLayoutShow(null);
				} else if (url.equals("partner/praiseFootprintMsg.ctl")) {
					// 点赞 或者取消点赞item显示状态调整
					ShareModel shareModel = circleShareList.get(circlePos);
					ArrayList<ShareContentModel> shareContentList = shareModel
							.getShareContentList();
					ShareContentModel shareContentModel = shareContentList
							.get(shareContentPos);

					String praiseUsers = shareContentModel.getPraiseUsers();
					String userNickName = SharedPrefereceHelper.getString(
							"userNickName", "");
					// Toggles the praise state locally without refetching. Praising appends the
					// nickname, so "a,b" becomes "a,b,c" for user c. Unpraising with one name
					// clears the list; with several names, it removes the first match of the
					// user's nickname, so "a,c,b" becomes "a,b". A missing name leaves the list
					// unchanged.
					if (shareContentModel.getPraiseStatus() == 0) {
						shareContentModel.setPraiseStatus(1);
						if (TextUtils.isEmpty(praiseUsers)) {
							shareContentModel.setPraiseUsers(userNickName);
						} else {
							shareContentModel.setPraiseUsers(praiseUsers + ","
									+ userNickName);
						}
					} else {
						shareContentModel.setPraiseStatus(0);
						if (!TextUtils.isEmpty(praiseUsers)) {
							String[] split = praiseUsers.split(",");
							if (split.length == 1) {
								shareContentModel.setPraiseUsers("");
							} else {
								ArrayList<String> names = new ArrayList<String>(
										Arrays.asList(split));
								names.remove(userNickName);
								praiseUsers = TextUtils.join(",", names);
								shareContentModel.setPraiseUsers(praiseUsers);
							}
						}
					}
					updateItem(circlePos);
				} else if (url.equals("group/deleteGroupCircleMsg.ctl")) {
					// 删除圈子中自己发布的内容
					ToastUtils.showToast(getActivity(), "删除成功");
					ShareModel shareModel = circleShareList.get(circlePos);
					ArrayList<ShareContentModel> shareContentList = shareModel
							.getShareContentList();
					// remove(int) drops the share at that index, and the rows after it shift down
					// by one.
					shareContentList.remove(shareContentPos);
					shareModel.setShareContentList(shareContentList);
					updateItem(circlePos);
				} else if (url.equals("partner/delComments.ctl")) {
					// 删除自己发布的评论
					ToastUtils.showToast(getActivity(), "删除成功");
					ShareModel shareModel = circleShareList.get(circlePos);
					ArrayList<ShareContentModel> shareContentList = shareModel
							.getShareContentList();
					ShareContentModel shareContentModel = shareContentList
							.get(shareContentPos);
					ArrayList<UserReplayModel> commentList = shareContentModel
							.getCommentList();
					// Removes the comment only when delCommentPos is a valid index; otherwise the
					// list is left as it is.
					if (commentList != null && commentList.size() > delCommentPos) {
						commentList.remove(delCommentPos);
					}
					shareContentModel.setCommentList(commentList);
					updateItem(circlePos);
				}
			} else {
				if (url.equals("group/groupCommentMsg.ctl")) {
					ToastUtils.showToast(getActivity(), "评论失败");
				} else if (url.equals("group/deleteGroupCircleMsg.ctl")) {
					ToastUtils.showToast(getActivity(), "删除分享失败");
				} else if (url.equals("partner/delComments.ctl")) {
					ToastUtils.showToast(getActivity(), "删除评论失败");
				}
			}
		} else {
			// 返回数据为空，提醒用户请联系管理员
			ToastUtils.showToast(getActivity(), "数据错误，请联系管理员");
		}

	}

	/**
	 * Does the same cleanup as parseResponse before the toast, so the spinner and the dialog do
	 * not stay open after a network failure.
	 */
	@Override
	protected void netErrorOperation(NBRequest request) {
		dismissProgressDialog();
		pullRefresh_circle.onRefreshComplete();
		ToastUtils.showToast(getActivity(), "网络异常");
		super.netErrorOperation(request);
	}

	/**
	 * 局部区域刷新
	 * 
	 * @param handlerPos
	 */
	private void updateItem(final int handlerPos) {
		// 获取屏幕第一个item条目
		final int firstVisiblePosition = lv_circle.getFirstVisiblePosition();
		// 获取屏幕最后一个item条目
		final int lastVisiblePosition = lv_circle.getLastVisiblePosition();
		// 该圈子项在屏幕中可见时才刷新
		if (handlerPos + lv_circle.getHeaderViewsCount() >= firstVisiblePosition
				&& handlerPos <= lastVisiblePosition) {
			// The row is rebound only if it is on screen. The child index adds the header count.
			// For example, with 1 header, first visible 0 and handlerPos 2, child 3 is passed to
			// getView, which rebinds that existing view in place instead of refreshing the whole
			// list.
			View view = lv_circle.getChildAt(handlerPos - firstVisiblePosition
					+ lv_circle.getHeaderViewsCount());
			adapter.getView(handlerPos, view, lv_circle);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击表情按钮
		case R.id.img_face:
			// The emoji panel and the keyboard take turns: hiding the panel opens the keyboard,
			// and showing it closes the keyboard.
			if (face_ll.getVisibility() == View.VISIBLE) {
				face_ll.setVisibility(View.GONE);
				/* 打开键盘 */
				inputMethodManager.showSoftInput(edt_reply, 0);

			} else {
				face_ll.setVisibility(View.VISIBLE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							edt_reply.getWindowToken(), 0);
				}
			}
			break;
		// 发送信息
		case R.id.btn_send:
			// Text that is empty after trimming is rejected before any request is made.
			String content = edt_reply.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showToast(getActivity(), "请填写要评论的内容！");
				return;
			}
			sendCommentContent(content);
			break;
		// 发送内容和图片
		case R.id.img_reply:
			// Sends the same reply target (shareId, replyUserId, pId, replyUserName) to the
			// picture-comment screen, with up to 3 pictures. Its result returns under
			// COMMENT_REPLY.
			Intent intent = new Intent(getActivity(),
					SharePicCommentActivity.class);
			intent.putExtra("type", 1);// 类型1 圈子分享评论
			intent.putExtra("maxPicNum", 3);
			intent.putExtra("fmId", shareId);
			intent.putExtra("replyUserId", replyUserId);
			intent.putExtra("pId", pId);
			intent.putExtra("replyUserName", replyUserName);
			rel_reply.setVisibility(View.GONE);
			// 隐藏输入法
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(
						edt_reply.getWindowToken(), 0);
			}
			// Started through the host activity, not the fragment, with the COMMENT_REPLY request
			// code.
			getActivity().startActivityForResult(intent, COMMENT_REPLY);
			break;
		// Tapping the new-share notice hides it and puts the list into its refreshing state.
		case R.id.tv_shareNotice:
			tv_shareNotice.setVisibility(View.GONE);
			pullRefresh_circle.setRefreshing();
			break;
		}
	}

	/**************************************** 回调 ****************************************/
	/**
	 * 处理评论回复和发布分享的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case COMMENT_REPLY:
			// Appends the returned comment to the share at the stored circlePos and
			// shareContentPos, creating the list if it is null, then redraws that row.
			if (getActivity().RESULT_OK == resultCode && data != null) {
				UserReplayModel replyMode = (UserReplayModel) data
						.getSerializableExtra("replyModel");
				// 刷新这一项的布局
				ShareModel shareModel = circleShareList.get(circlePos);
				ArrayList<ShareContentModel> shareContentList = shareModel
						.getShareContentList();
				ShareContentModel shareContentModel = shareContentList
						.get(shareContentPos);
				ArrayList<UserReplayModel> commentList = shareContentModel
						.getCommentList();
				// 注意此个不能为空，最好直接服务器判断
				if (commentList == null) {
					commentList = new ArrayList<UserReplayModel>();
				}
				commentList.add(replyMode);
				shareContentModel.setCommentList(commentList);
				updateItem(circlePos);
			}
			break;
		// 发布圈子分享后返回
		case REQUEST_CIRCLE_SHARE_PUBLISH:
			if (getActivity().RESULT_OK == resultCode) {
				// 发表成功后刷新列表
				pullRefresh_circle.setRefreshing();
			}
			break;
		default:
			break;
		}
	}


	/**************************************** 触摸事件 ****************************************/
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Raw screen coordinates, so the offsets stay correct while the button itself moves.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// Stores the finger's offset from the margins so the button does not jump. For
			// example, a finger at 300 with leftMargin 100 gives 200; moving the finger to 350
			// sets leftMargin to 150.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			break;
		case MotionEvent.ACTION_UP:
			// Compares the saved position with the last position written during moves. If both
			// axes differ by less than 10, the touch counts as a tap and opens the publish screen.
			// Otherwise the new position is saved. For example, saved 100,150 and moved 104,152
			// counts as a tap.
			int leftMargin = SharedPrefereceHelper.getInt("leftMargin", 0);
			int topMargin = SharedPrefereceHelper.getInt("topMargin", 0);
			int layoutParamsleftMargin = SharedPrefereceHelper.getInt(
					"layoutParamsleftMargin", 0);
			int layoutParamstopMargin = SharedPrefereceHelper.getInt(
					"layoutParamstopMargin", 0);

			if (Math.abs(leftMargin - layoutParamsleftMargin) < 10
					&& Math.abs(topMargin - layoutParamstopMargin) < 10) {
				// 去往圈子发表界面
				Intent intent = new Intent(getActivity(),
						CircleSharePublishActivity.class);
				getActivity().startActivityForResult(intent,
						REQUEST_CIRCLE_SHARE_PUBLISH);
			} else {
				SharedPrefereceHelper.putString("leftMargin",
						layoutParamsleftMargin);
				SharedPrefereceHelper.putString("topMargin",
						layoutParamstopMargin);
			}
			break;

		case MotionEvent.ACTION_MOVE:

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();// 取控件当前的布局参数
			layoutParams.leftMargin = X - _xDelta;
			layoutParams.topMargin = Y - _yDelta;
			// Keeps the top margin between 0 and the container height minus the button height. The
			// left margin is clamped only at 0.
			if (layoutParams.topMargin < 0) {
				layoutParams.topMargin = 0;
			} else if (layoutParams.topMargin > mBaseView.getHeight()
					- view.getHeight()) {
				layoutParams.topMargin = mBaseView.getHeight() - view.getHeight();
			}

			if (layoutParams.leftMargin < 0) {
				layoutParams.leftMargin = 0;
			}

			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			// Saved on every move, so ACTION_UP can compare it with the last saved position.
			SharedPrefereceHelper.putString("layoutParamsleftMargin",
					layoutParams.leftMargin);
			SharedPrefereceHelper.putString("layoutParamstopMargin",
					layoutParams.topMargin);
			break;
		}
		// Consumes every event, so the drag receives the whole gesture.
		return true;
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Hides any new-share notice before reloading the circles.
		tv_shareNotice.setVisibility(View.GONE);
		loadCircleNames();
	}

	/**
	 * The mode is PULL_FROM_START, set in setDataAdapter, so only pull-down refresh is enabled.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void dissmisshead() {

	}

	/**************************************** 数据 ****************************************/
	@Override
	public void notifyData() {

	}

	@Override
	public void loadData() {

	}

	/**
	 * 在销毁时注销广播
	 */
	@Override
	public void onDestroy() {
		// Unregisters only when a receiver exists and the fragment is still attached. Setting the
		// field to null lets onStart register a new receiver later.
		if (receiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}

		super.onDestroy();
	}

	// 刷新数据
	public void RefreshData() {
		// Public entry for the host to reload, in the same way a tap on the notice does.
		pullRefresh_circle.setRefreshing();
	}
}
