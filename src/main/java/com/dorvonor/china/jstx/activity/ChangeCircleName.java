/*
 * Renames a group: the edited name is posted to group/updateGroupName.ctl. On a "0" response code,
 * the new name is written to the local talk-title table, broadcast to chat screens, and returned
 * to the caller as RESULT_OK with a "CircleName" extra. The group id comes from the "CircleID"
 * extra, and blank input is refused with a toast before any request is sent. Tapping the
 * whiteboard view saves a screenshot to filePath and opens HanDwritingActivity on that file.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;

import java.util.HashMap;

public class ChangeCircleName extends NBActivity implements View.OnClickListener {

	public String filePath = Environment.getExternalStorageDirectory()+"/1_0_0.jpg";
	
	private ImageButton left_buttonTitleBarBack;
	private String mCircleID;
	private EditText mCircleName;
	private Button mCreateButton;
	private TextView mNameMax;
    /**
     * Application-wide local broadcast manager, obtained in onCreate; it is used only for the
     * title-change broadcast.
     */
    private LocalBroadcastManager broadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_circle_name);
		
		mCircleID = getIntent().getStringExtra("CircleID");
		broadcastManager = AppApplication.getInstance().getLocalBroadcastManager();
		initView();
	}

	private void initView() {
		findViewById();
		setOnListener();
	}
	
	private void findViewById() {
		// The whiteboard view gets its click listener here rather than in setOnListener, and it
		// keeps no field of its own.
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		((TextView)findViewById(R.id.client)).setText("修改群名称");
		
		mCircleName = (EditText) findViewById(R.id.mCircleName);
		mCreateButton = (Button) findViewById(R.id.mCreateButton);
		mNameMax = (TextView) findViewById(R.id.mNameMax);
	}
	
	private void setOnListener() {
		mCreateButton.setOnClickListener(this);
		mCircleName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The hint view is visible only while the name box is empty; the checks avoid
				// redundant visibility changes.
				if (s.length() == 0) {
					if (mNameMax.getVisibility() != View.VISIBLE)
						mNameMax.setVisibility(View.VISIBLE);
				} else {
					if (mNameMax.getVisibility() != View.GONE)
						mNameMax.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mCreateButton:
			// Whitespace-only names count as empty, which matches the trim used when the name is
			// sent.
			if (mCircleName.getText().toString().trim().equals("")) {
				Toast.makeText(ChangeCircleName.this, "圈子名称不能为空", Toast.LENGTH_SHORT).show();
			} else {
				requestServerInterface();
			}
			break;
		case R.id.baiban_imge:
			// The screenshot is taken before the handwriting screen opens, so it captures this
			// screen.
			ScreenShot.shoot(ChangeCircleName.this, filePath);
			Intent intent = new Intent(ChangeCircleName.this, HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void requestServerInterface() {
		HashMap<String, String> data = new HashMap<String, String>();
		String userid = AppApplication.getIUserVo().getUserid();
		data.put("userid", userid);
		data.put("groupId", mCircleID);
		// The trimmed name is sent; parseResponse reads the box again for the table, the
		// broadcasts and the result.
		data.put("name", mCircleName.getText().toString().trim());
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "group/updateGroupName.ctl", data, "POST",
				"JSON");
	}
	
	@Override
	public void parseResponse(NBRequest result) {
		String code = result.getCode();
		if ("0".equals(code)) {
			// The local title is updated only after the server reports success, keyed by the
			// signed-in user, the group id and the current company id.
			UserSettingTable.updateTalkTitle(this, AppApplication.getIUserVo().getUserid(), mCircleID, mCircleName.getText().toString().trim(), AppApplication.getCompanyId());
			Intent intent = new Intent();
	        // Tell open chat screens that the group title changed
	        intent.setAction("ACTION_CHAT_TITLE_CHANGE");
	        intent.putExtra("groupId",mCircleID);
	        intent.putExtra("CircleName", mCircleName.getText().toString().trim());
	        // The same intent goes both to in-process receivers through the local manager and to
	        // receivers registered for the system broadcast.
	        broadcastManager.sendBroadcast(intent);
	        sendBroadcast(intent);
			// A separate intent carries the result, so the broadcast's action and groupId are not
			// part of it.
			Intent intent2 = new Intent();
			intent2.putExtra("CircleName", mCircleName.getText().toString().trim());
			setResult(Activity.RESULT_OK, intent2);
			finish();
		} else {
			String error = result.getMessage();
			// An empty server message falls back to a generic network-error toast.
			if ("".equals(error)) {
				Toast.makeText(ChangeCircleName.this,
						"网络异常", Toast.LENGTH_SHORT).show();
			}else{
			Toast.makeText(ChangeCircleName.this,
					result.getMessage(), Toast.LENGTH_SHORT).show();
		}
		}
		super.parseResponse(result);
	}
}
