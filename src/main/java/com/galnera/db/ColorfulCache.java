/*
 * Typed get and save helpers over one private SharedPreferences file named by the constructor
 * argument. Each call fetches the preferences again from the application instance, and every save
 * uses commit, so it writes synchronously and blocks until the write finishes.
 */
package com.galnera.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnera.base.ColorfulApplication;
import com.galnera.base.IColorful;

/**
 * Key/value store over the SharedPreferences file the subclass names. Saving a null string
 * removes the key, so its getter returns the default again.
 */
public class ColorfulCache implements IColorful {

	private final String mPrefName;

	public ColorfulCache(String prefName) {
		mPrefName = prefName;
	}

	private SharedPreferences prefs() {
		return ColorfulApplication.instance.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
	}

	public String getStringByKey(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	protected void saveStringValue(String key, String value) {
		if (value == null) {
			// Only the string saver treats null specially; the boolean and int savers take
			// primitives, so they never see null.
			prefs().edit().remove(key).commit();
		} else {
			prefs().edit().putString(key, value).commit();
		}
	}

	protected boolean getBooleanByKey(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	protected void saveBooleanValue(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	protected int getIntByKey(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	protected void saveIntValue(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}
}
