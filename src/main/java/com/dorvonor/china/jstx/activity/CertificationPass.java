/*
 * Shows the signed-in user's real-name certification details (name, ID number, nation, household
 * register, unit or school) as read-only text, with a back button that closes the screen. The
 * values are cached in SharedPreferences under keys prefixed with the user id. On the first view
 * they are fetched from user/identification.ctl on a background thread, stored, and then shown.
 * Both the cached path and the fetched path first fill the five s_ fields and then send message 0.
 * The handler then copies whatever those fields hold into the TextViews.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificationPass extends Activity {
	private ImageButton left_buttonTitleBarBack;
	private TextView real_name;
	private TextView id_card_number;
	private TextView race;
	private TextView census_register;
	private TextView unit;
	private String s_real_name;
	private String s_id_card_number;
	private String s_race;
	private String s_census_register;
	private String s_unit;
	/**
	 * Read once, when the activity object is constructed, so the keys below stay fixed to the user
	 * signed in at that moment.
	 */
	private UserVo mUserVo = AppApplication.getIUserVo();
	/**
	 * Each key is the user id plus a suffix; for example, user id "42" gives "42real_name", so
	 * each account on the device keeps its own cached copy.
	 */
	private String key_name = mUserVo.getUserid() + "real_name";
	private String key_number = mUserVo.getUserid() + "id_card_number";
	private String key_race = mUserVo.getUserid() + "race";
	private String key_register = mUserVo.getUserid() + "census_register";
	private String key_unit = mUserVo.getUserid() + "unit";
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * the views even when the message is sent from the network thread; the message's what value is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			real_name.setText(s_real_name);
			id_card_number.setText(s_id_card_number);
			race.setText(s_race);
			census_register.setText(s_census_register);
			unit.setText(s_unit);
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification_pass);
		initView();
	}

	private void initView() {
		findViewById();
		setOnListener();
		setText();
	}

	private void findViewById() {
		left_buttonTitleBarBack = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		real_name = (TextView) findViewById(R.id.real_name);
		id_card_number = (TextView) findViewById(R.id.id_card_number);
		race = (TextView) findViewById(R.id.race);
		census_register = (TextView) findViewById(R.id.census_register);
		unit = (TextView) findViewById(R.id.unit);
	}

	private void setOnListener() {
		left_buttonTitleBarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setText() {
		// Load from the server only when nothing is cached locally yet
		if ("".equals(SharedPrefereceHelper.getString(key_name, ""))) {
			// The network call runs off the main thread; its results reach the views only through
			// handler.
			new Thread() {

				@Override
				public void run() {
					try {
						MultipartEntity parameter = new MultipartEntity(
								HttpMultipartMode.BROWSER_COMPATIBLE);
						UserVo vo = AppApplication.getIUserVo();
						parameter.addPart("userid", new StringBody(vo
								.getUserid()));
						// When post returns false, nothing is cached and no message is sent, so
						// the TextViews are left unchanged and the next visit tries the server
						// again.
						if (HttpTools.post("user/identification.ctl", parameter)) {
							JSONObject jop = HttpTools.getJsonResponse();
							JSONObject body = jop.getJSONObject("body");
							s_real_name = body.getString("realName");
							s_id_card_number = body.getString("cardNo");
							s_race = body.getString("nation");
							s_census_register = body.getString("familyRegister");
							s_unit = body.getString("unitOrSchool");
							// The values are cached before the UI update, so the next visit takes
							// the else branch; only key_name decides that, so any other key that
							// is missing reads back as empty.
							SharedPrefereceHelper.putString(key_name,
									s_real_name);
							SharedPrefereceHelper.putString(key_number,
									s_id_card_number);
							SharedPrefereceHelper.putString(key_race, s_race);
							SharedPrefereceHelper.putString(key_register,
									s_census_register);
							SharedPrefereceHelper.putString(key_unit, s_unit);
							handler.sendEmptyMessage(0);
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.run();
				}

			}.start();
		} else {
			// All five values come from the cache, and each defaults to an empty string if its key
			// is absent.
			s_real_name = SharedPrefereceHelper.getString(key_name, "");
			s_id_card_number = SharedPrefereceHelper.getString(key_number, "");
			s_race = SharedPrefereceHelper.getString(key_race, "");
			s_census_register = SharedPrefereceHelper.getString(key_register, "");
			s_unit = SharedPrefereceHelper.getString(key_unit, "");
			handler.sendEmptyMessage(0);
		}

	}
}
