/*
 * Decides what tapping the agenda's Q&A entry does. A user who is not logged in gets a login
 * prompt; a logged-in user whose agenda allows Q&A access is sent to AgendaQandAScreen; anyone
 * else sees a dialog saying a going status is needed, whose OK button only sends an analytics
 * event.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zendalix.enjoin.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.UserPrefs;
import analytics.Analytics;
import logging.Logger;
import dialog.LoginPromptDialog;

final class QandAClickListener implements View.OnClickListener {
    final AgendaDetailScreen screen;

    QandAClickListener(AgendaDetailScreen agendaDetailScreen) {
        screen = agendaDetailScreen;
    }

    @Override
    public final void onClick(View view) {
        UserPrefs userPrefs = new UserPrefs(screen.getApplicationContext());
        // The login check comes first, so canAccessQa is only consulted for logged-in users.
        if (!userPrefs.isUserLogin()) {
            LoginPromptDialog newInstance = LoginPromptDialog.newInstance(screen.getString(R.string.source_qanda), screen.getString(R.string.dialog_please_login_before_join_q_and_a));
            newInstance.show(screen.getSupportFragmentManager(), newInstance.getTag());
        } else if (screen.agenda.canAccessQa()) {
            Intent intent = new Intent(screen.getApplicationContext(), AgendaQandAScreen.class);
            intent.putExtra("eventName", screen.eventName);
            intent.putExtra("agendaid", screen.agendaId);
            intent.putExtra("agendaname", screen.agenda.getName());
            // Remaining question count and ask permission travel as extras so the Q&A screen
            // starts with them.
            intent.putExtra("remain", screen.agenda.getRemainingQA());
            intent.putExtra("canask", screen.agenda.canAsk());
            screen.startActivity(intent);
        } else {
            AlertDialog.Builder repeatDialogBuilder = new AlertDialog.Builder(screen, R.style.AlertDialogcustom);
            repeatDialogBuilder.setMessage(screen.getString(R.string.alertdialog_need_going_status_to_join_q_and_a));
            repeatDialogBuilder.setCancelable(true);
            // The OK handler changes no status itself; it tracks the going-event action with
            // source, optional event name and agenda name.
            repeatDialogBuilder.setPositiveButton(screen.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Skipped entirely when this analytics event is disabled.
                    if (Analytics.isEnabled(screen.getString(R.string.event_going_event))) {
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put(screen.getString(R.string.param_source), screen.getString(R.string.source_qanda));
                            // Event name is only added when non-null, while the agenda name is put
                            // unconditionally.
                            if (screen.eventName != null) {
                                properties.put(screen.getString(R.string.param_event), screen.eventName);
                            }
                            properties.put(screen.getString(R.string.param_agenda), screen.agenda.getName());
                            screen.analytics.track(screen.getString(R.string.event_going_event), properties);
                        } catch (JSONException e) {
                            // A JSON failure is logged and the event is dropped rather than sent
                            // partially.
                            Logger.error("Unable to add properties to JSONObject", e);
                        }
                    }
                }
            });
            repeatDialogBuilder.create().show();
        }
    }
}
