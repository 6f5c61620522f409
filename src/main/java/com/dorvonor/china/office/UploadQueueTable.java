/*
 * Base for the local queues of unsent visit records. Each subclass passes its own database file,
 * table name, column list and column SQL. The constructor builds an SQLiteOpenHelper that creates
 * the table with an autoincrement _id in front of those columns. openDatabase must run before any
 * query or delete. The queue is read with getAllTitles or getTitle, and rows are removed one by
 * one with deleteTitle.
 */
package com.dorvonor.china.office;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A local table of store-visit records not yet sent (DBAdapter_pic, DBAdapter_text, DBAdapter_table): one
 * database file each, read row by row and deleted once uploaded.
 */
abstract class UploadQueueTable {

	private final SQLiteOpenHelper helper;
	private final String table;
	private final String[] columns;
	/**
	 * Package-visible and null until openDatabase runs. Every query and delete below depends on
	 * it.
	 */
	SQLiteDatabase db;

	UploadQueueTable(Context context, String databaseName, final String table, String[] columns, final String columnsSql) {
		this.table = table;
		this.columns = columns;
		// The version is fixed at 1, so onUpgrade runs only if that number is raised; then every
		// queued record is dropped.
		helper = new SQLiteOpenHelper(context, databaseName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table " + table + " (_id integer primary key autoincrement, " + columnsSql + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("drop table if exists " + table);
				onCreate(db);
			}
		};
	}

	/**
	 * Subclasses call this from their own open(), which returns the concrete type for chaining.
	 */
	void openDatabase() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public Cursor getAllTitles() {
		return db.query(table, columns, null, null, null, null, null);
	}

	public Cursor getTitle(long id) {
		return db.query(table, columns, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
	}

	/**
	 * The result is true only when a row with this _id existed and was deleted.
	 */
	public boolean deleteTitle(long id) {
		return db.delete(table, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}
}
