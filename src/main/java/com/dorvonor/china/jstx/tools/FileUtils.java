package com.dorvonor.china.jstx.tools;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files on external storage: the picture cache, saving pictures to the phone, and the path of a
 * file that a picker hands back as a content URI.
 */
public class FileUtils {

	/** The folder of cached (compressed) pictures; names are appended to it. */
	public static final String FILE_CACHE_DIR = Environment.getExternalStorageDirectory() + "/jstx/cache/";

	/** Where pictures saved to the phone go. */
	private static final String PHONE_PICTURE_DIR = Environment.getExternalStorageDirectory() + "/jstx/image/";

	/** Writes the bitmap as JPEG into FILE_CACHE_DIR under name. */
	public static void saveBitmap(Bitmap bitmap, String name) {
		createDir(FILE_CACHE_DIR);
		try {
			FileOutputStream out = new FileOutputStream(FILE_CACHE_DIR + name);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Saves a shown picture to the phone's gallery folder and tells the user where. */
	public static void saveBitmapToPhone(Context context, Bitmap bitmap) {
		String path = PHONE_PICTURE_DIR + System.currentTimeMillis() + ".jpg";
		try {
			createDir(PHONE_PICTURE_DIR);
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
			Toast.makeText(context, "图片已保存到" + path, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** Downloads url to path with a progress dialog, then opens the file. */
	public static void NewdowLoad(Context context, String url, String path) {
		new NewHttpDownloader(context).downloadFile(url, path, true, "0");
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void delete(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	public static void createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** Creates the file (and its folder) when it is not there yet. */
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			createDir(file.getParent());
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/** The file path behind a media content URI (its _data column), or null. */
	public static String getFilePathFromContentUri(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return getDataColumn(context, uri, null, null);
	}

	/** The file path behind a picker's URI, document URIs of the system picker included. */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				long id;
				try {
					id = Long.parseLong(docId);
				} catch (NumberFormatException e) {
					return null;
				}
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						id);
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return contentUri == null ? null
						: getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		return getFilePathFromContentUri(context, uri);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} catch (RuntimeException e) {
			DebugLog.loge("FileUtils", "no path for " + uri + ": " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
