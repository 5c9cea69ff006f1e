/*
 * Static wrappers store and read typed values in one private SharedPreferences file named by
 * PREF_NAME, with key constants for the app's settings. Each method looks the file up again from
 * the given Context, keeps it in the shared AppPreference field, then reads or writes one value.
 * Writers use commit, so the write is finished before the method returns. A key must be read with
 * the same type it was written with.
 */
package com.torreza.oncallsms.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceHelper {

	/**
	 * Not final: assigning a new name sends every later call to a different preferences file.
	 */
	public static String PREF_NAME = "callalertflashlight";
	/**
	 * Overwritten by most accessors below, so it holds whatever instance the latest of them
	 * fetched.
	 */
	public static SharedPreferences AppPreference;

	public static final String RREF_SLCODE = "RREF_SLCODE";
	public static final String RREF_TLCODE = "RREF_TLCODE";
	public static final String RREF_TLANG = "RREF_TLANG";
	public static final String RREF_SCC = "RREF_SCC";
	public static final String RREF_TCC = "RREF_TCC";
	public static final String RREF_MES_ONOFF = "RREF_MES_ONOFF";
	public static final String RREF_CALL_ONOFF = "RREF_CALL_ONOFF";
	public static final String RREF_BATTERY_ONOFF = "RREF_BATTERY_ONOFF";
	public static final String RREF_NOTI_ONOFF = "RREF_NOTI_ONOFF";
	public static final String ADD_DATA1 = "ADD_DATA1";
	public static final String ADD_DATA2 = "ADD_DATA2";
	public static final String RECIPIENTS_DATA = "offlinedata";
	public static final String RREF_NORMAL_ONOFF = "RREF_NORMAL_ONOFF";
	public static final String RREF_SILENT_ONOFF = "RREF_SILENT_ONOFF";
	public static final String RREF_VIBRATION_ONOFF = "RREF_VIBRATION_ONOFF";

	public static String getValue(Context context, String key,
			String defaultValue) {
		AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return AppPreference.getString(key, defaultValue);
	}

	public static void setValue(Context context, String key, String value) {
		AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = AppPreference.edit();
		edit.putString(key, value);
		// commit blocks until the write is stored and returns whether it succeeded; the result is
		// not used here.
		edit.commit();
	}

	public static int getIntValue(Context context, String key,
			int defaultValue) {
		AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Throws ClassCastException if the key was stored under another type, such as a string
		// written by setValue.
		return AppPreference.getInt(key, defaultValue);
	}

	public static void setIntValue(Context context, String key, int value) {
		AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = AppPreference.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static boolean getBooleanValue(Context context, String key,
			boolean defaultValue) {
		AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return AppPreference.getBoolean(key, defaultValue);
	}

	public static void setBooleanValue(Context context, String key,
			boolean value) {
		AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = AppPreference.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	public static long getLongValue(Context context, String key,
			long defaultValue) {
		AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return AppPreference.getLong(key, defaultValue);
	}

	public static void setLongValue(Context context, String key, long value) {
		AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = AppPreference.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	public static boolean contains(Context context, String key) {
		AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		// True for a key of any stored type.
		if (AppPreference.contains(key)) {
			return true;
		}

		return false;
	}

	public static void clearPreference(Context context) {
		AppPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Removes every key in the file, including all settings named by the constants above.
		AppPreference.edit().clear().commit();
	}

	public static void saveToUserDefaults(Context context, String key,
			String string) {
		// Same write as setValue, plus a debug log of the key and value.
		Log.d("Utils", "Saving:" + key + ":" + string);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, string);
		editor.commit();
	}

	public static String getFromUserDefaults(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);

		// Unlike getValue, the caller cannot choose the fallback.
		return sharedPreferences.getString(key, "");
	}

	public static void SaveData(Context context, String data, String key) {
		// Parameter order is data then key, the reverse of saveToUserDefaults, so the two
		// arguments are swapped on the way through.
		saveToUserDefaults(context, key, data);
	}

}
