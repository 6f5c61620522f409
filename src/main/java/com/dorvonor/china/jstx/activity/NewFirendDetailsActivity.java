/*
 * Shows a friend's profile. The FriendModel passed as "am" fills the avatar, nickname, gender and
 * signature in initView. A POST to user/getUserMsgByPhonenum.ctl, keyed by that model's username,
 * brings server values that parseResponse writes over the same views. The request is sent in
 * initDate, before initView binds the views that parseResponse writes to.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.NetConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFirendDetailsActivity extends NBActivity implements
		View.OnClickListener {

	private ImageButton detail_back_btn;
	private ImageView headImageView;
	private ImageLoader imgLoader = null;
	private TextView detail_name;// 用户昵称
	private String username;
	private FriendModel friendModel;
	private FriendModel friendVo;
	private TextView areaAddress;// 用户地址
	private TextView sign;// 用户个性签名
	private ImageView detail_gender;// 用户性别
	private TextView detail_nick_name;// 用户帐号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before any other setup, so it already exists when initView first loads the
		// avatar.
		imgLoader = new ImageLoader(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_friend_details_chat);
		initDate();
		initView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_buttonTitleBarBack:
			finish();
			break;
		default:
			break;
		}
	}

	private void initDate() {

		friendModel = (FriendModel) getIntent().getSerializableExtra("am");
		username = getIntent().getExtras().getString("userName");
		// 向服务器发送请求获取用户信息
		getFriendMsgFromServer();
	}

	private void getFriendMsgFromServer() {
		HashMap<String, String> data = new HashMap<String, String>();
		// The server looks the user up by phone number, taken from the model's username.
		data.put("phonenum", friendModel.getUsername());
		NBRequest request = new NBRequest();
		request.setUrl("user/getUserMsgByPhonenum.ctl");
		request.sendRequest(m_handler, "user/getUserMsgByPhonenum.ctl",
				data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		JSONObject jsonObj = request.getJSONObject();
		System.out.println(jsonObj);
		// A missing or empty code ends handling silently, with no toast.
		if (request.getCode() == null || "".equals(request.getCode())) {
			return;
		}
		int code = Integer.valueOf(request.getCode());
		try {
			request.getBodyJSONObject();
			if (jsonObj == null) {
				showToast(R.string.net_connect_error);
			} else {
				System.out.println(code);
				if (code == 0) {
					Gson g = new Gson();
					// The "body" string is parsed by Gson into a map, and every profile field is
					// read from it by key.
					Map<String, String> map = g.fromJson(
							jsonObj.getString("body"), HashMap.class);
					String s = map.get("userIcon");

					// The head image is reloaded from the server's "userIcon".
					imgLoader.DisplayImage(
							NetConstants.IMG_DOWNLOAD_URL
									+ s,
							headImageView, false);
					String nickname = map.get("userNickName");
					detail_name.setText(nickname);
					String signature = map.get("userSignature");
					sign.setText(signature);
					String area = map.get("userArea");
					areaAddress.setText(area);
					String sex = map.get("userSex");
					// Sex codes: "0" shows sex_m, "1" shows sex_w, and anything else, including a
					// missing key, shows arrow_res. These set the image source, while initView set
					// the background, so both layers can be visible.
					if ("0".equals(sex)) {
						detail_gender.setImageResource(R.drawable.sex_m);
					} else if ("1".equals(sex)) {
						detail_gender.setImageResource(R.drawable.sex_w);
					} else {
						detail_gender.setImageResource(R.drawable.arrow_res);
					}
					System.out.println(nickname + "" + signature);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		TextView titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("详细信息界面");
		detail_back_btn = (ImageButton) findViewById((R.id.left_buttonTitleBarBack));
		detail_back_btn.setOnClickListener(this);
		areaAddress = (TextView) findViewById(R.id.area);
		sign = (TextView) findViewById(R.id.tv_personSignature);
		headImageView = (ImageView) findViewById(R.id.iv_cool);// 头像控件
		detail_name = (TextView) findViewById(R.id.tv_Information_Name);
		detail_gender = (ImageView) findViewById(R.id.iv_man);

		// This first avatar comes from the passed-in model and is replaced when the server answer
		// with "userIcon" arrives.
		imgLoader.DisplayImage(
				NetConstants.IMG_DOWNLOAD_URL + friendModel.getUserIcon(),
				headImageView, false);
		detail_name.setText(friendModel.getUserNickName());

		// When the sex is neither "0" nor "1", the background is left unchanged.
		if ("0".equals(friendModel.getUserSex())) {
			detail_gender.setBackgroundResource(R.drawable.arrow_man);
		} else if ("1".equals(friendModel.getUserSex())){
			detail_gender.setBackgroundResource(R.drawable.arrow_gril);
		}
		// The signature starts as the model's content and is replaced by the server's
		// "userSignature".
		sign.setText(friendModel.getContent());
	}

}
