/*
 * Adds JSON reading on top of the HttpConnectNet response body: getJSONObject parses the body on
 * each call, and getMessage and getCode read single fields from that result. Each accessor parses
 * again, so calling both parses the body twice.
 */
package com.dorvonor.china.jstx.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可以获取成功标记
 *
 */

public class HttpConnect extends HttpConnectNet {

	// 返回结果的编码
	private static final String MESSAGE = "message";
	private static final String CODE = "code";

	/**
	 * 得到返回成功或者失败的提醒消息
	 *
	 * @return ""或者Message
	 */
	public String getMessage() {
		JSONObject m_JSONObject = getJSONObject();
		if (m_JSONObject == null) {
			return "";
		}
		// optString returns "" for an absent key, so a missing field, a missing body and an empty
		// message all look the same.
		return m_JSONObject.optString(MESSAGE);
	}

	/**
	 * 得到消息编码
	 * 
	 * @return ""或者code
	 */
	public String getCode() {
		JSONObject m_JSONObject = getJSONObject();
		if (m_JSONObject == null) {
			return "";
		}
		return m_JSONObject.optString(CODE);
	}

	/**
	 * 获取返回消息转为jsonObject
	 * 
	 * @return 解析失败或无返回时为null
	 */
	public JSONObject getJSONObject() {
		
		JSONObject m_JSONObject = null;

		String m_jsonStr = this.getResponseBody();
		
		if (null != m_jsonStr) {
			try {
				// Invalid text or a non-object root such as an array throws JSONException, which
				// is printed and leaves the result null.
				m_JSONObject = new JSONObject(m_jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return m_JSONObject;
	}

}
