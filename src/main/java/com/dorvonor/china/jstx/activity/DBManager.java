/*
 * Opens a writable database in the constructor and keeps it until closeDB. Each report is stored
 * as json text plus a time value in whichever table the caller names. The table name goes straight
 * into the insert and the query, so it must be a table that DBHelper creates.
 */
package com.dorvonor.china.jstx.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvonor.china.jstx.db.DBHelper;
import com.dorvonor.china.jstx.db.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the reports a user sent in the local report tables of {@link DBHelper} (daytable,
 * weektable, salemantable, salemanWeek).
 */
public class DBManager {
	private final DBHelper helper;
	private final SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	public void add(Table table, String tableName) {
		ContentValues values = new ContentValues();
		values.put("json", table.getJson());
		values.put("time", table.getTime());
		db.insert(tableName, null, values);
	}

	public List<Table> query(String tableName) {
		List<Table> tables = new ArrayList<Table>();
		// Ordered by _id, so reports come back in the order they were added.
		Cursor c = db.query(tableName, new String[] { "json", "time" }, null, null, null, null, "_id");
		while (c.moveToNext()) {
			tables.add(new Table(c.getString(0), c.getLong(1)));
		}
		c.close();
		return tables;
	}

	public void closeDB() {
		db.close();
	}
}
