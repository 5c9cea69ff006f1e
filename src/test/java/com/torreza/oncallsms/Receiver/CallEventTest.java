/*
 * Tests the call flash path. A RINGING PHONE_STATE broadcast starts the shared FlashManager with
 * the stored call lengths and repeat 0. It stops on an OFFHOOK or IDLE call state, on a volume key
 * outside normal ringer mode, or on screen off while StopFlashService runs, and then the torch is
 * left off. Setup sets a battery threshold of 30, 50 ms on/off lengths and a battery level of 80,
 * so only the gates a test changes can block the flash. Also covers battery reading and
 * FlashManager's own run loop.
 */
package com.torreza.oncallsms.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torreza.oncallsms.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingCamera.class, RealSleepSystemClock.class})
public class CallEventTest {

    private Application app;
    private SharePreferenceUtils pre;

    @Before
    public void setUp() {
        AppState.reset();
        RecordingCamera.modes.clear();
        app = RuntimeEnvironment.getApplication();
        pre = SharePreferenceUtils.getInstance(app);
        pre.setBattery(30);
        pre.setCallOnLength(50);
        pre.setCallOffLength(50);
        battery(80);
    }

    @After
    public void stopAnyFlash() throws InterruptedException {
        FlashManager.getInstance().stop();
        RecordingCamera.settle();
    }

    private void battery(int level) {
        battery(app, level);
    }

    // A sticky broadcast, so whichever code reads the battery later sees the newest level;
    // AlertReceiversTest uses this helper too.
    static void battery(Context app, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void ringer(int mode) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
    }

    private void callState(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    /** The phone rings: the call state is set and PHONE_STATE is broadcast to the app. */
    private void ring() {
        callState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Idling delivers the broadcast to the app's receivers on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void volumeKey() {
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits for the flash thread to wind down, then expects FlashManager stopped and OFF as the
    // last recorded mode.
    private static void assertStopped() throws InterruptedException {
        RecordingCamera.settle();
        assertFalse(FlashManager.getInstance().isRunning());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, RecordingCamera.last());
    }

    @Test
    public void ringingFlashesUntilTheCallIsAnswered() throws InterruptedException {
        pre.setCallOnLength(70);
        pre.setCallOffLength(30);
        ring();
        assertTrue(RecordingCamera.lit(2000));
        assertTrue(FlashManager.getInstance().isRunning());
        assertEquals(70, FlashManager.getInstance().getTime_on());
        assertEquals(30, FlashManager.getInstance().getTime_off());
        // Repeat 0 means the flash runs until it is stopped, as the FlashManager test below shows.
        assertEquals(0, FlashManager.getInstance().getRepeat());

        // Answering is simulated only by the call state, with no broadcast, so the stop has to
        // come from a registered call-state listener.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertStopped();
    }

    @Test
    public void endingTheCallStopsTheFlash() throws InterruptedException {
        ring();
        assertTrue(RecordingCamera.lit(2000));
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertStopped();
    }

    /** The call-state listeners registered with the phone, all receivers' together. */
    static int listeners(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the shadow's private registration map by field name; its size counts the listeners
        // of every receiver, so a listener added on each broadcast would show up here.
        return ReflectionHelpers.<Map<PhoneStateListener, Integer>>getField(shadowOf(phone), "phoneStateRegistrations").size();
    }

    @Test
    public void aLaterRingReadsTheBatteryThenAndOneListenerHearsIt() throws InterruptedException {
        // An IDLE broadcast comes first, then the level drops to 10, then the phone rings. No
        // torch shows that the level is read at ring time, and a count of one shows that the two
        // broadcasts did not leave two listeners.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        battery(10);
        ring();
        RecordingCamera.settle();
        assertEquals(0, RecordingCamera.torches());
        assertEquals(1, listeners(app));
    }

    @Test
    public void eachGateKeepsTheLightOff() throws InterruptedException {
        // A level of 30 equals the threshold of 30 and blocks the flash, while 31 flashes, so the
        // level must be strictly above the threshold.
        battery(30);
        ring();
        RecordingCamera.settle();
        assertEquals(0, RecordingCamera.torches());
        battery(31);
        ring();
        assertTrue(RecordingCamera.lit(2000));
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertStopped();

        // Each ring below has exactly one gate shut: call switch off, vibrate ringer with vibrate
        // mode off, silent ringer with silent mode off, normal ringer with normal mode off, and
        // flash switch off; none may light the torch.
        RecordingCamera.modes.clear();
        battery(80);
        pre.setCall(false);
        ring();
        pre.setCall(true);
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        pre.setVibrateMode(false);
        ring();
        ringer(AudioManager.RINGER_MODE_SILENT);
        pre.setSilentMode(false);
        ring();
        ringer(AudioManager.RINGER_MODE_NORMAL);
        pre.setNormalMode(false);
        ring();
        pre.setNormalMode(true);
        pre.setFlashOnOff(false);
        ring();
        RecordingCamera.settle();
        assertEquals(0, RecordingCamera.torches());
    }

    @Test
    public void volumeKeyLeavesANormalModeFlash() throws InterruptedException {
        // In normal ringer mode a volume key leaves the flash running.
        ring();
        assertTrue(RecordingCamera.lit(2000));
        volumeKey();
        assertTrue(FlashManager.getInstance().isRunning());
    }

    @Test
    public void volumeKeyStopsAFlashOutsideNormalMode() throws InterruptedException {
        // In vibrate mode the same volume key stops the flash.
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        ring();
        assertTrue(RecordingCamera.lit(2000));
        volumeKey();
        assertStopped();
    }

    @Test
    public void screenOffStopsTheFlashWhileStopFlashServiceRuns() throws InterruptedException {
        // Creating the service registers its screen-off receiver; without it, this broadcast would
        // reach nothing.
        Robolectric.buildService(StopFlashService.class).create();
        ring();
        assertTrue(RecordingCamera.lit(2000));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertStopped();
    }

    @Test
    public void batteryLevelIsAPercentageAndFallsBackTo50() {
        // A level of 45 on scale 100 reads 45, and 3 on scale 4 reads 75 (3 * 100 / 4); with no
        // scale the reading falls back to 50, for NotificationService as well.
        battery(45);
        assertEquals(45, new CallEvent().getBatteryLevel(app));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 3)
                .putExtra(BatteryManager.EXTRA_SCALE, 4));
        assertEquals(75, new CallEvent().getBatteryLevel(app));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45));
        assertEquals(50, new CallEvent().getBatteryLevel(app));
        assertEquals(50, new NotificationService().getBatteryLevel(app));
    }

    @Test
    public void flashManagerRepeatsTheGivenTimesAndStopsEarlyOnRequest() throws InterruptedException {
        // run() on the test thread with repeat 4 returns after 4 torch cycles, ends with OFF and
        // is no longer running.
        FlashManager.getInstance(10, 10, 4, false).run();
        assertEquals(4, RecordingCamera.torches());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, RecordingCamera.last());
        assertFalse(FlashManager.getInstance().isRunning());

        RecordingCamera.modes.clear();
        // Repeat 0 never ends by itself, so it runs on its own thread and is stopped by hand.
        FlashManager forever = FlashManager.getInstance(10, 10, 0, false);
        new Thread(forever).start();
        assertTrue(RecordingCamera.lit(2000));
        forever.stop();
        assertStopped();
    }

    @Test
    public void aFlashStartedWhileAStoppedOneWindsDownWaitsForItAndRunsAlone() throws InterruptedException {
        // The second run starts right after stop, while the first thread may still be inside a 200
        // ms step; the first thread must end within 1 s, and the torch must light again for the
        // second run.
        FlashManager flash = FlashManager.getInstance(200, 200, 0, false);
        Thread first = new Thread(flash);
        first.start();
        assertTrue(RecordingCamera.lit(2000));
        flash.stop();
        new Thread(FlashManager.getInstance(200, 200, 0, false)).start();
        first.join(1000);
        assertFalse(first.isAlive());
        RecordingCamera.modes.clear();
        assertTrue(RecordingCamera.lit(2000));
    }
}
