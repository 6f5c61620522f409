/*
 * Takes the signature text, rejects empty input with a toast, and posts it with type "signature"
 * to "user/modify.ctl". The text stays in s_name between the save click and the reply, so
 * parseResponse persists and returns exactly what was sent. On failure an alert is shown and the
 * screen stays open, so the user can edit the text and retry.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.HashMap;

/**
 * Edits the signature. The field is prefilled from "userSignature", and a successful save writes the
 * text to "userSignature" and returns it as the "signature" extra.
 */
public class SettingIndividualitySignatureActivity extends NBActivity
		implements View.OnClickListener{
	private EditText m_EditText;
	private TextView m_TextView;
	private ImageButton m_BackButton,m_right_buttonTitleBarBack;
	private Button m_SaveButton;
	/**
	 * Set on each save click and read by parseResponse once the reply arrives.
	 */
	private String s_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_information__identity_writ);
		init();
		setOnClickListener();
	}

	private void init() {
		m_TextView = (TextView) findViewById(R.id.client);
		m_TextView.setText(R.string.setting_person_title_nickname);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		m_EditText = (EditText) findViewById(R.id.et_identity_number);
		m_EditText.setText(SharedPrefereceHelper.getString("userSignature", ""));
		m_SaveButton = (Button)findViewById(R.id.identity_save);
	}

	private void setOnClickListener() {
		m_SaveButton.setOnClickListener(this);
	}

	/**
	 * Overrides the base class's back action so the caller gets RESULT_CANCELED and no "signature"
	 * extra.
	 */
	@Override
	public void LeftAction(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.identity_save:
			
			s_name = m_EditText.getText().toString();
			// Returning here means no request is sent for empty input.
			if (Tool.isEmpty(s_name))
			{
				Toast.makeText(getApplicationContext(), getResources()
						.getString(R.string.toast_notify_input_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			
			settingSignatureRequest(s_name);
			

			break;
		default:
			break;
		}
	}
	
	/**
	 * The userid is read from preferences at send time rather than cached in a field.
	 */
	private void settingSignatureRequest(String signature) {
	        HashMap<String, String> data = new HashMap<String, String>();
	        data.put("userid", SharedPrefereceHelper.getString("userid", ""));
	        data.put("type", "signature");
	        data.put("value", signature);
	 
	         NBRequest nbRequest = new NBRequest();
	     nbRequest.sendRequest(m_handler, "user/modify.ctl", data, "POST",
	             null);
	    }

	@Override
	 public void parseResponse(NBRequest request) {
	  dismissProgressDialog();
	  String code = request.getCode();
	  // Only code "0" is success; the preference is written only after the server accepts the
	  // change.
	  if ("0".equals(code)) {
	   Intent intent = new Intent();
	   intent.putExtra("signature", s_name);
	   SharedPrefereceHelper.putString("userSignature", s_name);
	   setResult(RESULT_OK, intent);
	   actFinish();
	  } else {
	   String msg = request.getMessage();
	   // An empty server message is replaced by the generic network error text.
	   if (msg.equals("")) {
	    alertDialog(R.string.net_connect_error);
	   }else{
	    alertDialog(msg);
	   }
	  }
	 }
}
