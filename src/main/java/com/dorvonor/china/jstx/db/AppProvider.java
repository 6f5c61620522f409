/*
 * Routes content URIs under one authority to SQLite tables. sUriMatcher turns each registered path
 * into an int code. query, insert, delete, update and bulkInsert each map that code to a table
 * name and run their operation on the database held by the static mDataBase, which onCreate sets.
 * Unregistered URIs end in IllegalArgumentException. query tags its cursor with the request URI
 * and the write methods call notifyChange, so open cursors learn of changes. Only alarm rows can
 * also be addressed by id, as in alarm/12.
 */
package com.dorvonor.china.jstx.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * app内容提供者,提供数据库操作
 */
public class AppProvider extends ContentProvider {
	/**
	 * Authority shared by every content URI below and every sUriMatcher entry; it must match the
	 * authority the provider is registered under.
	 */
	public static final String AUTHORITY = "com.dorvonor.china.jstx.provider";

	// 聊天信息表
	public static final Uri CHAT_URI = Uri
			.parse("content://" + AUTHORITY + "/chat");
	/**
	 * The int codes only need to be distinct; each method switches on them to pick a table.
	 */
	private static final int CHAT = 1;// 映射的表的整型值

	// 用户设置表
	public static final Uri CONSUME_URI = Uri
			.parse("content://" + AUTHORITY + "/usersetting");
	private static final int USERSETTING = 2;

	public static final Uri CONSUME_URI1 = Uri.parse("content://" + AUTHORITY
			+ "/titles");
	// 闹钟表
	public static final Uri CONSUME_URI2 = Uri.parse("content://" + AUTHORITY
			+ "/alarm");
	private static final int ALARMS = 3;
	/**
	 * Code for a single alarm row, a URI of alarm followed by a numeric segment.
	 */
	private static final int ALARMS_ID = 4;

	// 组织结构列
	public static final Uri ZZJG_URI = Uri
			.parse("content://" + AUTHORITY + "/zzjg");
	private static final int ZZJG = 5;

	public static final Uri MINISEC_URI = Uri.parse("content://" + AUTHORITY
			+ "/minisec");
	private static final int MINISEC = 6;

	// 圈子信息列表
	public static final Uri CIRCLEMSG_URI = Uri.parse("content://" + AUTHORITY
			+ "/circlemsg");
	private static final int CIRCLEMSG = 7;

	// 用户搜索历史记录表
	public static final Uri USER_SEARCH_HISTORY_URI = Uri
			.parse("content://" + AUTHORITY + "/userSearchHistory");
	private static final int USER_SEARCH_HISTORY = 8;

	// 日程表
	public static final Uri SCHEDULE_URI = Uri.parse("content://"
			+ AUTHORITY + "/schedule");
	private static final int SCHEDULE = 9;

	// 创建一个 UriMatcher
	private static UriMatcher sUriMatcher;
	static {
		// 实例化
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// 添加需要匹配的uri
		sUriMatcher.addURI(AUTHORITY, "chat", CHAT);
		sUriMatcher.addURI(AUTHORITY, "usersetting", USERSETTING);
		sUriMatcher.addURI(AUTHORITY, "alarm", ALARMS);
		// The # wildcard matches only a numeric segment, so alarm/12 maps to ALARMS_ID while
		// alarm/abc gets NO_MATCH, which every method turns into IllegalArgumentException.
		sUriMatcher.addURI(AUTHORITY, "alarm/#", ALARMS_ID);
		sUriMatcher.addURI(AUTHORITY, "zzjg", ZZJG);
		sUriMatcher.addURI(AUTHORITY, "minisec", MINISEC);
		sUriMatcher.addURI(AUTHORITY, "circlemsg", CIRCLEMSG);
		sUriMatcher.addURI(AUTHORITY, "userSearchHistory", USER_SEARCH_HISTORY);
		sUriMatcher.addURI(AUTHORITY, "schedule", SCHEDULE);
	}

	/**
	 * A null order leaves row order to SQLite when the caller passes no sortOrder.
	 */
	private static String DEFAULT_SORT_ORDER = null;

	/**
	 * Set in onCreate and read by every data method, so those methods depend on onCreate having
	 * run first.
	 */
	public static DataBase mDataBase;

	@Override
	public boolean onCreate() {
		mDataBase = DataBase.getInstance(getContext());
		// Opens the database once at provider start rather than on the first request.
		mDataBase.getReadableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		sUriMatcher.match(uri);
		String orderBy = null;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		switch (sUriMatcher.match(uri)) {
		case CHAT:
			qb.setTables("jstx_chat");
			break;
		case USERSETTING:
			qb.setTables("tb_usersetting");
			break;
		case ALARMS:
			qb.setTables("alarms");
			break;
		case ALARMS_ID:
			qb.setTables("alarms");
			// For alarm/12 the path segments are alarm and 12, so get(1) is 12 and the base
			// condition is _id=12; SQLiteQueryBuilder joins it with AND to any caller selection.
			qb.appendWhere("_id=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case ZZJG:
			qb.setTables("jstx_zzjg");
			break;
		case MINISEC:
			qb.setTables("jstx_minisec");
			break;
		case CIRCLEMSG:
			qb.setTables("jstx_circlemsg");
			break;
		case USER_SEARCH_HISTORY:
			qb.setTables("user_search_history");
			break;
		case SCHEDULE:
			qb.setTables("SCHEDULE");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDataBase.getReadableDatabase();
		// A null selection becomes an empty string, which SQLiteQueryBuilder treats as no extra
		// condition.
		if (selection == null) {
			selection = "";
		}

		Cursor c = null;
		// Any exception from the query is discarded and c stays null, so callers must handle a
		// null cursor.
		try {
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					orderBy);
			// Registering the request URI lets notifyChange from the write methods tell this
			// cursor's observers to reload.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception e) {

		}

		return c;
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		String table = "";
		// Each write method repeats the table lookup of query; a URI not registered in sUriMatcher
		// ends in IllegalArgumentException before the database is opened.
		if (sUriMatcher.match(uri) == CHAT) {
			table = "jstx_chat";
		} else if (sUriMatcher.match(uri) == USERSETTING) {
			table = "tb_usersetting";
		} else if (sUriMatcher.match(uri) == ALARMS) {
			table = "alarms";
		} else if (sUriMatcher.match(uri) == ALARMS_ID) {
			table = "alarms";
		} else if (sUriMatcher.match(uri) == ZZJG) {
			table = "jstx_zzjg";
		} else if (sUriMatcher.match(uri) == MINISEC) {
			table = "jstx_minisec";
		} else if (sUriMatcher.match(uri) == CIRCLEMSG) {
			table = "jstx_circlemsg";
		} else if (sUriMatcher.match(uri) == USER_SEARCH_HISTORY) {
			table = "user_search_history";
		} else if (sUriMatcher.match(uri) == SCHEDULE) {
			table = "SCHEDULE";
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		// The caller's values are copied into a new ContentValues, and a null argument becomes an
		// empty one.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = mDataBase.getWritableDatabase();

		long rowId = 0;
		try {
			rowId = db.insert(table, null, values);

			// SQLiteDatabase.insert returns -1 on failure, so only a positive id produces a row
			// URI such as chat/5 and a notification on it; a failed insert or any exception falls
			// through to the SQLException below.
			if (rowId > 0) {
				Uri cardUri = ContentUris.withAppendedId(uri, rowId);
				getContext().getContentResolver().notifyChange(cardUri, null);
				return cardUri;
			}
		} catch (Exception e) {

		}

		// Thrown both for a -1 result and when the insert raised an exception, which the catch
		// above discards.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = "";
		if (sUriMatcher.match(uri) == CHAT) {
			table = "jstx_chat";
		} else if (sUriMatcher.match(uri) == USERSETTING) {
			table = "tb_usersetting";
		} else if (sUriMatcher.match(uri) == ALARMS) {
			table = "alarms";
		} else if (sUriMatcher.match(uri) == ALARMS_ID) {
			table = "alarms";
		} else if (sUriMatcher.match(uri) == ZZJG) {
			table = "jstx_zzjg";
		} else if (sUriMatcher.match(uri) == MINISEC) {
			table = "jstx_minisec";
		} else if (sUriMatcher.match(uri) == CIRCLEMSG) {
			table = "jstx_circlemsg";
		} else if (sUriMatcher.match(uri) == USER_SEARCH_HISTORY) {
			table = "user_search_history";
		} else if (sUriMatcher.match(uri) == SCHEDULE) {
			table = "SCHEDULE";
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mDataBase.getWritableDatabase();

		int count = 0;
		// The table was already chosen above; this switch repeats the codes so that ALARMS_ID can
		// add its id condition.
		switch (sUriMatcher.match(uri)) {
		case CHAT:
			count = db.delete(table, selection, selectionArgs);
			break;
		case USERSETTING:
			count = db.delete(table, selection, selectionArgs);
			break;
		case ALARMS:
			count = db.delete(table, selection, selectionArgs);
			break;
		case ALARMS_ID:
			// For alarm/7 with selection x=1 the clause becomes _id=7 AND (x=1); with no selection
			// it is just _id=7.
			String alarmId = uri.getPathSegments().get(1);
			Long.parseLong(alarmId);
			count = db.delete(
					"alarms",
					TextUtils.isEmpty(selection) ? "_id=" + alarmId
							: "_id=" + alarmId + " AND (" + selection + ")",
					selectionArgs);
			break;
		case ZZJG:
			count = db.delete(table, selection, selectionArgs);
			break;
		case MINISEC:
			count = db.delete(table, selection, selectionArgs);
			break;
		case CIRCLEMSG:
			count = db.delete(table, selection, selectionArgs);
			break;
		case USER_SEARCH_HISTORY:
			count = db.delete(table, selection, selectionArgs);
			break;
		case SCHEDULE:
			count = db.delete(table, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String table = "";
		if (sUriMatcher.match(uri) == CHAT) {
			table = "jstx_chat";
		} else if (sUriMatcher.match(uri) == USERSETTING) {
			table = "tb_usersetting";
		} else if (sUriMatcher.match(uri) == ALARMS) {
			table = "alarms";
		} else if (sUriMatcher.match(uri) == ALARMS_ID) {
			table = "alarms";
		} else if (sUriMatcher.match(uri) == ZZJG) {
			table = "jstx_zzjg";
		} else if (sUriMatcher.match(uri) == MINISEC) {
			table = "jstx_minisec";
		} else if (sUriMatcher.match(uri) == CIRCLEMSG) {
			table = "jstx_circlemsg";
		} else if (sUriMatcher.match(uri) == USER_SEARCH_HISTORY) {
			table = "user_search_history";
		} else if (sUriMatcher.match(uri) == SCHEDULE) {
			table = "SCHEDULE";
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mDataBase.getWritableDatabase();

		sUriMatcher.match(uri);
		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case CHAT:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case USERSETTING:
			count = db.update(table, values, selection, selectionArgs);
			break;
		// For a single alarm the id comes only from the URI; the caller's selection and
		// selectionArgs are not applied.
		case ALARMS_ID:
			String rowId = uri.getPathSegments().get(1);
			long id = Long.parseLong(rowId);
			count = db.update("alarms", values, "_id=" + id, null);
			break;
		case ZZJG:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case MINISEC:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case CIRCLEMSG:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case USER_SEARCH_HISTORY:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case SCHEDULE:
			count = db.update(table, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * All rows go into one transaction, so they commit together; ALARMS_ID is not accepted here.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = "";
		if (sUriMatcher.match(uri) == CHAT) {
			table = "jstx_chat";
		} else if (sUriMatcher.match(uri) == USERSETTING) {
			table = "tb_usersetting";
		} else if (sUriMatcher.match(uri) == ALARMS) {
			table = "alarms";
		} else if (sUriMatcher.match(uri) == ZZJG) {
			table = "jstx_zzjg";
		} else if (sUriMatcher.match(uri) == MINISEC) {
			table = "jstx_minisec";
		} else if (sUriMatcher.match(uri) == CIRCLEMSG) {
			table = "jstx_circlemsg";
		} else if (sUriMatcher.match(uri) == USER_SEARCH_HISTORY) {
			table = "user_search_history";
		} else if (sUriMatcher.match(uri) == SCHEDULE) {
			table = "SCHEDULE";
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase sqLiteDatabase = mDataBase.getWritableDatabase();

		int count = 0;
		sqLiteDatabase.beginTransaction();
		try {
			int length = values.length;
			for (int i = 0; i < length; i++) {
				ContentValues value = values[i];
				sqLiteDatabase.insert(table, null, value);
				count++;
			}
			// Reached only if no insert threw; otherwise endTransaction in finally rolls back
			// every row of this call, and the exception is printed, not rethrown.
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;

	}

}
