/*
 * Shows one customer read from the shared preferences, each key in its own TextView. The title-bar
 * button, relabelled "修改", opens ChangeClientActivity and closes this screen; tapping the address
 * opens Client_onemap.
 */
package com.dorvonor.china.office;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

/**
 * One customer's details, as SeeActivity (or a finished ChangeClientActivity) left them in the
 * shared preferences; "修改" opens ChangeClientActivity on them, the address the customer's map.
 */
public class Client_information extends NBActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_information);
		((TextView) findViewById(R.id.client)).setText("客户信息");
		Button edit = (Button) findViewById(R.id.btn_file);
		edit.setText("修改");
		edit.setOnClickListener(this);
		findViewById(R.id.info_address).setOnClickListener(this);
		// A key with no stored value shows as empty text.
		show(R.id.info_name, "customerName");
		show(R.id.info_no, "see_customerNo");
		show(R.id.info_type, "typeName");
		show(R.id.info_area, "areaName");
		show(R.id.info_grade, "gradeName");
		show(R.id.info_status, "statusName");
		show(R.id.info_contact, "contact");
		show(R.id.info_phone, "phone");
		show(R.id.info_address, "address");
		show(R.id.info_location, "see_locationName");
	}

	private void show(int id, String key) {
		((TextView) findViewById(id)).setText(SharedPrefereceHelper.getString(key, ""));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_file) {
			startActivity(new Intent(this, ChangeClientActivity.class));
			// Finishing here keeps this screen, with the values it already shows, off the back
			// stack behind the edit screen.
			finish();
		} else {
			// Only the button and the address have this listener, so any other click is the
			// address.
			startActivity(new Intent(this, Client_onemap.class));
		}
	}
}
