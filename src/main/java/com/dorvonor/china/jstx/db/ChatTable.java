/*
 * Reads and writes chat message rows through the content provider at AppProvider.CHAT_URI,
 * converting between Chat objects and ContentValues. Query methods build a selection with ?
 * placeholders, turn their arguments into strings with toArgs, and send them through
 * getQueryCursor to a cursor reader. Each reader either maps rows with cursor2Chat or pulls a
 * single column, and each closes its cursor. Writes go through getContentValues together with
 * insertMessage, updateMessage, deleteMessage or a provider bulk insert. Many queries filter by
 * the company id that AppApplication holds at call time, and getContentValues stamps that same id
 * on every row it builds from a Chat.
 */
package com.dorvonor.china.jstx.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;

public class ChatTable {

	/**
	 * Maps a Chat to column values. companyId comes from AppApplication, not from the chat, and
	 * time is stored as the decimal text of the millisecond value. userid is never set here, so
	 * insertChat and bulkInsert add it afterwards.
	 */
	public static ContentValues getContentValues(Chat chat) {
		ContentValues values = new ContentValues();
		values.put("msgtype", chat.getMsgType());
		values.put("chattype", chat.getChatType());
		values.put("type", chat.getType());
		values.put("manyChatId", chat.getManyChatId());
		values.put("headurl", chat.getHeadUrl());
		values.put("username", chat.getUsername());
		values.put("content", chat.getContent());
		values.put("time", String.valueOf(chat.getTimeMillis()));
		values.put("msguuid", chat.getMsgUUID());
		values.put("status", chat.getStatus());
		values.put("sreqid", chat.getSreqid());
		values.put("voiceTime", chat.getVoiceTime());
		values.put("viewType", chat.getViewType());
		values.put("filetype", chat.getFileType());
		values.put("filepath", chat.getFilePath());
		values.put("companyId", AppApplication.getCompanyId());
		values.put("targetid", chat.getTargetid());
		values.put("approval", chat.getApproval());
		values.put("isapproval", chat.getIsapproval());
		values.put("oppose", chat.getOppose());
		values.put("isoppose", chat.getIsoppose());
		values.put("comment", chat.getComment());
		values.put("failComment", chat.getFailComment());
		values.put("issee", chat.getIsSee());
		values.put("obligate1", chat.getObligate1());
		values.put("obligate2", chat.getObligate2());
		values.put("obligate3", chat.getObligate3());
		values.put("isOffice", chat.getIsOffice());
		return values;
	}

	/**
	 * Returns only the first row as a Chat. It returns null when the cursor is null or has no
	 * rows, and it closes the cursor in either case.
	 */
	private static Chat getChatFromCursor(Cursor cursor) {
		Chat chat = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				chat = cursor2Chat(cursor);
			}
			cursor.close();
		}
		return chat;
	}

	/**
	 * Returns true when at least one row has exactly this msguuid. Full rows are loaded only to
	 * test whether the list is non-empty.
	 */
	public static boolean isReciveServerMsg(Context context, String msgUUID,
			String orderBy) {
		boolean flag = false;

		String where = "msguuid=?";
		ArrayList<Chat> chatList = selectMsgListFromArgs(context, null, where,
				toArgs(msgUUID), orderBy);

		if (chatList != null && chatList.size() > 0) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Converts each argument with String.valueOf, so an int 5 becomes "5" and a null element
	 * becomes the text "null". That text matches only rows holding "null", never SQL NULL.
	 */
	private static String[] toArgs(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	/**
	 * Keeps the cursor's row order. On an empty cursor, moveToFirst leaves it after the last row,
	 * so the loop is skipped and an empty list is returned. A null cursor also gives an empty list
	 * rather than null.
	 */
	private static ArrayList<Chat> selectChatListFromCursor(Cursor cursor) {
		ArrayList<Chat> chatlist = null;
		if (cursor != null) {
			chatlist = new ArrayList<Chat>(cursor.getCount());
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Chat chat = cursor2Chat(cursor);
				chatlist.add(chat);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			chatlist = new ArrayList<Chat>();
		}
		return chatlist;
	}

	/**
	 * Only the row count matters: one or more rows gives true, and a null cursor gives false.
	 */
	private static boolean isExistFromCursor(Cursor cursor) {
		boolean isExist = false;
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				isExist = false;
			} else {
				isExist = true;
			}
			cursor.close();
		} else {
			isExist = false;
		}
		return isExist;
	}

	/**
	 * Inserting each row at index 0 reverses the cursor order, so rows A, B, C come back as [C, B,
	 * A].
	 */
	private static ArrayList<Chat> selectChatListFromCursorDesc(Cursor cursor) {
		ArrayList<Chat> chatlist = null;
		if (cursor != null) {
			chatlist = new ArrayList<Chat>(cursor.getCount());
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Chat chat = cursor2Chat(cursor);
				chatlist.add(0, chat);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			chatlist = new ArrayList<Chat>();
		}
		return chatlist;
	}

	/**
	 * Walks every row and keeps only the last one. With an ascending time sort, that is the latest
	 * message. It returns null for a non-null empty cursor but an empty new Chat for a null
	 * cursor.
	 */
	private static Chat selectChatListFromCursor1(Cursor cursor) {
		Chat chat = null;
		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				chat = cursor2Chat(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			chat = new Chat();
		}
		return chat;
	}

	/**
	 * Reads each column by name. A column missing from the projection makes getColumnIndex return
	 * -1.
	 */
	private static Chat cursor2Chat(Cursor cursor) {
		Chat chat = new Chat();
		chat.setChatId(cursor.getInt(cursor
				.getColumnIndex("chatid")));
		chat.setFileType(cursor.getString(cursor
				.getColumnIndex("filetype")));
		chat.setFilePath(cursor.getString(cursor
				.getColumnIndex("filepath")));
		chat.setMsgType(cursor.getInt(cursor
				.getColumnIndex("msgtype")));
		chat.setChatType(cursor.getInt(cursor
				.getColumnIndex("chattype")));
		chat.setType(cursor.getInt(cursor.getColumnIndex("type")));
		chat.setManyChatId(cursor.getString(cursor
				.getColumnIndex("manyChatId")));
		chat.setHeadUrl(cursor.getString(cursor
				.getColumnIndex("headurl")));
		chat.setUsername(cursor.getString(cursor
				.getColumnIndex("username")));
		chat.setContent(cursor.getString(cursor
				.getColumnIndex("content")));
		chat.setTimeMillis(cursor.getLong(cursor
				.getColumnIndex("time")));
		chat.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		chat.setMsgUUID(cursor.getString(cursor
				.getColumnIndex("msguuid")));
		chat.setVoiceTime(cursor.getString(cursor
				.getColumnIndex("voiceTime")));
		chat.setSreqid(cursor.getString(cursor
				.getColumnIndex("sreqid")));
		chat.setViewType(cursor
				.getInt(cursor.getColumnIndex("viewType")));
		chat.setCompanyId(cursor.getString(cursor
				.getColumnIndex("companyId")));
		chat.setTargetid(cursor.getString(cursor
				.getColumnIndex("targetid")));
		chat.setApproval(cursor.getString(cursor
				.getColumnIndex("approval")));
		chat.setIsapproval(cursor.getString(cursor
				.getColumnIndex("isapproval")));
		chat.setOppose(cursor.getString(cursor
				.getColumnIndex("oppose")));
		chat.setIsoppose(cursor.getString(cursor
				.getColumnIndex("isoppose")));
		chat.setComment(cursor.getString(cursor
				.getColumnIndex("comment")));
		chat.setFailComment(cursor.getString(cursor
				.getColumnIndex("failComment")));
		chat.setIsSee(cursor.getString(cursor
				.getColumnIndex("issee")));
		chat.setObligate1(cursor.getString(cursor
				.getColumnIndex("obligate1")));
		chat.setObligate2(cursor.getString(cursor
				.getColumnIndex("obligate2")));
		chat.setObligate3(cursor.getString(cursor
				.getColumnIndex("obligate3")));
		chat.setIsOffice(cursor.getString(cursor
				.getColumnIndex("isOffice")));
		return chat;
	}

	private static Cursor getQueryCursor(Context context, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {
		return context.getContentResolver().query(AppProvider.CHAT_URI,
				columns, selection, selectionArgs, orderBy);
	}

	/**
	 * Takes the new row id from the last path segment of the Uri that the provider returns.
	 */
	private static long insertMessage(Context context, ContentValues values) {
		Uri uri = context.getContentResolver()
				.insert(AppProvider.CHAT_URI, values);
		return ContentUris.parseId(uri);
	}

	private static int updateMessage(Context context, ContentValues values,
			String where, String[] selectionArgs) {
		return context.getContentResolver().update(AppProvider.CHAT_URI,
				values, where, selectionArgs);
	}

	private static int deleteMessage(Context context, String where,
			String selectionArgs[]) {
		return context.getContentResolver().delete(AppProvider.CHAT_URI, where,
				selectionArgs);
	}

	/**
	 * Rows are returned in the query's order, which is newest first when orderBy is empty.
	 */
	private static ArrayList<Chat> selectMsgListFromArgsDesc(Context context,
			String[] columns, String selection, String[] selectionArgs,
			String orderBy, String limit) {
		if (TextUtils.isEmpty(orderBy)) {
			orderBy = "time desc";
		}
		if (limit == null) {
			limit = "";
		}
		// The row limit travels inside the sort string. For example, a null orderBy with limit
		// "20" sends "time desc limit 20", while a null or empty limit adds nothing.
		Cursor cursor = getQueryCursor(context, columns, selection,
				selectionArgs,
				orderBy + (TextUtils.isEmpty(limit) ? limit : (" limit " + limit)));
		return selectChatListFromCursor(cursor);
	}

	// The given order is ignored; results are always sorted by time ascending.
	private static ArrayList<Chat> selectMsgListFromArgs(Context context,
			String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		Cursor cursor = getQueryCursor(context, columns, selection,
				selectionArgs, " time asc");
		return selectChatListFromCursor(cursor);
	}

	/**
	 * orderBy is not used here; the sort is fixed to time ascending. The cursor is only counted,
	 * so callers can pass a one-column projection.
	 */
	private static boolean isExististFromArgs(Context context,
			String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		Cursor cursor = getQueryCursor(context, columns, selection,
				selectionArgs, " time asc");
		return isExistFromCursor(cursor);
	}

	/**
	 * Because rows are sorted by time ascending and selectChatListFromCursor1 keeps the last row,
	 * this returns the latest matching message.
	 */
	private static Chat selectMsgListFromArgs1(Context context,
			String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		Cursor cursor = getQueryCursor(context, columns, selection,
				selectionArgs, " time asc");
		return selectChatListFromCursor1(cursor);
	}

	/**
	 * Sorting by chatid descending puts the largest id of the current company first. The method
	 * returns 0 when that company has no rows.
	 */
	public static int getMaxMsgId(Context context) {
		int max = 0;
		String orderBy = "chatid desc";
		String where = "companyId=?";
		Cursor cursor = getQueryCursor(context, null, where,
				toArgs(AppApplication.getCompanyId()), orderBy);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				max = cursor.getInt(cursor
						.getColumnIndex("chatid"));
			}
			cursor.close();
		}
		return max;
	}

	/**
	 * The issee filter is used and targetid is not; see fetchAllMsgList.
	 */
	public static ArrayList<Chat> fetchUserAllDetailMsg(Context context,
			String userid, String targetid, String chatId, String issee) {
		return fetchAllMsgList(context, userid, targetid, chatId, issee, null);
	}

	/**
	 * This overload resolves to the seven-argument fetchAllMsgList1, which filters by issee and
	 * isOffice.
	 */
	public static ArrayList<Chat> fetchUserAllDetailMsg(Context context,
			String userid, String targetid, String chatId, String issee,
			String isOffice) {
		return fetchAllMsgList1(context, userid, targetid, chatId, issee, isOffice,
				null);
	}

	/**
	 * Matches by prefix: msguuid "abc" also finds "abc-1". The condition "and userid=?" and its
	 * argument are added only when userid is non-empty.
	 */
	public static boolean isExistInJsxtChat(Context context, String msguuid,
			String userid) {
		String where = "msguuid like ?";
		String[] selectionArgs = toArgs(msguuid + "%");
		if (!TextUtils.isEmpty(userid)) {
			where += " and userid=?";
			selectionArgs = toArgs(msguuid + "%", userid);
		}
		String[] colunm = { "chatid" };
		return isExististFromArgs(context, colunm, where, selectionArgs, null);
	}

	/**
	 * beginStr becomes the upper time bound and endStr becomes the row limit for the paged
	 * getMsgListByType. For example, "5000" and "20" fetch at most 20 rows with time below 5000,
	 * newest first.
	 */
	public static ArrayList<Chat> batchMsgList(Context context, String userId, String type,
			String beginStr, String endStr, String isOffice) {

		return getMsgListByType(context, userId, type, beginStr, endStr, isOffice,
				null);
	}

	/**
	 * Returns every matching row in ascending time with no paging, because selectMsgListFromArgs
	 * fixes the sort.
	 */
	public static ArrayList<Chat> batchMsgList(Context context, String userId, String type,
			String isOffice) {	
		return getMsgListByType(context, userId, type, isOffice,
				null);
	}

	public static ArrayList<Chat> fetchMsgIdMsg(Context context, String msgid) {
		return fetchMsgIdList(context, msgid, null);
	}

	public static Chat fetchMsgIdMsg1(Context context, String msgid) {
		return fetchMsgIdList1(context, msgid, null);
	}

	/**
	 * This resolves to the six-argument fetchAllMsgList1, which filters by targetid instead of
	 * issee.
	 */
	public static ArrayList<Chat> fetchUserAllDetailMsg1(Context context,
			String userid, String targetid, String chatId, String isOffice) {

		return fetchAllMsgList1(context, userid, targetid, chatId, isOffice,
				null);
	}

	/**
	 * Returns sreqid values from rows with the given viewType, with the displayed image moved to
	 * the front.
	 */
	public static ArrayList<String> fetchUserAllDetailIMG(Context context,
			String userid, String targetid, String chatId, int viewtype) {

		return fetchAllImgList(context, userid, targetid, chatId, viewtype,
				null);
	}

	/**
	 * Returns sreqid values from rows whose msgtype is the literal '2', sorted by time ascending.
	 */
	public static ArrayList<String> fetchMsgDetailIMGByTimeAsc(Context context,
			String userid, String chatId) {

		return fetchAllImgListFromMsg(context, userid, chatId, "time Asc");
	}

	/**
	 * Same rows as fetchMsgDetailIMGByTimeAsc, but it returns the content column instead of
	 * sreqid.
	 */
	public static ArrayList<String> fetchMsgDetailIMGUrlByTimeAsc(
			Context context, String userid, String chatId) {

		return fetchAllImgUrlListFromMsg(context, userid, chatId,
				"time Asc");
	}

	public static ArrayList<String> fetchUserAllDetailIMGByTimeAsc(
			Context context, String userid, String targetid, String chatId,
			int viewtype) {

		return fetchAllImgList(context, userid, targetid, chatId, viewtype,
				"time Asc");
	}

	/**
	 * Rows whose type is the literal '6' are excluded. Results are sorted by time ascending
	 * whatever orderBy is.
	 */
	private static ArrayList<Chat> fetchAllMsgList(Context context,
			String userid, String targetid, String chatId, String issee,
			String orderBy) {

		String where = "manyChatId=? and "
				+ "userid=?" + " and "
				+ "companyId=?" + " and "
				+ "issee=?" + " and "
				+ "type!='6'";
		return selectMsgListFromArgs(context, null, where,
				toArgs(chatId, userid, AppApplication.getCompanyId(), issee),
				orderBy);
	}

	private static ArrayList<Chat> fetchAllMsgList1(Context context,
			String userid, String targetid, String chatId, String issee, String isoffice,
			String orderBy) {

		String where = "manyChatId=? and "
				+ "userid=?" + " and "
				+ "companyId=?" + " and "
				+ "issee=?" +  " and "
				+ "isOffice=?" +  " and "
				+ "type!='6'";
		return selectMsgListFromArgs(context, null, where,
				toArgs(chatId, userid, AppApplication.getCompanyId(), issee,
						isoffice), orderBy);
	}

	/**
	 * The filter is on the current company id, with no time bound and no limit.
	 */
	private static ArrayList<Chat> getMsgListByType(Context context,
			String userid, String type, String isOffice, String orderBy) {

		String where = "userid=?" + " and "
				+ "companyId=?" + " and "
				+ "type=?" + " and "
				+ "isOffice=?";
		return selectMsgListFromArgs(context, null, where,
				toArgs(userid, AppApplication.getCompanyId(), type, isOffice),
				orderBy);
	}

	/**
	 * time and limit are optional. Without time, every matching row is eligible, and the sort
	 * defaults to time desc.
	 */
	private static ArrayList<Chat> getMsgListByType(Context context,
			String userid, String type, String time, String limit,
			String isOffice, String orderBy) {

		String where = "userid=?" + " and "
				+ "companyId=?" + " and "
				+ "type=?" + " and " 
				+ "isOffice=?";
		String companyId = String.valueOf(AppApplication.getCompanyId());
		String[] selectionArgs = toArgs(userid, companyId, type, isOffice);

		// The argument array is rebuilt so the extra time value stays aligned with the new fifth
		// placeholder.
		if (!TextUtils.isEmpty(time)) {
			where += " and time < ?";
			selectionArgs = toArgs(userid, companyId, type, isOffice, time);
		}

		return selectMsgListFromArgsDesc(context, null, where, selectionArgs,
				orderBy, limit);
	}

	public static ArrayList<Chat> fetchMsg(Context context, String userid, String chatId,
			int type) {
			String where = "userid=?" 
					+ " and manyChatId=?";
		return selectMsgListFromArgs(context, null, where,
				toArgs(userid, chatId), null);
	}


	private static ArrayList<Chat> fetchMsgIdList(Context context, String MsgId,
			String orderBy) {
			String where = "msguuid=?";
		return selectMsgListFromArgs(context, null, where, toArgs(MsgId),
				orderBy);
	}

	
	private static Chat fetchMsgIdList1(Context context, String MsgId,
			String orderBy) {
			String where = "msguuid=?";
		return selectMsgListFromArgs1(context, null, where, toArgs(MsgId),
				orderBy);
	}

	/**
	 * obligate1 holds the collect value that updateMsgCollect writes, so this lists the user's
	 * rows carrying that value, leaving out type '6'.
	 */
	private static ArrayList<Chat> fetchAllCollectMsg(Context context,
			String userId, String collect, String orderBy) {
			String where = "userid=?" + " and "
					+ "obligate1=?" + " and "
					+ "type!='6'";
		return selectMsgListFromArgs(context, null, where,
				toArgs(userId, collect), orderBy);
	}

	public static ArrayList<Chat> fetchAllCollectMsg(Context context, String userId,
			String collect) {
		return fetchAllCollectMsg(context, userId, collect, null);
	}

	/**
	 * Unlike the seven-argument overload, this one matches targetid and does not filter by issee
	 * or companyId.
	 */
	private static ArrayList<Chat> fetchAllMsgList1(Context context,
			String userid, String targetid, String chatId, String isOffice,
			String orderBy) {
			String where = "manyChatId=? and "
					+ "userid=?" + " and "
					+ "targetid=?" + " and "
					+ "isOffice=?" + " and "
					+ "type!='6'";
		return selectMsgListFromArgs(context, null, where,
				toArgs(chatId, userid, targetid, isOffice), orderBy);
	}

	/**
	 * viewtype goes through toArgs as text, for example 3 becomes "3".
	 */
	private static ArrayList<String> fetchAllImgList(Context context,
			String userid, String targetid, String chatId, int viewtype,
			String orderBy) {
			String where = "manyChatId=? and "
					+ "userid=?" + " and "
					+ "targetid=?" + " and "
					+ "viewType=?" + " and "
					+ "type!='6'";
		return selectImgListFromArgs(context, null, where,
				toArgs(chatId, userid, targetid, viewtype), orderBy);
	}

	/**
	 * The msgtype value is written into the SQL text as the literal '2', so only chatId and userid
	 * are bound.
	 */
	private static ArrayList<String> fetchAllImgListFromMsg(Context context,
			String userid, String chatId, String orderBy) {
			String where = "manyChatId=? and "
					+ "userid=?" + " and "
					+ "msgtype='" + 2 + "'" + " and "
					+ "type!='6'";
		return selectImgListFromArgs(context, null, where,
				toArgs(chatId, userid), orderBy);
	}

	private static ArrayList<String> fetchAllImgUrlListFromMsg(Context context,
			String userid, String chatId, String orderBy) {
			String where = "manyChatId=? and "
					+ "userid=?" + " and "
					+ "msgtype='" + 2 + "'" + " and "
					+ "type!='6'";
		return selectImgUrlListFromArgs(context, null, where,
				toArgs(chatId, userid), orderBy);
	}

	private static ArrayList<String> selectImgListFromArgs(Context context,
			String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		Cursor cursor = getQueryCursor(context, columns, selection,
				selectionArgs, orderBy);
		return selectImgListFromCursor(cursor);
	}

	private static ArrayList<String> selectImgUrlListFromArgs(Context context,
			String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		Cursor cursor = getQueryCursor(context, columns, selection,
				selectionArgs, orderBy);
		return selectImgUrlListFromCursor(cursor);
	}

	// The currently displayed image, if any, is put first and not repeated.
	private static ArrayList<String> selectImgListFromCursor(Cursor cursor) {
		ArrayList<String> list = null;
		if (cursor != null) {
			String displayImg = SharedPrefereceHelper.getString(
					"display_image", "");
			list = new ArrayList<String>(cursor.getCount());
			if (!TextUtils.isEmpty(displayImg)) {
				list.add(displayImg);
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String url = cursor.getString(cursor
						.getColumnIndex("sreqid"));
				if (!displayImg.equals(url)) {
					list.add(url);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			list = new ArrayList<String>();
		}
		return list;
	}

	/**
	 * Works like selectImgListFromCursor but reads the content column. When no image is displayed,
	 * rows whose content is the empty string are skipped, because the comparison is made against
	 * "".
	 */
	private static ArrayList<String> selectImgUrlListFromCursor(Cursor cursor) {
		ArrayList<String> list = null;
		if (cursor != null) {
			String displayImg = SharedPrefereceHelper.getString(
					"display_image", "");
			list = new ArrayList<String>(cursor.getCount());
			if (!TextUtils.isEmpty(displayImg)) {
				list.add(displayImg);
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String url = cursor.getString(cursor
						.getColumnIndex("content"));
				if (!displayImg.equals(url)) {
					list.add(url);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			list = new ArrayList<String>();
		}
		return list;
	}

	/**
	 * The GROUP BY clause is carried in the selection text, after the bound conditions. It takes
	 * effect only if the provider places the selection at the end of the WHERE clause.
	 */
	private static ArrayList<Chat> selectGroupMember(Context context, String userid,
			String chatId, String orderBy) {
			String where = "manyChatId=? and "
					+ "userid=? "
					+ "GROUP BY targetid";

		return selectMsgListFromArgs(context, null, where,
				toArgs(chatId, userid), orderBy);
	}

	/**
	 * Returns the first row for this user and target, or null if there is none.
	 */
	public static Chat queryChat(Context context, String userid, String targetId,
			int type) {
		String where = "userid=? and " 
		+ "targetid=?";
		Cursor cursor = getQueryCursor(context, null, where,
				toArgs(userid, targetId), null);
		return getChatFromCursor(cursor);
	}

	/**
	 * Rewrites every column that getContentValues fills, including companyId, which is set to the
	 * current company. Rows are matched by userid, the model's username as targetid, and chatid.
	 */
	public static void updateChat(Context context, String userid, Chat model) {
		String where = "userid=?" + " and "
				+ "targetid=?"
				+ " and chatid=?";

			ContentValues values = getContentValues(model);

		updateMessage(context, values, where,
				toArgs(userid, model.getUsername(), model.getChatId()));
	}

	/**
	 * The puts after getContentValues replace its targetid with the username argument and set
	 * issee to "1".
	 */
	public static void insertChat(Context context, String userid, String username,
			Chat chat) {
			ContentValues values = getContentValues(chat);
			values.put("userid", userid);
			values.put("targetid", username);
			values.put("issee", "1");
			insertMessage(context, values);
	}

	/**
	 * fname is written as the username and url as the head URL on every row for this user and
	 * target.
	 */
	public static int updateCardInfo(Context context, String userid, String username,
			String fname, String lname, String url) {
			String where = "userid=?" + " and "
					+ "targetid=?";
			ContentValues values = new ContentValues();
			values.put("username", fname);
			values.put("headurl", url);
		return updateMessage(context, values, where, toArgs(userid, username));
	}

	public static int updateCardHeadUrl(Context context, String userid, String username,
			String url) {
		String where = "userid=?" + " and "
				+ "targetid=?";
		ContentValues values = new ContentValues();
		values.put("headurl", url);
		return updateMessage(context, values, where, toArgs(userid, username));
	}

	/**
	 * Replaces all five approval-related columns of the message at once.
	 */
	public static int updateMsgA(Context context,String msgUUID, String approval,
			String isapproval, String oppose, String isoppose, String comment) {
		String where = "msguuid=?";
		ContentValues values = new ContentValues();
		values.put("approval", approval);
		values.put("isapproval", isapproval);
		values.put("oppose", oppose);
		values.put("isoppose", isoppose);
		values.put("comment", comment);
		return updateMessage(context, values, where, toArgs(msgUUID));
	}

	public static int updateMsgComment(Context context,String msgUUID, String comment) {
		String where = "msguuid=?";
		ContentValues values = new ContentValues();
		values.put("comment", comment);
		return updateMessage(context, values, where, toArgs(msgUUID));
	}

	public static int updateMsgCollect(Context context,String msgUUID, String collect) {
		String where = "msguuid=?";
		ContentValues values = new ContentValues();
		values.put("obligate1", collect);
		return updateMessage(context, values, where, toArgs(msgUUID));
	}

	/**
	 * Overwrites viewType and content for the message identified by msguuid.
	 */
	public static int updateDeleteMSg(Context context,String msgUUID, int viewtype,
			String msg) {
		String where = "msguuid=?";
		ContentValues values = new ContentValues();
		values.put("viewType", viewtype);
		values.put("content", msg);
		return updateMessage(context, values, where, toArgs(msgUUID));
	}

	public static int updateMsgFailComment(Context context,String msgUUID, String comment) {
		String where = "msguuid=?";
		ContentValues values = new ContentValues();
		values.put("failComment", comment);
		return updateMessage(context, values, where, toArgs(msgUUID));
	}

	public static int updateMsgIsSee(Context context,String msgUUID, String issee) {
		String where = "msguuid=?";
		ContentValues values = new ContentValues();
		values.put("issee", issee);
		return updateMessage(context, values, where, toArgs(msgUUID));
	}

	/**
	 * Setting status to 0 removes this message from the sum that getUnreadCount computes.
	 */
	public static int setReadedFlag(Context context, String msgUUId) {
		String where = "msguuid=?";
		ContentValues values = new ContentValues();
		values.put("status", 0);

		return updateMessage(context, values, where, toArgs(msgUUId));
	}

	public static int setReadedFlag(Context context, String msgUUId, int type) {
		String where = "msguuid=?";
		ContentValues values = new ContentValues();
		values.put("status", type);
		return updateMessage(context, values, where, toArgs(msgUUId));
	}

	/**
	 * The count is the sum of status over the user's rows, not a row count. For example, statuses
	 * 1, 1 and 0 give 2, and a status set to 3 through setReadedFlag adds 3.
	 */
	public static int getUnreadCount(Context context, String userid) {
		int result = 0;
		String where = "userid=?";
		Cursor cursor = null;
		String[] columns = new String[] { "sum(status)" };
			cursor = getQueryCursor(context, columns, where, toArgs(userid), null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result;
	}

	public static int deleteChatById(Context context,int chatId) {
		String where = "chatid=?";
		return deleteMessage(context, where, toArgs(chatId));
	}

	public static int deleteChatByUserId(Context context,String userid) {
		String where = "userid=?";
		return deleteMessage(context, where, toArgs(userid));
	}

	/**
	 * Deletes every row of the conversation with this manyChatId for the user.
	 */
	public static int deleteChatByTypeTarget(Context context,String userid,String chatId, int type) {
			String where = "userid=? and "
					+ "manyChatId=?";
		return deleteMessage(context, where, toArgs(userid, chatId));
	}

	public static int deleteChatByUserID(Context context, String userid) {
		String where = "userid=?";
		return deleteMessage(context, where, toArgs(userid));
	}

	/**
	 * type is bound as text, so 4 is matched as "4".
	 */
	public static int deleteChatByType(Context context, String userid, int type) {
		String where = "userid=? and "
				+ "type=?";
		return deleteMessage(context, where, toArgs(userid, type));
	}

	public static int deleteChatByMsguuId(Context context, String msgid) {
		String where = "msguuid=?";
		return deleteMessage(context, where, toArgs(msgid));
	}

	public static int deleteChatItem(Context context, String userid, int chatID) {
		String where = "userid=? and "
				+ "chatid=?";
		return deleteMessage(context, where, toArgs(userid, chatID));
	}

	/**
	 * Returns all rows for the user in the current company, newest first, leaving out type '6'.
	 */
	public static ArrayList<Chat> fetchChatByType(Context context, String userid,
			int type) {
			String where = "userid=?" + " and " 
					+ "companyId= ? and " 
					+ "type!='6'";
		String orderBy = "time desc";
		return selectMsgListFromArgsDesc(context, null, where,
				toArgs(userid, AppApplication.getCompanyId()), orderBy, null);
	}

	/**
	 * Sets status on every row for this user and target, which changes the total in
	 * getUnreadCount.
	 */
	public static int updateFriendStatus(Context context, String userid, String user2id, int status) {
		String where = "userid=?" + " and "
				+ "targetid=?";
		ContentValues values = new ContentValues();
		values.put("status", status);
		return updateMessage(context, values, where, toArgs(userid, user2id));
	}

	/**
	 * Builds one value set per chat, adding userid and issee "1" but keeping each chat's own
	 * targetid. An empty list sends a zero-length array.
	 */
	public static void bulkInsert(Context context,
			ArrayList<Chat> chatList, String userId) {
			ContentValues[] values = new ContentValues[chatList.size()];
			for (int i = 0; i < chatList.size(); i++) {
				Chat model = chatList.get(i);
				ContentValues v = getContentValues(model);
				v.put("userid", userId);
				v.put("issee", "1");
				values[i] = v;
			}

			bulkInsertZZJG(context, values);
	}

	private static int bulkInsertZZJG(Context context, ContentValues[] values) {
		return context.getContentResolver().bulkInsert(AppProvider.CHAT_URI,
				values);
	}

}
