/*
 * Empty click handler; an AlertDialog button dismisses its dialog anyway.
 */
package com.zendalix.enjoin.view.user;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
