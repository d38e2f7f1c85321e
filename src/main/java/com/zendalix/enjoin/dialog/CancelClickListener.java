/*
 * Dialog button handler that cancels the dialog it belongs to, whichever button was pressed.
 */
package com.zendalix.enjoin.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.cancel();
    }
}
