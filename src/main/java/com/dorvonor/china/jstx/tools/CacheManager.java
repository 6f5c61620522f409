package com.dorvonor.china.jstx.tools;

import android.util.Log;

import com.dorvonor.china.jstx.application.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps CacheData in the app's cache directory, one file per key, so that unsent edits survive
 * leaving the screen; deleting that file drops the entry.
 */
public class CacheManager {

	private static CacheManager instance;

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	private File fileOf(String key) {
		return new File(AppApplication.getAppContext().getCacheDir(), key);
	}

	public void addCache(CacheData cacheData) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(cacheData.getKey())));
			out.writeObject(cacheData);
			out.close();
		} catch (Exception e) {
			Log.e("CacheManager", "addCache", e);
		}
	}

	public CacheData getCache(String key) {
		File file = fileOf(key);
		if (!file.isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			CacheData cacheData = (CacheData) in.readObject();
			in.close();
			return cacheData;
		} catch (Exception e) {
			Log.e("CacheManager", "getCache", e);
			return null;
		}
	}
}
