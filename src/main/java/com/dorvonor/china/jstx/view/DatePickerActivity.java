package com.dorvonor.china.jstx.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.dorvonor.china.jstx.R;

/**
 * Picks a date and hands it back as the string extras "year", "month" (zero-based, as DatePicker
 * gives it) and "day".
 */
public class DatePickerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_picker_activity);
		final DatePicker picker = (DatePicker) findViewById(R.id.datePicker);
		findViewById(R.id.btn_dateOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("year", String.valueOf(picker.getYear()));
				data.putExtra("month", String.valueOf(picker.getMonth()));
				data.putExtra("day", String.valueOf(picker.getDayOfMonth()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
