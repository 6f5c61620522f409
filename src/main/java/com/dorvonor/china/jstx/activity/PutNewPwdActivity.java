/*
 * Sets a new password for the phone number passed in by the previous screen. On save, both fields
 * are trimmed. They must match, contain only ASCII letters and digits, and be 6 to 20 characters
 * long before the request is sent. A success response clears the stored username and password and
 * opens the login screen.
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

import java.util.HashMap;

/**
 * 修改密码页面
 */
public class PutNewPwdActivity extends NBActivity implements
		View.OnClickListener {
	private TextView m_TextView;
	private EditText m_New_Password;
	private EditText m_New_Password_Again;
	private Button m_SaveButton;
	private ImageButton m_right_buttonTitleBarBack;
	// 手机号
	private String phoneNum;
	/**
	 * Trimmed text of the first password field; this is the value sent as newpassword.
	 */
	private String m_New_Name;
	private String m_New_Password_AgainName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_putnewpwd);

		// 获取输入的手机号
		phoneNum = getIntent().getStringExtra("phonenum");

		init();
		setOnClickListener();
	}

	private void init() {
		findViewById(R.id.baiban_imge).setVisibility(View.GONE);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		m_TextView = (TextView) findViewById(R.id.client);
		m_TextView.setText(R.string.change_password);
		m_New_Password = (EditText) findViewById(R.id.et_regist_two_password);
		m_New_Password_Again = (EditText) findViewById(R.id.et_regist_three_password);
		m_SaveButton = (Button) findViewById(R.id.bt_search);
	}

	private void setOnClickListener() {
		m_SaveButton.setOnClickListener(this);
	}

	/**
	 * 判断密码是否只由字母和数字组成
	 * */
	private boolean checkInput(final String str) {
		// Returns false for an empty string or at the first character outside 0-9, a-z and A-Z;
		// "abc123" passes, while "abc 12" fails on the space.
		boolean flag = false;

		final char c[] = str.toCharArray();
		if (c.length == 0)
			return false;

		for (final char c1 : c) {
			if ((c1 >= '0' && c1 <= '9') || (c1 >= 'a' && c1 <= 'z')
					|| (c1 >= 'A' && c1 <= 'Z'))
				continue;

			return flag;
		}
		flag = true;

		return flag;
	}

	/**
	 * 修改密码的网络请求
	 * */
	private void modifyPwdRequest() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userphone", phoneNum);
		data.put("newpassword", m_New_Name);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "user/modifyPassword.ctl", data,
				"POST", "JSON");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search:
			m_New_Name = m_New_Password.getText().toString().trim();
			m_New_Password_AgainName = m_New_Password_Again.getText()
					.toString().trim();

			// The checks run in order: mismatch, then characters, then length. A matching
			// 5-character alphanumeric pair therefore fails only on length, and that failure shows
			// the same message as the character check.
			if (!m_New_Name.equals(m_New_Password_AgainName)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.password_error), Toast.LENGTH_SHORT)
						.show();
			} else if (!checkInput(m_New_Password_AgainName)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.password_different_error),
						Toast.LENGTH_SHORT).show();
			} else if (m_New_Password_AgainName.length() < 6
					|| m_New_Password_AgainName.length() > 20) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.password_different_error),
						Toast.LENGTH_SHORT).show();
			} else {
				modifyPwdRequest();
			}

			break;
		}
	}

	@Override
	public void parseResponse(NBRequest request) {
		// The base handler runs before the result code is inspected.
		super.parseResponse(request);
		String message = request.getCode();
		if ("0".equals(message)) {
			// Commits any pending preference edits before the stored credentials are blanked
			// below.
			SharedPrefereceHelper.getEditor().commit();
			Toast.makeText(getApplicationContext(), R.string.changesuccess,
					Toast.LENGTH_LONG).show();
			// The stored credentials are emptied so that the login screen starts without them.
			SharedPrefereceHelper.putString("username", "");
			SharedPrefereceHelper.putString("password", "");
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			actFinish();
		} else {
			String msg = request.getMessage();
			if (msg.equals("")) {
				showToast(R.string.service_error);
			} else {
				showToast(msg);
			}
		}
	}

}
