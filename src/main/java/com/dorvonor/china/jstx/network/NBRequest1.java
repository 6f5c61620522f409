/*
 * Runs one HTTP request on a new thread and reports back through a Handler. sendRequest and
 * sendRequest2 go to sendRequest1, which records the URL and parameters and then starts the
 * thread. The thread opens a connection from createConnect, keeps its body and error, and posts
 * this object as the message obj. The body and error are written on the worker thread, so read
 * them only after the message arrives. Sending again on the same object overwrites the URL and
 * parameters at once and the body and error when that request finishes.
 */
package com.dorvonor.china.jstx.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvonor.china.jstx.tools.SysConstants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步网络请求: 在后台线程发送, 结束后把自己作为 obj 发给调用者的 Handler,
 * what 为 SysConstants.RESPONSE_SUCCESS (3), 网络异常时为 SysConstants.NET_ERROR (2)。
 * 相对路径接到 SysConstants.SERVER1 (.htk); NBRequest 接到 SERVER (.ctl)。
 */
public class NBRequest1 {

	private static final String TAG = "NBRequest";

	// 调用者传入的地址, 原样保存
	protected String m_Url;
	// 发送的参数
	protected HashMap<?, ?> m_data;
	/**
	 * 0 unless set, as NBRequest's int constructor does.
	 */
	protected int m_RequestTag;
	// 返回的内容
	private String m_Body;
	// 网络异常信息, 成功时为null
	private String m_Error;

	/** 执行请求的连接, 决定默认的服务器 */
	protected HttpConnectNet createConnect() {
		// Subclasses override this to pick the connection class and thereby the default server.
		return new HttpConnectNet1();
	}

	public void sendRequest(Handler handler, String url, HashMap<?, ?> params, String method, String format) {
		sendRequest1(handler, url, params, method, format, SysConstants.CONNECT_TIMEOUT);
	}

	public void sendRequest2(Handler handler, String url, HashMap<?, ?> params, String method, String format,
			Context context) {
		// Delegates to sendRequest, so it uses the default timeout.
		sendRequest(handler, url, params, method, format);
	}

	/**
	 * 立即返回, 请求在新线程中执行, timeOut 为连接与读取的超时(毫秒)。
	 */
	public void sendRequest1(final Handler handler, final String url, final HashMap<?, ?> params,
			final String method, String format, final int timeOut) {
		// Set on the calling thread before the worker starts, so getUrl and the parameters are
		// correct as soon as this method returns.
		m_Url = url;
		m_data = params;
		new Thread() {
			@Override
			public void run() {
				// Each request gets its own connection object, so two requests never share
				// response fields.
				HttpConnectNet connect = createConnect();
				try {
					connect.openHttp(url, params, method, timeOut);
					m_Body = connect.getResponseBody();
					m_Error = connect.getError();
					// An HTTP status of 400 or more without an exception still counts as an error,
					// e.g. "HTTP 404". The handler then gets NET_ERROR even though the body may
					// hold the server's error reply.
					if (m_Error == null && connect.getResponseCode() >= 400) {
						m_Error = "HTTP " + connect.getResponseCode();
					}
				} catch (UnsupportedEncodingException e) {
					// A form-encoding failure is reported to the handler like a network error.
					m_Error = e.toString();
				}
				// With a null handler the request still runs, but no one is told when it ends.
				if (handler != null) {
					// obj is this instance; for an NBRequest it is the subclass object, so the
					// handler can cast to NBRequest.
					handler.sendMessage(handler.obtainMessage(
							m_Error == null ? SysConstants.RESPONSE_SUCCESS : SysConstants.NET_ERROR, NBRequest1.this));
				}
			}
		}.start();
	}

	public String getUrl() {
		return m_Url;
	}

	public int getRequestTag() {
		return m_RequestTag;
	}

	/** 网络异常信息, 请求成功时为null */
	public String getError() {
		return m_Error;
	}

	/** 返回内容转为JSONObject, 无返回或解析失败时为null */
	public JSONObject getJSONObject() {
		// No body, after a network failure or with an empty error stream, gives null.
		if (m_Body == null) {
			return null;
		}
		try {
			// Parses the body anew on each call, so callers that need several keys should keep the
			// result.
			return new JSONObject(m_Body);
		} catch (JSONException e) {
			Log.e(TAG, m_Url + " reply is not JSON: " + e.getMessage());
			return null;
		}
	}

	/** 返回的code, 没有时为"" */
	public String getCode() {
		JSONObject json = getJSONObject();
		// optString yields "" both when the code key is missing and when the reply is not JSON.
		return json == null ? "" : json.optString("code");
	}
}
