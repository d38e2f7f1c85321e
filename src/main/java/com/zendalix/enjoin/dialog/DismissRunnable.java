/*
 * Delayed task from showStatus that closes the status dialog while it is still added, allowing
 * state loss.
 */
package com.zendalix.enjoin.dialog;

final class DismissRunnable implements Runnable
{
    final DialogCardStatus dialog;

    DismissRunnable(final DialogCardStatus dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
