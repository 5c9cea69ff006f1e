/*
 * Wraps the SharedPreferences file named by KEY_DATA behind a process-wide singleton, with typed
 * getters and setters for the alert settings and a Gson-encoded app list. Each setter writes
 * through one shared editor and calls commit, which writes synchronously before returning. Getters
 * supply defaults when a key is absent. All switches default on except do-not-disturb, on and off
 * lengths default to 500 for calls and 300 for SMS, repetitions to 3, and the battery threshold
 * and do-not-disturb times to 0.
 */
package com.torreza.oncallsms.Receiver;

import static com.torreza.oncallsms.Receiver.SharePreferenceConstant.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharePreferenceUtils {

	private SharedPreferences pre;
	private SharedPreferences.Editor editor;
	private Context mContext;

	/**
	 * Created by the first getInstance call and kept with that call's context.
	 */
	private static SharePreferenceUtils instance;



	private SharePreferenceUtils(Context context)
	{
		this.mContext = context;
		// MODE_MULTI_PROCESS asks the platform to reload the file when another process has changed
		// it.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			this.pre = context.getSharedPreferences(
					KEY_DATA, Context.MODE_MULTI_PROCESS);
		}
		else
		{
			this.pre = context.getSharedPreferences(
					KEY_DATA, Context.MODE_PRIVATE
			);
		}

		// One editor is kept for the object's lifetime, and every setter follows its put with
		// commit.
		this.editor = this.pre.edit();
	}

	/**
	 * Later calls return the existing object and ignore the context they pass.
	 */
	public static SharePreferenceUtils getInstance (Context context)
	{
		// Just use to create object
		if (instance==null) instance = new SharePreferenceUtils(context);

		return instance;
	}


	/**
	 * Subclassing TypeToken captures ArrayList<ApplicationInfo>, so Gson rebuilds the elements as
	 * ApplicationInfo rather than generic maps.
	 */
	class AppListTypeToken extends TypeToken<ArrayList<ApplicationInfo>>{}
	public void saveAppList(ArrayList<ApplicationInfo> appList)
	{
		// Serializes the whole list and replaces whatever list was saved before.
		this.editor.putString(KEY_APPS_LIST, new Gson().toJson(appList));
		editor.commit();
	}

	public ArrayList<ApplicationInfo> getAppList()
	{
		ArrayList<ApplicationInfo> list = new ArrayList<>();
		Type appListType = new AppListTypeToken().getType();
		String s = this.pre.getString(KEY_APPS_LIST, null);
		// When nothing was saved, the empty list created above is returned instead of null.
		if (s!=null) list = new Gson().fromJson(s, appListType);
		return list;
	}

	/**
	 * Generic accessors for any key, with the caller choosing the default.
	 */
	public boolean getBoolean(String key, boolean defaultValue)
	{
		return this.pre.getBoolean(key, defaultValue);
	}

	public void setBoolean(String key, boolean value)
	{
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void setFlashOnOff(boolean b)
	{
		Log.d("TEST","set on off: "+b);
		editor.putBoolean(KEY_FLASH_ALERT,b);
		editor.commit();
	}

	public boolean isFlashOnOff()
	{
		return pre.getBoolean(KEY_FLASH_ALERT, true);
	}


	public boolean isCall()
	{
		return pre.getBoolean(KEY_CALL, true);
	}

	public void setCall(boolean b)
	{
		editor.putBoolean(KEY_CALL, b);
		editor.commit();
	}

	public boolean isSMS()
	{
		return pre.getBoolean(KEY_SMS, true);
	}

	public void setSMS(boolean b)
	{
		editor.putBoolean(KEY_SMS, b);
		editor.commit();
	}

	public boolean isNormalMode()
	{
		return pre.getBoolean(KEY_NORMAL_MODE, true);
	}

	public void setNormalMode(boolean b)
	{
		editor.putBoolean(KEY_NORMAL_MODE, b);
		editor.commit();
	}

	public boolean isVibrateMode()
	{
		return pre.getBoolean(KEY_VIBRATE_MODE, true);
	}

	public void setVibrateMode(boolean b)
	{
		editor.putBoolean(KEY_VIBRATE_MODE, b);
		editor.commit();
	}

	public boolean isSilentMode()
	{
		return pre.getBoolean(KEY_SILENT_MODE, true);
	}

	public void setSilentMode(boolean b)
	{
		editor.putBoolean(KEY_SILENT_MODE, b);
		editor.commit();
	}

	public int getCallOnLength()
	{
		return pre.getInt(KEY_CALL_ON_LENGTH, 500);
	}

	public void setCallOnLength(int l)
	{
		editor.putInt(KEY_CALL_ON_LENGTH, l);
		editor.commit();
	}

	public int getCallOffLength()
	{
		return pre.getInt(KEY_CALL_OFF_LENGTH, 500);
	}

	public void setCallOffLength(int l)
	{
		editor.putInt(KEY_CALL_OFF_LENGTH, l);
		editor.commit();
	}

	public int getSMSOnLength()
	{
		return pre.getInt(KEY_SMS_ON_LENGTH, 300);
	}

	public void setSMSOnLength(int l)
	{
		editor.putInt(KEY_SMS_ON_LENGTH, l);
		editor.commit();
	}

	public int getSMSOffLength()
	{
		return pre.getInt(KEY_SMS_OFF_LENGTH, 300);
	}

	public void setSMSOffLength(int l)
	{
		editor.putInt(KEY_SMS_OFF_LENGTH, l);
		editor.commit();
	}

	public int getTimes()
	{
		return pre.getInt(KEY_TIME, 3);
	}

	public void setTimes(int l)
	{
		editor.putInt(KEY_TIME, l);
		editor.commit();
	}

	/**
	 * Compared in NotificationService with a strict greater-than against the battery percentage;
	 * with the default 0, any level above 0 passes.
	 */
	public int getBattery()
	{
		return pre.getInt(KEY_BATTERY, 0);
	}

	public void setBattery(int l)
	{
		editor.putInt(KEY_BATTERY, l);
		editor.commit();
	}

	public boolean isDNDOnOff()
	{
		return pre.getBoolean(KEY_DND, false);
	}

	public void setDNDOnOff(boolean b)
	{
		editor.putBoolean(KEY_DND, b);
		editor.commit();
	}

	/**
	 * Start and stop times default to 0 when never saved.
	 */
	public int getDNDStartTime()
	{
		return pre.getInt(KEY_DND_START, 0);
	}

	public void setDNDStartTime(int x)
	{
		editor.putInt(KEY_DND_START, x);
		editor.commit();
	}

	public int getDNDStopTime()
	{
		return pre.getInt(KEY_DND_STOP, 0);
	}

	public void setDNDStopTime(int x)
	{
		editor.putInt(KEY_DND_STOP, x);
		editor.commit();
	}
	
	
}
