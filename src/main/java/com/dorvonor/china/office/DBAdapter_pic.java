package com.dorvonor.china.office;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The store-visit pictures not yet sent (IntentService1 uploads them to saveRelevance.htk): the Base64 picture, customer, visit name, user.
 */
public class DBAdapter_pic {

	private static final String DATABASE_NAME = "office_visit_pic.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "pictures";
	private static final String[] COLUMNS = { "_id", "visitPic", "customerNo", "visitName", "personalNo" };

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBAdapter_pic(Context context) {
		helper = new DatabaseHelper(context);
	}

	public DBAdapter_pic open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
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
			db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, visitPic text,customerNo text,visitName text,personalNo text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists " + TABLE);
			onCreate(db);
		}
	}
}
