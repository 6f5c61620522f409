/*
 * All the work happens in the constructor: building a DateTools shows the picker at today's date,
 * and the result lands in textView when a date is set. Callers need not keep the object.
 */
package com.dorvonor.china.jstx.tools;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择：弹出日期对话框，把选中的日期（yyyy-MM-dd）写进传入的 TextView
 */
public class DateTools {

	public DateTools(Context context, final TextView textView) {
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// The picker's month is 0-based, so month 0 and day 5 become "-01-05"; %02d pads
				// single digits.
				textView.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
