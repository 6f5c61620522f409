/*
 * Lets the user set their gender to male or female, or toggle whether it is kept secret, sending
 * each choice to "user/modify.ctl" and finishing once the server accepts it. The stored "userSex"
 * and "isSec" preferences seed the check boxes and the secrecy switch. Each click updates the
 * widgets and the pending fields sexValue, isSec and sgender before its request goes out.
 * parseResponse uses the request's type tag to choose which pending value to persist, so those
 * fields must still hold the clicked value when the reply arrives. A failed reply resets the
 * widgets from preferences and shows a toast.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.HashMap;

public class SettingGenderActivity extends NBActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private CheckBox m_man, m_famale;
	private ImageButton m_BackButton, m_SaveButton;
	private TextView m_TextView;
	private RelativeLayout m_gender_male, m_gender_female, m_gender_secrecy;
	private String sexValue, isSec, sgender;
	/**
	 * Read once, when the activity instance is created, so every request from this screen carries
	 * the id stored at that moment.
	 */
	private String userid = SharedPrefereceHelper.getString("userid", "");
	private ImageView m_female_check;
	/**
	 * Screenshot target on external storage, also handed to the handwriting screen through the
	 * "path" extra.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_information_gender);
		init();
		setOnClickListener();
	}

	private void init() {
		m_TextView = (TextView) findViewById(R.id.client);
		m_TextView.setText(R.string.person_gender);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		m_gender_male = (RelativeLayout) findViewById(R.id.self_profile_modify_gender_male);
		m_gender_female = (RelativeLayout) findViewById(R.id.self_profile_modify_gender_female);
		m_gender_secrecy = (RelativeLayout) findViewById(R.id.rl_setting_gender_secrecy);
		m_man = (CheckBox) findViewById(R.id.self_profile_modify_gender_male_check_box);
		m_famale = (CheckBox) findViewById(R.id.self_profile_modify_gender_man_check_box);
		m_female_check = (ImageView) findViewById(R.id.switchBtn);
		initValue();
	}

	/**
	 * A stored sex of "0" checks male and "1" checks female; any other value leaves both boxes and
	 * sgender unchanged. It also runs after a failed request, to undo the widget changes a click
	 * made before sending.
	 */
	private void initValue() {
		String sex = SharedPrefereceHelper.getString("userSex", "");
		// This local shadows the isSec field, so the field is not set here and only gets a value
		// from a secrecy click.
		String isSec = SharedPrefereceHelper.getString("isSec", "");
		if ("0".equals(sex)) {
			m_man.setChecked(true);
			m_famale.setChecked(false);
			sgender = getString(R.string.self_profile_sex_male);
		} else if ("1".equals(sex)) {
			m_man.setChecked(false);
			m_famale.setChecked(true);
			sgender = getString(R.string.self_profile_sex_female);
		}
		// "0" means the gender is kept secret
		if ("0".equals(isSec)) {
			m_female_check.setSelected(true);
		} else {
			m_female_check.setSelected(false);
		}
	}

	private void setOnClickListener() {
		m_gender_male.setOnClickListener(this);
		m_gender_female.setOnClickListener(this);
		m_gender_secrecy.setOnClickListener(this);
		// Disabled so that only row clicks in onClick change the boxes, always in code and always
		// as a pair.
		m_man.setEnabled(false);
		m_famale.setEnabled(false);
	}

	/**
	 * The "Fixed_Sex" type tag lets parseResponse tell this reply apart from a secrecy reply,
	 * because both use the same endpoint and the same handler.
	 */
	private void settingGenderRequest(String gender) {
		showNetLoading();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		data.put("type", "sex");
		data.put("value", gender);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setmType("Fixed_Sex");
		nbRequest.sendRequest(m_handler, "user/modify.ctl", data, "GET", null);
	}

	private void settingSecretRequest(String isSec) {
		showNetLoading();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		data.put("type", "isSec");
		data.put("value", isSec);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setmType("Fixed_Secret");
		nbRequest.sendRequest(m_handler, "user/modify.ctl", data, "GET", null);
	}

	@Override
	public void parseResponse(NBRequest request) {
		dismissProgressDialog();
		String code = request.getCode();
		// Only code "0" counts as success; any other code, including null, takes the error branch.
		if ("0".equals(code)) {
			if ("Fixed_Sex".equals(request.getmType())) {
				// sexValue is "0" or "1", set by the row click that sent this request.
				SharedPrefereceHelper.putString("userSex", sexValue);
				Intent intent = new Intent();
				intent.putExtra("setSex", sgender);
				setResult(RESULT_OK, intent);
				actFinish();
			} else if ("Fixed_Secret".equals(request.getmType())) {
				SharedPrefereceHelper.putString("isSec", isSec);
				Intent intent = new Intent();
				intent.putExtra("setSex", sgender);
				setResult(RESULT_OK, intent);
				actFinish();
			}
		} else {
			initValue();
			String msg = request.getMessage();
			// An empty server message falls back to the generic network error text.
			if (msg.equals("")) {
				showToast(R.string.net_connect_error);
			} else {
				showToast(msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			// The current screen is captured to filePath before HanDwritingActivity is opened with
			// that same path.
			ScreenShot.shoot(this, filePath);
			Intent intent = new Intent(this, HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;
		case R.id.self_profile_modify_gender_male:
			m_man.setChecked(true);
			m_famale.setChecked(false);
			sexValue = "0";
			sgender = getString(R.string.self_profile_sex_male);
			settingGenderRequest(sexValue);
			break;
		case R.id.self_profile_modify_gender_female:
			m_man.setChecked(false);
			m_famale.setChecked(true);
			sexValue = "1";
			sgender = getString(R.string.self_profile_sex_female);
			settingGenderRequest(sexValue);
			break;
		case R.id.rl_setting_gender_secrecy:
			// A selected switch means secret ("0", as in initValue). Clicking it when selected
			// turns secrecy off and sends "1", and sgender becomes female if the female box is
			// checked, otherwise male. Clicking it when not selected sends "0", and sgender
			// becomes the secrecy label.
			if (m_female_check.isSelected()) {
				m_female_check.setSelected(false);
				isSec = "1";
				if (m_famale.isChecked()) {
					sgender = getString(R.string.self_profile_sex_female);
				} else {
					sgender = getString(R.string.self_profile_sex_male);
				}
			} else {
				m_female_check.setSelected(true);
				isSec = "0";
				sgender = getString(R.string.self_profile_secrecy);
			}
			settingSecretRequest(isSec);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the switch state to isSec the same way initValue does and sends a secrecy request,
	 * whichever button changed and whatever its new state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (m_female_check.isSelected()) {
			isSec = "0";
		} else if (!m_female_check.isSelected()) {
			isSec = "1";
		}
		settingSecretRequest(isSec);
	}
}
