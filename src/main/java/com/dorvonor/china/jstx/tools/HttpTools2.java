package com.dorvonor.china.jstx.tools;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

/**
 * multipart 表单提交到 SysConstants.SERVER1 (.htk), 有自己的最后一次返回内容。
 */
@SuppressWarnings("deprecation")
public class HttpTools2 {

	private static String response;

	public static boolean post(String url, MultipartEntity entity) {
		response = HttpTools.postEntity(HttpTools.join(SysConstants.SERVER1, url), entity);
		return response != null;
	}

	/** 最后一次的返回内容转为JSONObject, 不是JSON时为null */
	public static JSONObject getJsonResponse() {
		return HttpTools.toJson(response);
	}
}
