package com.dorvonor.china.jstx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 省市区数据库：第一次打开时把 assets/city.db（表 province、city、district）复制到应用的数据库目录
 */
public class CityDBManager {
	private static final String DB_NAME = "city.db";
	private Context context;
	private SQLiteDatabase database;

	public CityDBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				InputStream in = context.getAssets().open(DB_NAME);
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
