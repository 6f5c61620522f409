/*
 * Maps MinisecDBModel objects to and from rows behind AppProvider.MINISEC_URI through the
 * ContentResolver. Most operations address rows by the pair UserID and Type, building that
 * selection inline before calling updateMessage or deleteMessage. Reads run through getQueryCursor
 * and selectChatListFromCursor, which turn each row into a model with cursor2Chat, in either
 * count-first or time-first order. All methods are static and share no state.
 */
package com.dorvonor.china.jstx.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorvonor.china.jstx.model.MinisecDBModel;

import java.util.ArrayList;

public class MinisecDB {
	/**
	 * Column keys start with a capital letter here and must match cursor2Chat and the selections
	 * below exactly. The id is left out so the provider assigns it.
	 */
	public static ContentValues getContentValues(MinisecDBModel minisec) {
		ContentValues cv = new ContentValues();
		cv.put("Content", minisec.getCONTENT());
		cv.put("Count", minisec.getCOUNT());
		cv.put("TalkSetTop", minisec.getTALKSETTOP());
		cv.put("Time", minisec.getTIME());
		cv.put("Type", minisec.getTYPE());
		cv.put("UserID", minisec.getUSERID());
		cv.put("Title", minisec.getTITLE());
		cv.put("obligate1", minisec.getOBLIGATE1());
		cv.put("obligate2", minisec.getOBLIGATE2());
		cv.put("obligate3", minisec.getOBLIGATE3());

		return cv;
	}

	private static MinisecDBModel cursor2Chat(Cursor cursor) {
		MinisecDBModel retVal = new MinisecDBModel();
		// Reads the row the cursor currently points at; the id column read here is never written
		// by getContentValues.
		retVal.setID(cursor.getInt(cursor.getColumnIndex("id")));
		retVal.setCONTENT(cursor.getString(cursor
				.getColumnIndex("Content")));
		retVal.setCOUNT(cursor.getString(cursor
				.getColumnIndex("Count")));
		retVal.setTALKSETTOP(cursor.getString(cursor
				.getColumnIndex("TalkSetTop")));
		retVal.setTIME(cursor.getString(cursor
				.getColumnIndex("Time")));
		retVal.setTYPE(cursor.getString(cursor
				.getColumnIndex("Type")));
		retVal.setTITLE(cursor.getString(cursor
				.getColumnIndex("Title")));
		retVal.setUSERID(cursor.getString(cursor
				.getColumnIndex("UserID")));
		retVal.setOBLIGATE1(cursor.getString(cursor
				.getColumnIndex("obligate1")));
		retVal.setOBLIGATE2(cursor.getString(cursor
				.getColumnIndex("obligate2")));
		retVal.setOBLIGATE3(cursor.getString(cursor
				.getColumnIndex("obligate3")));

		return retVal;
	}

	public static void insertMinisec(Context context, String user_id,
			MinisecDBModel cm) {
		ContentValues cv = getContentValues(cm);
		// Overrides the model's own UserID with the argument, since a later put replaces the
		// earlier value for the same key.
		cv.put("UserID", user_id);
		insertMessage(context, cv);
	}

	/*
	 * 插入新消息
	 */
	private static long insertMessage(Context context, ContentValues cv) {
		Uri U = context.getContentResolver().insert(AppProvider.MINISEC_URI, cv);
		return ContentUris.parseId(U);
	}

	public static int deleteMinisecByTypeTarget(Context context, String mUser_id, String mType) {
		String selection = "UserID" + "=?" + " and "
				+ "Type" + "=?";
		return deleteMessage(context, selection, new String[] { mUser_id, mType });
	}

	/**
	 * The selection uses only UserID, so every row for that user is removed whatever its Type, and
	 * the count of removed rows is returned.
	 */
	public static int deleteAllMsg(Context context, String UserId, int mType) {
		String selection = "UserID" + "=?";
		return deleteMessage(context, selection, new String[] { UserId });
	}

	/*
	 * 删除信息
	 */
	private static int deleteMessage(Context context, String selection,
			String[] selectionArgs) {
		int U = context.getContentResolver().delete(AppProvider.MINISEC_URI, selection,
				selectionArgs);
		return U;
	}

	/**
	 * Touches only Count and Time on rows matching this user and type, leaving Content and Title
	 * as they were. The overload below also writes Content and obligate1.
	 */
	public static void updateMinisec(Context context, String mUserID,
			String mType, String count, String date) {
		String selection = "UserID" + "=?"
				+ " and " + "Type" + "=?";

		ContentValues cv = new ContentValues();
		cv.put("Count", count);
		cv.put("Time", date);

		updateMessage(context, cv, selection, new String[] { mUserID, mType });
	}

	public static void updateMinisec(Context context, String mUserID,
			String mType, String count, String date, String content, String versionContent) {
		String selection = "UserID" + "=?"
				+ " and " + "Type" + "=?";

		ContentValues cv = new ContentValues();
		cv.put("Count", count);
		cv.put("Time", date);
		cv.put("Content", content);
		// versionContent is stored in the obligate1 column.
		cv.put("obligate1", versionContent);

		updateMessage(context, cv, selection, new String[] { mUserID, mType });
	}

	/**
	 * Writes every model field except UserID, Type and TalkSetTop, so the row keeps its key pair
	 * and its TalkSetTop value.
	 */
	public static void updateMinisecData(Context context, String mUserID,
			String mType, MinisecDBModel minisec) {
		String selection = "UserID" + "=?"
				+ " and " + "Type" + "=?";

		ContentValues cv = new ContentValues();
		cv.put("Count", minisec.getCOUNT());
		cv.put("Time", minisec.getTIME());
		cv.put("Content", minisec.getCONTENT());
		cv.put("Title", minisec.getTITLE());
		cv.put("obligate1", minisec.getOBLIGATE1());
		cv.put("obligate2", minisec.getOBLIGATE2());
		cv.put("obligate3", minisec.getOBLIGATE3());

		updateMessage(context, cv, selection, new String[] { mUserID, mType });
	}

	public static void updateMinisecCount(Context context, String id,
			String type, String count) {
		String selection = "UserID" + "=?" + " and "
				+ "Type" + "=?";
		ContentValues cv = new ContentValues();
		cv.put("Count", count);

		updateMessage(context, cv, selection, new String[] { id, type });
	}

	private static int updateMessage(Context context, ContentValues cv,
			String selection, String[] selectionArgs) {
		int U = context.getContentResolver().update(AppProvider.MINISEC_URI, cv,
				selection, selectionArgs);
		return U;
	}

	public static void UpdateAllMsg(Context context, MinisecDBModel minisec,
			String user_id, String mType) {

		String selection = "UserID" + "=?"
				+ " and " + "Type" + "=?";
		// getContentValues includes UserID and Type from the model, so if they differ from user_id
		// and mType, the updated rows end up under the model's key pair.
		ContentValues cv = getContentValues(minisec);

		updateMessage(context, cv, selection, new String[] { user_id, mType });
	}

	private static ArrayList<MinisecDBModel> selectChatListFromCursor(Cursor cur) {
		ArrayList<MinisecDBModel> chatList;
		// A null cursor gives an empty list, and an empty cursor leaves isAfterLast true at once.
		// A non-null cursor is closed here after iteration.
		if (cur != null) {
			chatList = new ArrayList<MinisecDBModel>(cur.getCount());
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				MinisecDBModel cMgs = cursor2Chat(cur);
				chatList.add(cMgs);
				cur.moveToNext();
			}
			cur.close();
		} else {
			chatList = new ArrayList<MinisecDBModel>();
		}
		return chatList;
	}

	private static ArrayList<MinisecDBModel> selectMsgListFromArgs(
			Context context, String[] projection, String selection,
			String[] selectionArgs) {
		// Orders by Count descending and breaks ties by Time descending, so a row with Count 3
		// precedes one with Count 1 even if the latter is newer.
		String sortOrder = "Count" + " desc, "
				+ "Time" + " desc";
		Cursor cur = getQueryCursor(context, projection, selection,
				selectionArgs, sortOrder);
		return selectChatListFromCursor(cur);
	}

	/**
	 * 按时间优先排序查询
	 */
	private static ArrayList<MinisecDBModel> selectMsgListFromArgs1(
			Context context, String[] projection, String selection,
			String[] selectionArgs) {
		// Time comes first here and Count only breaks ties, the reverse of selectMsgListFromArgs.
		String sortOrder = "Time" + " desc, "
				+ "Count" + " desc";
		Cursor cur = getQueryCursor(context, projection, selection,
				selectionArgs, sortOrder);
		return selectChatListFromCursor(cur);
	}

	private static Cursor getQueryCursor(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cur = context.getContentResolver().query(AppProvider.MINISEC_URI,
				projection, selection, selectionArgs, sortOrder);
		return cur;
	}

	public static ArrayList<MinisecDBModel> fetchAllMinisec(Context context,
			String user_id) {
		String[] projection = null;
		String selection = "UserID" + "=?";
		String[] selectionArgs = new String[] { user_id };
		return selectMsgListFromArgs(context, projection, selection,
				selectionArgs);
	}

	/**
	 * 根据取得的数据进行排序
	 */
	public static ArrayList<MinisecDBModel> fetchAllMinisec1(Context context,
			String user_id) {
		String[] projection = null;
		String selection = "UserID" + "=?";
		String[] selectionArgs = new String[] { user_id };
		return selectMsgListFromArgs1(context, projection, selection,
				selectionArgs);
	}

	/**
	 * Uses the count-first order and returns every row matching both user and type.
	 */
	public static ArrayList<MinisecDBModel> fetchUserMinisec(Context context,
			String user_id, String Type) {
		String[] projection = null;
		String selection = "UserID" + "=?"
				+ " and " + "Type" + "=?";
		String[] selectionArgs = new String[] { user_id, Type };
		return selectMsgListFromArgs(context, projection, selection,
				selectionArgs);
	}

	/**
	 * Looks across every user's rows, orders them by id descending and reads the first. For
	 * example, ids 1, 5 and 3 give 5, while a null or empty cursor leaves 0.
	 */
	public static int getMinisecMaxMsgId(Context context) {
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = "id" + " desc";
		int id = 0;
		Cursor cur = getQueryCursor(context, projection, selection,
				selectionArgs, sortOrder);
		if (cur != null) {
			if (cur.moveToFirst()) {
				id = cur.getInt(cur.getColumnIndex("id"));
			}
			cur.close();
		}
		return id;
	}
}
