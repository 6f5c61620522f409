package com.dorvonor.china.office;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The promotion and display forms not yet sent (IntentService2 uploads them): vid, promotionJson, detailJson, picJson.
 */
public class DBAdapter_table {

	private static final String DATABASE_NAME = "office_visit_table.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "tables";
	private static final String[] COLUMNS = { "_id", "vid", "promotionJson", "detailJson", "picJson" };

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBAdapter_table(Context context) {
		helper = new DatabaseHelper(context);
	}

	public DBAdapter_table open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public Cursor getAllTitles() {
		return db.query(TABLE, COLUMNS, null, null, null, null, null);
	}

	public Cursor getTitle(long id) {
		return db.query(TABLE, COLUMNS, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
	}

	public boolean deleteTitle(long id) {
		return db.delete(TABLE, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, vid integer,promotionJson text,detailJson text,picJson text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists " + TABLE);
			onCreate(db);
		}
	}
}
