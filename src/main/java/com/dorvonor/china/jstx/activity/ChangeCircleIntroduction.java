/*
 * Lets the user edit a group's introduction, submits it to group/modifyGroupDesc.ctl through
 * NBRequest, and returns the trimmed text to the caller as the activity result. The group id
 * arrives in the "CircleID" extra. The submit button sends the request only for non-blank input.
 * parseResponse finishes with RESULT_OK when the server code is "0" and shows a toast otherwise.
 * Tapping the whiteboard image takes a screenshot to filePath and opens HanDwritingActivity on it.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;

import java.util.HashMap;

public class ChangeCircleIntroduction extends NBActivity implements View.OnClickListener {
	
	private View baiban_imge;
	private String mCircleID;
	private EditText mCircleIntroduction;
	private Button mCreateButton;
	private TextView mIntroductionMax;
	
	/**
	 * Screenshot file in the external storage root; ScreenShot.shoot writes to this path and the
	 * same path is passed on under "path".
	 */
	public String filePath = Environment.getExternalStorageDirectory()+"/1_0_0.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_circle_introduction);
		
		// If the caller did not supply the extra, this is null, and it is still sent as groupId
		// unchanged.
		mCircleID = getIntent().getStringExtra("CircleID");
		
		initView();
	}
	
	private void initView() {
		findViewById();
		setOnListener();
	}
	
	private void findViewById() {
		// The shared layout's file button is hidden and its title view is relabelled for this
		// screen.
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		((TextView)findViewById(R.id.client)).setText("修改群介绍");
		
		baiban_imge = findViewById(R.id.baiban_imge);

		mCircleIntroduction = (EditText) findViewById(R.id.mCircleIntroduction);
		mCreateButton = (Button) findViewById(R.id.mCreateButton);
		mIntroductionMax = (TextView) findViewById(R.id.mIntroductionMax);
	}
	
	private void setOnListener() {
		mCreateButton.setOnClickListener(this);
		baiban_imge.setOnClickListener(this);
		mCircleIntroduction.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The hint view is shown only while the box is empty and is hidden as soon as one
				// character is typed; the visibility checks skip redundant setVisibility calls.
				if (s.length() == 0) {
					if (mIntroductionMax.getVisibility() != View.VISIBLE)
						mIntroductionMax.setVisibility(View.VISIBLE);
				} else {
					if (mIntroductionMax.getVisibility() != View.GONE)
						mIntroductionMax.setVisibility(View.GONE);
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
			// Whitespace-only input counts as empty, which matches the trim applied when the text
			// is sent.
			if (mCircleIntroduction.getText().toString().trim().equals("")) {
				Toast.makeText(ChangeCircleIntroduction.this, "圈子介绍不能为空", Toast.LENGTH_SHORT).show();
			} else {
				requestServerInterface();
			}
			break;
		case R.id.baiban_imge:
			// The screenshot is taken before HanDwritingActivity starts, so it captures this
			// screen.
			ScreenShot.shoot(ChangeCircleIntroduction.this, filePath);
			Intent intent = new Intent(ChangeCircleIntroduction.this, HanDwritingActivity.class);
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
		// The text is read again in parseResponse, so the returned result is whatever the box
		// holds when the response arrives.
		data.put("groupDesc", mCircleIntroduction.getText().toString().trim());
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "group/modifyGroupDesc.ctl", data, "POST",
				"JSON");
	}
	
	@Override
	public void parseResponse(NBRequest result) {
		String code = result.getCode();
		if ("0".equals(code)) {
			Intent intent = new Intent();
			intent.putExtra("CircleIntroduction", mCircleIntroduction.getText().toString().trim());
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			String error = result.getMessage();
			// An empty server message falls back to a generic network-error toast.
			if ("".equals(error)) {
				Toast.makeText(ChangeCircleIntroduction.this,
						"网络异常", Toast.LENGTH_SHORT).show();
			}else{
			Toast.makeText(ChangeCircleIntroduction.this,
					result.getMessage(), Toast.LENGTH_SHORT).show();
		}
		}
		// The base-class handling runs after either branch, including after finish().
		super.parseResponse(result);
	}
}
