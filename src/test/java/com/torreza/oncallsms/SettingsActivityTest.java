/*
 * Tests for the settings screen, run under Robolectric, that click its rows and switch images and
 * read the stored flags through SharePreferenceUtils and PreferenceHelper. Each test starts from a
 * freshly set-up SettingsActivity made after AppState.reset(). A switch's state is read from the
 * resource id that its ImageView drawable was created from. The seek-bar test also sets up a
 * second activity so that stored values are shown to be read back. The ResultAtFinish shadow
 * captures the result code inside finish(), so the back-button path can be checked as well as the
 * up button.
 */
package com.torreza.oncallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torreza.oncallsms.Receiver.SharePreferenceUtils;
import com.torreza.oncallsms.extra.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity activity;
    private SharePreferenceUtils pre;

    @Before
    public void openSettings() {
        AppState.reset();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        pre = SharePreferenceUtils.getInstance(activity);
    }

    private boolean switchShowsOn(int id) {
        int image = shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
        // Requires one of the two switch drawables, so a false return always means switchoff and
        // never some other image.
        assertTrue(image == R.drawable.switchon || image == R.drawable.switchoff);
        return image == R.drawable.switchon;
    }

    private interface Flag {
        boolean get();
    }

    /** The row and then its switch image each flip the flag once, and the image follows. */
    private void assertToggles(int row, int image, Flag flag) {
        // Precondition: the flag starts on and its image agrees, so a row click must turn both off
        // and an image click must turn both back on.
        assertTrue(flag.get());
        assertTrue(switchShowsOn(image));
        activity.findViewById(row).performClick();
        assertFalse(flag.get());
        assertFalse(switchShowsOn(image));
        activity.findViewById(image).performClick();
        assertTrue(flag.get());
        assertTrue(switchShowsOn(image));
    }

    @Test
    public void eachRowAndSwitchTogglesItsOwnFlag() {
        assertToggles(R.id.rel_call, R.id.iv_callonoff, pre::isCall);
        assertToggles(R.id.rel_sms, R.id.iv_smsonoff, pre::isSMS);
        // The notification flag has no named getter in the test, so it is read by key with the
        // same default of true.
        assertToggles(R.id.rel_noti, R.id.iv_notionoff, () -> pre.getBoolean("RREF_NOTI_ONOFF", true));
        assertToggles(R.id.rel_vibrant, R.id.iv_vibranton, pre::isVibrateMode);
        assertToggles(R.id.rel_normal, R.id.iv_normalonoff, pre::isNormalMode);
        assertToggles(R.id.rel_battery, R.id.iv_batteryonoff,
                () -> PreferenceHelper.getBooleanValue(activity, "RREF_BATTERY_ONOFF", true));

        // Silent mode is checked outside assertToggles; after the row click, silent is off and
        // vibrate and its image are still on, and a click on the image turns silent back on.
        activity.findViewById(R.id.rel_silent).performClick();
        assertFalse(pre.isSilentMode());
        assertTrue(pre.isVibrateMode());
        assertFalse(switchShowsOn(R.id.iv_silentonoff));
        assertTrue(switchShowsOn(R.id.iv_vibranton));
        activity.findViewById(R.id.iv_silentonoff).performClick();
        assertTrue(pre.isSilentMode());
    }

    @Test
    public void notificationsOffHidesTheAppSelectionRow() {
        View select = activity.findViewById(R.id.rel_notiselect);
        // The app-selection row follows the notification switch, whether it is flipped by its
        // image or by its row.
        assertEquals(View.VISIBLE, select.getVisibility());
        activity.findViewById(R.id.iv_notionoff).performClick();
        assertEquals(View.GONE, select.getVisibility());
        activity.findViewById(R.id.rel_noti).performClick();
        assertEquals(View.VISIBLE, select.getVisibility());
    }

    @Test
    public void barsShowStoreAndRestoreTheirValues() {
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(42);
        ((SeekBar) activity.findViewById(R.id.seekBar2)).setProgress(7);
        // Battery progress is shown with a percent sign ("42%"), frequency as a bare number ("7");
        // the battery value is checked through both SharePreferenceUtils and PreferenceHelper.
        assertEquals("42%", ((TextView) activity.findViewById(R.id.tv_batteryPer)).getText().toString());
        assertEquals("7", ((TextView) activity.findViewById(R.id.tv_freq)).getText().toString());
        assertEquals(42, pre.getBattery());
        assertEquals(42, PreferenceHelper.getIntValue(activity, "batteryper", 0));
        assertEquals(7, PreferenceHelper.getIntValue(activity, "freq", 0));

        // A new activity must set up its bars and labels from the stored 42 and 7, not from layout
        // defaults.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(42, ((SeekBar) reopened.findViewById(R.id.seekBar1)).getProgress());
        assertEquals("42%", ((TextView) reopened.findViewById(R.id.tv_batteryPer)).getText().toString());
        assertEquals(7, ((SeekBar) reopened.findViewById(R.id.seekBar2)).getProgress());
        assertEquals("7", ((TextView) reopened.findViewById(R.id.tv_freq)).getText().toString());
    }

    /**
     * Keeps the result set when an activity finishes, the one that its caller gets on a device.
     * robolectric.properties gives it to every test, so that each activity has this shadow.
     */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        /**
         * Starts at RESULT_FIRST_USER, so if finish() never runs the later RESULT_OK check fails.
         */
        int result = Activity.RESULT_FIRST_USER;

        @Implementation
        @Override
        protected void finish() {
            // Read before super.finish(), so this holds the code that was set at the time the
            // activity finishes.
            result = getResultCode();
            super.finish();
        }
    }

    @Test
    public void selectionRowOpensAppsAndUpAndBackReturnOk() {
        activity.findViewById(R.id.rel_notiselect).performClick();
        assertEquals(ManageAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The up button must finish the activity with RESULT_OK.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A second activity is used because the first one is already finishing.
        SettingsActivity other = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        // Shadow.extract gives a ResultAtFinish here only because that shadow is set for Activity.
        assertEquals(Activity.RESULT_OK, ((ResultAtFinish) Shadow.extract(other)).result);
    }
}
