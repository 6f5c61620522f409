package com.dorvonor.china.jstx.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings of the visit, plan and schedule screens.
 */
public class DateUtil {

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** "yyyy-MM-dd" from a date picker's values; month is 0-based as Calendar gives it. */
	public static String getStringDate(int year, int month, int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
	}

	/** Milliseconds of date read with pattern, or null when it does not parse. */
	public static Long date2TimeStamp(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return null;
		}
	}

	/** A timestamp in milliseconds (as text) written with pattern; "" when it is no number. */
	public static String getTimeDate(String millis, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** Sets the calendar to the start of its day. */
	public static void getCalendarClearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/** The time now as "HH:mm". */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
	}

	/** The weekday name of the calendar's day. */
	public static String getWeek(Calendar calendar) {
		return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
