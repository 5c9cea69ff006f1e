package com.torreza.oncallsms.Receiver;

import android.hardware.Camera;

/**
 * One shared strobe: run() turns the camera torch on for delay ms and off for delayoff ms until
 * requestStop is set, then leaves the torch off and releases the camera.
 */
public class StrobeRunner implements Runnable {

    private static StrobeRunner instance;

    public volatile int delay;
    public volatile int delayoff;
    public volatile boolean requestStop = false;

    public static StrobeRunner getInstance() {
        if (instance == null)
            instance = new StrobeRunner();
        return instance;
    }

    @Override
    public void run() {
        requestStop = false;
        Camera camera = null;
        Camera.Parameters params = null;
        try {
            camera = Camera.open();
            params = camera.getParameters();
            while (!requestStop) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                Thread.sleep(delay);
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                Thread.sleep(delayoff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (camera != null) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.release();
            }
        }
    }
}
