package com.torreza.oncallsms.Receiver;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric's old-API camera, recording every flash mode that the app sets on it. As on a device,
 * a released camera refuses its parameters, and open() fails while another app holds the camera.
 */
@Implements(Camera.class)
public class RecordingCamera extends ShadowCamera {

    public static final List<String> modes = Collections.synchronizedList(new ArrayList<String>());
    static volatile boolean busy;

    @Implementation
    protected static Camera open() {
        if (busy) throw new RuntimeException("Fail to connect to camera service");
        return ShadowCamera.open();
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        if (isReleased()) throw new RuntimeException("Method called after release()");
        return super.getParameters();
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters params) {
        if (isReleased()) throw new RuntimeException("Method called after release()");
        modes.add(params.getFlashMode());
        super.setParameters(params);
    }

    static int torches() {
        synchronized (modes) {
            return Collections.frequency(modes, Camera.Parameters.FLASH_MODE_TORCH);
        }
    }

    static String last() {
        synchronized (modes) {
            return modes.isEmpty() ? null : modes.get(modes.size() - 1);
        }
    }

    /** Waits, in real time, until the torch has been lit or the time is up. */
    static boolean lit(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (torches() == 0 && System.currentTimeMillis() < end) Thread.sleep(5);
        return torches() > 0;
    }

    /** Waits until no flash mode has been set for 300 ms (the flash threads are done), 10 s at most. */
    static void settle() throws InterruptedException {
        int seen = -1;
        long end = System.currentTimeMillis() + 10000;
        while (seen != modes.size() && System.currentTimeMillis() < end) {
            seen = modes.size();
            Thread.sleep(300);
        }
    }
}
