/*
 * Sends one blocking HTTP request per openHttp call and keeps the status code, body and error text
 * on the instance for the getters. openHttp resets that state, builds a URL-encoded form with
 * getFormString and resolves the address with getFullUrl. A GET carries the form in the query; any
 * other method is sent as a POST body. It then reads the error stream for codes 400 and up, and
 * readBody decompresses and decodes the body. Read the results only after openHttp returns;
 * calling it again on the same instance overwrites them. Subclasses change only getServer.
 */
package com.dorvonor.china.jstx.network;

import android.util.Log;

import com.dorvonor.china.jstx.tools.SysConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * 同步的网络请求 (在调用者的线程中执行, 不可在主线程调用)。
 * 相对路径拼接到 SysConstants.SERVER (.ctl), .htk 与 /app/ 路径拼接到 SERVER1。
 */
public class HttpConnectNet {

	private static final String TAG = "HttpConnectNet";

	// 返回的HTTP状态码, 网络异常时为0
	private int m_ResponseCode;
	// 返回的内容
	private String m_Body;
	// 网络异常信息, 成功时为null
	private String m_Error;

	/** 默认的服务器地址 */
	protected String getServer() {
		return SysConstants.SERVER;
	}

	public void openHttp(String url, Map<?, ?> params, String method) throws UnsupportedEncodingException {
		openHttp(url, params, method, SysConstants.CONNECT_TIMEOUT);
	}

	/**
	 * 发送请求并保存返回码与内容。GET把参数拼在地址后, 其它方法以表单提交。
	 */
	public void openHttp(String url, Map<?, ?> params, String method, int timeOut)
			throws UnsupportedEncodingException {
		// Clears the previous call's results so a reused instance never reports them. If the
		// request fails before a response arrives, the code stays 0.
		m_ResponseCode = 0;
		m_Body = null;
		m_Error = null;
		// Builds the form before connecting, so an encoding failure reaches the caller before any
		// connection is opened.
		String form = getFormString(params);
		String fullUrl = getFullUrl(url, getServer());
		// Any method other than GET, compared ignoring case, is sent as a POST at the
		// setRequestMethod call below. For example, "PUT" goes out as POST with the form as its
		// body.
		boolean isGet = SysConstants.CONNECT_METHOD_GET.equalsIgnoreCase(method);
		if (isGet && form.length() > 0) {
			// Appends the form with the right separator, for example "list.ctl?a=1" with form
			// "b=2" becomes "list.ctl?a=1&b=2", while "list.ctl" becomes "list.ctl?b=2"; an empty
			// form adds nothing.
			fullUrl += (fullUrl.indexOf('?') < 0 ? "?" : "&") + form;
		}
		Log.i(TAG, method + " " + fullUrl);
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(fullUrl).openConnection();
			con.setRequestMethod(isGet ? SysConstants.CONNECT_METHOD_GET : SysConstants.CONNECT_METHOD_POST);
			con.setConnectTimeout(timeOut);
			con.setReadTimeout(timeOut);
			con.setUseCaches(false);
			// The Accept value is SysConstants.ACCEPT_VALUE followed directly by API_VERSION.
			con.setRequestProperty(SysConstants.ACCEPT, SysConstants.ACCEPT_VALUE + SysConstants.API_VERSION);
			// Asks for a compressed reply; readBody undoes gzip or deflate according to the
			// Content-Encoding the server returns.
			con.setRequestProperty(SysConstants.ACCEPT_ENCODING, SysConstants.GZIP_DEFLATE);
			if (!isGet) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream out = con.getOutputStream();
				// The body is UTF-8, matching the charset in the Content-Type. The stream is
				// closed before getResponseCode so the whole form is sent first.
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			m_ResponseCode = con.getResponseCode();
			// HttpURLConnection throws from getInputStream on error codes, so codes 400 and up are
			// read from the error stream. That stream can be null, which leaves the body null.
			InputStream in = m_ResponseCode >= 400 ? con.getErrorStream() : con.getInputStream();
			m_Body = in == null ? null : readBody(in, con.getContentEncoding());
		} catch (IOException e) {
			// On an IOException the body stays null and the code is whatever was read before the
			// failure, 0 if none.
			m_Error = e.toString();
			Log.e(TAG, "Request err:" + m_Error);
		} finally {
			if (con != null) {
				// Runs in finally so the connection is released on success and on failure alike.
				con.disconnect();
			}
		}
	}

	/** 按Content-Encoding解压并以UTF-8读出全部内容 */
	static String readBody(InputStream in, String encoding) throws IOException {
		// gzip is matched by substring after lower-casing, so a value such as "x-gzip" also
		// matches when SysConstants.GZIP is contained in it; deflate needs an exact match ignoring
		// case.
		if (encoding != null && encoding.toLowerCase().contains(SysConstants.GZIP)) {
			in = new GZIPInputStream(in);
		} else if ("deflate".equalsIgnoreCase(encoding)) {
			in = new InflaterInputStream(in);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[SysConstants.ZIP_BUFFER_SIZE];
		int n;
		// Copies in chunks of SysConstants.ZIP_BUFFER_SIZE bytes until read returns -1 at end of
		// stream.
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		// Always decodes as UTF-8, whatever charset the response declares.
		return bos.toString("UTF-8");
	}

	/**
	 * 完整地址原样返回; .htk 与 app/ 开头的路径接到 SERVER1, 其余接到 server。首的 '/' 有无均可。
	 */
	static String getFullUrl(String url, String server) {
		// Absolute http or https URLs are returned unchanged, so neither server applies to them.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String path = url.startsWith("/") ? url.substring(1) : url;
		// Examples: "/app/user/get" and "app/user/get" both go to SERVER1, as does
		// "list.ctl?f=a.htk", because ".htk" is found anywhere in the path, query included.
		// "chat/getDepartment.ctl" goes to the given server.
		if (path.startsWith("app/") || path.contains(".htk")) {
			server = SysConstants.SERVER1;
		}
		// Joins with exactly one slash whether or not the server already ends with one.
		return server.endsWith("/") ? server + path : server + "/" + path;
	}

	/** k=v&k2=v2, 值按UTF-8编码, null值为空串 */
	static String getFormString(Map<?, ?> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Null params give an empty form, so a GET gets no '?' and a POST sends an empty body.
		if (params == null) {
			return "";
		}
		for (Map.Entry<?, ?> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = e.getValue();
			// Keys and values are URL-encoded as UTF-8; URLEncoder turns a space into '+'. A null
			// value gives "k=", and pairs follow the map's iteration order, which a HashMap does
			// not fix.
			sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
					.append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * 0 when the last request failed before any response arrived.
	 */
	public int getResponseCode() {
		return m_ResponseCode;
	}

	public String getResponseBody() {
		return m_Body;
	}

	public String getError() {
		return m_Error;
	}
}
