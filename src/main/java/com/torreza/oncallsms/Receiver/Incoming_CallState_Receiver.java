/*
 * On each broadcast, reads the blink time and blink count from the shared preferences and replaces
 * the static call-state listener with one tied to this receiver. On ringing, the listener starts a
 * strobe. The strobe is a Handler loop in which mRunnable toggles the torch once per tick, every
 * delaytime ms, for numbofblink times two ticks, then releases the camera. Idle and off-hook
 * cancel pending ticks and release the camera. The camera, counters and Handler belong to the
 * receiver instance that created the listener.
 */
package com.torreza.oncallsms.Receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torreza.oncallsms.extra.PreferenceHelper;

/**
 * <dl>
 * <dt> Incoming_CallState_Receiver.java</dt>
 * <dd>Desscription : which to listen to the incoming call on phone ring,offhook,idle
 * </dd>
 * </dl>
 */
public class Incoming_CallState_Receiver extends BroadcastReceiver {

    int flashtype;
    int noofblinks;
    int timetoblink;
    long delaytime;
    int ablevel;
    int battery_level;
    int numbofblink;
    Camera.Parameters params;
    private Camera camera;
    private boolean isFlashOn;
    private boolean hasFlash;
    SharedPreferences pref;
    AudioManager myAudioManager;
    SharedPreferences.Editor editor;
    Intent myintent;
    StringBuilder result;
    Boolean ring, vibrate, silent, call, sms;

    /**
     * Bound to the looper of the thread that constructs this receiver. Every strobe tick runs
     * there.
     */
    private Handler mHander = new Handler();
    private boolean mActive = false;
    private boolean mSwap = true;

    int blevel;
    private Context mcontext;
    /**
     * Reset only in onReceive, not per strobe. A second strobe on the same listener continues the
     * count and ends early, or on its first tick if the limit is already reached.
     */
    int count = 0;
    private boolean isFlashblinking = true;
    /**
     * The listener of the latest broadcast. Each broadcast replaces it, so one listener hears the
     * call states.
     */
    private static PhoneListener listener;

    public Incoming_CallState_Receiver() {
        Log.e("TAG", "Incoming_CallState_Receiver: ");
    }

    // onReceive() method.
    public void onReceive(Context context, Intent intent) {

        Log.e("TAG", "onReceive: ");
        try {
            mcontext = context;
            count = 0;
            try {//get the preferences values
                pref = context.getSharedPreferences(PreferenceHelper.PREF_NAME, Context.MODE_PRIVATE);
                editor = pref.edit();
                // Defaults apply when a key is unset: 300 ms per tick and 3 blinks.
                timetoblink = pref.getInt("blinktime", 300);
                noofblinks = pref.getInt("noofblinks", 3);
                ring = pref.getBoolean("ring", true);
                vibrate = pref.getBoolean("vibrate", true);
                silent = pref.getBoolean("silent", true);

                // Each tick waits this many milliseconds before the next toggle.
                delaytime = timetoblink;
                numbofblink = noofblinks;
            } catch (Exception e) {

            }
            myAudioManager = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
            //set the call listener
            TelephonyManager phone = (TelephonyManager) mcontext.getSystemService(mcontext.TELEPHONY_SERVICE);
            // Unregisters the previous broadcast's listener so only one listener hears call
            // states.
            if (listener != null)
                phone.listen(listener, PhoneStateListener.LISTEN_NONE);
            listener = new PhoneListener(mcontext);
            phone.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {

        }

        Log.e("TAG", "onReceive: " + timetoblink);
    }

    public class PhoneListener extends PhoneStateListener {
        private Context context;

        public PhoneListener(Context context) {
            Log.i("CallRecorder", "PhoneListener constructor");
            this.context = context;
        }

        public void onCallStateChanged(int state, String phoneNumberOrig) {
            Log.i("CallRecorder", "PhoneListener" + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // The idle case starts a strobe, cancels pending ticks and releases the
                    // camera, and starts a strobe again. The cleanup after the switch then cancels
                    // and releases once more.
                    flash();
                    try {
                        mHander.removeCallbacks(mRunnable);
                        if (camera != null)
                            camera.release();
                        camera = null;
                    } catch (Exception e) {
                        try {
                            camera.release();
                        } catch (Exception ignored) {

                        }
                    }
                    flash();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Returns so the cleanup below, meant for idle and off-hook, leaves the strobe running.
                    flash();
                    return;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                default:
                    return;
            }
            // Off-hook and idle end here: pending strobe ticks are removed and the camera is
            // released.
            try {
                mHander.removeCallbacks(mRunnable);
                if (camera != null)
                    camera.release();
                camera = null;
            } catch (Exception e) {
                try {
                    camera.release();
                } catch (Exception ignored) {

                }
            }
        }
    }


    public void flash() {
        try {
            //check if the phone has camera flash
            hasFlash = mcontext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            // Without the flash feature, an alert is shown and nothing flashes. Any exception
            // while checking or showing the alert also returns.
            if (!hasFlash) {
                // device doesn't support flash, show alert message
                AlertDialog alert = new AlertDialog.Builder(mcontext).create();
                alert.setTitle("Error");
                alert.setMessage("Sorry, your device doesn't support flash light!");
                alert.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            getCamera();
            startStrobe();
        } catch (Exception e) {

        }
    }

    private void getCamera() {
        // Opens the camera only when none is held, so a running strobe keeps its camera.
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (Exception e) {
            }
        }
    }

    private void turnOnFlash() {
        try {

            if (!isFlashOn) {
                if (camera == null || params == null) {
                    return;
                }

                // Parameters are read again before each toggle. The preview starts and stops
                // together with the torch.
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                isFlashOn = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Turning Off flash
     */
    private void turnOffFlash() {
        try {
            if (isFlashOn) {
                if (camera == null || params == null) {
                    return;
                }

                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
                isFlashOn = false;
            }
        } catch (Exception e) {

        }
    }

    private void startStrobe() {
        try {
            mActive = true;
            // The first tick lights the torch, and every later tick reposts itself until the blink
            // limit is reached.
            mHander.post(mRunnable);
        } catch (Exception e) {

        }
    }

    private final Runnable mRunnable = new Runnable() {
        public void run() {
            try {
                count++;
            } catch (Exception e) {

            }

            // Only the limit branch below clears mActive. Removing callbacks elsewhere leaves it
            // set.
            if (mActive) {

                // Each tick toggles the torch once, so one blink takes two ticks. For example, 3
                // blinks is 6 ticks, about 1.8 s at 300 ms. Then the strobe ends.
                if (count >= numbofblink * 2) {
                    try {
                        mHander.removeCallbacks(mRunnable);
                        camera.release();
                        camera = null;
                    } catch (Exception e) {

                    }
                    mActive = false;
                    return;
                }
                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }


                try {
                    mHander.postDelayed(mRunnable, delaytime);
                } catch (Exception e) {

                }
            }
        }
    };


}
