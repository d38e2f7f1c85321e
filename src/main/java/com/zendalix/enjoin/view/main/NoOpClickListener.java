/*
 * Dialog button listener whose click handler does nothing at all.
 */
package com.zendalix.enjoin.view.main;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) { /* no op */ }
}
