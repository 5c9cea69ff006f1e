/*
 * Reacts to phone-state broadcasts by registering a call-state listener, and to volume-change
 * broadcasts by stopping the shared FlashManager. When the phone rings, the listener checks the
 * ringer mode, the flash and call switches and the battery threshold from preferences. It then
 * reconfigures FlashManager with the call timings and starts it on a new thread. Off-hook and idle
 * stop the flash. On API levels up to M, StopFlashService is started and stopped alongside the
 * flashing. The listener and flash manager are static, so the next broadcast can unregister the
 * listener that an earlier one registered.
 */
package com.torreza.oncallsms.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * <dl>
 * <dt> CallEvent.java</dt>
 * <dd>Desscription : Receiver the call event (ring,missed call)
 * </dd>
 * </dl>
 */
public class CallEvent extends BroadcastReceiver {
    public static final String TAG = "Broadcast_Headset";
    String callState = "";
    /**
     * Set on each onReceive and read later by the listener, which belongs to this receiver
     * instance.
     */
    private AudioManager am;
    private SharePreferenceUtils sharePreferenceUtils;
    private int mBattery;
    private static FlashManager flashManager;
    /**
     * The listener of the latest phone-state broadcast. Each broadcast replaces it, so one listener
     * hears the call states.
     */
    private static PhoneStateListener phoneStateListener;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        // Kept for the listener, which uses it for the battery reading and for StopFlashService.
        mContext = context;

        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        String action = intent.getAction();

        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // Battery level is read once per phone-state broadcast for the log. The listener reads
            // it again when the phone rings.
            mBattery = getBatteryLevel(context);
            Log.d("TEST", "PHONE batery: " + mBattery + " " + sharePreferenceUtils.getBattery());
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneStateListener != null)
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = new MyPhoneStateListener();
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            Log.d("TEST", "Volume Press STOP FLASH");
            // This overload counts no start. It only reaches the shared instance so the running
            // flash can be stopped.
            flashManager = FlashManager.getInstance();
            // A flash started in normal ringer mode keeps going when a volume key is pressed. Only
            // silent or vibrate runs stop here.
            if (!flashManager.isNormalMode()) {
                flashManager.stop();
            }
        }
    }

    private void startReciver(String phone_state) {
        Log.e("TAG", "startReciver: " + phone_state + " >>> " + TelephonyManager.EXTRA_STATE_RINGING);
        if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            Log.e("TAG", "onCallStateChanged:111 ");
            flashManager = FlashManager.getInstance(1500
                    , 1500
                    , 0
                    , true);
            new Thread(flashManager).start();

        } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE) || phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            Log.e(TAG, "onCallStateChanged:22 " + (flashManager != null && flashManager.isRunning()));
            if (flashManager != null && flashManager.isRunning()) {
                flashManager.stop();
            }
        }
    }

    private class MyPhoneStateListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
            // True only in RINGER_MODE_NORMAL. It is passed to FlashManager, where the
            // volume-change branch reads it to decide whether to stop.
            boolean normalMode = false;
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e("TAG", "onCallStateChanged:111 ");

                    boolean mode = false;
                    switch (am.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            if (!sharePreferenceUtils.isSilentMode()) {
                                mode = false;
                            } else mode = true;
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            if (!sharePreferenceUtils.isVibrateMode()) {
                                mode = false;
                            } else mode = true;
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            if (!sharePreferenceUtils.isNormalMode()) {
                                mode = false;
                            } else mode = true;
                            normalMode = true;
                            break;
                    }

                    // Checked in order: master flash switch, call switch, ringer-mode switch, then
                    // battery. Any failing check leaves the phone ringing without flash.
                    if (!sharePreferenceUtils.isFlashOnOff()) {
                        return;
                    }
                    if (!sharePreferenceUtils.isCall()) {
                        return;
                    }
                    if (!mode) {
                        return;
                    }
                    mBattery = getBatteryLevel(mContext);
                    // At or below the threshold no flash starts. With a threshold of 15, a level
                    // of 15 returns and 16 flashes.
                    if (mBattery <= sharePreferenceUtils.getBattery()) {
                        return;
                    }
                    startSceenOffService();
                    // Repeat 0 makes the run flash until stop() is called on off-hook or idle.
                    flashManager = FlashManager.getInstance(sharePreferenceUtils.getCallOnLength()
                            , sharePreferenceUtils.getCallOffLength()
                            , 0
                            , normalMode);
                    new Thread(flashManager).start();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("Broadcast_Headset", "onCallStateChanged:22 " + (flashManager != null && flashManager.isRunning()));
                    // Off-hook stops only a run that is flashing, while idle below calls stop()
                    // whenever an instance exists. stop() also clears requested starts, so a run
                    // still waiting to begin returns without flashing.
                    if (flashManager != null && flashManager.isRunning()) {
                        flashManager.stop();
                        stopSceenOffService();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e("TAG", "onCallStateChanged:000 ");
                    if (flashManager != null) {
                        flashManager.stop();
                        stopSceenOffService();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void startSceenOffService() {
        // Runs only on API levels up to M (23) and only after onReceive has set the context.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M || mContext == null)
            return;
        Intent i = new Intent(mContext, StopFlashService.class);
        mContext.startService(i);
    }

    private void stopSceenOffService() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M || mContext == null)
            return;
        Intent i = new Intent(mContext, StopFlashService.class);
        mContext.stopService(i);

    }

    public int getBatteryLevel(Context context) {
        // Registering with a null receiver returns the sticky battery-changed intent without
        // subscribing to updates.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int battery_level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int battery_scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        Log.d("TEST", "Get battery " + battery_level + " / " + battery_scale);

        if (battery_level == -1 || battery_scale == -1) {
            // When the level or scale extra is missing, 50 is returned as the battery percentage.
            return 50;
        }

        // The level is scaled to a percentage and truncated: level 45 with scale 100 gives 45, and
        // level 3 with scale 4 gives 75.
        return (int) (((float) battery_level / (float) battery_scale) * 100.0f);
    }

}
