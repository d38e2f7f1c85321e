// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability: services always report available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * getErrorDialog ignores requestCode and shows only a message, unlike the library's dialog, whose
 * button starts the fix for result with that request code.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return INSTANCE; }

    public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode)
                .setOnCancelListener(cancelListener).create();
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) return false;
        getErrorDialog(activity, errorCode, requestCode, cancelListener).show();
        return true;
    }
}
