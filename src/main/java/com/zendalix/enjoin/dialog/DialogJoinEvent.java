/*
 * Asks the user to confirm joining an event and sends the request when they agree. The constructor
 * shows an AlertDialog, and its positive button calls submitJoin through ConfirmJoinClickListener.
 * JoinEventCallback then reports the result to joinListener and, on success, posts a sticky
 * JoinSuccessEvent. setJoinListener has to be called before the user confirms, because the
 * callback calls the listener directly.
 */
package com.zendalix.enjoin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;

import app.data.ApiClient;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.EventInterface;

public final class DialogJoinEvent
{
    String eventId;
    private Activity activity;
    AlertDialog dialog;
    OnJoinListener joinListener;

    public DialogJoinEvent(final FragmentActivity activity, final String eventId) {
        this.activity = activity;
        this.eventId = eventId;
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // The dialog is shown at once; with a null activity nothing is built and dialog stays
            // null.
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.Dialogcustom)).setCancelable(true).setMessage(this.activity.getResources().getString(R.string.alertdialog_join_event)).setPositiveButton(R.string.action_going, new ConfirmJoinClickListener(this)).setNegativeButton(R.string.action_later, new CancelClickListener()).show();
        }
    }

    static void submitJoin(final DialogJoinEvent dialogJoinEvent, final String eventId) {
        // A Retrofit client is built from the application context and the call is enqueued, so it
        // runs asynchronously and its result arrives in JoinEventCallback.
        final EventInterface eventInterface = new ApiClient(dialogJoinEvent.activity.getApplicationContext()).createRetrofit().create(EventInterface.class);
        eventInterface.joinEvent(eventId).enqueue(new JoinEventCallback(dialogJoinEvent, dialogJoinEvent.activity));
    }

    public final void setJoinListener(final OnJoinListener joinListener) {
        this.joinListener = joinListener;
    }
    
    public static final class JoinSuccessEvent
    {
    }
    
    public interface OnJoinListener
    {
        void onJoinSubmitFail(final AlertDialog p0);
        
        void onJoinSubmitSuccess(final AlertDialog p0);
    }
}
