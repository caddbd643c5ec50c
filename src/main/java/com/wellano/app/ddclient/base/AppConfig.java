/*
 * Reads and writes strings in one private preferences file named app_config; every AppConfig
 * opened on it sees the same stored values.
 */
package com.wellano.app.ddclient.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置（SharedPreferences）
 */
public class AppConfig {

	private static final String CONFIG_NAME = "app_config";

	private SharedPreferences mPreferences;

	public AppConfig(Context context) {
		mPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit() writes synchronously, so the value is stored by the time saveString returns.
		mPreferences.edit().putString(key, value).commit();
	}
}
