/*
 * Dialog button listener whose click simply dismisses the dialog it belongs to.
 */
package com.zendalix.enjoin.view.main;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
