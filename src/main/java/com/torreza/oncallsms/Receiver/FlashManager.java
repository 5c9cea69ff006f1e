/*
 * A shared Runnable that blinks the camera torch through the old Camera API. Each run opens the
 * camera and sets the torch on for time_on ms and off for time_off ms, repeat times or until
 * stop(). It then turns the torch off and releases the camera. Callers configure it and count a
 * requested start with getInstance(timings), then start a thread on it. The fields mFinished,
 * looping and starts, changed under the instance lock, keep one thread on the camera at a time and
 * let stop() cancel starts not yet begun.
 */
package com.torreza.oncallsms.Receiver;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

/**
 * Flash class to on the flash has 3 mode :
 * <ul>
 * <li>Flash several times</li>
 * <li>Flash forever</li>
 * <li>Flash with normal mode</li>
 * </ul>
 */

public class FlashManager implements Runnable {

    /**
     * Created on first use by either getInstance, and every caller shares it.
     */
    public static FlashManager instance;

    private Camera camera;
    private Parameters params;
    /**
     * Last torch state set here, so turnOnFlash and turnOffFlash skip a repeated setParameters
     * call.
     */
    private boolean isFlashOn = false;

    /**
     * False only while a run is flashing. run clears it when it claims the camera, and stop() or
     * the end of run sets it again. The loops poll it.
     */
    private volatile boolean mFinished = true;

    // Guarded by this: whether a run holds the camera, and the runs that getInstance with timings
    // has asked for since the last stop().
    private boolean looping;
    private int starts;

    public volatile boolean done = true;

    /**
     * Milliseconds the torch stays on in each blink. time_off is the gap after it.
     */
    private int time_on = 200;

    private int time_off = 200;

    // 0 flashes until stop() is called, otherwise flashes up to this many times
    private int repeat = 0;

    public int getTime_on() {
        return time_on;
    }

    public void setTime_on(int time_on) {
        this.time_on = time_on;
    }

    public int getTime_off() {
        return time_off;
    }

    public void setTime_off(int time_off) {
        this.time_off = time_off;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * Read by the volume-change branch in CallEvent, which leaves a normal-mode run flashing.
     */
    private boolean isNormalMode;

    public boolean isNormalMode() {
        return isNormalMode;
    }

    public void setNormalMode(boolean normalMode) {
        isNormalMode = normalMode;
    }

    private int countNormalMode;

    public void increaseCoundNormalMode() {
        countNormalMode++;
    }

    public int getCountNormalMode() {
        return countNormalMode;
    }


    /**
     * Returns the shared instance configured with the given timings, and asks for one run of it
     */
    public static FlashManager getInstance(int onLength, int offLength, int repeat, boolean normalMode) {
        if (instance == null)
            instance = new FlashManager();
        instance.setNormalMode(normalMode);
        instance.setTime_on(onLength);
        instance.setTime_off(offLength);
        instance.setRepeat(repeat);
        // Counted under the lock, because run reads and clears starts under the same lock.
        synchronized (instance) {
            instance.starts++;
        }

        return instance;
    }

    /**
     * Counts no start, so a thread started only through this overload returns without flashing.
     */
    public static FlashManager getInstance() {
        if (instance == null)
            instance = new FlashManager();
        return instance;
    }

    private FlashManager() {
        super();
        this.time_on = 500;
        this.time_off = 500;
        this.repeat = 0;
    }

    private FlashManager(int time_on, int time_off, int repeat) {
        super();
        this.time_on = time_on;
        this.time_off = time_off;
        this.repeat = repeat;
    }

    @Override
    public void run() {
        Log.e("TAG", "run:mFinished " + mFinished);
        // A run asked for while a stopped run still sleeps waits until that run has released the
        // camera. It returns without touching the camera while another run flashes, or when
        // stop() came after it was asked for: one run serves all the starts asked for meanwhile.
        boolean start;
        synchronized (this) {
            // A stopped run that has not yet released the camera still has looping set. A new run
            // waits here until that run's notifyAll. For example, ring, idle, then ring: thread B
            // waits until run A releases the camera, then claims it. A stop() during the wait sets
            // starts to 0, so B returns.
            while (looping && mFinished && starts > 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            start = mFinished && starts > 0;
            if (start) {
                // This run serves every start requested so far. Threads started for them find
                // starts at 0 and return.
                starts = 0;
                mFinished = false;
                looping = true;
            }
        }
        if (start) {
            Log.e("TAG", "run: " + time_on + " off " + time_off + " repeat " + repeat);

            // When opening fails, camera stays null, and the loop below only sleeps without
            // lighting the torch.
            getCamera();
            // Repeat 0 loops until stop(). Repeat 3 at 200 ms on and 200 ms off lasts about 1.2 s.
            if (repeat == 0) {
                for (; !mFinished; ) {
                    Log.e("TAG", "run:=== " + mFinished + repeat);
                    turnOnFlash();
                    SystemClock.sleep(time_on);
                    turnOffFlash();
                    SystemClock.sleep(time_off);
                }
            } else {
                for (int i = 0; i < repeat; i++) {

                    // Checked before each blink, so stop() ends the run within one on-plus-off
                    // cycle.
                    if (mFinished)
                        break;
                    turnOnFlash();
                    SystemClock.sleep(time_on);
                    turnOffFlash();
                    SystemClock.sleep(time_off);
                }
            }

            turnOffFlash();

            if (camera != null) {
                try {
                    // An exception from stopPreview is ignored so the camera is still released.
                    camera.stopPreview();
                } catch (RuntimeException e) {
                }

                try {
                    camera.release();
                    camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The end is published under the lock. notifyAll wakes a run waiting at the top of
            // run.
            synchronized (this) {
                mFinished = true;
                looping = false;
                notifyAll();
            }
        }
    }

    public void turnOnFlash() {
        try {
            if (isFlashOn)
                return;
            if (camera == null || params == null) {
                Log.e("TAG", "turnOnFlash: camera on == null ");
                return;
            }

            params.setFlashMode(Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);

            isFlashOn = true;
        } catch (RuntimeException ee) {
            ee.printStackTrace();
        }

    }

    public void turnOffFlash() {
        try {
            if (!isFlashOn)
                return;
            if (camera == null || params == null) {
                Log.e("TAG", "turnOffFlash: camera on == null ");
                return;
            }

            params.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            isFlashOn = false;
        } catch (RuntimeException ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Releases any camera still held, then opens the default camera and starts its preview. On
     * models whose name contains "Nexus", a SurfaceTexture preview target is set first.
     */
    private void getCamera() {
        Log.e("TAG", "getCamera: ");
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (camera == null) {
                try {
                    camera = Camera.open();
                    params = camera.getParameters();
                    if (Build.MODEL.contains("Nexus")) {
                        try {
                            camera.setPreviewTexture(new SurfaceTexture(0));
                        } catch (IOException e) {
                        }
                    }

                    camera.startPreview();
                } catch (RuntimeException e) {
                    Log.e("TAG", "getCamera: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with the claim in run. A stop before the claim clears starts so the run
     * returns, and a stop after the claim is seen by the loop.
     */
    public synchronized void stop() {
        mFinished = true;
        countNormalMode = 0;
        starts = 0;
    }


    /**
     * Turns false as soon as stop() is called, even while the run is still sleeping and holds the
     * camera.
     */
    public boolean isRunning() {
        return !mFinished;
    }

}
