/*
 * Opens a local SQLite file holding one table of customer numbers with their json text. Only
 * opening is offered here. open() stores the writable database in db and creates the table through
 * DatabaseHelper on first use.
 */
package com.dorvonor.china.office;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local customer table that the customer edit screens open (customer number and its json). */
public class DBAdapter_client {

	private static final String DATABASE_NAME = "office_client.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "clients";

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBAdapter_client(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * The first call creates office_client.db and its clients table; later calls reopen it.
	 */
	public DBAdapter_client open() {
		db = helper.getWritableDatabase();
		return this;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, customerNo text, json text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the stored customers and recreates an empty table.
			db.execSQL("drop table if exists " + TABLE);
			onCreate(db);
		}
	}
}
