/*
 * Puts the app's static fields back to their start values, because Robolectric gives each test a
 * new application while static state in the same classes carries over.
 */
package com.torreza.oncallsms;

import com.torreza.oncallsms.Receiver.AccessService;
import com.torreza.oncallsms.Receiver.FlashManager;
import com.torreza.oncallsms.Receiver.NotificationService;
import com.torreza.oncallsms.Receiver.SharePreferenceUtils;

import org.robolectric.util.ReflectionHelpers;

/** Clears the app's static singletons, which outlive one Robolectric test's application. */
public final class AppState {

    public static void reset() {
        // These fields are set by name through reflection, so renaming them in the main code fails
        // only when a test runs.
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationService.class, "isActive", false);
        ReflectionHelpers.setStaticField(AccessService.class, "isActive", false);
        NotificationService.appList = null;
        AccessService.appList = null;
        FlashManager.instance = null;
    }
}
