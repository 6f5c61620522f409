/*
 * Shows the stored friend requests and lets the user accept one, delete one or clear them all.
 * getData loads rows from DataBase into users and builds newUser, a reversed copy that UserAdapter
 * renders. Accepting a row either opens FriendGrapActivity or posts a colleague request, whose
 * reply parseResponse handles. A code 0 reply or an addSuccess broadcast marks currentAgreeVo as
 * ADD_YES in the database, so an Agree tap must set currentAgreeVo first. On leaving, the
 * remaining row count goes back to the caller as the count extra.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.MinisecDB;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewPartnershipActivity extends NBActivity implements View.OnClickListener {

	private static final String TAG = "NewPartnershipActivity";

	// widget
	private ImageView m_btn_back;
	private Button m_btn_clear;
	private ListView friend_add_list;
	private TextView titlteName;
	// adapter
	private UserAdapter adapter;

	// model
	private List<FriendModel> users;
	/**
	 * Display list read by UserAdapter and the long-press handler, so list positions index this
	 * list, not users; it is usually the reverse of users.
	 */
	private List<FriendModel> newUser;

	// database
	private DataBase dataBase;
	private ProgressDialog progdia;

	// 本地广播
	private LocalBroadcastManager manger;
	/**
	 * Action matched by the receiver built in onCreate; that receiver is registered on the
	 * context, not through manger.
	 */
	public static final String BROADCAST_ACTION = "addSuccess";
	private BroadcastReceiver receiver;
	ImageDownLoad imageDownLoad;

	/**
	 * Row whose Agree button was tapped last; both the receiver and parseResponse write its
	 * ADD_YES flag back through DataBase.updateNewFriend.
	 */
	private FriendModel currentAgreeVo;

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; leaving the receiver registered after destroy
		// would leak this activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_partner_ship);

		imageDownLoad = ImageDownLoad.getInstance(this);
		// Resets the stored counters for the current user to "0" on opening this page; an empty
		// user id is passed when none is stored.
		MinisecDB.updateMinisecCount(getApplicationContext(),
				SharedPrefereceHelper.getString("userid", ""), "0", "0");

		// 注册广播
		manger = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (BROADCAST_ACTION.equals(action)) {
					// 修改列表标记
					currentAgreeVo.setIsFlag("ADD_YES");
					DataBase.getInstance(NewPartnershipActivity.this)
							.updateNewFriend(currentAgreeVo);

					users = DataBase.getInstance(getApplicationContext())
							.selectNewFriendListIfNoWifi();
					adapter.notifyDataSetChanged();
				}
			}
		};
		registerReceiver(receiver, filter);
		initView();
	}

	/**
	 * Fixed screenshot target on external storage; each whiteboard tap overwrites the same file
	 * before HanDwritingActivity opens it.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";

	private void initView() {
		getIntent().getIntExtra("flg", 0);

		dataBase = DataBase.getInstance(this);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		// getData must run before init, because attaching the adapter lets the ListView call
		// getCount, which reads newUser.
		getData();
		init();
	}

	/**
	 * 顶部数据展示
	 */
	private void getData() {
		users = dataBase.selectNewFriendListIfNoWifi();
		newUser = new ArrayList<FriendModel>();
		// Inserting each row at index 0 reverses the order: users [A, B, C] becomes newUser [C, B,
		// A].
		for (FriendModel f : users) {
			newUser.add(0, f);
		}

		System.out.println(users.size());

	}

	private void init() {

		// btn_file serves as the Clear button here; its label is set in code and taps go to
		// onClick.
		m_btn_clear = (Button) findViewById(R.id.btn_file);
		m_btn_clear.setText("清空");
		m_btn_clear.setOnClickListener(this);
		friend_add_list = (ListView) findViewById(R.id.friend_add_list);
		titlteName = (TextView) findViewById(R.id.client);
		titlteName.setText(R.string.new_friend);
		adapter = new UserAdapter();
		friend_add_list.setAdapter(adapter);

		friend_add_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// 列表显示的是 newUser
						FriendModel friendModel = newUser.get(position);
						// Deletion is keyed by sender id, so every stored request from that sender
						// is removed, not just the pressed row.
						showDeleteDialog(friendModel.getFromUserId());
						// Returning true consumes the long press so no normal item click follows
						// it.
						return true;
					}
				});

	}

	/**
	 * 普通添加好友
	 * 
	 * @param id
	 */
	private void getFriendList(final String id) {
		String isCompanyLogin = SharedPrefereceHelper.getString(
				"isCompanyLogin", "yes");

		if ("yes".equals(isCompanyLogin)) {
			// 企业关注
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("friendType", "0");
			data.put("id", id);

			NBRequest m_Request = new NBRequest();
			m_Request.sendRequest(m_handler, "friend/addFocus.ctl",
					data, "POST", "JSON");
		} else {

			HashMap<String, String> data = new HashMap<String, String>();
			data.put("friendType", "0");
			data.put("id", id);

			NBRequest m_Request = new NBRequest();
			m_Request.setUrl("friend/addFriend.ctl");
			m_Request.sendRequest(m_handler, "friend/addFriend.ctl",
					data, "POST", "JSON");
		}

	}

	/**
	 * 同事添加 请求
	 * 
	 * @param id
	 */
	private void AddFriendsFromColleague(String id) {

		HashMap<String, String> data = new HashMap<String, String>();
		// The message id is sent as msgid; m_handler is the callback target, and parseResponse
		// reads the reply as a JSON object with a numeric code.
		data.put("msgid", id);

		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler,
				"friend/applyToAddBlocFriends.ctl", data, "POST",
				"JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		JSONObject jsonObj = request.getJSONObject();
		// A missing JSON body is treated as a network failure and leaves the list and database
		// untouched.
		if (jsonObj == null) {
			showToast(R.string.net_connect_error);
			return;
		} else {

			try {
				// Integer.valueOf throws on a null or non-numeric code; the catch below swallows
				// that and nothing is shown.
				int code = Integer.valueOf(request.getCode());
				// Code 0 means success, and only it ends in the success dialog. Other codes skip
				// the local updates and show nothing.
				if (code == 0) {
					// 当前同意
					System.out.println("当前同意 ---" + currentAgreeVo.getUserNickName());
					// 修改列表标记
					currentAgreeVo.setIsFlag("ADD_YES");
					DataBase.getInstance(this).updateNewFriend(currentAgreeVo);

					users = DataBase.getInstance(getApplicationContext())
							.selectNewFriendListIfNoWifi();
					adapter.notifyDataSetChanged();

					// 更新好友
					UserSetting talkBean = new UserSetting();
					talkBean.setUserId(AppApplication.getIUserVo().getUserid());
					talkBean.setTalkId(currentAgreeVo.getUserid());
					talkBean.setGroupId(currentAgreeVo.getUserid());
					talkBean.setTalkerIconUrl(currentAgreeVo.getUserIcon());
					talkBean.setTalkTitle(currentAgreeVo.getUserNickName());
					talkBean.setTalkCount("0");
					talkBean.setTalkContent("你们已经是好友了现在可以聊天了");
					talkBean.setType("0");
					DateFormat format2 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String reTime = format2
							.format(new Date(System.currentTimeMillis()));
					talkBean.setTalkTime(reTime);
					talkBean.setTalkCount("0");
					UserSettingTable.insertConsumeMessageAddFriendSuccess(this, talkBean);

					// The chat-top broadcast goes through the application's LocalBroadcastManager
					// and the ADDFRIENDS one through the context, so each reaches only receivers
					// registered the same way.
					AppApplication.getInstance().getLocalBroadcastManager()
							.sendBroadcast(new Intent("com.rndchina.BROADCAST_CHAT_TOP"));

					// 增加好友刷新联系人列表
					Intent intent = new Intent();
					intent.setAction("ADDFRIENDS");
					intent.putExtra("addfriends", "1");
					sendBroadcast(intent);

					SharedPrefereceHelper.putString("intentActivity", "yes");
					showProgressDialog(R.string.btn_success, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			// 截屏保存后转入手写板页面进行编辑
			ScreenShot.shoot(NewPartnershipActivity.this, filePath);
			Intent intent3 = new Intent(NewPartnershipActivity.this,
					HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;

		case R.id.btn_file:
			showDeleteAllDialog();
			break;

		default:
			break;
		}
	}

	// 删除对话框
	private void showDeleteAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("清空列表？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clearing runs before dismiss; clearFriends also refreshes the list.
						clearFriends();
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 删除一条记录
	private void showDeleteDialog(final String from_user_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除").setMessage("删除本条记录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 执行删除
						SQLiteDatabase mdb = dataBase.getMdb();
						// Deletes directly in the new_user_friend table, then getData rebuilds
						// both lists so positions match the reversed order again.
						mdb.delete("new_user_friend", "from_user_id=?",
								new String[] { from_user_id });

						getData();
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	// 清空列表
	private void clearFriends() {
		// After deleting, newUser becomes the same list object as users rather than a reversed
		// copy; the next getData builds a separate copy again.
		DataBase.getInstance(this).deleteNewFriend();
		users = DataBase.getInstance(this).selectNewFriendListIfNoWifi();
		System.out.println("~~~~~~~~~~" + users.size());
		newUser = users;
		adapter.notifyDataSetChanged();
	}

	class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count comes from newUser, so it must be non-null before the adapter is attached.
			return newUser.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the FriendModel; code needing the model indexes
			// newUser directly, as the long-press handler does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;

			// Recycled rows reuse the Holder stored in their tag; only fresh rows are inflated and
			// tagged.
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.add_friends_number_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.friend_name);
				holder.content = (TextView) convertView.findViewById(R.id.connect_msg);
				holder.agreen = (Button) convertView.findViewById(R.id.agreen_btn);
				holder.headimg = (ImageView) convertView.findViewById(R.id.head_img_address);
				convertView.setTag(holder);
				imageDownLoad.downLoadImageUserIcon(holder.headimg,
						newUser.get(position).getUserIcon());
			}
			// 每次绑定都重设，避免复用的行打开旧位置的详情
			holder.headimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewPartnershipActivity.this,
							NewFirendDetailsActivity.class);
					FriendModel fm = newUser.get(position);
					Log.e("tag---", position + "");
					intent.putExtra("am", fm);
					startActivity(intent);
				}
			});

			// Captured on each bind so the Agree listener acts on this row's model even after the
			// view is recycled.
			final FriendModel vo = newUser.get(position);
			holder.agreen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentAgreeVo = vo;
					// userArea "1" marks a colleague request, accepted by a server call; any other
					// value opens FriendGrapActivity with sayHello=1 and the minaID, and
					// currentAgreeVo stays set so a later addSuccess broadcast can mark it.
					if ("1".equals(vo.getUserArea())) {
						// 同事添加
						AddFriendsFromColleague(vo.getMinaId());
					} else {
						Intent intent = new Intent(getApplicationContext(),
								FriendGrapActivity.class);
						intent.putExtra("sayHello", "1");
						intent.putExtra("minaID", vo.getMinaId());
						startActivity(intent);
					}
				}
			});
			holder.content.setText(vo.getContent());
			holder.name.setText(vo.getUserNickName());
			imageDownLoad.downLoadImageUserIcon(holder.headimg, vo.getUserIcon());
			System.out.println(NetConstants.HEADERIMAGE + vo.getUserIcon());
			// Both branches set text and enabled state, since a recycled row may still carry the
			// disabled state of a row already added.
			if ("ADD_YES".equals(vo.getIsFlag())) {
				holder.agreen.setText("已添加");
				holder.agreen.setEnabled(false);
			} else {
				holder.agreen.setEnabled(true);
				holder.agreen.setText("添加");
			}
			return convertView;
		}

		class Holder {
			public TextView name;
			public TextView content;
			public Button agreen;
			public ImageView headimg;
			public String faId;
		}
	}

	@Override
	public void LeftAction(View v) {
		// 页面关闭，返回消除个数
		List<FriendModel> newUser = DataBase.getInstance(this)
				.selectNewFriendListIfNoWifi();
		// Counts rows afresh from the database rather than from newUser, so deletions and clears
		// made here are reflected; a null result gives 0.
		int count = 0;
		if (newUser != null) {
			count = newUser.size();
		}
		Intent intent = new Intent();
		intent.putExtra("count", count);
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	public void onBackPressed() {
		// 页面关闭，返回消除个数
		List<FriendModel> newUser = DataBase.getInstance(this)
				.selectNewFriendListIfNoWifi();
		int count = 0;
		if (newUser != null) {
			count = newUser.size();
		}
		Intent intent = new Intent();
		intent.putExtra("count", count);
		setResult(RESULT_OK, intent);

		finish();
	}

}
