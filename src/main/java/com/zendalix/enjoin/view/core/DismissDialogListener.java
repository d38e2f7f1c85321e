/*
 * A dialog button listener that closes its dialog, whichever button was pressed.
 */
package com.zendalix.enjoin.view.core;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
    }
}
