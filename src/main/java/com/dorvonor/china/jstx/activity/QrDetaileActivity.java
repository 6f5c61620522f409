/*
 * Shows another user's profile from a FriendModel passed in the launching intent, and lets the
 * viewer send that user a friend request. onCreate reads the intent extras, and init then binds
 * the views and fills the avatar, nickname, area, signature and sex icon from the model before any
 * network reply arrives. Tapping the add button posts an apply request naming the friend.
 * parseResponse picks its branch by the URL held in m_Request, and a code 0 reply to the apply
 * request shows a toast and closes the screen. The same method can also refill the views from a
 * user lookup reply.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.ImageDownLoad;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QrDetaileActivity extends NBActivity implements
		View.OnClickListener {

	private String phoneNum;
	private TextView titlename;
	private Button btAdd;
	private ImageView sexIm;
	private TextView nick, signature2;
	private ImageView ibLeft;
	private TextView beijing, chaoyang;
	private ImageView userIcon;
	/**
	 * Read once, when the activity is constructed; it supplies the current user's id for the
	 * lookup request.
	 */
	private UserVo userBaseInfo = AppApplication.getIUserVo();
	private ImageDownLoad downLoad;
	/**
	 * A single request object shared by both calls; the URL it holds decides which branch
	 * parseResponse takes.
	 */
	private NBRequest m_Request = new NBRequest();
	private FriendModel friendVo;
	private String friendName;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_xiangxi);
		downLoad = ImageDownLoad.getInstance(this);
		getIntent();
		// getExtras() returns null when the intent carries no extras, so these lines need the
		// launching intent to supply them.
		phoneNum = getIntent().getExtras().getString("qrcodenum");
		friendName = getIntent().getExtras().getString("username");
		// friendVo must be present, because init dereferences it without a check.
		friendVo = (FriendModel) getIntent().getSerializableExtra("FriendModel");
		// Runs after friendVo is assigned, since init reads the model to fill the views.
		init();

	}

	/**
	 * Builds a lookup body from the intent's phone number and the current user's id; the first
	 * branch of parseResponse handles the reply.
	 */
	private void initIntent() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("phonenum", phoneNum);
		data.put("userid", userBaseInfo.getUserid());
		m_Request.sendRequest(m_handler,
				"user/getUserMsgByPhonenum.ctl", data, "POST",
				"JSON");

	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		JSONObject jsonObj = request.getJSONObject();
		// The branch is chosen from m_Request's URL, not from the request passed in.
		if (m_Request.getUrl() == "user/getUserMsgByPhonenum.ctl") {
			try {
				request.getBodyJSONObject();
				if (jsonObj == null) {
					showToast(R.string.net_connect_error);
				} else {
					// Only 0 (found) and 1 (not found) are handled; any other code, or none,
					// leaves the views as they are.
					int code = Integer.valueOf(request.getCode());
					System.out.println(code);
					if (code == 0) {
						Gson g = new Gson();
						Map<String, String> map = g.fromJson(
								jsonObj.getString("body"), HashMap.class);
						String nickname = map.get("userNickName");
						nick.setText(nickname);
						username = map.get("userName");
						String area = map.get("userArea");
						beijing.setText(area);
						String signature = map.get("userSignature");
						signature2.setText(signature);
						String sex = map.get("userSex");
						// "0" selects the male icon and "1" the female one; any other value keeps
						// whatever the layout shows.
						if ("0".equals(sex)) {
							sexIm.setImageResource(R.drawable.sex_m);
						} else if ("1".equals(sex)) {
							sexIm.setImageResource(R.drawable.sex_w);
						}
						System.out.println(nickname + signature);
					} else if (code == 1) {
						showToast("没有找到此用户!");
						DebugLog.loge("qrDetaileActivity", "没有找到用户");
					}
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (m_Request.getUrl() == "friend/addFriendApply.ctl") {
			request.getBodyJSONObject();
			if (jsonObj == null) {
				showToast(R.string.net_connect_error);
			} else {
				// A missing code reads as -1, so only an explicit 0 counts as success; other codes
				// show nothing.
				int code = jsonObj.optInt("code", -1);
				System.out.println(code);
				if (code == 0) {
					showToast("发送请求成功!");
					finish();
				}
			}
		}
	}

	private void init() {
		/** 单个显示 */
		userIcon = (ImageView) findViewById(R.id.iv_cool);
		// Loads the avatar URL from the model, with new_person as the fallback image.
		downLoad.downLoadImage(userIcon,
				friendVo.getUserIcon(),
				R.drawable.new_person);
		// The layout is shared, so the file button is hidden on this screen.
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		btAdd = (Button) findViewById(R.id.bt_addFriend);
		btAdd.setOnClickListener(this);
		ibLeft = (ImageView) findViewById(R.id.left_button);
		ibLeft.setOnClickListener(this);
		sexIm = (ImageView) findViewById(R.id.iv_man);
		titlename = (TextView) findViewById(R.id.client);
		titlename.setText(R.string.new_friends_information);
		beijing = (TextView) findViewById(R.id.tv_addressBeiJing);
		signature2 = (TextView) findViewById(R.id.tv_personSignature);
		nick = (TextView) findViewById(R.id.tv_Information_Name);
		// The views are filled from the intent's model straight away, without waiting for a server
		// reply.
		String nickname = friendVo.getUserNickName();
		nick.setText(nickname);
		String area = friendVo.getUserArea();
		beijing.setText(area);
		String signature = friendVo.getUserSignature();
		signature2.setText(signature);
		String sex = friendVo.getUserSex();
		if ("0".equals(sex)) {
			sexIm.setImageResource(R.drawable.sex_m);
		} else if ("1".equals(sex)) {
			sexIm.setImageResource(R.drawable.sex_w);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		// The request is only sent here; the toast and finish() follow a successful reply.
		case R.id.bt_addFriend:
			Qrintsend();
			break;
		}
	}

	private void Qrintsend() {
		HashMap<String, String> data = new HashMap<String, String>();
		// The user id comes from shared preferences and is an empty string if none is stored.
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("friendname", friendName);
		data.put("content", "二维码好友添加");
		data.put("friendType", "0");
		// Set before sending so that parseResponse routes the reply to the apply branch.
		m_Request.setUrl("friend/addFriendApply.ctl");
		m_Request.sendRequest(m_handler,
				"friend/addFriendApply.ctl", data, "POST",
				"JSON");
	}
}
