/*
 * openDatabase must run first: until it does, getDatabase returns null and closeDatabase does
 * nothing. It copies the bundled file only when no copy exists yet, then opens the copy, and
 * closeDatabase releases whichever database was opened.
 */
package com.dorvonor.china.jstx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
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
		// A copy left by an earlier run is opened as is, so a newer asset is only picked up after
		// that file is removed.
		if (!file.exists()) {
			// The databases directory may not exist yet on a fresh install, and FileOutputStream
			// would fail without it.
			file.getParentFile().mkdirs();
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = context.getAssets().open(DB_NAME);
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(out);
				closeQuietly(in);
				// Removing the partial file makes the exists check fail on the next call, so the
				// copy is tried again rather than opening a truncated database.
				file.delete();
				// 复制失败：下次再复制，这次给调用者一个空库
				database = SQLiteDatabase.create(null);
				return;
			}
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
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
