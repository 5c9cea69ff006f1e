/*
 * Checks the receivers and services that flash the camera for SMS, notifications, accessibility
 * events, boot and calls. Camera calls go to the RecordingCamera shadow, whose modes list records
 * the flash modes in order. Every test starts from reset singletons and one picked app,
 * "com.example.chat". The stored settings are 10 ms on and off, 5 repetitions, a battery threshold
 * of 20 and a battery level of 60. Afterwards any flash is stopped and allowed to settle.
 */
package com.torreza.oncallsms.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.torreza.oncallsms.AppState;
import com.torreza.oncallsms.MainActivity;
import com.torreza.oncallsms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingCamera.class, RealSleepSystemClock.class})
public class AlertReceiversTest {

    private static final String PICKED = "com.example.chat";
    private Application app;
    private SharePreferenceUtils pre;

    @Before
    public void setUp() {
        AppState.reset();
        RecordingCamera.modes.clear();
        RecordingCamera.busy = false;
        app = RuntimeEnvironment.getApplication();
        pre = SharePreferenceUtils.getInstance(app);
        // The pick is saved before any service starts, so a service that loads the list when it
        // starts sees it.
        pre.saveAppList(new ArrayList<>(Arrays.asList(new ApplicationInfo("Chat", PICKED))));
        pre.setSMSOnLength(10);
        pre.setSMSOffLength(10);
        pre.setTimes(5);
        pre.setBattery(20);
        // A level of 60 is above the threshold of 20 set just before, so the battery gate blocks
        // nothing unless a test lowers the level.
        CallEventTest.battery(app, 60);
    }

    @After
    public void stopAnyFlash() throws InterruptedException {
        FlashManager.getInstance().stop();
        RecordingCamera.settle();
    }

    private void sms() {
        // The broadcast carries no message data; the test expects the receiver to flash on the
        // action alone.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsBlinksTheTorchTwiceWhenTheSmsSwitchIsOn() {
        sms();
        // One SMS with the switch on records two torch/off pairs; after setSMS(false) nothing is
        // recorded.
        assertEquals(Arrays.asList("torch", "off", "torch", "off"), RecordingCamera.modes);

        RecordingCamera.modes.clear();
        pre.setSMS(false);
        sms();
        assertTrue(RecordingCamera.modes.isEmpty());
    }

    @Test
    public void smsLeavesACameraWithoutFlashReleasedAndSkipsABusyOne() {
        // The test relies on these parameters being the ones the receiver's camera reads. Leaving
        // only OFF supported means no flash, and the finally block restores the list so later SMS
        // can flash.
        Camera.Parameters shared = Camera.open().getParameters();
        shadowOf(shared).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        try {
            sms();
            // Even without a usable flash, the camera the receiver opened, exposed as
            // IncommingSMSReceiver.camera, must be released.
            assertTrue(shadowOf(IncommingSMSReceiver.camera).isReleased());
        } finally {
            shadowOf(shared).setSupportedFlashModes("auto", "on", "off");
        }
        // With flash restored, one SMS records torch, off, torch, off; with RecordingCamera.busy
        // set, the next SMS adds nothing, so the list stays at those four.
        sms();
        RecordingCamera.busy = true;
        sms();
        assertEquals(Arrays.asList("torch", "off", "torch", "off"), RecordingCamera.modes);
    }

    // Only the package and the Notification matter here; the other constructor arguments are
    // filler.
    private static StatusBarNotification posted(String packageName) {
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, new Notification(),
                Process.myUserHandle(), null, 0);
    }

    @Test
    public void notificationFromAPickedAppFlashesTheStoredTimes() throws InterruptedException {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onBind(new Intent());

        // A notification from an app that was not picked, and one from the picked app while normal
        // mode is off, must both leave the torch untouched.
        service.onNotificationPosted(posted("com.example.other"));
        pre.setNormalMode(false);
        service.onNotificationPosted(posted(PICKED));
        RecordingCamera.settle();
        assertEquals(0, RecordingCamera.torches());

        // With normal mode back on, the picked app's notification lights the torch exactly the
        // stored 5 times and ends with the flash off.
        pre.setNormalMode(true);
        service.onNotificationPosted(posted(PICKED));
        RecordingCamera.settle();
        assertEquals(5, RecordingCamera.torches());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, RecordingCamera.last());
    }

    // The parcelable data is where the service finds the Notification, or null when none is
    // attached.
    private static AccessibilityEvent event(String packageName, Notification data) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setParcelableData(data);
        return event;
    }

    @Test
    public void accessibilityNotificationFromAPickedAppFlashes() throws InterruptedException {
        AccessService service = Robolectric.buildService(AccessService.class).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");

        // Null data, another package, or normal mode off each give no flash; only the picked
        // package with a Notification attached and normal mode on flashes, 5 times.
        service.onAccessibilityEvent(event(PICKED, null));
        service.onAccessibilityEvent(event("com.example.other", new Notification()));
        pre.setNormalMode(false);
        service.onAccessibilityEvent(event(PICKED, new Notification()));
        RecordingCamera.settle();
        assertEquals(0, RecordingCamera.torches());

        pre.setNormalMode(true);
        service.onAccessibilityEvent(event(PICKED, new Notification()));
        RecordingCamera.settle();
        assertEquals(5, RecordingCamera.torches());
    }

    @Test
    public void accessibilityCheckFindsThisAppsServiceEnabled() {
        // The enabled services are separated by colons, with this app's AccessService second, so
        // the check has to scan past the first entry.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.reader/com.example.reader.Reader:"
                        + "com.torreza.oncallsms/com.torreza.oncallsms.Receiver.AccessService");
        assertTrue(AccessService.isAccessibilitySettingsOn(app));
    }

    @Test
    public void bootPostsTheNotificationThatOpensTheApp() {
        // Boot completed is expected to post notification id 100 with the app name as title, and
        // its content intent opens MainActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Touch for other options.", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    private static Intent callState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void myCallReceiverStrobesWhileRingingAndStopsWhenIdle() throws InterruptedException {
        // A level of 10 is below the threshold of 20, so ringing gives no torch within 400 ms.
        CallEventTest.battery(app, 10);
        new MyCallReceiver().onReceive(app, callState(TelephonyManager.EXTRA_STATE_RINGING));
        Thread.sleep(400);
        assertEquals(0, RecordingCamera.torches());

        CallEventTest.battery(app, 60);
        new MyCallReceiver().onReceive(app, callState(TelephonyManager.EXTRA_STATE_RINGING));
        Thread.sleep(400);
        assertTrue(RecordingCamera.torches() >= 2);
        // After the ringing broadcast the test expects the shared StrobeRunner's delay to be 76.
        assertEquals(76, StrobeRunner.getInstance().delay);

        // An idle broadcast stops the strobe and leaves the torch off.
        new MyCallReceiver().onReceive(app, callState(TelephonyManager.EXTRA_STATE_IDLE));
        RecordingCamera.settle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, RecordingCamera.last());
    }

    @Test
    public void incomingCallStateReceiverTogglesEvery300msForItsBlinksAndStopsWhenIdle() {
        // The receiver checks for the camera flash feature, so the test declares it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);

        // The blinking runs on main-looper tasks: 900 ms of looper time gives four toggles, two
        // torch/off pairs.
        new Incoming_CallState_Receiver().onReceive(app, callState(TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(Arrays.asList("torch", "off", "torch", "off"), RecordingCamera.modes);

        // While the call state reads idle, no toggles are added.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(4, RecordingCamera.modes.size());

        // Ringing again for 3000 ms lights the torch only 3 times in total, and a next-task time
        // of zero means nothing is left scheduled, so the blink count is bounded rather than
        // lasting as long as the ringing.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(3, RecordingCamera.torches());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // After an idle broadcast, exactly one call-state listener is left registered.
        new Incoming_CallState_Receiver().onReceive(app, callState(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(1, CallEventTest.listeners(app));
    }
}
