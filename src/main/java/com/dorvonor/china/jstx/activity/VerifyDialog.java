package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.CircleMsgDB;
import com.dorvonor.china.jstx.db.CircleMsgModel;
import com.dorvonor.china.jstx.network.NBRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answers a notice of the group inbox (CircleNotifiActivity): type 4 someone asks to join my group
 * CircleID, type 8 a member recommends recommendID for it, type 5 someone asks to be my friend
 * (the notice's msgId is the request's id).
 * "同意" or "忽略" goes to the server; once it answers, the notice is marked agreed ("1") or
 * ignored ("2").
 */
public class VerifyDialog extends NBActivity implements View.OnClickListener {
	private String type;
	private String msgId;
	private String circleId;
	/** who asks: the recommended friend for type 8, otherwise the sender stored with the notice */
	private String applicantId;
	private String agree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_dialog);
		type = getIntent().getStringExtra("type");
		msgId = getIntent().getStringExtra("msgId");
		circleId = getIntent().getStringExtra("CircleID");
		applicantId = getIntent().getStringExtra("recommendID");
		if (applicantId == null) {
			ArrayList<CircleMsgModel> notices = CircleMsgDB.fetchMinisec(this, msgId);
			if (!notices.isEmpty()) {
				applicantId = notices.get(0).getFriendId();
			}
		}
		((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
		findViewById(R.id.btn_agree).setOnClickListener(this);
		findViewById(R.id.btn_ignore).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		boolean yes = v.getId() == R.id.btn_agree;
		agree = yes ? "1" : "2";
		if ("5".equals(type)) {
			if (!yes) {
				answered();
				return;
			}
			// A friend request notice is the request itself: accepting names it by its id.
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("friendType", "0");
			data.put("id", msgId);
			new NBRequest().sendRequest(m_handler, "friend/addFriend.ctl", data, "POST", "JSON");
		} else {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("userid", applicantId);
			data.put("groupId", circleId);
			data.put("type", "1");
			data.put("flag", yes);
			new NBRequest().sendRequest(m_handler, "group/agreeApply.ctl", data, "POST", "JSON");
		}
		showProgressDialog("正在提交...");
	}

	@Override
	public void parseResponse(NBRequest request) {
		if ("0".equals(request.getCode())) {
			answered();
		} else {
			showToast(request.getJSONObject() != null ? request.getJSONObject().optString("message", "操作失败") : "操作失败");
		}
	}

	/** The notice list (CircleNotifiActivity) reloads on "circleinf_updata". */
	private void answered() {
		CircleMsgDB.updateCircleAgree(this, msgId, agree);
		sendBroadcast(new Intent("circleinf_updata"));
		setResult(RESULT_OK);
		finish();
	}
}
