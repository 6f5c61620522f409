/*
 * Opens or creates TrackDatabase.db at version 1. On first creation it builds two tables with
 * identical columns, track and track_test, which store the user id, coordinates, creation time,
 * flag and remark all as text.
 */
package com.dorvonor.china.jstx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 位置
 */
public class TrackDatabase extends SQLiteOpenHelper {

	public TrackDatabase(Context context) {
		super(context, "TrackDatabase.db", null, 1);
	}

	/**
	 * IF NOT EXISTS lets each statement run without error when its table is already present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS track ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "userID VARCHAR(20), "
				+ "latitude VARCHAR(20), "
				+ "longitude VARCHAR(20), "
				+ "creatAt VARCHAR(20), "
				+ "flag VARCHAR(2), " 
				+ "remark VARCHAR(20))";
		db.execSQL(sql);
		
		//测试数据库
		String sql_test = "CREATE TABLE IF NOT EXISTS track_test ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "userID VARCHAR(20), "
				+ "latitude VARCHAR(20), "
				+ "longitude VARCHAR(20), "
				+ "creatAt VARCHAR(20), "
				+ "flag VARCHAR(2), " 
				+ "remark VARCHAR(20))";
		db.execSQL(sql_test);
	}



	/**
	 * With no upgrade steps, raising the version passed to the constructor leaves existing tables
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
