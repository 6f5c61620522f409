/*
 * Edits the user's mailing address. The box starts with the locally saved "userAddress", and Save
 * sends a modify request with type "address" for the stored user id. On a "0" reply the new
 * address is saved locally and returned to the caller as the "address" extra with RESULT_OK before
 * the screen closes. Other replies show the server message or a connection error.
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

import java.util.HashMap;

public class SettingAddressActivity extends NBActivity implements View.OnClickListener
{
	private ImageButton m_right_buttonTitleBarBack, m_BackButton;
	private Button m_btTitleSave;
	private EditText m_EditText;
	private TextView m_TextView;
	/**
	 * Held between onClick and parseResponse, which saves and returns the exact text that was
	 * sent.
	 */
	private String mUpdateAddress;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_infomation_address);
		init();
		setOnClickListener();
	}
	private void setOnClickListener(){
		m_btTitleSave.setOnClickListener(this);
	}
	private void init()
	{
		m_TextView =( TextView) findViewById(R.id.client);
		m_TextView.setText(R.string.text_title_mailingAddress);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		
		m_EditText = (EditText) findViewById(R.id.et_now_number);
		m_EditText.setText(SharedPrefereceHelper.getString("userAddress", ""));
		
		m_btTitleSave = (Button) findViewById(R.id.bt_titleSave);
	}
	
	@Override
	public void LeftAction(View v)
	{
		super.LeftAction(v);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.bt_titleSave:
				mUpdateAddress = m_EditText.getText().toString();
				// Only an empty string is rejected; the text is not trimmed, so spaces alone are
				// sent as the address.
				if (mUpdateAddress == null||"".equals(mUpdateAddress))
				{
					showToast(R.string.toast_address_error);
				} else
				{
					setAddressInfo();
				}
				break;
		}
	}
	private void setAddressInfo()
	{
		HashMap<String, String> param = new HashMap<String, String>();
    	String username = SharedPrefereceHelper.getString("userid", "");//我
		param.put("userid", username);
		param.put("type", "address");
		param.put("value", mUpdateAddress);
		NBRequest request = new NBRequest();
		request.sendRequest(m_handler, "user/modify.ctl", param, "POST", null);
	}
	
	@Override
	public void parseResponse(NBRequest request)
	{
		dismissProgressDialog();
		String code = request.getCode();
		// The local copy and the result are updated only after the server accepts the change, so a
		// failed save leaves the old address in place.
		if ("0".equals(code))
		{
			Intent data = new Intent();
			data.putExtra("address", mUpdateAddress);
			SharedPrefereceHelper.putString("userAddress", mUpdateAddress);
			setResult(RESULT_OK, data);
			actFinish();
		} else
		{
			String mString = request.getMessage();
			// An empty server message is shown as a generic connection error instead of an empty
			// dialog.
			if (mString.equals(""))
			{
				alertDialog(R.string.net_connect_error);
			} else
			{
				alertDialog(mString);
			}
		}
	}
	
}
