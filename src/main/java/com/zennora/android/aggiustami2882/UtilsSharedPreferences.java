/*
 * Thin static wrapper around one app-private SharedPreferences file named after the package. Each
 * accessor first calls _init, which opens the file once and caches it in a static field, then logs
 * the key and delegates to the cached instance.
 */
package com.zennora.android.aggiustami2882;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilsSharedPreferences {

	/**
	 * Shared by all methods for the whole process and set only on the first call to _init.
	 */
	private static SharedPreferences mSharedPreferences;

	/**
	 * The first context passed in opens the file. Later calls reuse that instance and ignore their
	 * context.
	 */
	private static void _init(final Context c) {
		if (mSharedPreferences == null) {
			UtilsAndroid.logDebug(c, "UtilsSharedPreferences: init");
			mSharedPreferences = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		} else {
			UtilsAndroid.logDebug(c, "UtilsSharedPreferences: init: already set");
		}
	}

	public static String getString(final Context c, final String key, final String defValue) {
		_init(c);

		UtilsAndroid.logDebug(c, "UtilsSharedPreferences: getString: " + key);
		// Returns defValue when the key is absent; SharedPreferences throws ClassCastException if
		// the key holds a value of another type.
		return mSharedPreferences.getString(key, defValue);
	}

	public static int getInt(final Context c, final String key, final int defValue) {
		_init(c);

		UtilsAndroid.logDebug(c, "UtilsSharedPreferences: getInt: " + key);
		return mSharedPreferences.getInt(key, defValue);
	}

	public static boolean getBoolean(final Context c, final String key, final boolean defValue) {
		_init(c);

		UtilsAndroid.logDebug(c, "UtilsSharedPreferences: getBoolean: " + key);
		return mSharedPreferences.getBoolean(key, defValue);
	}

	public static void putString(final Context c, final String key, final String value) {
		_init(c);

		UtilsAndroid.logDebug(c, "UtilsSharedPreferences: putString: " + key);
		// apply updates the in-memory copy at once, so a following getString sees the value, and
		// writes to disk asynchronously.
		mSharedPreferences.edit().putString(key, value).apply();
	}

	public static void putInt(final Context c, final String key, final int value) {
		_init(c);

		UtilsAndroid.logDebug(c, "UtilsSharedPreferences: putInt: " + key);
		mSharedPreferences.edit().putInt(key, value).apply();
	}

	public static void putBoolean(final Context c, final String key, final boolean value) {
		_init(c);

		UtilsAndroid.logDebug(c, "UtilsSharedPreferences: putBoolean: " + key);
		mSharedPreferences.edit().putBoolean(key, value).apply();
	}

	public static void remove(final Context c, final String key) {
		_init(c);

		UtilsAndroid.logDebug(c, "UtilsSharedPreferences: remove: " + key);
		// Removing a key that is not present has no effect.
		mSharedPreferences.edit().remove(key).apply();
	}
}
