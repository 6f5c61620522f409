/*
 * Opens the local SQLite file table.db at version 1 and creates its cache tables when the file is
 * first made. SQLiteOpenHelper calls onCreate only when the database does not yet exist, and calls
 * onUpgrade only when DATABASE_VERSION rises above the stored version.
 */
package com.dorvonor.china.jstx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String TABLE_SALEMAN ="salemantable";
	public static final String TABLE_SALEMANWEEK ="salemanWeek";
	public static final String TABLE_ADMININFORM = "admin_inform";
	public static final String TABLE_NAME1 = "daytable";
	public static final String TABLE_NAME2 = "weektable";
	public static final String TABLE_SCHEDULE = "schedule";
	public static final String TABLE_NAME3 = "imgtable";
	public static final String TABLE_VERFICATION = "verfication";
	public static final String DATABASE_NAME = "table.db";

	public static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All five created tables share one shape: an autoincrement _id, a json column and a time
		// column, which is TEXT in imgtable and INTEGER elsewhere. IF NOT EXISTS makes rerunning a
		// statement harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME1
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, json VARCHAR, time INTEGER )");

		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME2
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, json VARCHAR, time INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME3
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, json VARCHAR, time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_SALEMAN
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, json VARCHAR, time INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_SALEMANWEEK
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, json VARCHAR, time INTEGER)");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
