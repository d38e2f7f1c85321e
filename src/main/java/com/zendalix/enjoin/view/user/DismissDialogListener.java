/*
 * No-op click listener; only the dialog button's own dismissal happens.
 */
package com.zendalix.enjoin.view.user;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
