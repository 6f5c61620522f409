/*
 * Asynchronous request that runs on HttpConnectNet, so relative paths default to SERVER. It adds
 * readers for the reply's message and body on top of the parent's getJSONObject, plus mType and
 * pos, which callers set and read back when the handler receives this object.
 */
package com.dorvonor.china.jstx.network;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 异步网络请求, 相对路径接到 SysConstants.SERVER (.ctl), .htk 路径接到 SERVER1。
 * 继承 NBRequest1, 所以也能交给按 NBRequest1 解析的界面。
 */
public class NBRequest extends NBRequest1 {

	private String mType;
	private int pos;

	public NBRequest() {
	}

	/**
	 * Stored in the inherited m_RequestTag, which getRequestTag returns, letting one handler tell
	 * its requests apart.
	 */
	public NBRequest(int requestTag) {
		m_RequestTag = requestTag;
	}

	@Override
	protected HttpConnectNet createConnect() {
		return new HttpConnectNet();
	}

	public void setUrl(String url) {
		m_Url = url;
	}

	/** 返回的message, 没有时为"" */
	public String getMessage() {
		JSONObject json = getJSONObject();
		// Reparses the whole reply on each call; optString gives "" when the key is missing.
		return json == null ? "" : json.optString("message");
	}

	/** 返回的body对象, 不是对象时为null */
	public JSONObject getBodyJSONObject() {
		JSONObject json = getJSONObject();
		return json == null ? null : json.optJSONObject("body");
	}

	/** 发送的参数 */
	public HashMap<?, ?> getM_data() {
		return m_data;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
}
