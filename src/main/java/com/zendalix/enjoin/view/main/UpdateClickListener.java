package com.zendalix.enjoin.view.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Update now" button of the critical-update prompt: opens the app's store page, or its web page
 * when no store app is installed.
 */
final class UpdateClickListener implements DialogInterface.OnClickListener {
    final MainScreen activity;

    UpdateClickListener(MainScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The store page is found by this package name.
        String appPackageName = activity.getPackageName();
        try {
            // The market scheme needs a store app; without one this throws
            // ActivityNotFoundException and the same page opens as a web link.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
