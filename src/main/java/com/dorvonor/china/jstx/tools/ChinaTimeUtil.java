package com.dorvonor.china.jstx.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The time label of a conversation row. The conversation table stores "yyyy-MM-dd HH:mm:ss":
 * today shows the time, yesterday "昨天", this year the month and day, earlier years the date.
 */
public class ChinaTimeUtil {
	public static String getChinaTime(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天";
		}
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return new SimpleDateFormat("HH:mm").format(date);
		}
		return new SimpleDateFormat("MM-dd").format(date);
	}
}
