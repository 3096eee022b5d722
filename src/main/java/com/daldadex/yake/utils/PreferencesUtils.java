/*
 * Reads and writes strings in one private preferences file named yake; a missing key reads as
 * null, and putString commits synchronously before it returns.
 */
package com.daldadex.yake.utils;

import android.content.Context;

/**
 * 本地存储工具
 */
public class PreferencesUtils {

	private static final String NAME = "yake";

	public static String getString(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
