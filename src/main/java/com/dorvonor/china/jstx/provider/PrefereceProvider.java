/*
 * Content provider that serves one private SharedPreferences file, named by APP_SHARD, through
 * call. A caller picks an operation with one of the METHOD_ strings and passes the key, the value
 * or the default in extras under EXTRA_KEY, EXTRA_VALUE and EXTRA_DEFAULT_VALUE; arg is ignored.
 * Put operations write synchronously and return null, while get operations return a new Bundle
 * holding the result under EXTRA_VALUE. onCreate must run first, because it opens the preferences
 * file that every call uses.
 */
package com.dorvonor.china.jstx.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * xml键值对存储文件的提供者
 */
public class PrefereceProvider extends BasePreferencesProvider {

	/** 共享文件名称 */
	public static final String APP_SHARD = "jstx";

	/** key可传递参数键 */
	public static final String EXTRA_KEY = "key";
	/** 值可传递参数键 */
	public static final String EXTRA_VALUE = "value";
	/** 默认值可传递参数键 */
	public static final String EXTRA_DEFAULT_VALUE = "default_value";
	/** String存储动作 */
	public static final String METHOD_PUT_STRING = "putString";
	/** String获取动作 */
	public static final String METHOD_GET_STRING = "getString";
	/** int存储动作 */
	public static final String METHOD_PUT_INT = "putInt";
	/** int获取动作 */
	public static final String METHOD_GET_INT = "getInt";
	/** boolean存储动作 */
	public static final String METHOD_PUT_BOOLEAN = "putBoolean";
	/** boolean获取动作 */
	public static final String METHOD_GET_BOOLEAN = "getBoolean";
	/** long存储动作 */
	public static final String METHOD_PUT_LONG = "putLong";
	/** long获取动作 */
	public static final String METHOD_GET_LONG = "getLong";
	/** float存储动作 */
	public static final String METHOD_PUT_FLOAT = "putFloat";
	/** float获取动作 */
	public static final String METHOD_GET_FLOAT = "getFloat";

	/** 共享文件对象 */
	private SharedPreferences mPreferences;

	@Override
	public boolean onCreate() {
		// Opened once here and shared by every call; before onCreate, mPreferences is null.
		mPreferences = getContext().getSharedPreferences(APP_SHARD, Context.MODE_PRIVATE);
		return false;
	}

	@Nullable
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Stays null for every put and for unknown methods, so only get operations return a
		// Bundle.
		Bundle replyData = null;

		// A switch on a null String throws NullPointerException, and every case reads extras
		// without a check, so both method and extras must be non-null.
		switch (method) {
			case METHOD_PUT_STRING: {
				// 存储String
				String key = extras.getString(EXTRA_KEY);
				String value = extras.getString(EXTRA_VALUE);

				// commit writes synchronously and its boolean result is dropped, so the caller
				// never learns whether the write succeeded.
				mPreferences.edit()
						.putString(key, value)
						.commit();
				break;
			}
			case METHOD_GET_STRING: {
				// 获取String
				String key = extras.getString(EXTRA_KEY);
				// getString returns null when no default was sent, so an absent preference with no
				// default replies with a null value.
				String defValue = extras.getString(EXTRA_DEFAULT_VALUE);
				String value = mPreferences.getString(key, defValue);

				replyData = new Bundle();
				replyData.putString(EXTRA_VALUE, value);
				break;
			}
			case METHOD_PUT_BOOLEAN: {
				// 存储boolean
				String key = extras.getString(EXTRA_KEY);
				// A missing value extra reads as false here, and as 0 or 0.0 in the other puts, so
				// a put without a value stores that rather than failing.
				boolean value = extras.getBoolean(EXTRA_VALUE);

				mPreferences.edit()
						.putBoolean(key, value)
						.commit();
				break;
			}
			case METHOD_GET_BOOLEAN: {
				// 获取boolean
				String key = extras.getString(EXTRA_KEY);
				boolean defValue = extras.getBoolean(EXTRA_DEFAULT_VALUE);
				// SharedPreferences throws ClassCastException if the key was written with another
				// type, for example putString, so read each key with the type it was stored as.
				boolean value = mPreferences.getBoolean(key, defValue);

				replyData = new Bundle();
				replyData.putBoolean(EXTRA_VALUE, value);
				break;
			}
			case METHOD_PUT_INT: {
				// 存储int
				String key = extras.getString(EXTRA_KEY);
				int value = extras.getInt(EXTRA_VALUE);

				mPreferences.edit()
						.putInt(key, value)
						.commit();
				break;
			}
			case METHOD_GET_INT: {
				// 获取int
				String key = extras.getString(EXTRA_KEY);
				int defValue = extras.getInt(EXTRA_DEFAULT_VALUE);
				int value = mPreferences.getInt(key, defValue);

				replyData = new Bundle();
				replyData.putInt(EXTRA_VALUE, value);
				break;
			}
			case METHOD_PUT_LONG: {
				// 存储long
				String key = extras.getString(EXTRA_KEY);
				// Bundle.getLong does not widen an int extra; if the caller used putInt, this
				// reads 0L.
				long value = extras.getLong(EXTRA_VALUE);

				mPreferences.edit()
						.putLong(key, value)
						.commit();
				break;
			}
			case METHOD_GET_LONG: {
				// 获取long
				String key = extras.getString(EXTRA_KEY);
				long defValue = extras.getLong(EXTRA_DEFAULT_VALUE);
				long value = mPreferences.getLong(key, defValue);

				replyData = new Bundle();
				replyData.putLong(EXTRA_VALUE, value);
				break;
			}
			case METHOD_PUT_FLOAT: {
				// 存储float
				String key = extras.getString(EXTRA_KEY);
				float value = extras.getFloat(EXTRA_VALUE);

				mPreferences.edit()
						.putFloat(key, value)
						.commit();
				break;
			}
			case METHOD_GET_FLOAT: {
				// 获取float
				String key = extras.getString(EXTRA_KEY);
				float defValue = extras.getFloat(EXTRA_DEFAULT_VALUE);
				float value = mPreferences.getFloat(key, defValue);

				replyData = new Bundle();
				replyData.putFloat(EXTRA_VALUE, value);
				break;
			}
			// An unrecognised method name falls through here and the caller gets null.
			default:
				break;
		}

		return replyData;
	}
}
