/*
 * Tests the flashlight screen of MainActivity, and FlashlightUtils used directly, under
 * Robolectric. Setup registers camera "0" with the camera2 CameraManager shadow, turns its torch
 * off, grants the camera permission, sets up the activity and idles the main looper. Clicks idle
 * the looper again so that posted work runs before checks. A steady torch is read from the
 * shadow's torch mode. Blinking runs on other threads, so it is checked by polling in real time.
 * The tests also cover the share, rate and settings intents, and they check that a lifecycle
 * teardown or stopBlink leaves the torch off.
 */
package com.torreza.oncallsms.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreza.oncallsms.MainActivity;
import com.torreza.oncallsms.R;
import com.torreza.oncallsms.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainTest {

    private CameraManager cameras;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startFlashlightScreen() {
        Context app = RuntimeEnvironment.getApplication();
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        try {
            // Starts every test from a known torch-off state on camera "0".
            cameras.setTorchMode("0", false);
        } catch (CameraAccessException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs work posted during setup before any test looks at the views or the torch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean torch(CameraManager cameras) {
        return shadowOf(cameras).getTorchMode("0");
    }

    /** Watches the torch for the given time and tells whether it went both on and off. */
    static boolean torchBlinks(CameraManager cameras, long millis) {
        boolean sawOn = false, sawOff = false;
        long end = System.currentTimeMillis() + millis;
        // Ends early once both states are seen. A torch that stays on, or stays off, for the whole
        // window returns false, so callers pair a false result with torch() to tell which.
        while (System.currentTimeMillis() < end && !(sawOn && sawOff)) {
            if (torch(cameras)) sawOn = true; else sawOff = true;
            // Yields so the flashing thread gets CPU time between reads.
            Thread.yield();
        }
        return sawOn && sawOff;
    }

    private static boolean bold(TextView text) {
        // A null typeface counts as not bold.
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    private int imageOf(int id) {
        ImageView view = activity.findViewById(id);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void powerButtonTurnsTheSteadyTorchOnAndOff() {
        click(R.id.btn_start);
        assertTrue(torch(cameras));
        assertEquals(R.drawable.power_on, imageOf(R.id.btn_start));
        click(R.id.btn_start);
        assertFalse(torch(cameras));
        assertEquals(R.drawable.power_off, imageOf(R.id.btn_start));
    }

    @Test
    public void wheelShowsTheModesAndRestartsTheLightInTheSelectedOne() throws InterruptedException {
        ViewPager wheel = activity.findViewById(R.id.selection_wheel_view_pager);
        int start = wheel.getCurrentItem();
        // The wheel must open on a position that is a multiple of 12, showing "Permanent", with
        // "1" to its right and "SOS" to its left; pages are found by tags equal to their
        // positions.
        assertEquals(0, start % 12);
        TextView permanent = wheel.findViewWithTag(start).findViewById(R.id.selection_wheel_item_text);
        assertEquals("Permanent", permanent.getText().toString());
        assertTrue(bold(permanent));
        assertEquals("1", ((TextView) wheel.findViewWithTag(start + 1)
                .findViewById(R.id.selection_wheel_item_text)).getText().toString());
        ImageView sosLine = wheel.findViewWithTag(start - 1).findViewById(R.id.selection_wheel_item_drawable);
        assertEquals("SOS", ((TextView) wheel.findViewWithTag(start - 1)
                .findViewById(R.id.selection_wheel_item_text)).getText().toString());
        assertEquals(R.drawable.short_line_red, shadowOf(sosLine.getDrawable()).getCreatedFromResId());

        click(R.id.btn_start);
        // Moves to the "10" page while the light is on; the page's text turns bold and the light
        // must restart blinking within 1.5 s.
        wheel.setCurrentItem(start + 10, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView ten = wheel.findViewWithTag(start + 10).findViewById(R.id.selection_wheel_item_text);
        assertEquals("10", ten.getText().toString());
        assertTrue(bold(ten));
        assertFalse(bold(permanent));
        assertTrue(torchBlinks(cameras, 1500));

        click(R.id.btn_start);
        // Gives the flash thread time to stop before the torch is watched; then no blink and torch
        // off means a steady off.
        Thread.sleep(50);
        assertFalse(torchBlinks(cameras, 500));
        assertFalse(torch(cameras));
    }

    @Test
    public void closingTheScreenStopsTheBlinkingLight() {
        ViewPager wheel = activity.findViewById(R.id.selection_wheel_view_pager);
        click(R.id.btn_start);
        wheel.setCurrentItem(wheel.getCurrentItem() + 10, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(torchBlinks(cameras, 1500));
        // Tearing the activity down through destroy must stop the blinking thread and leave the
        // torch off.
        controller.pause().stop().destroy();
        assertFalse(torchBlinks(cameras, 500));
        assertFalse(torch(cameras));
    }

    @Test
    public void shareOffersTheStoreLinkAndRateOpensTheMarket() {
        ShadowActivity shadow = shadowOf(activity);
        click(R.id.iv_shareus);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must end with the Play Store link for the app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.torreza.oncallsms"));

        click(R.id.iv_rateus);
        Intent market = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.torreza.oncallsms", market.getDataString());

        // Makes a start with an intent that no activity resolves fail, so the second rate click
        // takes the no-market path and shows the toast, whose text begins with a space.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.iv_rateus);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsIconOpensSettingsForResult() {
        click(R.id.iv_settings);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is started for a result with request code 101.
        assertEquals(101, started.requestCode);
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void blinkAndSosThreadsStopAndLeaveTheTorchOff() throws InterruptedException {
        FlashlightUtils utils = new FlashlightUtils(activity);
        // The manager is set up before startBlink, the order this test uses.
        utils.initializeFlashlightManager();
        utils.startBlink(100);
        assertTrue(torchBlinks(cameras, 1000));
        // stopBlink must clear isBlinking and turn the torch off within the 50 ms wait.
        utils.stopBlink();
        Thread.sleep(50);
        assertFalse(utils.isBlinking());
        assertFalse(torchBlinks(cameras, 300));
        assertFalse(torch(cameras));

        // The same instance is reused for SOS, and stopBlink ends SOS as well.
        utils.startSOS();
        assertTrue(torchBlinks(cameras, 1000));
        utils.stopBlink();
        Thread.sleep(50);
        assertFalse(torchBlinks(cameras, 300));
        assertFalse(torch(cameras));
    }
}
