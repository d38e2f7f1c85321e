/*
 * View click handler that dismisses the given DialogCardStatus; showStatus attaches it to the
 * dialog's root view.
 */
package com.zendalix.enjoin.dialog;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
    final DialogCardStatus dialog;

    CloseClickListener(final DialogCardStatus dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        dialog.dismiss();
    }
}
