/*
 * Thin wrappers over android.util.Log at info, debug and error levels.
 */
package com.dorvonor.china.jstx.tools;

import android.util.Log;

/**
 * The app's log lines. Without a tag they go under "jstx".
 */
public class DebugLog {

	private static final String TAG = "jstx";

	public static void logi(String msg) {
		// String.valueOf turns a null message into the text "null" rather than handing null to
		// Log.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logd(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void loge(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void loge(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
