package com.dorvonor.china.chatnet;

import android.os.Handler;

import java.io.File;

/**
 * 后台下载文件, 进度通过 Handler 通知: 100 开始, 101 进度 (arg1 百分比),
 * 102 完成, 103 失败 (obj 为本地路径)。
 */
public class FileDownloadUtil {

	/** 下载到 FileUtils.DOWNLOAD_DIR + localName, 已存在时直接完成 */
	public static void downloadFile(String localName, String url, Handler handler) {
		File file = new File(FileUtils.DOWNLOAD_DIR + localName);
		if (file.exists()) {
			handler.obtainMessage(102, file.getAbsolutePath()).sendToTarget();
			return;
		}
		handler.sendEmptyMessage(100);
		downloadFileByOkhttp(url, file.getAbsolutePath(), handler);
	}

	/** 下载到 path */
	public static void downloadFileByOkhttp(final String url, final String path, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				int result = HttpDownloader.down(url, null, new File(path), handler);
				handler.obtainMessage(result == 0 ? 102 : 103, path).sendToTarget();
			}
		}.start();
	}
}
