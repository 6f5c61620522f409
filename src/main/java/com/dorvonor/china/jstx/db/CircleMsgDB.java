/*
 * Maps CircleMsgModel objects to and from rows behind AppProvider.CIRCLEMSG_URI through the
 * ContentResolver. Writes build a ContentValues with getContentValues, or update and delete rows
 * with a selection on msgId or userId. Reads query with such a selection, order by time descending
 * and turn each cursor row into a model with cursor2Chat. All methods are static and share no
 * state, so every call takes the Context whose resolver it uses.
 */
package com.dorvonor.china.jstx.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class CircleMsgDB {
	/**
	 * The content is stored under the key conten, which must stay identical to the column read in
	 * cursor2Chat. No id is put, so the provider assigns it.
	 */
	public static ContentValues getContentValues(CircleMsgModel minisec) {
		ContentValues cv = new ContentValues();
		cv.put("agree", minisec.getAgree());
		cv.put("conten", minisec.getContent());

		cv.put("friendId", minisec.getFriendId());
		cv.put("time", minisec.getTime());
		cv.put("type", minisec.getType());

		cv.put("msg", minisec.getMsg());
		cv.put("groupId", minisec.getGroupId());
		cv.put("userId", minisec.getUserId());
		cv.put("msgId", minisec.getMsgId());

		cv.put("obligate1", minisec.getOBLIGATE1());
		cv.put("obligate2", minisec.getOBLIGATE2());
		cv.put("obligate3", minisec.getOBLIGATE3());

		return cv;
	}

	/**
	 * Reads the row the cursor currently points at, including the id column that getContentValues
	 * never writes, so the caller must position the cursor first.
	 */
	private static CircleMsgModel cursor2Chat(Cursor cursor) {
		CircleMsgModel retVal = new CircleMsgModel();
		retVal.setID(cursor.getInt(cursor.getColumnIndex("id")));
		retVal.setContent(cursor.getString(cursor.getColumnIndex("conten")));

		retVal.setAgree(cursor.getString(cursor.getColumnIndex("agree")));
		retVal.setFriendId(cursor.getString(cursor.getColumnIndex("friendId")));
		retVal.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
		retVal.setMsg(cursor.getString(cursor.getColumnIndex("msg")));

		retVal.setTime(cursor.getString(cursor.getColumnIndex("time")));
		retVal.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
		retVal.setOBLIGATE1(cursor.getString(cursor.getColumnIndex("obligate1")));
		retVal.setOBLIGATE2(cursor.getString(cursor.getColumnIndex("obligate2")));
		retVal.setOBLIGATE3(cursor.getString(cursor.getColumnIndex("obligate3")));
		retVal.setType(cursor.getString(cursor.getColumnIndex("type")));
		retVal.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
		return retVal;
	}

	public static void insertMinisec(Context context, String user_id,
			CircleMsgModel cm) {
		// Putting userId after getContentValues replaces the model's own userId, so the row is
		// filed under the user_id argument.
		ContentValues cv = getContentValues(cm);
		cv.put("userId", user_id);
		insertMessage(context, cv);
	}

	/*
	 * 插入新消息
	 */
	private static long insertMessage(Context context, ContentValues cv) {
		Uri U = context.getContentResolver().insert(AppProvider.CIRCLEMSG_URI,
				cv);
		// parseId takes the trailing numeric segment of the returned row URI, for example 42 from
		// a URI ending in /42.
		return ContentUris.parseId(U);
	}

	public static void updateCircleAgree(Context context, String mMsgID,
			String agree) {
		// Changes agree on every row that shares this msgId, not just one.
		String selection = "msgId" + "=?";
		String[] selectionArgs = new String[] { mMsgID };

		ContentValues cv = new ContentValues();
		cv.put("agree", agree);

		updateMessage(context, cv, selection, selectionArgs);
	}

	private static int updateMessage(Context context, ContentValues cv,
			String selection, String[] selectionArgs) {
		int U = context.getContentResolver().update(AppProvider.CIRCLEMSG_URI,
				cv, selection, selectionArgs);
		return U;
	}

	private static ArrayList<CircleMsgModel> selectChatListFromCursor(
			Cursor cur) {
		ArrayList<CircleMsgModel> chatList;
		// A null cursor yields an empty list. On an empty cursor, moveToFirst leaves isAfterLast
		// true, so the loop never runs. The cursor is closed here, so callers must not reuse it.
		if (cur != null) {
			chatList = new ArrayList<CircleMsgModel>(cur.getCount());
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				CircleMsgModel cMgs = cursor2Chat(cur);
				chatList.add(cMgs);
				cur.moveToNext();
			}
			cur.close();
		} else {
			chatList = new ArrayList<CircleMsgModel>();
		}
		return chatList;
	}

	private static ArrayList<CircleMsgModel> selectMsgListFromArgs(
			Context context, String[] projection, String selection,
			String[] selectionArgs) {

		// Rows come back with the greatest time value first.
		String sortOrder = "time" + " desc";
		Cursor cur = getQueryCursor(context, projection, selection,
				selectionArgs, sortOrder);
		return selectChatListFromCursor(cur);
	}

	private static Cursor getQueryCursor(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cur = context.getContentResolver().query(
				AppProvider.CIRCLEMSG_URI, projection, selection,
				selectionArgs, sortOrder);
		return cur;
	}

	/**
	 * Returns a list because several rows may share a msgId, and an empty list means none matched.
	 */
	public static ArrayList<CircleMsgModel> fetchMinisec(Context context,
			String MsgId) {
		String[] projection = null;
		String selection = "msgId" + "=?";
		String[] selectionArgs = new String[] { MsgId };
		return selectMsgListFromArgs(context, projection, selection,
				selectionArgs);
	}

	public static ArrayList<CircleMsgModel> fetchAllMinisec(Context context,
			String user_id) {
		String[] projection = null;
		String selection = "userId" + "=?";
		String[] selectionArgs = new String[] { user_id };
		return selectMsgListFromArgs(context, projection, selection,
				selectionArgs);
	}

	public static int deleteAllMsg(Context context, String MsgId) {
		String selection = "msgId" + "=?";
		return deleteMessage(context, selection, new String[] { MsgId });
	}

	/*
	 * 删除信息
	 */
	private static int deleteMessage(Context context, String selection,
			String[] selectionArgs) {
		int U = context.getContentResolver().delete(AppProvider.CIRCLEMSG_URI,
				selection, selectionArgs);
		return U;
	}

	/**
	 * Performs the same delete as deleteMessage but keyed on userId, and returns how many rows
	 * were removed.
	 */
	public static int deleteAllCircleNFMes(Context context, String user_id) {
		String selection = "userId" + "=?";
		int U = context.getContentResolver().delete(AppProvider.CIRCLEMSG_URI,
				selection, new String[] { user_id });
		return U;
	}
}
