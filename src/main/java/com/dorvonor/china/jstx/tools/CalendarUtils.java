/*
 * Works through the CalendarContract provider. addCalendarEvent puts the event in the first
 * calendar found, then adds one alert reminder preMinutes ahead. updateCalendarEvent rewrites an
 * event by id and falls back to adding a new one. The id it returns may therefore differ from the
 * one passed, and callers should store it. Provider failures, such as a SecurityException without
 * calendar permission, are RuntimeExceptions and are logged and caught.
 */
package com.dorvonor.china.jstx.tools;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * 把日程写进系统日历: 事件与其提前提醒。系统没有日历账户或没有日历权限时什么也不写, 返回 ""
 */
public class CalendarUtils {

	/**
	 * Takes whichever calendar row comes first, with no filter by account or visibility; -1 means
	 * none, or the query failed.
	 */
	private static long getCalendarId(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
					new String[]{CalendarContract.Calendars._ID}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	private static ContentValues eventValues(String title, String description, Long startTime,
			Long endTime) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DESCRIPTION, description);
		// Start and end are epoch milliseconds; the provider needs DTSTART and EVENT_TIMEZONE to
		// insert an event.
		values.put(CalendarContract.Events.DTSTART, startTime);
		values.put(CalendarContract.Events.DTEND, endTime);
		// Marks the event as having alarms, so the reminder row added later takes effect.
		values.put(CalendarContract.Events.HAS_ALARM, 1);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		return values;
	}

	private static void putReminder(Context context, long eventId, int preMinutes) {
		// Earlier reminders are removed first, so an update from 15 to 30 minutes leaves only the
		// 30-minute reminder, not both.
		context.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI,
				CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)});
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Reminders.EVENT_ID, eventId);
		values.put(CalendarContract.Reminders.MINUTES, preMinutes);
		values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
	}

	/**
	 * @return 系统日历事件的 id, 写不进时为 ""
	 */
	public static String addCalendarEvent(Context context, String title, String description,
			Long startTime, Long endTime, int preMinutes) {
		long calendarId = getCalendarId(context);
		if (calendarId < 0) {
			return "";
		}
		try {
			ContentValues values = eventValues(title, description, startTime, endTime);
			// CALENDAR_ID is set only on insert; updates leave the event in its calendar.
			values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
			if (uri == null) {
				return "";
			}
			// parseId reads the last path segment, e.g. ".../events/42" gives 42.
			long eventId = ContentUris.parseId(uri);
			putReminder(context, eventId, preMinutes);
			return String.valueOf(eventId);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 改写已有的事件; 它已不在系统日历里时重新添加
	 */
	public static String updateCalendarEvent(Context context, Long eventId, String title,
			String description, Long startTime, Long endTime, int preMinutes) {
		try {
			Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
			// No selection is used, so rows is 0 when no event with that id exists any more, e.g.
			// after the user deleted it from the calendar app.
			int rows = context.getContentResolver().update(uri,
					eventValues(title, description, startTime, endTime), null, null);
			if (rows > 0) {
				putReminder(context, eventId, preMinutes);
				return String.valueOf(eventId);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Reached when no row was updated or the update threw; returns the new event's id, or "".
		return addCalendarEvent(context, title, description, startTime, endTime, preMinutes);
	}

	public static void deleteCalendarEvent(Context context, Long eventId) {
		try {
			context.getContentResolver().delete(
					ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
