/*
 * Reacts to the OK button of the dialog built by ErrorUtils.showErrorDialog by closing that dialog
 * and then reporting the closure to the owning ErrorUtils listener.
 */
package com.zendalix.enjoin.api;

import android.content.DialogInterface;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    final ErrorUtils errorUtils;

    ErrorDialogClickListener(ErrorUtils errorUtils) {
        this.errorUtils = errorUtils;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (this.errorUtils.listener != null) {
            this.errorUtils.listener.onCloseAlertDialog();
        }
        // The flag is reset here so that showErrorDialog will accept the next error, since it
        // refuses to build a dialog while this is true.
        this.errorUtils.dialogShowing = false;
    }
}
