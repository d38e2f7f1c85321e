/*
 * Shows and hides a non-cancelable ProgressDialog for one Activity; showProgress makes a new
 * dialog on every call, and dismissProgress closes only the latest one.
 */
package com.zendalix.enjoin.customview;

import android.app.Activity;
import android.app.ProgressDialog;

import logging.Logger;

public final class ProgressHelper
{
    ProgressDialog progressDialog;
    Activity activity;

    public ProgressHelper(Activity activity) {
        this.activity = activity;
    }

    public final void dismissProgress() {
        try {
            // showProgress must have run first, since progressDialog is null until then.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ex) {
            Logger.logException("IllegalArgumentException",ex);
        }
    }

    public final void showProgress(final String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
