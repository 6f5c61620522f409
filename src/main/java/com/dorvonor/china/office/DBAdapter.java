/*
 * Caches one server response per row in a local SQLite file, together with the sku, salesman,
 * customer, type and vid values the response was fetched for. open() must run before any insert,
 * update or query, because every one of them goes through db, which stays null until then.
 * DatabaseHelper creates the table on first use. Reads return Cursors over all columns, in the
 * order of COLUMNS.
 */
package com.dorvonor.china.office;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offline cache of the store patrol screens: per customer, the last visit-item response
 * (json) with the keys it was fetched for.
 */
public class DBAdapter {

	private static final String DATABASE_NAME = "office_patrol.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "titles";
	/**
	 * Cursors from getAllTitles and getTitle have their columns in this order, so column index 6
	 * is always json.
	 */
	private static final String[] COLUMNS = { "_id", "skuNo", "salesmanNo", "customerNo", "typeNo", "vid", "json" };

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * getWritableDatabase creates the file and runs DatabaseHelper.onCreate on first use.
	 * Returning this lets callers write new DBAdapter(ctx).open().
	 */
	public DBAdapter open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	public long insertTitle(String skuNo, String salesmanNo, String customerNo, String typeNo, String vid, String json) {
		// Returns the new row's _id, or -1 when SQLite rejects the insert.
		return db.insert(TABLE, null, values(skuNo, salesmanNo, customerNo, typeNo, vid, json));
	}

	public boolean updateTitle(long id, String skuNo, String salesmanNo, String customerNo, String typeNo, String vid,
			String json) {
		// The result is true only when a row with this _id existed and was rewritten. An unknown
		// id changes nothing and returns false.
		return db.update(TABLE, values(skuNo, salesmanNo, customerNo, typeNo, vid, json), "_id=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	public Cursor getAllTitles() {
		return db.query(TABLE, COLUMNS, null, null, null, null, null);
	}

	public Cursor getTitle(long id) {
		return db.query(TABLE, COLUMNS, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
	}

	private static ContentValues values(String skuNo, String salesmanNo, String customerNo, String typeNo, String vid,
			String json) {
		ContentValues values = new ContentValues();
		values.put("skuNo", skuNo);
		values.put("salesmanNo", salesmanNo);
		values.put("customerNo", customerNo);
		values.put("typeNo", typeNo);
		values.put("vid", vid);
		values.put("json", json);
		return values;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, skuNo text, "
					+ "salesmanNo text, customerNo text, typeNo text, vid text, json text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops every cached row and rebuilds the table empty.
			db.execSQL("drop table if exists " + TABLE);
			onCreate(db);
		}
	}
}
