package com.dorvonor.china.image;

import android.content.Context;

import java.io.File;

/**
 * Folder for downloaded pictures: the app's files folder on external storage, else its cache
 * folder. getFile gives the file for a picture name, stored as name + ".jpg".
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getExternalFilesDir(null);
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		cacheDir.mkdirs();
	}

	public File getFile(String name) {
		return new File(cacheDir, name + ".jpg");
	}
}
