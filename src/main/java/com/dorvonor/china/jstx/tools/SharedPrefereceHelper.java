/*
 * Reads and writes app preferences by sending each request through ContentResolver.call to one
 * content URI, rather than editing SharedPreferences directly. Each method puts the key under
 * "key" in a Bundle, along with either the value under "value" or the default under
 * "default_value". It names the operation by a method string such as "putInt" or "getBoolean", and
 * a read returns the "value" entry of the Bundle it gets back. Static fields also cache a
 * SharedPreferences named "jstx", opened in multi-process mode, together with a single Editor.
 */
package com.dorvonor.china.jstx.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;

import com.dorvonor.china.jstx.application.AppApplication;

/**
 * Silences the lint warning for edit() being called in getEditor without a matching commit or
 * apply.
 */
@SuppressLint("CommitPrefEdits")
public class SharedPrefereceHelper {

	public static final String APP_SHARD = "jstx";
	/**
	 * Every put and get in this class is sent to this single URI.
	 */
	private static final Uri sUri = Uri
			.parse("content://com.dorvonor.china.jstx.PrefereceProvider");
	/**
	 * These static initialisers run when the class loads, so AppApplication.getInstance() must
	 * already return a context by the time the class is first used.
	 */
	private static SharedPreferences mSharedPreferences = getSharedPreferences();
	/**
	 * One Editor is shared by all callers, and changes made through it are saved only when someone
	 * calls commit or apply.
	 */
	private static Editor mEditor = getEditor();

	public static SharedPreferences getSharedPreferences() {
		if (mSharedPreferences == null)
			mSharedPreferences = AppApplication.getInstance()
					.getSharedPreferences(APP_SHARD, Context.MODE_MULTI_PROCESS);
		return mSharedPreferences;
	}

	public static Editor getEditor() {
		if (mEditor == null)
			mEditor = getSharedPreferences().edit();
		return mEditor;
	}

	public static void putString(String key, String value) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putString("value", value);
		AppApplication.getInstance().getContentResolver()
				.call(sUri, "putString", null, data);

	}

	/**
	 * The putString overloads pick the operation from the value's type: int maps to "putInt",
	 * boolean to "putBoolean", Long to "putLong" and Float to "putFloat".
	 */
	public static void putString(String key, int value) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putInt("value", value);
		AppApplication.getInstance().getContentResolver()
				.call(sUri, "putInt", null, data);

	}

	public static void putString(String key, boolean value) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putBoolean("value", value);
		AppApplication.getInstance().getContentResolver()
				.call(sUri, "putBoolean", null, data);
	}
	
	/**
	 * The Long is unboxed for Bundle.putLong, so a null value throws NullPointerException before
	 * any call is made.
	 */
	public static void putString(String key, Long value) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putLong("value", value);
		AppApplication.getInstance().getContentResolver().call(sUri, "putLong", null, data);
	}
	
	/**
	 * Same unboxing rule as the Long overload: a null Float throws NullPointerException.
	 */
	public static void putString(String key, Float value) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putFloat("value", value);
		AppApplication.getInstance().getContentResolver().call(sUri, "putFloat", null, data);
	}

	public static String getString(String key, String strDefault) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putString("default_value", strDefault);
		Bundle result = AppApplication.getInstance().getContentResolver()
				.call(sUri, "getString", null, data);
		// Reads only the returned Bundle. The default is sent to the provider and is not applied
		// again here, and a null result Bundle would throw NullPointerException.
		return result.getString("value");
	}

	/**
	 * @Title: putBoolean
	 * @Description: 存储Boolean型值
	 * @param key
	 * @param value
	 */
	public static void putBoolean(String key, Boolean value) {
		// Unboxes and delegates to the boolean putString overload, so a null Boolean throws
		// NullPointerException.
		putString(key, value.booleanValue());
	}

	/**
	 * @Title: getBoolean
	 * @Description: 读取Boolean型值
	 * @param key
	 * @param bDefault
	 * @return boolean
	 */
	public static boolean getBoolean(String key, boolean bDefault) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putBoolean("default_value", bDefault);
		Bundle result = AppApplication.getInstance().getContentResolver()
				.call(sUri, "getBoolean", null, data);
		// Bundle.getBoolean yields false when the returned Bundle has no "value" entry, whatever
		// bDefault was.
		return result.getBoolean("value");
	}

	public static float getFloat(String key, float fDefault) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putFloat("default_value", fDefault);
		Bundle result = AppApplication.getInstance().getContentResolver()
				.call(sUri, "getFloat", null, data);
		return result.getFloat("value");
	}

	public static int getInt(String key, int iDefault) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putInt("default_value", iDefault);
		Bundle result = AppApplication.getInstance().getContentResolver()
				.call(sUri, "getInt", null, data);
		// Bundle.getInt yields 0 when the "value" entry is absent.
		return result.getInt("value");
	}

	/**
	 * 通过给定的context读取Boolean型值
	 * 
	 * @param context
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static boolean getPrefBoolean(Context context, String key,
			boolean defaultValue) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putBoolean("default_value", defaultValue);
		// Works like getBoolean but uses the caller's context to reach the resolver instead of
		// AppApplication.
		Bundle result = context.getContentResolver().call(sUri, "getBoolean",
				null, data);
		return result.getBoolean("value");
	}

	/**
	 * 通过给定的context存储Boolean型值
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setPrefBoolean(Context context, String key, boolean value) {
		Bundle data = new Bundle();
		data.putString("key", key);
		data.putBoolean("value", value);
		context.getContentResolver().call(sUri, "putBoolean", null, data);
	}

}
