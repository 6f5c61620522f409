/*
 * Downloads an address to a local file with HttpURLConnection on the calling thread.
 * httpClientDown URL-encodes its name-value pairs as a form body and saves the reply under
 * SoundMeter.jstx_VOICE_PATH. down does the transfer itself, as a GET when form is null and as a
 * POST otherwise, and FileDownloadUtil and FileUtils call it too.
 */
package com.dorvonor.china.chatnet;

import android.os.Handler;
import android.util.Log;

import com.dorvonor.china.jstx.tools.SoundMeter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 聊天文件 (语音等) 的下载, 保存到 SoundMeter.jstx_VOICE_PATH。
 */
public class HttpDownloader {

	private static final String TAG = "HttpDownloader";

	/**
	 * 以表单参数POST到完整地址, 内容保存为 jstx_VOICE_PATH + localName。同步执行。
	 *
	 * @return 0 成功, -1 失败
	 */
	public int httpClientDown(String url, List<BasicNameValuePair> params, String localName, String ext) {
		StringBuilder form = new StringBuilder();
		try {
			for (BasicNameValuePair pair : params) {
				// Pairs are joined with & and encoded as UTF-8, with a space becoming +; for
				// example name "a b" and id 3 give name=a+b&id=3.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			return -1;
		}
		return down(url, form.toString(), new File(SoundMeter.jstx_VOICE_PATH + localName), null);
	}

	/**
	 * 下载到 target, form 为null时GET。下载中向 handler (可为null) 发 what 101, arg1 为百分比。
	 * 失败时删除不完整的文件。
	 *
	 * @return 0 成功, -1 失败
	 */
	static int down(String url, String form, File target, Handler handler) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(60000);
			if (form != null) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Any status but 200 fails before the target is opened, so a file already at target is
			// left as it was.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, url + " -> HTTP " + con.getResponseCode());
				return -1;
			}
			// getContentLength gives -1 when the server sends no length, and then no progress
			// messages are sent.
			long total = con.getContentLength();
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = con.getInputStream();
			FileOutputStream fos = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					fos.write(buf, 0, n);
					done += n;
					if (handler != null && total > 0) {
						// The percentage of bytes so far: 4096 of 16384 gives arg1 25.
						handler.obtainMessage(101, (int) (done * 100 / total), 0).sendToTarget();
					}
				}
			} finally {
				fos.close();
				in.close();
			}
			return 0;
		} catch (IOException e) {
			Log.e(TAG, url + " -> " + e);
			// Any I/O failure deletes target, including one that happens before the file was
			// opened, so a file already there is removed as well.
			target.delete();
			return -1;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
