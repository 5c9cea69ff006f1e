/*
 * Holds string constants used as SharedPreferences keys, intent actions and extras, and a log tag.
 * SharePreferenceUtils reads and writes the preference keys in the file named by KEY_DATA. If a
 * key string changes, values saved under the old string are no longer found, and reads fall back
 * to their defaults.
 */
package com.torreza.oncallsms.Receiver;

public class SharePreferenceConstant {
	public static final String ACTION_CATCH_TOAST = "com.mytest.accessibility.CATCH_TOAST";

	// PREFERENCE KEY
	public static final String KEY_FLASH_ALERT = "flash_alert";
	public static final String KEY_CALL = "call";
	public static final String KEY_SMS = "sms";
	/**
	 * The stored key is the string exactly as spelled here; changing it drops the saved
	 * normal-mode switch.
	 */
	public static final String KEY_NORMAL_MODE = "nomal";
	public static final String KEY_VIBRATE_MODE = "vibrate";
	public static final String KEY_SILENT_MODE = "silent";
	public static final String KEY_CALL_ON_LENGTH = "call_on";
	public static final String KEY_CALL_OFF_LENGTH = "call_off";
	public static final String KEY_SMS_ON_LENGTH = "sms_on";
	public static final String KEY_SMS_OFF_LENGTH = "sms_off";
	public static final String KEY_TIME = "times";
	public static final String KEY_BATTERY = "battery";
	public static final String KEY_DND = "dnd";
	public static final String KEY_DND_START = "dnd_start";
	public static final String KEY_DND_STOP = "dnd_stop";
	/**
	 * Holds the Gson JSON of the whole app list written by saveAppList.
	 */
	public static final String KEY_APPS_LIST = "apps_list2";
	public static final String KEY_DATA = "data1";

	public static final String KEY_FINISH_SERVICE = "service_finish";
	public static final String KEY_COUNT = "count";
	public static final String KEY_RATE = "rate_me";

	public static final String EXTRA_MESSAGE = "extra_message";
	public static final String EXTRA_PACKAGE = "extra_package";

	public static final String TAG = "MainActivity";
}
