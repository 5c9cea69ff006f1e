/*
 * Drives the camera flash as a torch, with the legacy Camera API below Android 6.0 and
 * CameraManager torch mode from 6.0 on. initializeFlashlightManager must run before turning the
 * light on or off, since it opens the camera or fetches the manager those calls use. Blink and SOS
 * patterns run on a background thread that toggles the light through the same on and off methods,
 * while volatile flags let the UI thread read and stop it. releaseFlashlightManager frees the
 * legacy camera when done.
 */
package com.torreza.oncallsms.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import com.torreza.oncallsms.R;

public class FlashlightUtils {

    private Camera camera;
    private CameraManager cameraManager;
    private Camera.Parameters cameraParams;
    /**
     * Set by the UI thread and polled by the blinking thread; volatile so the change is seen
     * without locking.
     */
    private volatile boolean blinking = false;
    /**
     * Only changed after a call succeeds, so a failed toggle leaves it as it was.
     */
    private volatile boolean flashlightOn = false;
    private Thread blinkingThread;
    private Context context;

    public FlashlightUtils(Context context) {
        this.context = context;
    }

    public void initializeFlashlightManager() {
        // Below API 23 without a flash the else branch still fetches a CameraManager, but the
        // legacy on and off paths then do nothing because they check the same feature.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            try {
                // Releasing first lets a repeat call reopen the camera instead of failing because
                // it is still held.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                camera = Camera.open();
                cameraParams = camera.getParameters();
            } catch (Exception e) {
                // Camera.open() failed; log it and leave the camera unset
                Log.e(context.getString(R.string.app_name), "failed to open Camera");
                e.printStackTrace();
            }
        } else {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
    }

    public void turnOnFlashlight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Uses the first camera ID; a device with no cameras makes the index throw, which
                // is caught like any other failure.
                cameraManager.setTorchMode(cameraManager
                        .getCameraIdList()[0], true);
                flashlightOn = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(cameraParams);
                    // The torch is lit with the preview started, and stopPreview in
                    // turnOffFlashlight pairs with it.
                    camera.startPreview();

                    flashlightOn = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void turnOffFlashlight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraManager.setTorchMode(cameraManager
                        .getCameraIdList()[0], false);
                flashlightOn = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParams);
                    camera.stopPreview();

                    flashlightOn = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startBlink(final int blinkDelay) {
        blinkingThread = new Thread() {
            public void run() {
                // Each pass flips the light once and waits blinkDelay ms, so one on-off cycle
                // takes twice the delay: 500 gives one flash per second.
                while (isBlinking()) {
                    try {
                        if (FlashlightUtils.this.isFlashlightOn()) {
                            FlashlightUtils.this.turnOffFlashlight();
                        } else {
                            FlashlightUtils.this.turnOnFlashlight();
                        }
                        Thread.sleep(blinkDelay);
                    } catch (InterruptedException ie) {
                        // An interrupt from stopBlink lands here while sleeping; the light is
                        // switched off before the thread ends.
                        if (FlashlightUtils.this.isFlashlightOn()) {
                            FlashlightUtils.this.turnOffFlashlight();
                        }
                        break;
                    }
                }
            }
        };

        // Set before start so the thread's first loop check sees true and does not exit at once.
        blinking = true;
        blinkingThread.start();
    }

    public void startSOS() {
        blinkingThread = new Thread() {
            public void run() {
                while (isBlinking()) {
                    try {
                        // Three short flashes
                        for (int i = 0; i < 6; i++) {
                            // Six toggles make three flashes and leave the light in the state it
                            // started in, so the next group begins the same way.
                            if (FlashlightUtils.this.isFlashlightOn()) FlashlightUtils.this.turnOffFlashlight();
                            else FlashlightUtils.this.turnOnFlashlight();
                            this.sleep(100);
                        }

                        // Three long flashes
                        for (int i = 0; i < 6; i++) {
                            if (FlashlightUtils.this.isFlashlightOn()) FlashlightUtils.this.turnOffFlashlight();
                            else FlashlightUtils.this.turnOnFlashlight();
                            this.sleep(200);
                        }

                        // Three short flashes
                        for (int i = 0; i < 6; i++) {
                            if (FlashlightUtils.this.isFlashlightOn()) FlashlightUtils.this.turnOffFlashlight();
                            else FlashlightUtils.this.turnOnFlashlight();
                            this.sleep(100);
                        }
                        // Pause between repetitions; one full pattern takes 6×100 + 6×200 + 6×100
                        // + 1000 = 3400 ms.
                        this.sleep(1000);
                    } catch (InterruptedException ie) {
                        if (FlashlightUtils.this.isFlashlightOn()) {
                            FlashlightUtils.this.turnOffFlashlight();
                        }
                        break;
                    }
                }
            }
        };

        blinking = true;
        blinkingThread.start();
    }

    public void stopBlink() {
        // Cleared first, so a thread that is not sleeping exits at its next loop check. The
        // interrupt wakes a sleeping one, and it is waited for, so it cannot touch the light of a
        // mode started after this.
        blinking = false;
        if (blinkingThread != null) {
            blinkingThread.interrupt();
            try {
                // Blocks the caller until the blinking thread has ended; if the caller is itself
                // interrupted, its flag is restored and the wait is abandoned.
                blinkingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Covers a thread that left through its loop check rather than the interrupt, a path that
        // does not switch the light off.
        turnOffFlashlight();
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    public boolean isBlinking() {
        return blinking;
    }

    /*
     * Always call this to prevent camera leak
     */
    public void releaseFlashlightManager() {
        // Only the legacy Camera is held open; the CameraManager path keeps nothing to release.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
