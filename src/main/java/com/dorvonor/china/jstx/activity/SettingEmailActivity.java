/*
 * Edits the user's email address. The field is prefilled from "userMail" in shared preferences.
 * Save checks the text with Tool.isEmail, then posts a modify request of type "mail". On code "0"
 * the new address is written back to preferences and returned to the caller as the "email" extra
 * with RESULT_OK. Otherwise a dialog shows the server message.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.HashMap;

/**
 * 设置中的修改个人详细资料的邮件页面
 */
public class SettingEmailActivity extends NBActivity implements
		View.OnClickListener {

	private ImageButton m_right_buttonTitleBarBack;
	private ImageButton m_BackButton;
	private TextView m_TextView;
	private Button m_btTitleSave;
	/**
	 * Holds the text captured at save time. parseResponse reads it, because the response itself is
	 * not used for the address.
	 */
	private String mUpdateEmail;
	private EditText m_EditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_infomation_email);
		init();
		setOnClickListener();
	}

	private void setOnClickListener() {
		m_btTitleSave.setOnClickListener(this);
	};

	private void init() {
		m_TextView = (TextView) findViewById(R.id.client);
		m_TextView.setText(R.string.text_title_email);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		m_EditText = (EditText) findViewById(R.id.et_now_number);
		m_EditText.setText(SharedPrefereceHelper.getString(
				"userMail", ""));
		m_btTitleSave = (Button) findViewById(R.id.bt_titleSave);
	}

	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void LeftAction(View v) {
		super.LeftAction(v);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titleSave:
			mUpdateEmail = m_EditText.getText().toString();
			if(Tool.isEmail(mUpdateEmail)){
				updateEmail(mUpdateEmail);
			}else {
				// Invalid input never reaches the network; only a toast is shown.
				showToast(R.string.toast_email_error);
			}
			break;
		}
	}
	/**
	 * 更换邮箱
	 * @param email
	 */
	private void updateEmail(String email) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid",
				SharedPrefereceHelper.getString("userid", ""));
		data.put("type", "mail");
		// Sends the field rather than the email parameter; both hold the same text because onClick
		// sets the field before calling.
		data.put("value", mUpdateEmail);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "user/modify.ctl", data,
				"POST", null);
	}

	@Override
	public void parseResponse(NBRequest data) {
		dismissProgressDialog();
		String code = data.getCode();
		if ("0".equals(code)) {
			Intent intent = new Intent();
			intent.putExtra("email", mUpdateEmail);
			SharedPrefereceHelper.putString("userMail",
					mUpdateEmail);
			setResult(RESULT_OK, intent);
			actFinish();
		} else {
			String msg = data.getMessage();
			// An empty server message falls back to the generic network error text.
			if (msg.equals("")) {
				alertDialog(R.string.net_connect_error);
			} else {
				alertDialog(msg);
			}
		}
	}
}
