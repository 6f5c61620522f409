/*
 * Reads and writes schedule rows through the content resolver at AppProvider.SCHEDULE_URI,
 * converting between ScheduleMinisecModel objects and ContentValues or Cursor rows. Public methods
 * build a selection on user_id and, where given, schedule_id, then hand it to private helpers that
 * run the query, insert, update or delete. Cursor helpers turn a query result into a list, a
 * count, one model or an existence flag, and close the cursor. Status 0 marks a cancelled row:
 * deleteAllData sets it, and the containCancel=false variants filter such rows out. Queries that
 * return rows sort by _id, highest first.
 */
package com.dorvonor.china.jstx.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorvonor.china.jstx.model.ScheduleMinisecModel;

import java.util.ArrayList;

public class ScheduleDbManage {

	/**
	 * Maps each model field to its column name; _id is never put, so an insert leaves the key to
	 * the database and a full update cannot change it.
	 */
	public static ContentValues getContentValues(ScheduleMinisecModel item) {
		ContentValues values = new ContentValues();
		values.put("user_id", item.getUser_id());
		values.put("schedule_id", item.getSchedule_id());
		values.put("calendarId", item.getCalendarId());
		values.put("title", item.getTitle());
		values.put("content", item.getContent());
		values.put("startTime", item.getStartTime());
		values.put("endTime", item.getEndTime());
		values.put("time", item.getTime());
		values.put("miniNum", item.getMiniNum());
		values.put("num", item.getNum());
		values.put("pre_time", item.getPre_time());
		values.put("calendarStatus",
				item.getCalendarStatus());
		values.put("scheduleType",
				item.getScheduleType());
		values.put("status", item.getStatus());
		values.put("jsonData", item.getJsonData());
		values.put("obligate1", item.getObligate1());
		values.put("obligate2", item.getObligate2());
		values.put("obligate3", item.getObligate3());
		return values;
	}

	/**
	 * Walks from the first row to past the last, converting each row with cursor2model, then
	 * closes the cursor. A null cursor yields an empty list, so callers never receive null. The
	 * list is pre-sized to the row count.
	 */
	private static ArrayList<ScheduleMinisecModel> selectListFromCursor(
			Cursor cursor) {
		ArrayList<ScheduleMinisecModel> arrayList = null;
		if (cursor != null) {
			arrayList = new ArrayList<ScheduleMinisecModel>(cursor.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ScheduleMinisecModel item = cursor2model(cursor);
				arrayList.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			arrayList = new ArrayList<ScheduleMinisecModel>();
		}
		return arrayList;
	}

	/**
	 * Gives the row count, or 0 for a null cursor, and closes any cursor it was given.
	 */
	private static int getCountFromCursor(Cursor cursor) {
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * True only for a non-null cursor with at least one row; the cursor is closed on both paths.
	 */
	private static boolean isExistFromCursor(Cursor cursor) {
		if (cursor != null && cursor.getCount() != 0) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	/**
	 * Reads the current row by column name, with getInt for numeric columns and getString for
	 * text, so the setter types here must follow the schema when columns change.
	 */
	private static ScheduleMinisecModel cursor2model(Cursor cursor) {
		ScheduleMinisecModel item = new ScheduleMinisecModel();
		item.set_id(cursor.getInt(cursor
				.getColumnIndex("_id")));
		item.setUser_id(cursor.getString(cursor
				.getColumnIndex("user_id")));
		item.setSchedule_id(cursor.getString(cursor
				.getColumnIndex("schedule_id")));
		item.setCalendarId(cursor.getString(cursor
				.getColumnIndex("calendarId")));
		item.setTitle(cursor.getString(cursor
				.getColumnIndex("title")));
		item.setContent(cursor.getString(cursor
				.getColumnIndex("content")));
		item.setStartTime(cursor.getString(cursor
				.getColumnIndex("startTime")));
		item.setEndTime(cursor.getString(cursor
				.getColumnIndex("endTime")));
		item.setTime(cursor.getString(cursor
				.getColumnIndex("time")));
		item.setMiniNum(cursor.getInt(cursor
				.getColumnIndex("miniNum")));
		item.setNum(cursor.getInt(cursor
				.getColumnIndex("num")));
		item.setPre_time(cursor.getInt(cursor
				.getColumnIndex("pre_time")));
		item.setCalendarStatus(cursor.getInt(cursor
				.getColumnIndex("calendarStatus")));
		item.setScheduleType(cursor.getString(cursor
				.getColumnIndex("scheduleType")));
		item.setStatus(cursor.getInt(cursor
				.getColumnIndex("status")));
		item.setJsonData(cursor.getString(cursor
				.getColumnIndex("jsonData")));
		item.setObligate1(cursor.getString(cursor
				.getColumnIndex("obligate1")));
		item.setObligate2(cursor.getString(cursor
				.getColumnIndex("obligate2")));
		item.setObligate3(cursor.getString(cursor
				.getColumnIndex("obligate3")));

		return item;
	}

	/**
	 * A null projection requests every column, which cursor2model needs.
	 */
	private static Cursor getQueryCursor(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(AppProvider.SCHEDULE_URI,
				projection, selection, selectionArgs, sortOrder);
	}

	private static ArrayList<ScheduleMinisecModel> selectScheduleListFromArgs(
			Context context, String[] projection, String selection,
			String[] selectionArgs) {
		Cursor cursor = getQueryCursor(context, projection, selection,
				selectionArgs, " _id desc");
		return selectListFromCursor(cursor);
	}

	/**
	 * Under " _id desc" the first row is the match with the highest _id.
	 */
	private static ScheduleMinisecModel getFirstFromArgs(Context context,
			String[] projection, String selection, String[] selectionArgs) {
		Cursor cursor = getQueryCursor(context, projection, selection,
				selectionArgs, " _id desc");
		return getScheduleFromCursor(cursor);
	}

	private static int getCountFromArgs(Context context, String[] projection,
			String selection, String[] selectionArgs) {
		Cursor cursor = getQueryCursor(context, projection, selection,
				selectionArgs, " _id desc");
		return getCountFromCursor(cursor);
	}

	/**
	 * Returns the row id parsed from the URI the provider hands back.
	 */
	private static long insertSchedule(Context context, ContentValues obj) {
		Uri u = context.getContentResolver().insert(AppProvider.SCHEDULE_URI,
				obj);
		return ContentUris.parseId(u);
	}

	private static int updateSchedule(Context context, ContentValues obj,
			String where, String[] selectionArgs) {
		return context.getContentResolver().update(AppProvider.SCHEDULE_URI,
				obj, where, selectionArgs);
	}

	private static int deleteSchedule(Context context, String where,
			String[] selectionArgs) {
		return context.getContentResolver().delete(AppProvider.SCHEDULE_URI,
				where, selectionArgs);
	}

	/**
	 * The sort order is left empty because only whether any row exists matters.
	 */
	private static boolean isExistListFromArgs(Context context,
			String[] projection, String selection, String[] selectionArgs) {
		Cursor cursor = getQueryCursor(context, projection, selection,
				selectionArgs, "");
		return isExistFromCursor(cursor);
	}

	/**
	 * Returns null for a null or empty cursor, otherwise the first row as a model. The cursor is
	 * closed whenever it is non-null.
	 */
	private static ScheduleMinisecModel getScheduleFromCursor(Cursor cursor) {
		ScheduleMinisecModel item = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				item = cursor2model(cursor);
			}
			cursor.close();
		}
		return item;
	}

	/**
	 * No status filter is added, so cancelled rows count as existing. String.valueOf turns a null
	 * id into the text "null", which is then matched literally.
	 */
	public static boolean isExist(Context context, String userID,
			String scheduleId) {
		String where = "user_id=? and schedule_id=?";
		String[] selectionArgs = { String.valueOf(userID),
				String.valueOf(scheduleId) };
		return isExistListFromArgs(context, null, where, selectionArgs);
	}

	public static int getAllCount(Context context, String userID,
			boolean containCancel) {
		String where = "user_id=?";
		// With containCancel false the selection becomes "user_id=? and status != 0", hiding rows
		// that deleteAllData marked with status 0.
		if (!containCancel) {
			where += " and status != 0";
		}
		String[] selectionArgs = { String.valueOf(userID) };
		return getCountFromArgs(context, null, where, selectionArgs);
	}

	public static int getCount(Context context, String userID,
			String scheduleId, boolean containCancel) {
		String where = "user_id=? and schedule_id=?";
		if (!containCancel) {
			where += " and status != 0";
		}
		String[] selectionArgs = { String.valueOf(userID),
				String.valueOf(scheduleId) };
		return getCountFromArgs(context, null, where, selectionArgs);
	}

	public static ScheduleMinisecModel getFirst(Context context, String userID,
			String scheduleId, boolean containCancel) {
		String where = "user_id=? and schedule_id=?";
		if (!containCancel) {
			where += " and status != 0";
		}
		String[] selectionArgs = { String.valueOf(userID),
				String.valueOf(scheduleId) };
		return getFirstFromArgs(context, null, where, selectionArgs);
	}

	public static ArrayList<ScheduleMinisecModel> fetchAllScheduleList(
			Context context, String userID, boolean containCancel) {
		String where = "user_id=?";
		if (!containCancel) {
			where += " and status != 0";
		}
		String[] selectionArgs = { String.valueOf(userID) };
		return selectScheduleListFromArgs(context, null, where, selectionArgs);
	}

	/**
	 * The id returned by the private overload is discarded.
	 */
	public static void insertSchedule(Context context,
			ScheduleMinisecModel schedule) {
		ContentValues obj = getContentValues(schedule);
		insertSchedule(context, obj);
	}

	// 仅将状态置为0（标记为取消），不物理删除
	public static void deleteAllData(Context context, String userid) {
		String where = "user_id=?";
		String[] selectionArgs = { String.valueOf(userid) };
		ContentValues obj = new ContentValues();
		obj.put("status", 0);
		updateSchedule(context, obj, where, selectionArgs);
	}

	/**
	 * Writes every column from the model onto the rows matching its user_id and schedule_id,
	 * status and counters included, so a partly filled model overwrites stored values with
	 * whatever it holds.
	 */
	public static void updateSchedule(Context context,
			ScheduleMinisecModel schedule) {
		String where = "user_id=? and schedule_id=?";
		String[] selectionArgs = { String.valueOf(schedule.getUser_id()),
				String.valueOf(schedule.getSchedule_id()) };
		ContentValues obj = getContentValues(schedule);
		updateSchedule(context, obj, where, selectionArgs);
	}

	/**
	 * Passes containCancel true, so a cancelled row still supplies its num. No matching row gives
	 * 0, the same result as a stored 0.
	 */
	public static int getNumBySchedule(Context context, String userID,
			String scheduleId) {
		ScheduleMinisecModel schedule = getFirst(context, userID, scheduleId,
				true);
		return schedule == null ? 0 : schedule.getNum();
	}

	/**
	 * Only num changes, and only on rows matching both ids.
	 */
	public static void cleanNumBySchedule(Context context, String userID,
			String scheduleId) {
		String where = "user_id=? and schedule_id=?";
		String[] selectionArgs = { String.valueOf(userID),
				String.valueOf(scheduleId) };
		ContentValues obj = new ContentValues();
		obj.put("num", 0);
		updateSchedule(context, obj, where, selectionArgs);
	}

	/**
	 * Matches on user_id alone, so miniNum is reset to 0 on every schedule row of that user.
	 */
	public static void cleanMiniNumBySchedule(Context context, String userID) {
		String where = "user_id=?";
		String[] selectionArgs = { String.valueOf(userID) };
		ContentValues obj = new ContentValues();
		obj.put("miniNum", 0);
		updateSchedule(context, obj, where, selectionArgs);
	}

}
