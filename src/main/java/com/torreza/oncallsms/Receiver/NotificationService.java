/*
 * Listens to posted notifications and starts a flash run through FlashManager for packages in the
 * chosen app list. onBind loads the preferences wrapper and the saved list into static fields, and
 * isActive records the bind state for callers. addAppList and removeAppList edit that in-memory
 * list only after it has been loaded. For each posted notification, the package is matched against
 * the list. The ringer mode then selects which mode switch applies, and that switch, the alert
 * switch and the battery threshold decide whether a new thread runs FlashManager.
 */
package com.torreza.oncallsms.Receiver;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
    /**
     * Null until onBind runs; onNotificationPosted iterates it, so it relies on the service having
     * been bound.
     */
    public static ArrayList<ApplicationInfo> appList;
    /**
     * True from bind or rebind until unbind or destroy.
     */
    private static boolean isActive = false;
    private static SharePreferenceUtils pre;
    private FlashManager flashManager;
    private AudioManager am;

    public static boolean isActive()
    {
        return isActive;
    }

    public static void addAppList(ApplicationInfoToShow info)
    {
        if (appList!=null)
        {
            // Changes only the in-memory list; nothing is saved here, and the next onBind replaces
            // the list with the saved one.
            appList.add(info.toApplicationInfo());
            Log.e("TEST", "Add applist: "+appList.size());
        }
    }

    public static void removeAppList(ApplicationInfoToShow info)
    {
        if (appList!=null)
        {
            // ArrayList.remove uses equals, so an entry goes only if ApplicationInfo equality
            // matches the freshly converted copy.
            appList.remove(info.toApplicationInfo());
            Log.e("TEST", "Remove applist: "+appList.size());
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Log.d("TEST","Noti from "+packageName);

        // The loop does not stop at the first match, so duplicate entries for one package start
        // one run each.
        Iterator<ApplicationInfo> iterator = appList.iterator();

        while (iterator.hasNext())
        {
            if (packageName.equals(iterator.next().getPackageName()))
            {
                am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                // Stays false for any ringer mode value not listed, which blocks the flash.
                boolean mode = false;
                switch (am.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        mode = pre.isSilentMode();
                        break;

                    case AudioManager.RINGER_MODE_VIBRATE:
                        mode = pre.isVibrateMode();
                        break;

                    case AudioManager.RINGER_MODE_NORMAL:
                        mode = pre.isNormalMode();
                        break;
                }

                // The run uses the saved SMS lengths and count. It only starts when the current
                // ringer mode is switched on, alerts are on and the battery percentage is above the
                // saved threshold (default 0).
                if (mode && pre.isFlashOnOff() && getBatteryLevel(this)>pre.getBattery())
                {
                    // Each matching notification starts a new thread, even if an earlier run is
                    // still going.
                    flashManager = FlashManager.getInstance(pre.getSMSOnLength(), pre.getSMSOffLength(), pre.getTimes(), false);
                    new Thread(flashManager).start();
                }
            }
        }


    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Preferences and the app list are loaded here rather than at creation, so both statics
        // stay null until the first bind.
        isActive = true;
        pre = SharePreferenceUtils.getInstance(this);
        appList = pre.getAppList();
        return super.onBind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        isActive = true;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isActive = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    /**
     * Reads the sticky battery intent and returns a percentage. Level 30 with scale 100 gives 30,
     * and missing extras give 50.
     */
    public int getBatteryLevel(Context context) {

        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        Log.d("TEST", "Get battery "+level+" / "+scale);
        if(level == -1 || scale == -1) {
            return 50;
        }
        return (int)(((float) level / (float) scale) * 100);

    }

}
