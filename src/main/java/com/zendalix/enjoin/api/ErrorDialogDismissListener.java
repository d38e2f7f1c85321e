/*
 * Forwards each dismissal of the ErrorUtils alert dialog to that ErrorUtils listener, if one is
 * set. Unlike the OK button handler, it leaves the dialogShowing flag as it is.
 */
package com.zendalix.enjoin.api;

import android.content.DialogInterface;

final class ErrorDialogDismissListener implements DialogInterface.OnDismissListener {
    final ErrorUtils errorUtils;

    ErrorDialogDismissListener(ErrorUtils errorUtils) {
        this.errorUtils = errorUtils;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.errorUtils.listener != null) {
            this.errorUtils.listener.onCloseAlertDialog();
        }
    }
}
