/*
 * Stores per-conversation settings rows (UserSetting) behind AppProvider.CONSUME_URI through the
 * content resolver. Writes turn a UserSetting into ContentValues with getContentValues, which
 * always takes companyId from AppApplication instead of from the object. Reads go through
 * queryConsumeMsg, then selectConsumeTable turns every row into a UserSetting with cursorToTable
 * and closes the cursor. Updates and deletes build where clauses whose "?" placeholders are filled
 * in order from the argument array, so the array order must match the clause order.
 * insertConsumeMessage skips the insert when a row with the same userId, groupId and isOffice
 * already exists.
 */
package com.dorvonor.china.jstx.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:会话设置表
 */
public class UserSettingTable {
	/**
	 * The row id is not put here, so an insert lets the provider assign it; updateConsumeMsgSendId
	 * adds it back. companyId comes from AppApplication.getCompanyId(), so writing a setting
	 * always stamps it with the current company, whatever companyId the object holds.
	 */
	private static ContentValues getContentValues(UserSetting usersetting) {
		ContentValues cv = new ContentValues();
		cv.put("userId", usersetting.getUserId());
		cv.put("isNotifi", usersetting.isNotifi());
		cv.put("isTalkSetTop", usersetting.isTalkSetTop());
		cv.put("talkBgUrl", usersetting.getTalkBgUrl());
		cv.put("talkContent", usersetting.getTalkContent());
		cv.put("talkCount", usersetting.getTalkCount());
		cv.put("talkerIconUrl", usersetting.getTalkerIconUrl());
		cv.put("groupId", usersetting.getGroupId());
		cv.put("talkId", usersetting.getTalkId());
		cv.put("talkTime", usersetting.getTalkTime());
		cv.put("talkTitle", usersetting.getTalkTitle());
		cv.put("type", usersetting.getType());
		cv.put("companyId", AppApplication.getCompanyId());
		cv.put("obligate1", usersetting.getObligate1());
		cv.put("obligate2", usersetting.getObligate2());
		cv.put("obligate3", usersetting.getObligate3());
		cv.put("isOffice", usersetting.getIsOffice());
		return cv;

	}

	/**
	 * A new cursor sits before the first row, so moveToNext reads only the first row. Returns null
	 * when the cursor is null or empty, and the cursor is closed in both of the non-null cases.
	 */
	private static UserSetting getUserSettingCusor(Cursor usercursor) {
		UserSetting ConsumeItem = null;
		if (usercursor != null) {
			if (usercursor.moveToNext()) {
				ConsumeItem = cursorToTable(usercursor);
			}
			usercursor.close();
		}
		return ConsumeItem;
	}

	/**
	 * The cursor must already be on a row. The flags are stored as integers and only exactly 1
	 * becomes true. For example, isNotifi 0 gives false, and so does 2.
	 */
	private static UserSetting cursorToTable(Cursor cursor) {
		UserSetting consume = new UserSetting();
		consume.setId(cursor.getInt(cursor.getColumnIndex("id")));
		consume.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
		int isnotifi = cursor.getInt(cursor.getColumnIndex("isNotifi"));
		if (1 == isnotifi) {
			consume.setNotifi(true);
		} else {
			consume.setNotifi(false);
		}
		int istalk = cursor.getInt(cursor.getColumnIndex("isTalkSetTop"));
		if (1 == istalk) {
			consume.setTalkSetTop(true);
		} else {
			consume.setTalkSetTop(false);
		}
		consume.setTalkBgUrl(cursor.getString(cursor.getColumnIndex("talkBgUrl")));
		consume.setTalkContent(cursor.getString(cursor.getColumnIndex("talkContent")));
		consume.setTalkCount(cursor.getString(cursor.getColumnIndex("talkCount")));
		consume.setTalkerIconUrl(cursor.getString(cursor.getColumnIndex("talkerIconUrl")));
		consume.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
		consume.setTalkId(cursor.getString(cursor.getColumnIndex("talkId")));
		consume.setTalkTime(cursor.getString(cursor.getColumnIndex("talkTime")));
		consume.setTalkTitle(cursor.getString(cursor.getColumnIndex("talkTitle")));
		consume.setType(cursor.getString(cursor.getColumnIndex("type")));
		consume.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
		consume.setObligate1(cursor.getString(cursor.getColumnIndex("obligate1")));
		consume.setObligate2(cursor.getString(cursor.getColumnIndex("obligate2")));
		consume.setObligate3(cursor.getString(cursor.getColumnIndex("obligate3")));
		consume.setIsOffice(cursor.getString(cursor.getColumnIndex("isOffice")));
		return consume;
	}

	/**
	 * On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop never runs
	 * and an empty list comes back. A null cursor also gives an empty list, never null. The cursor
	 * is closed after reading.
	 */
	private static ArrayList<UserSetting> selectConsumeTable(Cursor cursor) {
		List<UserSetting> ConsumeList = new ArrayList<UserSetting>();
		if (cursor != null) {
			Log.i("cusor :count", cursor.getCount() + "");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserSetting consume = cursorToTable(cursor);
				ConsumeList.add(consume);
				cursor.moveToNext();
			}
			cursor.close();
		}
		// The list is created as an ArrayList, so this cast holds.
		return (ArrayList<UserSetting>) ConsumeList;
	}

	/**
	 * 查询用户设置消息的表
	 */
	private static Cursor queryConsumeMsg(Context context, String[] projection2, String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(AppProvider.CONSUME_URI, projection2, selection, selectionArgs, sortOrder);
	}

	/**
	 * 更新数据
	 */
	private static int updateConsumeMsg(Context context, ContentValues values, String where, String[] selectionArgs) {
		return context.getContentResolver().update(AppProvider.CONSUME_URI, values, where, selectionArgs);

	}

	/**
	 * 删除数据
	 */
	private static int deleteConsumeMsg(Context context, String where, String[] selectionArgs) {
		// The delete goes through AppApplication.mContext's resolver, so the context argument is
		// not used here.
		return AppApplication.mContext.getContentResolver().delete(AppProvider.CONSUME_URI, where, selectionArgs);
	}

	/**
	 * 从参数中查询msglist
	 */
	public static ArrayList<UserSetting> selectMsgListFromArgs(Context context,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		DebugLog.logd("projection:--"+projection+
				      "selection:--"+selection+
				      "selectionArgs:--"+selectionArgs+
				      "sortOrder:--"+sortOrder);
		// The sort order is passed through unchanged, and null leaves the row order to the
		// provider.
		Cursor cursor = queryConsumeMsg(context, projection, selection,
				selectionArgs, sortOrder);
		return selectConsumeTable(cursor);
	}
	
	public static ArrayList<UserSetting> selectMsgListFromArgs1(Context context,
			String[] projection, String selection, String[] selectionArgs) {
		DebugLog.logd("projection:--"+projection+
				      "selection:--"+selection+
				      "selectionArgs:--"+selectionArgs);
		// The sort order is fixed to talkTime ascending, so callers of this variant cannot choose
		// one.
		String sortOrder="talkTime ASC";
		Cursor cursor = queryConsumeMsg(context, projection, selection,
				selectionArgs, sortOrder);
		return selectConsumeTable(cursor);
	}

	/**
	 * 添加会话
	 */
	public synchronized static long insertConsumeMessage(Context context, UserSetting Consume) {
		ContentValues values = getContentValues(Consume);
		// The duplicate check matches on userId, groupId and isOffice only, not on companyId. A
		// matching row in another company therefore also blocks the insert.
		ArrayList<UserSetting> itemlist = selectMsgListFromArgs(context, null, "userId=? and groupId=? and isOffice=?", new String[] { Consume.getUserId(), Consume.getGroupId(), Consume.getIsOffice() }, null);
		// When a match exists, -1 is returned and nothing is written. Otherwise the new row id
		// from insertConsumeMsg is returned. Because the method is synchronized on the class, this
		// check and the insert do not interleave with other synchronized calls in the process.
		if (itemlist != null && itemlist.size() > 0) {
			return -1;
		}
		return insertConsumeMsg(context, values);
	}
	
	/**
	 * 添加好友审核之后的 会话消息
	 */
	public synchronized static long insertConsumeMessageAddFriendSuccess(Context context, UserSetting Consume) {
		ContentValues values = getContentValues(Consume);
		return insertConsumeMsg(context, values);
	}

	private static long insertConsumeMsg(Context context, ContentValues values) {
		Uri uri = context.getContentResolver().insert(AppProvider.CONSUME_URI, values);
		Log.d("tag", "uri==========================" + uri);
		// parseId reads the numeric last segment of the URI the provider returns as the new row
		// id.
		return ContentUris.parseId(uri);
	}

	public static int deleteConsumeMsgById(Context context, int ConsumeId) {
		// The id is an int, so joining it into the clause can only add a number. For example, 12
		// gives "id=12".
		String where = "id=" + ConsumeId;

		// 删除此id的会话
		return deleteConsumeMsg(context, where, null);

	}

	/**
	 * 根据 type 删除会话
	 */
	public static int deleteConsumeMsgByType(Context context, String type) {
		String where = "type=?";
		// 删除此type 的会话
		return deleteConsumeMsg(context, where, new String[] { type });

	}
	
	/**
	 * 根据 talkId 删除会话
	 */
	public static int deleteConsumeMsgById2(Context context, String ConsumeId) {
		String where = "talkId=?";
		// 删除此talkId 的会话
		return deleteConsumeMsg(context, where, new String[] { ConsumeId });

	}

	/**
	 * 按 userId 和 type 删除会话
	 */
	public static int deleteCircle(Context context, String userid, String type) {
		String where = "userId=? and " +
				"type=?";
		// 删除此type 的会话
		return deleteConsumeMsg(context, where, new String[] { userid, type });

	}

	public static int deleteItem(Context context, String userid, String friendid, String companyId) {
		String where = "userId=? and groupId=?"
				+ " and companyId=?";
		// Only rows of the given companyId are removed. deleteItem2 below removes the userId and
		// groupId pair in every company.
		return deleteConsumeMsg(context, where, new String[] { userid, friendid, companyId });
	}
	
	public static int deleteItem2(Context context, String userid, String friendid) {
		String where = "userId=?" + " and "+
				"groupId=?"
				;
		return deleteConsumeMsg(context, where, new String[] { userid, friendid });
	}

	/**
	 * 按 id 更新整条会话
	 */
	public static void updateConsumeMsgSendId(Context context, UserSetting usersetting) {
		ContentValues values = getContentValues(usersetting);
		// id is added to the values so the row keeps its key. Every other column is overwritten
		// from the object, and companyId is set to the current company.
		values.put("id", usersetting.getId());
		String where = "id=" + usersetting.getId();
		// 更新此id的会话
		updateConsumeMsg(context, values, where, null);

	}

	/**
	 * 按 groupId 和 userId 更新会话
	 */
	public static void updateGroupMessageById(Context context, UserSetting usersetting) {
		// All columns are overwritten on every row matching groupId and userId, whatever their
		// isOffice or companyId. Matched rows in other companies are therefore moved to the
		// current company too.
		ContentValues values = getContentValues(usersetting);
		String where = "groupId=? and userId=?";
		updateConsumeMsg(context, values, where, new String[] { usersetting.getGroupId(), usersetting.getUserId() });

	}
	
	/**
	 * 更新会话的昵称和头像
	 */
	public static void updateNickNameAndHeadUrlStatus(Context context,String userid,String groupid, String nickName, String headUrl) {
		ContentValues values = new ContentValues();
		values.put("talkTitle", nickName);
		values.put("talkerIconUrl", headUrl);
		String where = "groupId=? and " +
				"userId=?";
		// Only the title and icon columns change, and other settings stay as they are.
		updateMessage(context, values, where, new String[] { groupid, userid });
	}

	/**
	 * 查询数据库中的会话按id升序
	 */
	public static ArrayList<UserSetting> selectConsumeMsgByIdAsc(Context context) {
		// With no selection, every row in the table is returned, oldest id first.
		String sortOrder = "id ASC";
		// 按照升序
		return selectMsgListFromArgs(context, null, null, null, sortOrder);
	}

	/**
	 * 更新会话置顶状态
	 */
	public static void updateMessageStatus(Context context,String groupid,String companyId,int status) {
		ContentValues values = new ContentValues();
		// status is stored as an int. cursorToTable reads exactly 1 back as pinned, and any other
		// value as not pinned. The match is on groupId and companyId only, so rows of every userId
		// in that group are changed.
		values.put("isTalkSetTop", status);
		String where = "groupId=?"
				+" and companyId=?"
				;
		updateMessage(context, values, where, new String[] { groupid, companyId });

	}
	
	/**
	 * 更新会话标题
	 */
	public static void updateTalkTitle(Context context,
			String userid,
			String groupid,
			String name,
			String companin) {
		ContentValues values = new ContentValues();
		values.put("talkTitle", name);
		String where = "userId=?"
				+" and groupId=?"
				+" and companyId=?"
				;
		updateMessage(context, values, where, new String[] { userid, groupid, companin });
	}
	
	/**
	 * 将会话未读条数置为0
	 */
	public static void updateReadMessageStatus(Context context, String userid, String groupid) {
		ContentValues values = new ContentValues();
		// talkCount is stored as the string "0", matching how cursorToTable reads it back with
		// getString.
		values.put("talkCount", "0");
		String where = "groupId=? and userId=?";
		updateMessage(context, values, where, new String[] { groupid, userid });
	}
	
	/**
	 * 将会话未读条数置为0（按 companyId）
	 */
	public static void updateReadMessageStatus(Context context, String userid, String groupid,String companyId) {
		ContentValues values = new ContentValues();
		values.put("talkCount", "0");
		String where = "groupId=? and " 
				+ "userId=?"+
			   " and companyId=?"
				;
		updateMessage(context, values, where, new String[] { groupid, userid, companyId });
	}

	/**
	 * 更新数据库 封装
	 */
	private static int updateMessage(Context context, ContentValues values, String where, String[] selectionArgs) {
		// Does the same as updateConsumeMsg, and every update method below goes through this one.
		return context.getContentResolver().update(AppProvider.CONSUME_URI, values, where, selectionArgs);
	}
	
	/**
	 * 将会话未读条数置为0（按 isOffice）
	 */
	public static void updateReadMessageStatus1(Context context, String userid, String groupid, String isOffice) {
		ContentValues values = new ContentValues();
		values.put("talkCount", "0");
		String where = "groupId" +
				"=? and " 
				+ "userId=?"+
				" and isOffice=?";
		updateMessage(context, values, where, new String[] { groupid, userid, isOffice });
	}
	
	/**
	 * 更新会话未读消息的条数(按照 userId、groupId 和 isOffice)
	 */
	public static void updateReadMsgCount(Context context, String userid, String groupid,String isofoice,String count) {
		ContentValues values = new ContentValues();
		// count replaces the stored value as given, so the caller supplies the absolute unread
		// number, not an increment.
		values.put("talkCount", count);
		String where = "groupId=? and " 
				+ "userId=?"+
				" and isOffice=?"
				;
		updateMessage(context, values, where, new String[] { groupid, userid, isofoice });
	}
	
	//	更新会话内容，内容为空时同时清空时间
	public static void updateAtmeCoContent(Context context, String userid, String groupid,String isoffice,String content) {
		ContentValues values = new ContentValues();
		values.put("talkContent", content);
		// Only an exactly empty content also clears talkTime. A null content is not equal to "",
		// so talkContent is set to null and talkTime is kept.
		if("".equals(content)){
			values.put("talkTime", "");	
		}
		String where = "groupId=? and " + 
		"userId=? and "+
		"isOffice=?";	
		updateMessage(context, values, where, new String[] { groupid, userid, isoffice });
	}

	// 更新会话的内容和时间
	public static void updateDeleteContent(Context context,String userid, String groupid,String isoffice, String content, String time) {
		ContentValues values = new ContentValues();
		values.put("talkContent", content);
		// Content and time are written together, and an empty content does not get special
		// handling here.
		values.put("talkTime", time);
		String where = "groupId=? and " + 
		"userId=? and "+
		"isOffice=?";
		
		updateMessage(context, values, where, new String[] { groupid, userid, isoffice });
	}
	
	public static ArrayList<UserSetting> getCircleInfo(Context mContext, String userId, String groupId){
		// isOffice comes from shared preferences and is "" when the key was never saved.
		return selectMsgListFromArgs(mContext, null, "userId=? and groupId=? and companyId=? and isOffice=?", new String[] { userId, groupId, AppApplication.getCompanyId(), SharedPrefereceHelper.getString("isOffice", "") }, null);
	}
}
