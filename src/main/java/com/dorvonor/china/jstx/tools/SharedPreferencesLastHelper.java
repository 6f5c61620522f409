/*
 * Lazily opens the "jstx" preferences file in private mode through AppApplication.getAppContext(),
 * then caches it and one Editor in static fields. The first call to either getter creates the
 * object and later calls reuse it. Reads and writes here go straight to SharedPreferences without
 * any content provider.
 */
package com.dorvonor.china.jstx.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvonor.china.jstx.application.AppApplication;

public class SharedPreferencesLastHelper {

	public static final String APP_SHARD = "jstx";
	private static SharedPreferences mSharedPreferences;
	private static Editor mEditor;

	public static SharedPreferences getSharedPreferences() {
		if (mSharedPreferences == null)
			mSharedPreferences = AppApplication.getAppContext()
					.getSharedPreferences(APP_SHARD, Context.MODE_PRIVATE);
		return mSharedPreferences;
	}

	/**
	 * The single cached Editor is shared, so edits from different callers build up together until
	 * one of them commits or applies.
	 */
	public static Editor getEditor() {
		if (mEditor == null)
			mEditor = getSharedPreferences().edit();
		return mEditor;
	}
}
