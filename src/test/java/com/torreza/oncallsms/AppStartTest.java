/*
 * Boots the app the way a launcher does, with CAMERA already granted, and checks that the launch
 * intent resolves to MainActivity and that the activity shows FragmentMain at once without asking
 * for any permission.
 */
package com.torreza.oncallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.torreza.oncallsms.fragments.FragmentMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTheFlashlightScreen() {
        // Granting CAMERA before setup lets the screen be added straight away; MainActivityTest
        // shows that without it the activity asks first and adds nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Idling runs any fragment transaction posted during setup, so the tag lookup below can
        // see the fragment.
        shadowOf(Looper.getMainLooper()).idle();

        FragmentMain fragment = (FragmentMain) activity.getSupportFragmentManager().findFragmentByTag("HELLO");
        assertNotNull(fragment);
        // A null last request means setup asked for no permission at all, not even the phone and
        // SMS ones.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(activity.findViewById(R.id.btn_start));
        assertNotNull(activity.findViewById(R.id.selection_wheel_view_pager));
    }
}
