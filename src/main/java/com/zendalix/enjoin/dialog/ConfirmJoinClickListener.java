/*
 * Positive-button handler for the join prompt: it sends the join request for the owning
 * DialogJoinEvent's eventId through DialogJoinEvent.submitJoin.
 */
package com.zendalix.enjoin.dialog;

import android.content.DialogInterface;

final class ConfirmJoinClickListener implements DialogInterface.OnClickListener
{
    final DialogJoinEvent joinEvent;

    ConfirmJoinClickListener(final DialogJoinEvent joinEvent) {
        this.joinEvent = joinEvent;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        DialogJoinEvent.submitJoin(joinEvent, joinEvent.eventId);
    }
}
