/*
 * Builds a DatePickerDialog that opens on today's date but is not shown: the caller must call
 * show() on the returned dialog, and the callback receives that dialog so it can dismiss it.
 */
package com.dorvonor.china.jstx.tools;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 选日期的对话框; 回调的月份从 1 数起
 */
public class CalendarDialogUtils {

	public interface ResultCallBack {
		void result(Dialog dialog, int year, int month, int day);
	}

	public static Dialog showCalendarDialog(FragmentActivity activity, final ResultCallBack callBack) {
		Calendar calendar = Calendar.getInstance();
		// A one-element array lets the anonymous listener reach the dialog built in the same
		// expression; it is set before any date can be picked.
		final DatePickerDialog[] dialog = new DatePickerDialog[1];
		dialog[0] = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's 0-based month is shifted, so January arrives as 1.
				callBack.result(dialog[0], year, month + 1, day);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return dialog[0];
	}
}
