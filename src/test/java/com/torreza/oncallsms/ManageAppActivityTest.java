/*
 * Exercises the app-picker screen against two fake launcher apps, Alpha and Beta. Each row has a
 * switch image, and each tap flips it, stores the selection as JSON under "apps_list2" in the
 * "data1" preferences and updates the static appList of NotificationService and AccessService once
 * they are started. Opening the screen drops saved apps that are not installed and puts selected
 * apps first. The status text shows OFF until the notification listener is enabled, and in that
 * state the screen opens listener settings.
 */
package com.torreza.oncallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torreza.oncallsms.Receiver.AccessService;
import com.torreza.oncallsms.Receiver.ApplicationInfo;
import com.torreza.oncallsms.Receiver.NotificationService;
import com.torreza.oncallsms.Receiver.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManageAppActivityTest {

    /**
     * The same string as Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, compared against the
     * actions of started intents.
     */
    private static final String LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private Context app;

    @Before
    public void installTwoApps() throws InterruptedException {
        // Reset comes first so that a SharePreferenceUtils instance or service list from an
        // earlier test does not leak into this one.
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
    }

    /**
     * Installs the package and also gives it an activity with an ACTION_MAIN/CATEGORY_LAUNCHER
     * filter, since the screen lists launcher apps rather than every installed package; the label
     * is set on both the package and the activity.
     */
    private void install(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = packages.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /**
     * Reads the preferences file SharePreferenceUtils writes to, so tests can check the stored
     * JSON text and whether the key was removed.
     */
    private SharedPreferences saved() {
        return app.getSharedPreferences("data1", Context.MODE_PRIVATE);
    }

    private void save(ApplicationInfo... apps) {
        SharePreferenceUtils.getInstance(app).saveAppList(new ArrayList<>(Arrays.asList(apps)));
    }

    /** Opens the screen and waits for its AppLoader to list every launcher app. */
    private ManageAppActivity open() throws InterruptedException {
        ManageAppActivity activity = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.manage_app_listview);
        long end = System.currentTimeMillis() + 5000;
        // Three rows are expected, the two installed here plus one more already present. The loop
        // polls every 10 ms for up to 5 s, idling the main looper so the loader's result is
        // delivered, and at the deadline it gives up quietly, leaving the failure to the
        // assertions.
        while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle runs whatever the last delivery posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(ManageAppActivity activity) {
        return relayout(activity.findViewById(R.id.manage_app_listview));
    }

    /**
     * The ListView has no window here, so it has no child rows until it is measured and laid out;
     * a 2000-pixel height fits every row at once, so a child index equals the adapter position.
     */
    private static ListView relayout(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String label(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.row_app_layput_tv_name)).getText().toString();
    }

    private static int row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) if (label(list, i).equals(label)) return i;
        throw new AssertionError(label + " not listed");
    }

    /**
     * The ImageView only exposes a Drawable, so the resource id recorded by its shadow is compared
     * with R.drawable.switchon.
     */
    private static boolean switchedOn(ListView list, int row) {
        ImageView image = list.getChildAt(row).findViewById(R.id.row_app_layout_iv_cb);
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.switchon;
    }

    private static void tap(ListView list, int row) {
        // Position and id are both the row index, which holds only because all rows are on screen
        // from the top; laying out again rebinds the rows so their new switch state can be read.
        list.performItemClick(list.getChildAt(row), row, row);
        relayout(list);
    }

    @Test
    public void tappingAnAppSelectsSavesAndUnselectsIt() throws InterruptedException {
        ManageAppActivity activity = open();
        ListView list = list(activity);
        assertEquals(3, list.getChildCount());
        int beta = row(list, "Beta");
        assertNotNull(((ImageView) list.getChildAt(beta).findViewById(R.id.row_app_layout_iv_icon)).getDrawable());
        assertFalse(switchedOn(list, beta));

        // First tap on Beta: switch on, count "1", the package appears in the stored JSON, and the
        // saved list equals just Beta. ApplicationInfo equality compares package names only.
        tap(list, beta);
        assertTrue(switchedOn(list, beta));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());
        assertTrue(saved().getString("apps_list2", "").contains("com.example.beta"));
        assertEquals(Arrays.asList(new ApplicationInfo("Beta", "com.example.beta")),
                SharePreferenceUtils.getInstance(app).getAppList());

        // Second tap: the count becomes empty text rather than "0", and the key is removed
        // entirely instead of holding an empty list.
        tap(list, beta);
        assertFalse(switchedOn(list, beta));
        assertEquals("", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());
        assertFalse(saved().contains("apps_list2"));
    }

    @Test
    public void tappingWhileTheListLoadsKeepsTheSavedAppsNotYetShown() {
        save(new ApplicationInfo("Alpha", "com.example.alpha"), new ApplicationInfo("Beta", "com.example.beta"));
        // The paused executor holds AsyncTask background work until runAll, so the test decides
        // when loading happens.
        PausedExecutorService loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        ManageAppActivity activity = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        loader.runAll();
        // runOneTask delivers only one main-looper task, which leaves the list partly filled: a
        // single row while both saved apps are still to come.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ListView list = list(activity);
        assertEquals(1, list.getChildCount());
        String tapped = label(list, 0);
        // The tap lands while one saved app has no row yet; saving must not drop that app.
        tap(list, 0);

        // Idling now lets the load finish.
        shadowOf(Looper.getMainLooper()).idle();
        list = list(activity);
        // The loop skips whichever app was tapped, since that one was toggled off, and checks that
        // the other is still switched on and still saved.
        for (String app : new String[]{"Alpha", "Beta"}) {
            if (app.equals(tapped)) continue;
            assertTrue(switchedOn(list, row(list, app)));
            assertTrue(SharePreferenceUtils.getInstance(this.app).getAppList()
                    .contains(new ApplicationInfo(app, "com.example." + app.toLowerCase())));
        }
    }

    @Test
    public void openingPrunesUninstalledAppsAndListsSelectedOnesFirst() throws InterruptedException {
        // "Gone" is not installed, so opening keeps only Beta in the saved list and shows it at
        // row 0, switched on, with an unselected row after it.
        save(new ApplicationInfo("Beta", "com.example.beta"), new ApplicationInfo("Gone", "com.example.gone"));
        ListView list = list(open());
        assertEquals("Beta", label(list, 0));
        assertTrue(switchedOn(list, 0));
        assertFalse(switchedOn(list, 1));
        assertEquals(Arrays.asList(new ApplicationInfo("Beta", "com.example.beta")),
                SharePreferenceUtils.getInstance(app).getAppList());

        // When pruning leaves nothing, the key is removed rather than left holding an empty list.
        save(new ApplicationInfo("Gone", "com.example.gone"));
        open();
        assertFalse(saved().contains("apps_list2"));
    }

    @Test
    public void runningServicesGetTheChangedSelection() throws InterruptedException {
        // Starting each service puts it in its active state: NotificationService through onBind,
        // and AccessService through onServiceConnected, which is protected in AccessibilityService
        // and so is called reflectively.
        Robolectric.buildService(NotificationService.class).create().get().onBind(new Intent());
        ReflectionHelpers.callInstanceMethod(
                Robolectric.buildService(AccessService.class).create().get(), "onServiceConnected");
        ListView list = list(open());
        int alpha = row(list, "Alpha");
        ApplicationInfo alphaInfo = new ApplicationInfo("Alpha", "com.example.alpha");

        tap(list, alpha);
        // A tap updates each running service's static appList at once, not only the preferences; a
        // second tap removes the app again.
        assertTrue(NotificationService.appList.contains(alphaInfo));
        assertTrue(AccessService.appList.contains(alphaInfo));
        tap(list, alpha);
        assertFalse(NotificationService.appList.contains(alphaInfo));
        assertFalse(AccessService.appList.contains(alphaInfo));
    }

    @Test
    public void statusFollowsTheServicesAndOpensListenerSettings() throws InterruptedException {
        ManageAppActivity activity = open();
        // With no listener enabled the status reads OFF, and opening the screen has already
        // started listener settings once; tapping the container starts it again, and the up arrow
        // finishes the activity.
        assertEquals("OFF", ((TextView) activity.findViewById(R.id.manage_app_active_text_status)).getText().toString());
        assertEquals(LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.manage_app_active_container).performClick();
        assertEquals(LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.manage_app_title_container_up).performClick();
        assertTrue(activity.isFinishing());

        // The secure setting takes package/class names; listing this app's NotificationService and
        // binding the service makes the status read ON, and then no settings intent is started.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.torreza.oncallsms/com.torreza.oncallsms.Receiver.NotificationService");
        Robolectric.buildService(NotificationService.class).create().get().onBind(new Intent());
        ManageAppActivity enabled = open();
        assertEquals("ON", ((TextView) enabled.findViewById(R.id.manage_app_active_text_status)).getText().toString());
        assertNull(shadowOf(enabled).getNextStartedActivity());
    }
}
