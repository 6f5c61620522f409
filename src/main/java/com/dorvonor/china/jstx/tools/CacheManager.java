/*
 * Java serialization turns each CacheData into a file named by its key, and reads it back.
 * addCache overwrites any earlier file for that key. A write that fails part way deletes the file,
 * so getCache never reads a truncated entry. getCache returns null when the file is absent or
 * cannot be read back as a CacheData.
 */
package com.dorvonor.china.jstx.tools;

import android.util.Log;

import com.dorvonor.china.jstx.application.AppApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps CacheData in the app's cache directory, one file per key, so that unsent edits survive
 * leaving the screen; deleting that file drops the entry.
 */
public class CacheManager {

	private static CacheManager instance;

	/**
	 * synchronized so that two threads asking first at the same moment cannot create two
	 * instances.
	 */
	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/**
	 * The key is used as the file name itself, so it must be a valid file name; equal keys share
	 * one file.
	 */
	private File fileOf(String key) {
		return new File(AppApplication.getAppContext().getCacheDir(), key);
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void addCache(CacheData cacheData) {
		File file = fileOf(cacheData.getKey());
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(file);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(cacheData);
			// Closing the object stream also closes fileOut beneath it.
			out.close();
		} catch (Exception e) {
			Log.e("CacheManager", "addCache", e);
			// The object stream may never have been built, so the underlying file stream is closed
			// directly before the half-written file is deleted.
			closeQuietly(fileOut);
			file.delete();
		}
	}

	public CacheData getCache(String key) {
		File file = fileOf(key);
		if (!file.isFile()) {
			return null;
		}
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			// A file holding some other object fails this cast; the ClassCastException is caught
			// below and null is returned.
			CacheData cacheData = (CacheData) in.readObject();
			in.close();
			return cacheData;
		} catch (Exception e) {
			Log.e("CacheManager", "getCache", e);
			return null;
		} finally {
			// Runs even when the ObjectInputStream constructor throws; after in.close() this is a
			// second, harmless close.
			closeQuietly(fileIn);
		}
	}
}
