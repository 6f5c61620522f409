/*
 * Downloads a URL to a file on a worker thread while a progress dialog follows it, and can also
 * fetch a text body synchronously. downloadFile prepares the target file, and startDownload copies
 * the stream in 4 KB chunks. Each stage is posted as a message code to a main-looper Handler,
 * which drives the dialog, toasts and the isfirstupdate preference and deletes the file on error.
 * The worker writes downloadedSize, fileTotalSize, errorMsg and file before posting the matching
 * message.
 */
package com.dorvonor.china.jstx.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class NewHttpDownloader {

	private ProgressDialog downloadDialog;

	/** 下载文件的主机地址 */
	private URL url = null;

	private boolean isOpen;

	/** 保存的文件对象 */
	private File file;

	/** 保存文件的全路径 */
	private String fullFilePath;

	/** 已下载文件大小 */
	private int downloadedSize = 0;

	/** 要下载的文件大小 */
	private int fileTotalSize;

	/** 上下文对象 */
	private Context ctx;

	/** 要显示的错误消息 */
	private String errorMsg;

	public NewHttpDownloader(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Bytes written so far by the running download.
	 */
	public int update_size() {
		return downloadedSize;
	}

	/** 文件下载成功 */
	private static final int DOWNLOADED = 2;

	/** 文件下载过程中出错 */
	private static final int DOWNLOAD_ERROR = -1;

	/** 开始下载文件 */
	private static final int START_DOWNLOAD = 0;

	/** 下载文件中 */
	private static final int DOWNLOADING = 1;
	
	private static final int PREV_CHECK = 10;

	/** 主线程用到的handle */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START_DOWNLOAD:
				downloadDialog.show();
				downloadDialog.setMax(fileTotalSize);
				break;
			case DOWNLOADING:
				// The preference holds "1" while a download runs and is set back to empty on
				// completion or error.
				SharedPrefereceHelper.putString("isfirstupdate", "1");
				downloadDialog.setProgress(downloadedSize);
				break;
			case DOWNLOADED:
				downloadDialog.dismiss();
				SharedPrefereceHelper.putString("isfirstupdate", "");
				Toast.makeText(ctx, "文件下载完成,保存在 " + file.getPath() + " 路径下", Toast.LENGTH_SHORT).show();
				if (NewHttpDownloader.this.isOpen) {
					OpenFileHelper ofp = new OpenFileHelper(ctx);
					ofp.openFile(file);
					
				}
				break;
			case DOWNLOAD_ERROR:
				// The dialog may not exist yet, since downloadFile can post an error before
				// startDownload creates it.
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				SharedPrefereceHelper.putString("isfirstupdate", "");
				Toast.makeText(ctx, errorMsg, Toast.LENGTH_SHORT).show();
				if (file != null) {
					FileUtils.delete(file.toString());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void sendMessage(int msgCode) {
		Message msg = mainThreadHandler.obtainMessage();
		msg.what = msgCode;
		mainThreadHandler.sendMessage(msg);
	}

	private void write2SDFromInput(InputStream is) {
		Log.i("HttpDownloader", fullFilePath);

		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 4];
			int size = 0;
			while ((size = is.read(buffer)) != -1) {
				output.write(buffer, 0, size);
				// One DOWNLOADING message is posted per chunk of up to 4 KB.
				downloadedSize += size;
				sendMessage(DOWNLOADING);
			}
			output.flush();
			sendMessage(DOWNLOADED);
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg = "文件下载出错，请检查网络后重试";
			sendMessage(DOWNLOAD_ERROR);
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startDownload(final String urlStr,String updateflag) {
		
		
		downloadDialog = new ProgressDialog(ctx);
		// Both known flag values make the dialog cancelable; any other value keeps the default,
		// and a null flag throws here.
		if (updateflag.equals("1")) {
			downloadDialog.setCancelable(true);

		} else if (updateflag.equals("0")) {
			downloadDialog.setCancelable(true);

		}
	
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		new Thread(new Runnable() {
			@Override
			public void run() {

				InputStream is = null;
				try {
					is = getInputStreamFromUrl(urlStr);
					// Posted only after the connection opened, so fileTotalSize is set before the
					// handler uses it as the dialog maximum.
					sendMessage(START_DOWNLOAD);
					// 保存到SD卡上
					write2SDFromInput(is);
				} catch (Exception e) {
					// write2SDFromInput handles its own errors, so this catch sees failures from
					// building the URL or connecting.
					errorMsg = "URL出错，请检查能否正常访问到下载URL";
					sendMessage(DOWNLOAD_ERROR);
					Log.d("HttpDownloader.URL", urlStr);
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						errorMsg = "URL出错，请检查能否正常访问到下载URL";
						sendMessage(DOWNLOAD_ERROR);
						Log.d("HttpDownloader.URL", urlStr);
					}
				}
			}
		}).start();
	}

	private InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException {
		int qIdx = urlStr.indexOf("?") == -1 ? urlStr.length() : urlStr.indexOf("?");
		String fName = urlStr.substring(urlStr.lastIndexOf("/", qIdx) + 1, qIdx);
		// 防止中文名字截不到filename和/中间名字。加个？的判断即可。
		String encodeName = URLEncoder.encode(fName, "UTF-8").replace("+", "%20");
		urlStr = urlStr.replace(fName, encodeName);
		Log.i("HttpDownloader", "urlStr-->" + urlStr);
		url = new URL(urlStr);
		URLConnection urlCon = url.openConnection();
		urlCon.connect();
		InputStream is = urlCon.getInputStream();
		// -1 when the server sends no length.
		fileTotalSize = urlCon.getContentLength();
		return is;
	}

	public void downloadFile(String url, String fullFilePath, boolean isOpen, String updateflag) {
		this.isOpen = isOpen;
		this.fullFilePath = fullFilePath;
		File tempFile = new File(fullFilePath);
		if (tempFile.isDirectory()) {
			errorMsg = "存储对象必须是文件，请联系相关开发人员";
			sendMessage(DOWNLOAD_ERROR);
			return;
		} else {
			if (tempFile.getParent() != null && !new File(tempFile.getParent()).exists()) {
				FileUtils.createDir(tempFile.getParent());
			}
			try {
				file = FileUtils.createFile(fullFilePath);
			} catch (IOException e) {
				errorMsg = "创建文件失败";
				sendMessage(DOWNLOAD_ERROR);
				return;
			}
			startDownload(url,updateflag);// 开始下载
			return;
		}
	}

	public String downloadText(String urlStr) {
		// Blocks the calling thread on network I/O and decodes the body as GBK, ending every line
		// with \r\n; any error is only printed, and whatever was read before it is returned,
		// possibly an empty string.
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "GBK"));
			while ((line = buffer.readLine()) != null) {
				sb.append(line + "\r\n");
			}
			urlConn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
