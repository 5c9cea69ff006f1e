/*
 * Lists every launchable app with an on/off switch so the user can pick apps. The picks are saved
 * as JSON under "apps_list2" in the "data1" preferences and passed to NotificationService and
 * AccessService whenever those report themselves active. onCreate sets up the views and the
 * adapter, then AppLoader drops saved entries whose packages are no longer installed and saves the
 * list again. It then sends each launcher app to the UI thread, where selected apps are placed
 * ahead of unselected ones. A tap flips one entry, updates the services, rebuilds selectedAppsList
 * and saves it. When this app is not an enabled notification listener, the listener settings
 * screen opens at start.
 */
package com.torreza.oncallsms;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torreza.oncallsms.Receiver.AccessService;
import com.torreza.oncallsms.Receiver.ApplicationInfo;
import com.torreza.oncallsms.Receiver.ApplicationInfoToShow;
import com.torreza.oncallsms.Receiver.NotificationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ManageAppActivity extends Activity {
    /**
     * Same object as the adapter's backing list, so adding to it and calling notifyDataSetChanged
     * refreshes the rows.
     */
    private ArrayList<ApplicationInfoToShow> appsListShow = new ArrayList<>();

    View.OnClickListener onClick = new ContainerClickListener();
    private TextView tvCount;
    private TextView tvActiveTitle;
    private TextView tvActiveStatus;
    private ListView lvApps;
    private ApplicationAdapter appsAdapter;
    /**
     * The saved selection: AppLoader replaces it with the deserialized list, item clicks rebuild
     * it, and its size is shown in tvCount.
     */
    private ArrayList<ApplicationInfo> selectedAppsList = new ArrayList<>();
    /**
     * Static, so every instance shares it; each onCreate opens it again before AppLoader reads it.
     */
    private static SharedPreferences pre;
    private SharedPreferences.Editor editor;
    /**
     * Secure setting that holds the enabled notification listeners as flattened component names
     * joined by ':'.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS  = "enabled_notification_listeners";
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app);
        // pre and editor must be set before AppLoader starts, since doInBackground reads and
        // writes through them.
        pre = getSharedPreferences("data1", MODE_PRIVATE);
        editor = pre.edit();
        findViewById(R.id.manage_app_title_container_up).setOnClickListener(onClick); // title manage app
        findViewById(R.id.manage_app_active_container).setOnClickListener(onClick); // active/desactive button

        tvCount = findViewById(R.id.tvCount);
        tvActiveTitle = findViewById(R.id.manage_app_active_text_title);
        tvActiveStatus = findViewById(R.id.manage_app_active_text_status);
        lvApps = findViewById(R.id.manage_app_listview);

        appsAdapter = new ApplicationAdapter(this, 0, appsListShow);
        lvApps.setAdapter(appsAdapter);
        // Started after setAdapter, so every progress update has an adapter to notify.
        new AppLoader().execute();

        lvApps.setOnItemClickListener(new ItemClickListener());
        if (!isNotificationServiceEnabled()){
            goAccessibility();
        }
    }

    @Override
    protected void onResume() {
        // set Active/Desactive service button
        if (( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)&&!AccessService.isActive()&& !NotificationService.isActive())|| (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)&&!AccessService.isActive()) {
            // Reached when, on API 18 and later, neither service is active, or when, below API 18,
            // AccessService is inactive; NotificationService counts only from API 18. Example: API
            // 21 with only NotificationService active shows ON. Checking here updates the label
            // after returning from the settings screen.
            tvActiveTitle.setText("tab_to_turn_on");
            tvActiveStatus.setText("OFF");
        } else {
            tvActiveTitle.setText("tab_to_turn_off");
            tvActiveStatus.setText("ON");
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Orders by String.compareTo on the names, which is case-sensitive, so "Zebra" sorts before
     * "apple".
     */
    class SortAppName implements Comparator<ApplicationInfo> {
        public int compare(ApplicationInfo o1, ApplicationInfo o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }

    class AppLoader extends AsyncTask<Void, ApplicationInfoToShow, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Null when nothing was saved; saving a null value removes the key, so an emptied
            // selection also lands here.
            String json = pre.getString("apps_list2", null);
            if (json != null) {
                Type appInfoListType = new AppInfoListType().getType();
                selectedAppsList = new Gson().fromJson(json, appInfoListType);
                Log.d("TEST","Get list: "+selectedAppsList.size());
                // check uninstalled apps end remove from save list
                ArrayList<ApplicationInfo> copySelectedApps = new ArrayList<>();
                copySelectedApps.addAll(selectedAppsList);
                PackageManager packageManager = getPackageManager();
                for (ApplicationInfo ai:copySelectedApps){
                    if (!appInstalledOrNot(packageManager, ai.getPackageName())){
                        selectedAppsList.remove(ai);
                    }
                }
                // set new list for check
                if (selectedAppsList.isEmpty()){
                    editor.putString("apps_list2",  null);
                    // commit writes synchronously, which does not block the UI since this runs on
                    // the background thread.
                    editor.commit();
                }
                else{
                    Log.d("TEST","Save selected list after check: "+selectedAppsList.size());
                    editor.putString("apps_list2",  new Gson().toJson(selectedAppsList));
                    editor.commit();
                }
            }

            final PackageManager pm = getApplicationContext().getPackageManager();
            final Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only activities in the LAUNCHER category are returned, so an app with no launcher
            // entry never appears, and an app with two launcher activities appears twice.
            List<ResolveInfo> appsList = getApplicationContext().getPackageManager().queryIntentActivities( main, 0 );
            ApplicationInfoToShow appToShow;
            appsListShow.clear();
            for (ResolveInfo ri : appsList) {
                appToShow = new ApplicationInfoToShow();
                appToShow.setName(ri.loadLabel(pm).toString());
                appToShow.setIcon(ri.loadIcon(pm));
                appToShow.setPackageName(ri.activityInfo.packageName);
                // publishProgress passes each entry to onProgressUpdate on the UI thread, in the
                // order the query returned them.
                publishProgress(appToShow);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);
            ApplicationInfoToShow appToShow = values[0];
            // Shows the size of the saved selection, not how many rows are loaded.
            updateCount();
            // Selected apps go before the first unselected row. Example: rows [A on, B on, C, D]
            // and a selected E: the scan stops at index 2, so E is inserted there, giving [A, B,
            // E, C, D]. With rows [A on, B on] the loop ends with i equal to 2, the size, so E is
            // added at the end.
            if(selectedAppsList.contains(appToShow.toApplicationInfo())){

                appToShow.setSelected(true);
                if (!appsListShow.isEmpty()) {
                    ArrayList<ApplicationInfoToShow> copyList = new ArrayList<>();
                    copyList.addAll(appsListShow);
                    int i;
                    for (i = 0; i < copyList.size(); i++) {
                        if (!copyList.get(i).isSelected()) {
                            appsListShow.add(i, appToShow);
                            break;
                        }
                    }
                    if(i == copyList.size()){
                        appsListShow.add(appToShow);
                    }
                } else {
                    appsListShow.add(0, appToShow);
                }
            }
            else{
                // Unselected apps are added at the end, so they keep the order of the query.
                appsListShow.add(appToShow);
            }
            appsAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * The subclass keeps the generic type ArrayList<ApplicationInfo> at runtime, so Gson
         * builds ApplicationInfo elements instead of generic maps.
         */
        class AppInfoListType extends TypeToken<ArrayList<ApplicationInfo>> {
        }
    }

    class ContainerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.manage_app_active_container:
                    goAccessibility();
                    break;
                // The title bar works as a back button.
                case R.id.manage_app_title_container_up:
                    ManageAppActivity.this.finish();
                    break;
            }
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Deselecting removes the app from each active service and then clears its flag;
            // selecting sets the flag and then adds it. NotificationService is used only on API 18
            // and later.
            if(appsListShow.get(position).isSelected()) {
                if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)&&NotificationService.isActive() )
                {
                    NotificationService.removeAppList(appsListShow.get(position)); // update list service from app
                }
                if (AccessService.isActive()) {
                    AccessService.removeAppList(appsListShow.get(position)); // update list service from app
                }
                appsListShow.get(position).setSelected(false);
            }
            else{
                for(ApplicationInfoToShow appToShow: appsListShow){
                    appToShow.isSelected();
                }
                appsListShow.get(position).setSelected(true);
                if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)&&NotificationService.isActive() )
                {
                    NotificationService.addAppList(appsListShow.get(position)); // update list service from app
                }
                if (AccessService.isActive()) {
                    AccessService.addAppList(appsListShow.get(position)); // update list service from app
                }

            }
            appsAdapter.notifyDataSetChanged();
            // The selection is rebuilt from the displayed list, in its on-screen order, after the
            // saved apps that are not listed yet, so they stay selected while the list loads.
            for (ApplicationInfoToShow appToShow:appsListShow){
                selectedAppsList.remove(appToShow.toApplicationInfo());
            }
            // Example: saved [X, A] with X not loaded yet, and rows [A on, B on]: the removal
            // leaves [X], and this loop makes it [X, A, B].
            for (ApplicationInfoToShow appToShow:appsListShow){
                if (appToShow.isSelected()){
                    selectedAppsList.add(appToShow.toApplicationInfo());
                }
            }
            updateCount();

            // An empty selection removes the key, matching the rule AppLoader uses.
            if (selectedAppsList.isEmpty()){
                editor.putString("apps_list2",  null);
                editor.commit();
            }
            else{
                Log.d("TEST","Save selected list: "+selectedAppsList.size());
                editor.putString("apps_list2",  new Gson().toJson(selectedAppsList));
                editor.commit();
            }
        }
    }

    /**
     * Only NameNotFoundException is treated as "not installed".
     */
    private  boolean appInstalledOrNot(PackageManager pm, String packageName)
    {
        try
        {
            // Flags 0 asks for no extra details; the call is made only to see whether it throws.
            pm.getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * On API 18 and later this opens the notification listener settings. If that start throws, it
     * opens the accessibility settings instead, and below API 18 it goes there directly.
     */
    private void goAccessibility() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            try {
                intent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
                startActivityForResult(intent, 0);
                return;
            } catch (Exception e)
            {
                // Fall back to the regular accessibility settings
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            }
        }
        else
        {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }

        startActivityForResult(intent, 0);
    }

    /**
     * Returns true when any enabled listener belongs to this package, matched by package name
     * only. Entries that unflattenFromString cannot parse come back null and are skipped, and a
     * null or empty setting gives false.
     */
    private boolean isNotificationServiceEnabled(){
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Static and given a Context, so it can be called without this activity. A missing
     * ACCESSIBILITY_ENABLED setting leaves the value at 0 and gives false. Otherwise it scans the
     * ':'-joined enabled services for the fixed component string, ignoring case.
     */
    public static boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        final String service = "com.torreza.oncallsms/com.torreza.oncallsms.Receiver.AccessService";
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("TAG", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("TAG", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v("TAG", "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();

                    Log.v("TAG", "-------------- > accessabilityService :: " + accessabilityService);
                    if (accessabilityService.equalsIgnoreCase(service)) {
                        Log.v("TAG", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("TAG", "***ACCESSIBILIY IS DISABLED***");
        }
        return false;
    }

    /**
     * An empty selection shows an empty string rather than "0"; the null checks cover a call made
     * before onCreate has set tvCount.
     */
    private void updateCount(){
        if (tvCount!=null&&selectedAppsList!=null){
            tvCount.setText((selectedAppsList.size()>0)?""+selectedAppsList.size():"");
        }
    }
}
