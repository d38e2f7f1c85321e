/*
 * Handles the server reply to a question sent from AskQuestionFragment, reading and writing that
 * fragment's fields directly. On success it shows a "sent" status, clears the input and appends
 * the new question to the visible list. It also lowers the remaining-question count, broadcasts
 * the new count and records an analytics event. An API error only dismisses the status dialog,
 * while a network failure also shows a connection toast. Calls that need resources are guarded by
 * isAdded(), since the reply can arrive after the fragment has detached.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.QuestionInSession;

import analytics.Analytics;
import app.data.ApiCallback;
import app.data.UserPrefs;
import logging.Logger;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

final class AskQuestionCallback extends ApiCallback<QuestionInSession> {
    final AskQuestionFragment fragment;
    final String sessionId;

    AskQuestionCallback(AskQuestionFragment fragment, FragmentActivity activity, String sessionId) {
        super(activity);
        this.fragment = fragment;
        this.sessionId = sessionId;
    }

    /**
     * An error reply leaves the input text, the question list and the remaining count untouched.
     */
    public final void onApiError(Response response) {
        if (this.fragment.statusDialog != null) {
            this.fragment.statusDialog.dismiss();
        }
    }

    public final void onApiSuccess(Response response) {
        if (this.fragment.statusDialog != null && this.fragment.isAdded()) {
            this.fragment.statusDialog.showStatus(this.fragment.getString(R.string.dialog_question_sent));
        }

        this.fragment.questionInput.setText("");
        if (this.fragment.questions != null && this.fragment.isAdded()) {
            UserPrefs prefs = new UserPrefs(this.fragment.getActivity());
            String name;
            // Builds the author name from the stored profile: for first name "Ana" and last name
            // "Lee" the result is "Ana Lee", and a blank last name leaves just "Ana".
            if (prefs.getFirstname() != null && !prefs.getFirstname().trim().equals("")) {
                name = prefs.getFirstname();
            } else {
                name = "";
            }

            String displayName = name;
            if (prefs.getLastname() != null) {
                displayName = name;
                if (!prefs.getLastname().trim().equals("")) {
                    StringBuilder builder = new StringBuilder().append(name).append(" ");
                    builder.append(prefs.getLastname());
                    displayName = builder.toString();
                }
            }

            // Fall back to the user name when neither first nor last name is set
            if (displayName.equals("")) {
                displayName = prefs.getUsername();
            }

            this.fragment.questions.add(new QuestionInSession(displayName, this.sessionId, false));
            // The new item is appended at the end, so its index is size - 1 both for the insert
            // notification and for scrolling it into view.
            this.fragment.adapter.notifyItemInserted(this.fragment.questions.size() - 1);
            this.fragment.questionList.scrollToPosition(this.fragment.questions.size() - 1);
        }

        final AskQuestionFragment target = this.fragment;
        --target.remainingQuestions;
        // Posted sticky so a subscriber that registers later still receives the latest count.
        EventBus.getDefault().postSticky(new AskQuestionFragment.QuestionCountChangedEvent(this.fragment.remainingQuestions));
        // The body may be null, in which case the ask button keeps its current state.
        QuestionInSession session = (QuestionInSession) response.body();
        if (session != null) {
            this.fragment.updateAskButton(session.isCanAsk());
        }

        // The analytics properties carry the fragment's event and agenda names; a JSON failure is
        // only logged and does not affect anything done above.
        if (this.fragment.isAdded() && Analytics.isEnabled(this.fragment.getString(R.string.event_ask_qanda))) {
            try {
                JSONObject properties = new JSONObject();
                properties.put(this.fragment.getString(R.string.param_event), this.fragment.eventName);
                properties.put(this.fragment.getString(R.string.param_agenda), this.fragment.agendaName);
                Analytics.getInstance(this.fragment.getActivity()).track(this.fragment.getString(R.string.event_ask_qanda), properties);
            } catch (JSONException e) {
                Logger.e("Unable to add properties to JSONObject", e);
            }
        }

    }

    public final void onFailure(Call<QuestionInSession> call, Throwable t) {
        if (this.fragment.statusDialog != null) {
            this.fragment.statusDialog.dismiss();
        }

        if (this.fragment.isAdded()) {
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.toast_internet_connection_problem), Toast.LENGTH_LONG).show();
        }
    }
}
