/*
 * Reacts to phone-state broadcasts by starting or stopping the shared StrobeRunner. onReceive
 * stores the call state and checks the call switch. When the battery switch is on, it also
 * requires more than 15 percent charge. changeRingerMode then checks the switch for the current
 * ringer mode, and startReciver either starts a thread running the runner on RINGING or sets its
 * stop request on IDLE or OFFHOOK. StrobeRunner.getInstance() supplies the runner, so the stop
 * request is set on the same object the ringing thread was started with.
 */
package com.torreza.oncallsms.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.torreza.oncallsms.extra.PreferenceHelper;

public class MyCallReceiver extends BroadcastReceiver {

    ToggleButton btnClick;
    boolean isLighOn;
    Camera sandy;
    int getprogessvalue;
    Thread bw;
    ToggleButton tglclonoff;
    ImageView ivback;
    boolean check = true;
    public static final String MyPREFERENCES = "MyPrefs";
    StrobeRunner runner;

    public final Handler mHandler = new Handler();
    public final Runnable mShowToastRunnable = new ToastRunnable();

    /**
     * Written by onReceive and read through changeRingerMode, so changeRingerMode relies on
     * onReceive having stored the state first.
     */
    String callState = "";
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("TAG", "onReceive:===>> ");

        runner = StrobeRunner.getInstance();
        callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        this.context = context;
        Log.e("TAG", "onReceive:=== ");
        // Both switches count as on when never saved.
        if (PreferenceHelper.getBooleanValue(context, "RREF_CALL_ONOFF", true)) {
            Log.e("TAG", "onReceive:RREF_CALL_ONOFF true ");
            if (PreferenceHelper.getBooleanValue(context, "RREF_BATTERY_ONOFF", true)) {

                // The phone-state intent carries no battery extras: they come from the sticky
                // ACTION_BATTERY_CHANGED intent.
                Intent battery = context.getApplicationContext().registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int maxvalue = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // The float cast avoids integer division, which would give 0. For example, level
                // 45 and scale 100 give 0.45 * 100 = 45.
                int currentvalue = (int) (((float) battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / maxvalue) * 100);

                Log.e("TAG", "onReceive:RREF_BATTERY_ONOFF false>> " + currentvalue);

                // At exactly 15 percent or below nothing is called, so neither a start on RINGING
                // nor a stop on IDLE or OFFHOOK happens for that broadcast.
                if (currentvalue > 15) {
                    changeRingerMode(context);
                }
            } else {
                Log.e("TAG", "onReceive:RREF_BATTERY_ONOFF false ");
                changeRingerMode(context);

            }
        }else {
            Log.e("TAG", "onReceive:RREF_CALL_ONOFF false ");
        }
    }


    /**
     * Each ringer mode has its own switch, all defaulting on; any other mode value does nothing.
     */
    public void changeRingerMode(Context context) {

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                if (PreferenceHelper.getBooleanValue(context, "RREF_NORMAL_ONOFF", true)) {
                    startReciver(callState);
                }
                break;

            case AudioManager.RINGER_MODE_SILENT:
                if (PreferenceHelper.getBooleanValue(context, "RREF_SILENT_ONOFF", true)) {
                    startReciver(callState);
                }
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                if (PreferenceHelper.getBooleanValue(context, "RREF_VIBRATION_ONOFF", true)) {
                    startReciver(callState);
                }
                break;
        }

    }

    private void startReciver(String callState) {
        Log.e("TAG", "startReciver: " + callState + " >>> " + TelephonyManager.EXTRA_STATE_RINGING);
        if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // Both delays are set on the shared runner before the thread starts, so the new thread
            // reads these values.
            runner.delay = 76;
            runner.delayoff = 76;
            // Every RINGING broadcast that passes the checks starts one more thread on the same
            // runner object.
            bw = new Thread(runner);
            bw.start();
            check = false;
            isLighOn = true;
        } else if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE) || callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

            check = true;
            // Only raises the shared runner's stop flag; the thread started on RINGING runs this
            // same object.
            runner.requestStop = true;
            isLighOn = false;

        }
    }

    class ToastRunnable implements Runnable {
        public void run() {

        }
    }

}
