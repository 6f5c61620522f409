/*
 * Keeps search terms per uniqueNo in the table behind AppProvider.USER_SEARCH_HISTORY_URI, going
 * through the content resolver for every operation. The userId column holds the last-use time:
 * getContentValues and cursor2Model map updateTime to it, updateTime rewrites it, and
 * getNamesByUniqueNo sorts on it. isExistName and updateTime both match on the pair uniqueNo and
 * searchName, so a stored term can have its time refreshed rather than being inserted again.
 */
package com.dorvonor.china.jstx.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorvonor.china.jstx.model.SearchHistoryDBModel;

import java.util.ArrayList;

public class SearchHistoryDB {
	//插入时生成数据对象（更新时间存放在 userId 列中）
	public static ContentValues getContentValues(SearchHistoryDBModel msg) {
		ContentValues values = new ContentValues();	
		values.put("uniqueNo", msg.getUniqueNo());
		values.put("searchName", msg.getSearchName());
		values.put("createTime", msg.getCreateTime());
		values.put("userId", msg.getUpdateTime());
		values.put("obligate1", msg.getObligate1());
		values.put("obligate2", msg.getObligate2());
		values.put("obligate3", msg.getObligate3());
		values.put("obligate4", msg.getObligate4());
		values.put("obligate5", msg.getObligate5());
		values.put("obligate6", msg.getObligate6());
		return values;
	}
	//游标当前行生成搜索记录对象
	private static SearchHistoryDBModel cursor2Model(Cursor cursor) {
		SearchHistoryDBModel msg = new SearchHistoryDBModel();
		// The key column here is "id", not "_id".
		msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
		msg.setUniqueNo(cursor.getString(cursor.getColumnIndex("uniqueNo")));
		msg.setSearchName(cursor.getString(cursor.getColumnIndex("searchName")));
		// Both times are read as long, matching the long that updateTime writes into userId.
		msg.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
		msg.setUpdateTime(cursor.getLong(cursor.getColumnIndex("userId")));
		msg.setObligate1(cursor.getString(cursor.getColumnIndex("obligate1")));
		msg.setObligate2(cursor.getString(cursor.getColumnIndex("obligate2")));
		msg.setObligate3(cursor.getString(cursor.getColumnIndex("obligate3")));
		msg.setObligate4(cursor.getString(cursor.getColumnIndex("obligate4")));
		msg.setObligate5(cursor.getString(cursor.getColumnIndex("obligate5")));
		msg.setObligate6(cursor.getString(cursor.getColumnIndex("obligate6")));
		return msg;
	}

	public static void insertSearchHistory(Context context,
			SearchHistoryDBModel msg) {
		ContentValues obj = getContentValues(msg);
		// The id returned by insertMessage is discarded.
		insertMessage(context, obj);
	}
	
	/**
	 * Returns the new row's id parsed from the URI the provider gives back.
	 */
	private static long insertMessage(Context context, ContentValues obj) {
		Uri u = context.getContentResolver().insert(
				AppProvider.USER_SEARCH_HISTORY_URI, obj);
		return ContentUris.parseId(u);
	}

	/**
	 * Removes every term stored under the uniqueNo and returns how many rows went.
	 */
	public static int clearHistoryByUniqueNo(Context context, String uniqueNo) {
		String where = "uniqueNo=?";
		String[] selectionArgs = { String.valueOf(uniqueNo) };
		return deleteMessage(context, where, selectionArgs);
	}

	private static int deleteMessage(Context context, String where,
			String[] selectionArgs) {
		return context.getContentResolver().delete(
				AppProvider.USER_SEARCH_HISTORY_URI, where, selectionArgs);
	}

	/**
	 * Only the time changes. A name not stored under this uniqueNo matches nothing and no row is
	 * inserted.
	 */
	public static void updateTime(Context context, String uniqueNo, String name, long time) {
		String where = "uniqueNo=? and searchName=?";
		String[] selectionArgs = { String.valueOf(uniqueNo), String.valueOf(name) };
		ContentValues obj = new ContentValues();
		obj.put("userId", time);
		updateMessage(context, obj, where, selectionArgs);
	}
	private static int updateMessage(Context context, ContentValues obj,
			String where, String[] selectionArgs) {
		return context.getContentResolver().update(
				AppProvider.USER_SEARCH_HISTORY_URI, obj, where, selectionArgs);
	}
	
	/**
	 * Converts rows in cursor order and closes the cursor; a null cursor yields an empty list
	 * rather than null.
	 */
	private static ArrayList<SearchHistoryDBModel> selectChatListFromCursor(Cursor cursor) {
		ArrayList<SearchHistoryDBModel> arrayList = null;
		if (cursor != null) {
			arrayList = new ArrayList<SearchHistoryDBModel>(
					cursor.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SearchHistoryDBModel msg = cursor2Model(cursor);
				arrayList.add(msg);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			arrayList = new ArrayList<SearchHistoryDBModel>();
		}
		return arrayList;
	}
	
	/**
	 * The sort string orders by the time kept in userId, newest first, and appends "limit 10" to
	 * cap the result at ten rows.
	 */
	private static ArrayList<SearchHistoryDBModel> selectMsgListFromArgs(Context context,
			String[] projection, String selection, String[] selectionArgs) {
		Cursor cursor = getQueryCursor(context, projection, selection,
				selectionArgs, "userId desc limit 10");
		return selectChatListFromCursor(cursor);
	}
	
	private static Cursor getQueryCursor(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(
				AppProvider.USER_SEARCH_HISTORY_URI, projection, selection,
				selectionArgs, sortOrder);
	}
	
	/**
	 * Returns at most ten terms for the uniqueNo, most recently used first.
	 */
	public static ArrayList<SearchHistoryDBModel> getNamesByUniqueNo(Context context,
			String uniqueNo) {
		String selection = "uniqueNo=?";
		String[] selectionArgs = { String.valueOf(uniqueNo) };
		return selectMsgListFromArgs(context, null, selection, selectionArgs);
	}

	/**
	 * moveToFirst is false on an empty cursor, so no match returns false. The cursor is closed on
	 * every path.
	 */
	public static boolean isExistName(Context context, String uniqueNo, String name) {
		String selection = "uniqueNo=? and searchName=?";
		String[] selectionArgs = { String.valueOf(uniqueNo), String.valueOf(name) };
		Cursor cursor = getQueryCursor(context, null, selection,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast())
		{
			cursor.close();
			return true;
		}
		else 
		{
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
	}
}
