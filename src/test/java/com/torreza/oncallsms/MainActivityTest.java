/*
 * Drives MainActivity's permission flow and exit prompt under Robolectric. Without CAMERA granted,
 * launch requests camera, phone-state and SMS together and holds back the "HELLO" fragment.
 * onRequestPermissionsResult adds it only for request code 124 with CAMERA granted, whatever the
 * other two results are. Back shows a rating dialog, and both of its buttons finish the activity;
 * only the positive one is checked for the view intent it starts.
 */
package com.torreza.oncallsms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order matters: assertArrayEquals compares the requested array element by element, and
     * the result arrays below line up with it, CAMERA first.
     */
    private static final String[] ASKED = {Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS};

    /**
     * Grants nothing, so setup always takes the asking path.
     */
    private MainActivity startWithoutCamera() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private boolean hasFlashlightScreen(MainActivity activity) {
        // Idles first so that a fragment add committed asynchronously is visible to
        // findFragmentByTag.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("HELLO") != null;
    }

    @Test
    public void launchWithoutCameraAsksOnceAndAddsTheScreenWhenCameraIsGranted() {
        MainActivity activity = startWithoutCamera();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertArrayEquals(ASKED, request.requestedPermissions);
        assertTrue(!hasFlashlightScreen(activity));
        // The test expects the ad view to be GONE while the permission request is still
        // unanswered.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // Only CAMERA is granted and the other two are denied, which is still enough for the
        // screen to appear.
        activity.onRequestPermissionsResult(124, ASKED, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(hasFlashlightScreen(activity));
    }

    @Test
    public void recreatingTheGrantedScreenKeepsOneFlashlightScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys and rebuilds the activity; exactly one fragment afterwards shows that
        // the restored fragment is not added a second time.
        controller.recreate();
        assertTrue(hasFlashlightScreen(controller.get()));
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void permissionResultAddsNothingWhenCameraIsDeniedOrTheRequestIsCancelled() {
        MainActivity activity = startWithoutCamera();
        // Empty arrays are what a cancelled request delivers; the activity has to take them
        // without adding the screen or failing.
        activity.onRequestPermissionsResult(124, new String[0], new int[0]);
        assertTrue(!hasFlashlightScreen(activity));
        // Camera denied with the other two granted: still no screen.
        activity.onRequestPermissionsResult(124, ASKED, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(!hasFlashlightScreen(activity));
        // A foreign request code is ignored even with CAMERA granted.
        activity.onRequestPermissionsResult(7, ASKED, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(!hasFlashlightScreen(activity));
    }

    @Test
    public void backShowsTheRatingPromptAndFinishes() {
        MainActivity activity = startWithoutCamera();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Love " + activity.getString(R.string.app_name) + "?",
                ((TextView) dialog.findViewById(R.id.title1)).getText().toString());
        // The positive button is expected to start an ACTION_VIEW for this app's store listing,
        // dismiss the dialog and finish the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.torreza.oncallsms",
                view.getDataString());
        assertTrue(!dialog.isShowing());
        assertTrue(activity.isFinishing());

        // A second activity is needed for the negative path, because the first one is already
        // finishing; its negative button also dismisses and finishes.
        MainActivity second = startWithoutCamera();
        second.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!exit.isShowing());
        assertTrue(second.isFinishing());
    }
}
