// Stand-in for Play services 8.4.0's GoogleApiAvailability: the served one accepts only a Play
// services package signed by Google, which no Robolectric device has. This one checks that the
// package com.google.android.gms is installed and enabled on the device. Its status codes are the
// served ConnectionResult of play-services-basement 8.4.0.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * Always a plain OK dialog and requestCode is ignored; Play services returns null for codes
     * that are not resolvable.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(errorCode == ConnectionResult.SERVICE_MISSING
                        ? "This app needs Google Play services, which is missing from your phone."
                        : "This app needs Google Play services, which is turned off.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
