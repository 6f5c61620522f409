/*
 * Shows the current user's own nickname and signature on the shared qr_xiangxi layout, titled as
 * the send-message screen. onCreate binds the views in init and then posts a lookup, using the
 * signed-in user's username as the phone number. parseResponse fills the nickname and signature
 * when the reply code is 0.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QrSendMessageActivity extends NBActivity {

	private Button btAdd;
	private ImageView sexIm;
	private TextView nick, signature2;
	private ImageButton ibLeft;
	private TextView beijing, chaoyang;
	private TextView titlename;
	/**
	 * Taken from the application when the activity is constructed; its username becomes the lookup
	 * key.
	 */
	private UserVo userBaseInfo = AppApplication.getIUserVo();
	private NBRequest m_Request = new NBRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_xiangxi);
		// Views are bound before the request goes out, so they exist when the reply reaches
		// parseResponse.
		init();
		initIntent();
	}

	private void initIntent() {
		HashMap<String, String> data = new HashMap<String, String>();
		// The username is sent under the phonenum key.
		data.put("phonenum", userBaseInfo.getUsername());
		m_Request.sendRequest(m_handler,
				"user/getUserMsgByPhonenum.ctl", data, "POST",
				"JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		// No URL check is made here, because the lookup is the only request this activity sends.
		JSONObject jsonObj = request.getJSONObject();
		try {
			JSONObject body = request.getBodyJSONObject();
			// Logs the decoded body, which prints "null" when there is none.
			Log.d("ald", String.valueOf(body));
			if (jsonObj == null) {
				showToast(R.string.net_connect_error);
			} else {
				int code = Integer.valueOf(request.getCode());
				System.out.println(code);
				// Only code 0 fills the views; other codes, or none, change nothing on screen.
				if (code == 0) {
					Gson g = new Gson();
					// The body is decoded into a map, and only the nickname and signature are read
					// from it.
					Map<String, String> map = g.fromJson(
							jsonObj.getString("body"), HashMap.class);
					String nickname = map.get("userNickName");
					nick.setText(nickname);
					String signature = map.get("userSignature");
					signature2.setText(signature);
					System.out.println(nickname + signature);
				}
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		btAdd = (Button) findViewById(R.id.bt_addFriend);
		ibLeft = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		sexIm = (ImageView) findViewById(R.id.iv_man);
		titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(R.string.qr_send_message);
		beijing = (TextView) findViewById(R.id.tv_addressBeiJing);
		signature2 = (TextView) findViewById(R.id.tv_personSignature);
		nick = (TextView) findViewById(R.id.tv_Information_Name);
	}

}
