/*
 * Keeps the local folders for downloads and circle shares under external storage and maps names
 * and addresses to files in them. copyFile copies synchronously and reports 1 or 0. NewdowLoad
 * runs HttpDownloader.down on a new thread and posts the outcome to the main looper, where it
 * closes the optional dialog and calls the FileOperation.
 */
package com.dorvonor.china.chatnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 聊天与圈子文件的本地路径、复制与下载。
 */
public class FileUtils {

	/** 下载的文件 */
	static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/jstx/download/";
	/** 圈子分享的文件 */
	private static final String CIRCLE_SHARE_DIR = Environment.getExternalStorageDirectory() + "/jstx/circleShare/";

	public static String getCircleShareFilePath(String fileName) {
		return CIRCLE_SHARE_DIR + fileName;
	}

	/** 按地址的最后一段得到下载后的本地路径 */
	public static String getFilePathByUrl(String url) {
		// Only the part after the last slash is kept, with ?, = and & turned into _; for example
		// …/get?id=7 becomes DOWNLOAD_DIR + get_id_7.
		return DOWNLOAD_DIR + url.substring(url.lastIndexOf('/') + 1).replaceAll("[?=&]", "_");
	}

	/**
	 * 复制文件, 目标目录不存在时创建。
	 *
	 * @return 1 成功, 0 失败
	 */
	public static int copyFile(String fromPath, String toPath) {
		File to = new File(toPath);
		// A bare file name has no parent, so no folder is made for it.
		if (to.getParentFile() != null) {
			to.getParentFile().mkdirs();
		}
		try {
			InputStream in = new FileInputStream(fromPath);
			OutputStream out;
			try {
				out = new FileOutputStream(to);
			} catch (IOException e) {
				// If the target cannot be opened, the input is closed before the failure turns
				// into 0.
				in.close();
				throw e;
			}
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return 1;
		} catch (IOException e) {
			return 0;
		}
	}

	/** 下载到按地址得到的本地路径 */
	public static void downloadFileByUrl(Context context, String url, FileOperation operation) {
		NewdowLoad(context, url, getFilePathByUrl(url), operation, false);
	}

	/**
	 * 后台下载到 path, 结果在主线程回调; showDialog 为true且context是界面时显示下载框。
	 */
	@SuppressWarnings("deprecation")
	public static void NewdowLoad(Context context, final String url, final String path,
			final FileOperation operation, boolean showDialog) {
		// The dialog appears only when asked for and the context is an Activity, since a dialog
		// needs a window. It can be cancelled, but the download thread keeps running.
		final ProgressDialog dialog = showDialog && context instanceof Activity
				? ProgressDialog.show(context, "", "正在下载...", true, true) : null;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final File file = new File(path);
				final int result = HttpDownloader.down(url, null, file, null);
				// The callbacks run on the main thread. The dialog is dismissed only if it is
				// still showing, since the user may have cancelled it.
				main.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (result == 0) {
							operation.onDone(file.getAbsolutePath(), file);
						} else {
							operation.onFaild(null, "文件下载失败！");
						}
					}
				});
			}
		}.start();
	}
}
