/*
 * Builds multipart/form-data bodies with Apache HttpMime and posts them over HttpURLConnection on
 * the calling thread. Each public method adds its text parameters through newBuilder, then its
 * files, and passes the entity to post. post streams the body, optionally reports progress to a
 * Handler, reads the reply and returns it as UTF-8 text only for HTTP 200. Any I/O error or other
 * status is logged and gives null, plus message 1002 when a handler is given.
 */
package com.dorvonor.china.chatnet;

import android.os.Handler;
import android.util.Log;

import com.dorvonor.china.bean.UploadParameterBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * multipart/form-data 上传 (同步, 不可在主线程调用), 返回服务器的原始内容, 失败时为null。
 */
public class FileUploadUtil {

	private static final String TAG = "FileUploadUtil";
	/**
	 * Text parts are sent as text/plain in UTF-8 so Chinese parameter values keep their
	 * characters.
	 */
	private static final ContentType TEXT = ContentType.create("text/plain", Consts.UTF_8);

	/** 文本参数与文件, files 的键为表单字段名 */
	public static String uploadFileGetInfo(String url, Map<String, String> params, Map<String, File> files) {
		MultipartEntityBuilder builder = newBuilder(params);
		for (Map.Entry<String, File> e : files.entrySet()) {
			// The two-argument addBinaryBody is used here, so the builder chooses the content type
			// and file name.
			builder.addBinaryBody(e.getKey(), e.getValue());
		}
		return post(url, builder.build(), null);
	}

	/**
	 * 每个文件以 fileType 为字段名, fileName (不带扩展名时补上原扩展名) 为文件名上传,
	 * 其参数放在同序的 parameterJson 字段中。handler (可为null) 收到 1000 开始,
	 * 1001 进度 (arg1 百分比), 1002 失败。
	 */
	public static String uploadFileGetInfo(String url, Map<String, String> params,
			ArrayList<UploadParameterBean> beans, Handler handler) {
		MultipartEntityBuilder builder = newBuilder(params);
		for (UploadParameterBean bean : beans) {
			File file = new File(bean.getFilePath());
			// Example: fileName report with path /sd/a.pdf gives report.pdf. A name such as
			// report.v2 already has a dot and gets nothing added, and a path without a dot adds
			// nothing.
			String name = bean.getFileName() == null ? file.getName() : bean.getFileName();
			if (name.indexOf('.') < 0 && file.getName().indexOf('.') >= 0) {
				name += file.getName().substring(file.getName().lastIndexOf('.'));
			}
			builder.addBinaryBody(bean.getFileType(), file, ContentType.DEFAULT_BINARY, name);
			if (bean.getParameterJson() != null) {
				// Each parameter JSON follows its own file part under the shared field name
				// parameterJson; beans with null JSON add no such part.
				builder.addTextBody("parameterJson", bean.getParameterJson().toString(), TEXT);
			}
		}
		return post(url, builder.build(), handler);
	}

	/** 文件 (类型为 kind, 如 image) 与文本参数 */
	public static String PostFileGetInfoByOkhttp(String url, Map<String, File> files, Map<String, String> data,
			String kind) throws IOException {
		MultipartEntityBuilder builder = newBuilder(data);
		for (Map.Entry<String, File> e : files.entrySet()) {
			builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.create(kind + "/*"), e.getValue().getName());
		}
		return post(url, builder.build(), null);
	}

	private static MultipartEntityBuilder newBuilder(Map<String, String> params) {
		// Browser-compatible mode with UTF-8 is set so non-ASCII field and file names are written
		// in UTF-8.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Consts.UTF_8);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// A null value is sent as an empty string rather than skipped.
				builder.addTextBody(e.getKey(), e.getValue() == null ? "" : e.getValue(), TEXT);
			}
		}
		return builder;
	}

	private static String post(String url, HttpEntity entity, final Handler handler) {
		HttpURLConnection con = null;
		if (handler != null) {
			handler.sendEmptyMessage(1000);
		}
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setConnectTimeout(15000);
			con.setReadTimeout(60000);
			con.setRequestProperty("Content-Type", entity.getContentType().getValue());
			final long total = entity.getContentLength();
			// With a known length the body is streamed in fixed-length mode instead of being
			// buffered whole; a length of zero or less (unknown) skips this.
			if (total > 0) {
				con.setFixedLengthStreamingMode(total);
			}
			// Counts bytes as the entity writes them. The array write is overridden so the bytes
			// go straight to the connection stream instead of one at a time.
			OutputStream out = new FilterOutputStream(con.getOutputStream()) {
				private long done;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					done += len;
					if (handler != null && total > 0) {
						// Progress is a percentage of total: 250000 of 1000000 bytes gives arg1
						// 25. The long product keeps large files from overflowing.
						handler.obtainMessage(1001, (int) (done * 100 / total), 0).sendToTarget();
					}
				}
			};
			entity.writeTo(out);
			out.close();
			// Statuses of 400 and up are read from the error stream so the body is drained either
			// way; that stream may be null, hence the check in the loop.
			InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while (in != null && (n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// Only 200 counts as success; 201 or a redirect status also leads to null.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode());
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, url + " -> " + e);
			if (handler != null) {
				handler.sendEmptyMessage(1002);
			}
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
