/*
 * Main screen: it starts crash reporting, shows FragmentMain in fragment_container under the tag
 * "HELLO" and loads a banner ad. On Android M and later the fragment is added right away only when
 * the camera permission is already granted. Otherwise the camera, phone-state and SMS permissions
 * are requested together, and onRequestPermissionsResult adds the fragment if the first result is
 * a grant. The tag lookup stops a recreated activity from adding a second copy of the fragment.
 * Pressing back opens a rating dialog on about one press in three and finishes the activity once
 * that dialog is dismissed; otherwise it finishes at once.
 */
package com.torreza.oncallsms;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.torreza.oncallsms.Advertize.AdmobAds;
import com.torreza.oncallsms.Advertize.RatingDialogue;
import com.torreza.oncallsms.fragments.FragmentMain;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * Tags the permission request so onRequestPermissionsResult can tell its answer apart from
     * other requests.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        setContentView(R.layout.activity_main);
        if (getSupportFragmentManager().findFragmentByTag("HELLO") != null) {
            // A recreated activity gets its FragmentMain back from the saved state: none is added.
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_container, new FragmentMain(), "HELLO");
                transaction.commit();
            } else {
                // The fragment is not added on this path; it is added in
                // onRequestPermissionsResult after the user answers the dialog.
                Camera_Permission();
            }
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, new FragmentMain(), "HELLO");
            transaction.commit();
        }
        // Runs on every path, including a recreated activity, so the banner loads even while the
        // permission dialog is open.
        AdmobAds admobAds=new AdmobAds(this);
        admobAds.LoadBanner(findViewById(R.id.adView));
        admobAds.AdLoard();




    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array means the request was cancelled, so nothing is added then.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            switch (requestCode) {
                case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                    // Only the first result is checked. Camera_Permission runs only when the
                    // camera permission is missing, so CAMERA is the first entry of the requested
                    // array, and results come back in the same order as that array.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.fragment_container, new FragmentMain(), "HELLO");
                        transaction.commit();
                    }
                    break;
            }

        }
    }

    /**
     * Returns true only when the camera permission is granted: addPermission1 puts CAMERA in
     * permissionsList whenever it is not granted, whatever it returns, and any entry in the list
     * gives false.
     */
    public boolean checkPermission() {
        List<String> permissionsNeeded = new ArrayList<String>();
        List<String> permissionsList = new ArrayList<String>();
        boolean cameraPermission = addPermission1(permissionsList, Manifest.permission.CAMERA);
        if (!cameraPermission) {
            permissionsNeeded.add("Access Camara");
        }

        if (permissionsList.size() != 0) {
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission1(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Collects whichever of camera, phone state and SMS are not yet granted and asks for all of
     * them in one request. Both branches below send the same list, so permissionsNeeded only
     * decides which branch runs. Nothing is requested when all three are granted.
     */
    private void Camera_Permission() {

        List<String> permissionsNeeded = new ArrayList<String>();
        List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.CAMERA)) {
            permissionsNeeded.add("Access Camara");
        }



        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE)) {
            permissionsNeeded.add("Access Phone State");
        }


        if (!addPermission(permissionsList, Manifest.permission.READ_SMS)) {
            permissionsNeeded.add("Access Phone SMS");
        }






        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                for (int i = 0; i < 1; i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }
                }
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
            return;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Below Android M nothing is added and true is returned, because those versions grant
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        return true;
    }


    @Override
    public void onBackPressed() {

        AdmobAds admobAds=new AdmobAds(getApplicationContext());
        admobAds.ratingDialogRandom(1);
        // nextInt(3) returns 0, 1 or 2 with equal odds, so the rating dialog shows on about one
        // back press in three.
        int m=new Random().nextInt(3);
        if(m==1) {
            RatingDialogue ratingDialogue = new RatingDialogue(MainActivity.this);
            ratingDialogue.displayRatingDialogue();
            // Finishing waits for the dialog to close; back on its own does not close the activity
            // while the dialog is up.
            ratingDialogue.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
        else{
            finish();
        }


    }


}
