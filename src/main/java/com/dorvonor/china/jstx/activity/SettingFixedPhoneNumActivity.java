/*
 * Takes a new mobile number, checks it with Tool.isMobileNO and then checkInternet, and sends a
 * modify request of type "phoneNum" by GET. On code "0" it writes the number into the user object
 * from AppApplication, shows a success toast and opens SettingBaseActivity. Otherwise a dialog
 * shows the server message or a network error.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.HashMap;

/**
* 根据输入的号码修改绑定手机号
*/

public class SettingFixedPhoneNumActivity extends NBActivity implements View.OnClickListener{
	
	private	Button			btn_exchange;
	private ImageButton  left_buttonTitleBarBack;
	private ImageButton  right_buttonTitleBarBack;
	
	private RelativeLayout layout_bind_telephone;
	private EditText exchange_telehopne;
	/**
	 * The object returned by AppApplication.getIUserVo() at construction; parseResponse updates
	 * its mobile number.
	 */
	private UserVo userBaseInfo = AppApplication.getIUserVo();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingfixedphonenum);
		init();
		setOnClickListener();
	}
	

	private void init() {
		layout_bind_telephone=(RelativeLayout) findViewById(R.id.layout_bind_telephone);
		exchange_telehopne=(EditText) findViewById(R.id.exchange_telehopne);
		btn_exchange=(Button) findViewById(R.id.btn_exchange);
		right_buttonTitleBarBack=(ImageButton) findViewById(R.id.right_buttonTitleBarBack); 
		left_buttonTitleBarBack=(ImageButton)  findViewById(R.id.left_buttonTitleBarBack);
		// Only the left button and the exchange button get listeners; the right one is hidden.
		right_buttonTitleBarBack.setVisibility(View.GONE);
		
	}

	
	private void setOnClickListener() {
		left_buttonTitleBarBack.setOnClickListener(this);
		btn_exchange.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case	R.id.left_buttonTitleBarBack:
			actFinish();
			break;
		case R.id.btn_exchange:
			String phoneNum=exchange_telehopne.getText().toString();
			// An invalid number shows a toast. A valid number with checkInternet false sends
			// nothing, and this method shows no message.
			if (phoneNum!=null&& Tool.isMobileNO(phoneNum))
		     {
		    	 if (checkInternet()) 
		    	 {
		             try {
		            	
		            	 exchangePhoneNumRequest(phoneNum);
					} catch (Exception e) {

						// Any exception while building or sending the request is only printed.
						e.printStackTrace();
					}
		    	 }
		     }else
		     {
		    	 showToast(R.string.phoneNumError);
		     }
			break;
		
		}
	}
	
	    private void exchangePhoneNumRequest(String exchangePhoneNum)
	    {
	    	HashMap<String, String> data = new HashMap<String, String>();
			// Takes the user id from the user object, whereas the other settings screens read it
			// from shared preferences.
			data.put("userid", userBaseInfo.getUserid());
			data.put("type", "phoneNum");
			data.put("value", exchangePhoneNum);
			NBRequest nbRequest = new NBRequest();
			nbRequest.sendRequest(m_handler, "user/modify.ctl", data, "GET",null);
	    }

	@Override
	public void parseResponse(NBRequest data) {
		dismissProgressDialog();
		String code = data.getCode();
	
		if ("0".equals(code)) {
			// Reads the field again at response time, so it saves whatever the field holds now.
			userBaseInfo.setUserMobilephone(exchange_telehopne.getText().toString());
			showToast(R.string.toast_fix_phone_num_success);
			Intent intent =new Intent(getApplicationContext(), SettingBaseActivity.class);
			startActivity(intent);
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
