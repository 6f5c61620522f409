package com.dorvonor.china.jstx.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvonor.china.jstx.application.AppApplication;

/**
 * The cached friend, fan, group-identity and circle lists (their last JSON replies), kept in
 * their own preferences file apart from the provider-backed settings, so the lists show when the
 * network is down.
 */
public class FriendListAndCircleMessageHelper {

	private static final String FILE = "friendlist_circle_message";

	private static SharedPreferences preferences() {
		return AppApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defaultValue) {
		return preferences().getString(key, defaultValue);
	}

	public static void putString(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}
}
