/*
 * Wraps a one-table SQLite database file. open() must be called before insertTitle, because it
 * sets the db handle that insertTitle writes through. close() closes the helper's database.
 */
package com.dorvonor.china.jstx.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local table of pictures sent in chats: the thumbnail path, the sender and the chat it went to.
 */
public class DBAdapter_IMG {
	private static final String DATABASE_NAME = "jstx_img.db";
	private static final String TABLE = "titles";

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBAdapter_IMG(Context context) {
		helper = new DatabaseHelper(context);
	}

	public DBAdapter_IMG open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails, for example
	 * when path is null, since that column is not null.
	 */
	public long insertTitle(String path, String userId, String targetId) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("userid", userId);
		values.put("targetid", targetId);
		return db.insert(TABLE, null, values);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The schema version is 1. onUpgrade does nothing, so raising this number would leave
			// the old table as it is.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Because _id is autoincrement, ids of deleted rows are never reused for new rows.
			db.execSQL("create table " + TABLE
					+ " (_id integer primary key autoincrement, path text not null, userid text, targetid text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
