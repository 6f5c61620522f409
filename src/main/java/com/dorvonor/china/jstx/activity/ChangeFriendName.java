/*
 * Edits the remark name shown for one friend. The FriendModel arrives in the "vo" extra and
 * pre-fills the box. Saving posts friendId, userid and remarkName to friend/updateRemark.ctl. On a
 * "0" code, parseResponse updates the model, the friend row in DataBase and the talk title, sends
 * the "RENAME" and local "update" broadcasts, and closes the screen. Any other code shows the
 * server message and keeps the screen open.
 */
package com.dorvonor.china.jstx.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeFriendName extends NBActivity implements View.OnClickListener {

	private ArrayList<UserSetting> arrayList;
	private BroadcastReceiver receiver;
	private TextView m_TextView;
	private EditText m_EditText;
	private ImageButton m_BackButton;
	private ImageButton m_right_buttonTitleBarBack;
	private Button m_btTitleSave;
	/**
	 * Read at construction; its user id is sent as userid and is also used for the talk-title
	 * update.
	 */
	private UserVo userBaseInfo = AppApplication.getIUserVo();
	private FriendModel friendVo;
	private String s_UpdateName;
	private LocalBroadcastManager broadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_information_name);
		// Cast without a type check; init reads its remark name right away, so callers are
		// expected to pass a FriendModel under "vo".
		friendVo = (FriendModel) getIntent().getSerializableExtra("vo");
		init();
		setOnClickListener();
	}

	private void init() {
		m_TextView = (TextView) findViewById(R.id.title_bar_title_view);
		m_TextView.setText("修改好友昵称");
		m_EditText = (EditText) findViewById(R.id.et_now_number);
		m_EditText.setText(friendVo.getRemarkName());
		m_BackButton = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		m_btTitleSave = (Button) findViewById(R.id.bt_titleSave);
		m_right_buttonTitleBarBack = (ImageButton) findViewById(R.id.right_buttonTitleBarBack);
		// The right title button is hidden but keeps its space, because it uses INVISIBLE rather
		// than GONE.
		m_right_buttonTitleBarBack.setVisibility(View.INVISIBLE);
	}

	private void setOnClickListener() {
		m_btTitleSave.setOnClickListener(this);
		m_BackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_buttonTitleBarBack:
			actFinish();
			break;
		case R.id.bt_titleSave:
			// Unlike the group screens, this text is not trimmed, so a name of only spaces passes
			// the check and is sent as it is.
			s_UpdateName = m_EditText.getText().toString();
			if (s_UpdateName != null && !"".equals(s_UpdateName)) {
				updateNickName(s_UpdateName);
				// The local title update and the "RENAME" broadcast happen once the server
				// accepts the change.
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.toast_notify_input_empty),
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The parameter shadows the field of the same name; both hold the same value here because
	 * onClick assigns the field first.
	 */
	private void updateNickName(String s_UpdateName) {
		// friendId, userid,remarkName
		HashMap<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("friendId", friendVo.getUserid());
		reqParam.put("userid", userBaseInfo.getUserid());
		reqParam.put("remarkName", s_UpdateName);

		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "friend/updateRemark.ctl", reqParam,
				"POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest result) {
		dismissProgressDialog();

		// A null object, or a body without "code", leaves the screen open with no toast.
		JSONObject jsonObj = result.getJSONObject();

		if (jsonObj != null) {
			try {
				if (jsonObj.has("code")) {
					// The code is read as a generic Object and converted to a string, so both a
					// numeric 0 and the string "0" match.
					Object obcode = jsonObj.get("code");
					String x = obcode.toString();
					if ("0".equals(x)) {
						showToast(jsonObj.getString("message"));
						// s_UpdateName holds the value captured at click time, so later edits in
						// the box do not change what is stored.
						friendVo.setRemarkName(s_UpdateName);
						DataBase.getInstance(this).updateFriend(friendVo);
						UserSettingTable.updateTalkTitle(this, userBaseInfo.getUserid(), friendVo.getUserid(), s_UpdateName, AppApplication.getCompanyId());
						Intent renameIntent = new Intent();
						renameIntent.setAction("RENAME");
						renameIntent.putExtra("rename", "1");
						// This is a system-wide broadcast, not the local "update" one below.
						sendBroadcast(renameIntent);
						// Local broadcast with the action "update", delivered only within this app
						// process.
						Intent intent = new Intent("update");
						LocalBroadcastManager.getInstance(this)
								.sendBroadcast(intent);
						finish();
					} else {
						showToast(jsonObj.getString("message"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
