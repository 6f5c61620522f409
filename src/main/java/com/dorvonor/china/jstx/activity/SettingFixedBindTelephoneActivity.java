/*
 * Starts a change of the bound mobile number by requesting a verification code for the current
 * number. That number comes from the user object held by AppApplication and is shown as the
 * field's hint. A GET request of type "findpwd" expects JSON. On code 0 the returned "verifycode"
 * and the number are passed to SettingFixedAuthCodeActivity, which checks the code. The whiteboard
 * image saves a screenshot to filePath and opens HanDwritingActivity with that path.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
*固话绑定的编辑页面
*/

public class SettingFixedBindTelephoneActivity extends NBActivity implements View.OnClickListener{
	
	private	Button			btn_exchange;
	private ImageButton  left_buttonTitleBarBack;
	private ImageButton  right_buttonTitleBarBack;
	private TextView		tv_client;
	
	private RelativeLayout layout_bind_telephone;
	private EditText real_telehopne;//原手机号
	/**
	 * Read once when the activity is constructed, from AppApplication.getIUserVo().
	 */
	private UserVo userBaseInfo = AppApplication.getIUserVo();
	/**
	 * Fixed file at the external storage root. The same path is passed to both the screenshot and
	 * the handwriting screen.
	 */
	public String			filePath 	= Environment.getExternalStorageDirectory() + "/1_0_0.jpg";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bind_telephone);
		init();
		setOnClickListener();
	}
	

	private void init() {
		layout_bind_telephone=(RelativeLayout) findViewById(R.id.layout_bind_telephone);
		real_telehopne=(EditText) findViewById(R.id.real_telehopne);
		btn_exchange=(Button) findViewById(R.id.btn_exchange);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		tv_client=(TextView) findViewById(R.id.client);
		tv_client.setText("更换绑定手机号码");
		findViewById(R.id.baiban_imge).setOnClickListener(this);
	}

	
	private void setOnClickListener() {
		real_telehopne.setOnClickListener(this);
		btn_exchange.setOnClickListener(this);
		// The hint only displays the current number; the request below does not read the field's
		// text.
		real_telehopne.setHint(userBaseInfo.getUserMobilephone());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case	R.id.baiban_imge:
			// The screenshot is taken before the handwriting screen starts, so it captures this
			// screen.
			ScreenShot.shoot(SettingFixedBindTelephoneActivity.this, filePath);
			Intent intent3 = new Intent(SettingFixedBindTelephoneActivity.this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;
		case R.id.btn_exchange:
			sendVerifyCodeRequest();
			break;

		}
	}
	
	/**
	 * 发送验证码请求
	 */
	private void sendVerifyCodeRequest(){
		HashMap<String, String> data = new HashMap<String, String>();
		// Uses the stored number, not any text typed into the field.
		data.put("phonenum", userBaseInfo.getUserMobilephone());
		data.put("type", "findpwd");	
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "user/getVerifyCode.ctl", data, "GET", "JSON");
	}

	@Override
	public void parseResponse(NBRequest data) {
		super.parseResponse(data);
		dismissNetLoading();
		JSONObject jsonObj = data.getJSONObject();
		// A missing JSON object is reported as a network error.
		if(jsonObj == null)
		{ 
			showToast(R.string.net_connect_error);
		}
		else 
		{	
			try 
			{
				int code = jsonObj.getInt("code");
				if (code==0)
				{
					JSONObject bodyObj = jsonObj.optJSONObject("body");
					// Stays null when the body is absent; the auth screen then receives null and
					// rejects every code.
					String verifycode=null;
					if (bodyObj!=null)
					{
						verifycode=bodyObj.optString("verifycode");
					}
					Intent intent=new Intent(SettingFixedBindTelephoneActivity.this,SettingFixedAuthCodeActivity.class);
					intent.putExtra("verifycode", verifycode);
					intent.putExtra("phonenum", userBaseInfo.getUserMobilephone());
					startActivity(intent);
					
				}else
				{
					String msg=jsonObj.optString("message");
					showToast(msg);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
