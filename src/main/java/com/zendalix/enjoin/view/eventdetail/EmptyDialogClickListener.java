/*
 * Button listener that does nothing, for dialog buttons that should only close the dialog.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
