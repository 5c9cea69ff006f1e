/*
 * On each SMS_RECEIVED broadcast, and only while the SMS switch is on, this receiver checks that a
 * camera with a flash can be opened and then blinks the torch by walking a four-character pattern
 * with 50 ms pauses. The camera and its parameters sit in static fields shared by hasFlash,
 * FlashTurnOn and FlashTurnOff. hasFlash leaves an open camera there, FlashTurnOn releases
 * whatever is held and reopens it, and FlashTurnOff switches the torch off and releases it. The
 * whole pattern runs inside onReceive on the broadcast thread.
 */
package com.torreza.oncallsms.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.util.List;

/**
 * Blinks the torch once per SMS_RECEIVED broadcast, gated by the settings SMS switch
 * (SharePreferenceUtils isSMS(), default true).
 */
public class IncommingSMSReceiver extends BroadcastReceiver {

    /**
     * Static, so it outlives the receiver object and may still point at a camera released by an
     * earlier message.
     */
    public static Camera camera;
    public static Camera.Parameters parameters;

    public IncommingSMSReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("TAG", "onReceive: " + intent.getExtras());

        // Any other action reaching this receiver is ignored.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

            boolean smsOn = SharePreferenceUtils.getInstance(context).isSMS();

            if (smsOn) {

                // hasFlash opens the camera as a side effect; on true it stays open, and the first
                // FlashTurnOn releases it before reopening.
                if (hasFlash()) {

                    Log.d("TAG", "onReceive: smsreciver");
                    try {
                        // Blink pattern: '0' turns the torch on, anything else turns it off
                        for (int i = 0; i < "0101".length(); i++) {

                            // Tracing "0101": on, off, on, off, so two short flashes that always
                            // end with the torch off, after about 200 ms of sleeping.
                            if ("0101".charAt(i) == '0') {
                                FlashTurnOn();
                            } else {
                                FlashTurnOff();
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                    }

                }

            }

        }

    }

    /**
     * The held camera is released first because opening a camera that is still held throws; any
     * failure is swallowed, so that step just stays dark.
     */
    private void FlashTurnOn() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (camera != null) {
                    camera.release();
                }
                camera = Camera.open();
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            }
        } catch (Exception ex) { }
    }

    /**
     * Uses the camera and parameters left by the last FlashTurnOn and releases the camera, so
     * every later on-step must open it again.
     */
    private void FlashTurnOff() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                camera.release();
            }
        } catch (Exception ex) { }
    }

    /**
     * Leaves the opened camera in the static field. Returns false, with the camera released, when
     * no camera opens or no flash mode is reported.
     */
    public boolean hasFlash() {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                camera = Camera.open();
            }

        } catch (Exception ex) {
            // The field may still hold the camera released by the last message.
            camera = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (camera == null)
                return false;
        }

        Camera.Parameters parameters = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            parameters = camera.getParameters();
        }

        // A null flash mode means the camera exposes no flash control, so the camera is released
        // and reported as having no flash.
        if (parameters.getFlashMode() == null) {
            camera.release();
            return false;
        }

        List<String> supportedFlashModes = parameters
                .getSupportedFlashModes();

        // && binds tighter than ||, so the OFF check only applies to a one-entry list: ["off"]
        // gives false, while ["off", "torch"] gives true.
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 &&
                supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
            camera.release();
            return false;
        }

        return true;

    }


}
