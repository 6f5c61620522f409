/*
 * Stores per-user tree rows (ZzjgModel, keyed by cId and pId) behind AppProvider.ZZJG_URI through
 * the content resolver. Every query filters on userId, and every write that takes a userID
 * argument puts that value over the model's own userId. Reads always come back sorted by
 * userStatus descending, whatever sort order the caller passes. UpDateOrInsert combines fetchZZJG,
 * UpdateAllMsg and insertZZJG to add or refresh a list of models one at a time.
 */
package com.dorvonor.china.jstx.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorvonor.china.jstx.model.ZzjgModel;

import java.util.ArrayList;

public class ZZJG {
	/**
	 * The model's Name field is stored in the column "text", and cursor2Chat reads "text" back
	 * into Name. A change to either side must keep the two matched.
	 */
	public static ContentValues getContentValues(ZzjgModel zzjg) {
		ContentValues cv = new ContentValues();
		cv.put("cId", zzjg.cId);
		cv.put("pId", zzjg.pId);
		cv.put("text", zzjg.Name);
		cv.put("imgIcon", zzjg.imgIcon);
		cv.put("userStatus", zzjg.userStatus);
		cv.put("userId", zzjg.userId);
		cv.put("obligate1", zzjg.obligate1);
		cv.put("obligate2", zzjg.obligate2);
		cv.put("obligate3", zzjg.obligate3);
		return cv;
	}

	/**
	 * Returns the first row or null, and the cursor is closed whenever it is not null.
	 */
	private static ZzjgModel getChatFromCursor(Cursor usercursor) {
		ZzjgModel ZzjgModel = null;
		if (usercursor != null) {
			if (usercursor.moveToFirst()) {
				ZzjgModel = cursor2Chat(usercursor);
			}
			usercursor.close();
		}
		return ZzjgModel;
	}

	private static ZzjgModel cursor2Chat(Cursor cursor) {
		ZzjgModel ZzjgModel = new ZzjgModel();
		ZzjgModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
		ZzjgModel.setcId(cursor.getString(cursor.getColumnIndex("cId")));
		ZzjgModel.setpId(cursor.getString(cursor.getColumnIndex("pId")));
		ZzjgModel.setName(cursor.getString(cursor.getColumnIndex("text")));
		ZzjgModel.setImgIcon(cursor.getString(cursor.getColumnIndex("imgIcon")));
		ZzjgModel.setUserStatus(cursor.getString(cursor.getColumnIndex("userStatus")));
		ZzjgModel.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
		ZzjgModel.setObligate1(cursor.getString(cursor.getColumnIndex("obligate1")));
		ZzjgModel.setObligate2(cursor.getString(cursor.getColumnIndex("obligate2")));
		ZzjgModel.setObligate3(cursor.getString(cursor.getColumnIndex("obligate3")));
		return ZzjgModel;
	}

	/**
	 * The list is sized to the row count up front. A null cursor still gives an empty list, so
	 * callers such as UpDateOrInsert can call size() without a null check.
	 */
	private static ArrayList<ZzjgModel> selectChatListFromCursor(Cursor cursor) {
		ArrayList<ZzjgModel> chatlist = null;
		if (cursor != null) {
			chatlist = new ArrayList<ZzjgModel>(cursor.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ZzjgModel ZzjgModel = cursor2Chat(cursor);
				chatlist.add(ZzjgModel);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			chatlist = new ArrayList<ZzjgModel>();
		}
		return chatlist;
	}

	private static ArrayList<ZzjgModel> selectMsgListFromArgs(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// 始终按 userStatus 降序，不使用传入的 sortOrder
		Cursor cursor = getQueryCursor(context, projection, selection, selectionArgs, "userStatus DESC");
		return selectChatListFromCursor(cursor);
	}

	/**
	 * 获取queryCursor
	 */
	private static Cursor getQueryCursor(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(AppProvider.ZZJG_URI, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * 查询该用户的全部组织架构
	 */
	private static ArrayList<ZzjgModel> fetchAllZZJG(Context context, String userID, String sortOrder) {
		String selection = "userId=?";
		return selectMsgListFromArgs(context, null, selection, new String[] { userID }, sortOrder);
	}

	private static ArrayList<ZzjgModel> fetchZZJG(Context context, String userID, String CId, String sortOrder) {
		// The result is a list because nothing here limits a userId and cId pair to one row.
		String selection = "userId=? and cId=?";
		return selectMsgListFromArgs(context, null, selection, new String[] { userID, CId }, sortOrder);
	}
	
	// 获取用户的全部组织架构，依据状态降序
	public static ArrayList<ZzjgModel> fetchUserAllZZJG(Context context, String userID) {
		return fetchAllZZJG(context, userID, null);
	}
	
	// 获取用户指定 cId 的组织架构
	public static ArrayList<ZzjgModel> fetchUserZzjg(Context context, String userID,String CID) {
		return fetchZZJG(context, userID,CID, null);
	}
	
	/**
	 * 插入一条组织架构记录
	 */
	public static void insertZZJG(Context context,String userID,ZzjgModel ZZJG) {
		ContentValues cv = getContentValues(ZZJG);
		cv.put("userId", userID);
		insertMessage(context, cv);
	}
	
	/**
	 * Returns the id parsed from the returned URI's last segment, but insertZZJG discards it.
	 */
	private static long insertMessage(Context context, ContentValues cv) {
		Uri uri = context.getContentResolver().insert(AppProvider.ZZJG_URI, cv);
		return ContentUris.parseId(uri);

	}

	/**
	 * 批量插入数据
	 */
	public static void bulkInsert(Context context,String userID,ArrayList<ZzjgModel> ZzjgModels) {
		// The array has one entry per model, and each entry is stamped with userID. For example, 3
		// models give 3 ContentValues in list order, and an empty list sends a zero-length array.
		ContentValues[] cv = new ContentValues[ZzjgModels.size()];
		for(int i=0;i<ZzjgModels.size();i++)
	    {
			ZzjgModel ZZJG = ZzjgModels.get(i);
	        ContentValues cv_e = getContentValues(ZZJG);
	        cv_e.put("userId", userID);
	        cv[i] = cv_e;
	    }
		bulkInsertZZJG(context,cv);
	}

	/**
	 * 批量插入数据库
	 */
	private static int bulkInsertZZJG(Context context,ContentValues[] cvs) {
		// The provider's bulkInsert returns the inserted count, but bulkInsert above ignores it.
		return context.getContentResolver().bulkInsert(AppProvider.ZZJG_URI, cvs);
	}
	
	// 按 userId 和 cId 删除，type 未使用
	public static int deleteChatByTypeTarget(Context context,String userID, String cId, int type) {
		String where = "userId=? and cId=?";
		// 删除组织架构表的信息
		return deleteMessage(context, where, new String[] { userID, cId });
	}

	/**
	 * 根据userId删除所有数据，type 未使用
	 */
	public static int deleteAllMsg(Context context,String userId,int type){
		String where = "userId=?" ;
		// 删除组织架构表的信息
		return deleteMessage(context, where, new String[] { userId });
	}
	
	// 删除数据
	private static int deleteMessage(Context context, String where, String[] selectionArgs) {
		return context.getContentResolver().delete(AppProvider.ZZJG_URI, where, selectionArgs);
	}

	/**
	 * 更新指定记录的状态
	 */
	public static void updateChat(Context context, String userID, String cId, String userStatus) {
		// userStatus
		String where = "userId=? and cId=?";
		ContentValues cv = new ContentValues();
		// Only userStatus changes. Reads sort on this column, so the change can reorder later
		// fetch results.
		cv.put("userStatus", userStatus);
		updateMessage(context, cv, where, new String[] { userID, cId });
	}

	// 更新数据库
	private static int updateMessage(Context context, ContentValues cv, String where, String[] selectionArgs) {
		return context.getContentResolver().update(AppProvider.ZZJG_URI, cv, where, selectionArgs);
	}

	// 更新数据表
	public static void UpdateAllMsg(Context context, ZzjgModel ZzjgModel, String userID, String cId) {
		String where = "userId=? and cId=?";
		// As in insertZZJG, the userID argument replaces whatever userId the model carried.
		ContentValues cv = getContentValues(ZzjgModel);
		cv.put("userId", userID);
		// All model columns overwrite every row that matches userID and cId.
		updateMessage(context, cv, where, new String[] { userID, cId });
	}

	/*
	 * 根据 ZzjgModels 里面的所有的数据 查询数据库表 存在的更新 不存在的插入
	 */
	public static void UpDateOrInsert(Context context, ArrayList<ZzjgModel> ZzjgModels, String userId) {

		// Each model costs one query plus one write, and the steps are not grouped in a
		// transaction. Duplicate cIds in the list follow the same path. For example, with
		// [A(cId=5), B(cId=5)] and no stored row, A is inserted, then B finds it and overwrites
		// it.
		for (int i = 0; i < ZzjgModels.size(); i++) {
			ZzjgModel ZZJG = ZzjgModels.get(i);
			ArrayList<ZzjgModel> cZzjg = fetchZZJG(context, userId, ZZJG.getcId(), null);// 注意这个地方的cid get 单个数据
			// Any match, even more than one row, leads to an update of all matched rows instead of
			// an insert.
			if (cZzjg.size() > 0) {
				UpdateAllMsg(context, ZZJG, userId, ZZJG.getcId());
			} else {
				insertZZJG(context, userId, ZZJG);
			}
		}
	}

}
