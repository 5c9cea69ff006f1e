/*
 * Watches notification events and flashes the camera torch when a posted notification comes from a
 * package in the saved app list and the current ringer mode is switched on in preferences.
 * onServiceConnected loads the preferences helper, the app list and the AudioManager that
 * onAccessibilityEvent later reads. A match reconfigures the shared FlashManager with the SMS
 * timings and runs it on a new thread. The static isActive flag is set on connect and on each
 * notification event, and cleared on unbind and destroy. isAccessibilitySettingsOn reads the
 * secure settings to tell whether this service is enabled.
 */
package com.torreza.oncallsms.Receiver;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;

/**
 * AccessService that listen the notification
 */

public class AccessService extends AccessibilityService {

    private static final String TAG = "TEST";

    private FlashManager flashManager;
    private AudioManager am;
    private SharePreferenceUtils sharePreferenceUtils;

    /**
     * Packages whose notifications trigger the flash, shared statically and loaded from
     * preferences in onServiceConnected. It stays null until then, and the add and remove helpers
     * do nothing while it is null.
     */
    public static ArrayList<ApplicationInfo> appList;

    private static boolean isActive;

    public static boolean isActive() {
        return isActive;
    }

    /**
     * Appends without checking for an entry already present, so an app added twice matches twice
     * per notification.
     */
    public static void addAppList(ApplicationInfoToShow appInfo) {
        if (appList != null)
            appList.add(appInfo.toApplicationInfo());
    }

    /**
     * ArrayList.remove drops only the first element equal to the converted object, so whether
     * anything is removed depends on ApplicationInfo.equals.
     */
    public static void removeAppList(ApplicationInfoToShow applicationInfoToShow) {
        if (appList != null)
            appList.remove(applicationInfoToShow.toApplicationInfo());
    }

    private final AccessibilityServiceInfo info = new AccessibilityServiceInfo();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {

            String event_pkgName = (String) event.getPackageName();

            // Set on every notification event, including one that is then ignored below.
            isActive = true;

            try {
                // Toast events share this event type but carry no Notification, so only posted
                // notifications go on.
                if (!(event.getParcelableData() instanceof Notification)) {
                    return;
                }
                Log.d(TAG, "Access from " + event_pkgName);
                // Each list entry with the event's package starts one run. While a run is already
                // flashing, FlashManager makes the extra thread return at once.
                for (ApplicationInfo app : appList) {
                    if (event_pkgName.equals(app.getPackageName())) {
                        boolean mode = false;
                        // A ringer mode outside these three leaves mode false, so no flash.
                        switch (am.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                mode = sharePreferenceUtils.isSilentMode();
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                mode = sharePreferenceUtils.isVibrateMode();
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                mode = sharePreferenceUtils.isNormalMode();
                                break;
                        }
                        // No flash in a ringer mode that is switched off.
                        if (!mode)
                            continue;

                        // Stores the SMS on and off lengths and the preference repeat count in the
                        // shared FlashManager and counts one requested start. Normal mode is
                        // passed as false here whatever the ringer mode.
                        flashManager = FlashManager.getInstance(
                                sharePreferenceUtils.getSMSOnLength()
                                , sharePreferenceUtils.getSMSOffLength()
                                , sharePreferenceUtils.getTimes()
                                , false);

                        // run sleeps between torch toggles, so it goes on a new thread instead of
                        // blocking this callback.
                        new Thread(flashManager).start();
                    }
                }
            } catch (Exception e) {
                // Any exception is printed and the rest of the event is skipped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        isActive = false;
        return super.onUnbind(intent);

    }

    @Override
    protected void onServiceConnected() {

        isActive = true;
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        appList = sharePreferenceUtils.getAppList();
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Limits the service to notification events and asks for at most one event of a type every
        // 100 ms. setServiceInfo applies this configuration at runtime.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_HAPTIC;
        info.notificationTimeout = 100;

        this.setServiceInfo(info);

    }


    /***
     * Check whether accessibility is enabled and the expected service is
     * listed among the enabled accessibility services
     *
     * @return true if the service is enabled
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        int accessibilityEnabled = 0;
        // Component name in the package/class form used by the ENABLED_ACCESSIBILITY_SERVICES
        // setting.
        final String LIGHTFLOW_ACCESSIBILITY_SERVICE =
                "com.torreza.oncallsms/com.torreza.oncallsms.Receiver.AccessService";
        try {
            // A missing setting is logged and leaves the value 0, which counts as disabled.
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue == null)
                return false;

            // The setting is a colon-separated list: for example "a:b" yields "a" and then "b",
            // each compared case-insensitively.
            mStringColonSplitter.setString(settingValue);
            while (mStringColonSplitter.hasNext()) {
                String accessabilityService = mStringColonSplitter.next();

                Log.v(TAG, "-------------- > accessabilityService :: " + accessabilityService);
                if (accessabilityService.equalsIgnoreCase(LIGHTFLOW_ACCESSIBILITY_SERVICE)) {
                    Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                    return true;
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILIY IS DISABLED***");
            return false;
        }

        // Accessibility is on, but this service is not in the list.
        return false;
    }

    @Override
    public void onDestroy() {
        isActive = false;

        super.onDestroy();
    }
}
