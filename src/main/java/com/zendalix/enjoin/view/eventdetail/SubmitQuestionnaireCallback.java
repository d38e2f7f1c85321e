/*
 * Handles the server reply to a questionnaire submission, acting on QuestionaireActivity's fields.
 * A successful reply clears the stored answers, returns RESULT_OK, empties the pager, shows the
 * completed state, posts a sticky PageFlags event and tracks analytics. An error reply with a body
 * lists the unanswered questions in a dialog whose OK button jumps to the first of them. A network
 * failure shows the error message. The status dialog is closed on both failure paths.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.dialog.DialogCardStatus;
import com.zendalix.enjoin.model.Question;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import analytics.Analytics;
import app.data.ApiCallback;
import logging.Logger;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

final class SubmitQuestionnaireCallback extends ApiCallback<ResponseBody> {
    final QuestionaireActivity activity;

    SubmitQuestionnaireCallback(QuestionaireActivity owner, Activity context) {
        super(context);
        this.activity = owner;
    }

    public final void onApiError(Response response) {
        androidx.fragment.app.DialogFragment dialog = this.activity.statusDialog;
        if (dialog != null) {
            // dismissAllowingStateLoss does not throw if the activity has already saved its state.
            dialog.dismissAllowingStateLoss();
        }

        if (response.errorBody() != null) {
            ArrayList uncompleted = new ArrayList();
            StringBuilder numbers = new StringBuilder();

            // Question numbers are 1-based positions in activity.questions. With three questions
            // where the first and third are unanswered, uncompleted becomes [1, 3] and numbers
            // becomes "1,3,".
            for(int i = 0; i < this.activity.questions.size(); ++i) {
                if (!this.activity.answerStore.isAnswered(this.activity.questions.get(i).getId())) {
                    Integer number = i + 1;
                    uncompleted.add(number);
                    numbers.append(String.valueOf(number));
                    numbers.append(",");
                }
            }

            // The size check guarantees numbers is non-empty, so the substring below can drop its
            // trailing comma, giving "(1,3)". No dialog is shown while the activity is finishing.
            if (uncompleted.size() > 0 && !this.activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, com.zendalix.enjoin.R.style.Dialogcustom));
                AlertDialog.Builder messageBuilder = builder.setMessage(this.activity.getResources().getText(com.zendalix.enjoin.R.string.alertdialog_uncompleted_question_1) + " " + String.valueOf(uncompleted.size()) + " " + this.activity.getResources().getText(com.zendalix.enjoin.R.string.alertdialog_uncompleted_question_2) + " (" + numbers.substring(0, numbers.length() - 1) + ") ");
                // The dialog cannot be cancelled, so it closes only through OK, which navigates to
                // the first unanswered question.
                messageBuilder.setCancelable(false).setPositiveButton(this.activity.getResources().getText(com.zendalix.enjoin.R.string.action_ok), new UncompletedQuestionsClickListener(this, uncompleted));
                messageBuilder.create().show();
            }
        }

    }

    public final void onApiSuccess(Response response) {
        this.activity.answerStore.clear();
        Intent intent = new Intent();
        this.activity.setResult(Activity.RESULT_OK, intent);
        // Clearing the page types and notifying the adapter removes the question pages before the
        // completed view is shown.
        this.activity.pageTypes.clear();
        this.activity.pagerAdapter.notifyDataSetChanged();
        this.activity.showAlreadyDone();
        QuestionaireActivity owner = this.activity;
        DialogCardStatus dialog = owner.statusDialog;
        if (dialog != null) {
            dialog.showStatus(owner.getResources().getString(com.zendalix.enjoin.R.string.toast_questionnaire_submitted));
        }

        // Sticky, so a subscriber that registers later still receives the flags built from isGame.
        EventBus.getDefault().postSticky(new QuestionaireActivity.PageFlags(this.activity.isGame));
        if (Analytics.isEnabled(this.activity.getString(com.zendalix.enjoin.R.string.event_submit_questionnaire))) {
            try {
                JSONObject properties = new JSONObject();
                // The event and booth names are added only when set, so the tracked properties may
                // be empty.
                if (this.activity.eventName != null) {
                    properties.put(this.activity.getString(com.zendalix.enjoin.R.string.param_event), this.activity.eventName);
                }

                if (this.activity.boothName != null) {
                    properties.put(this.activity.getString(com.zendalix.enjoin.R.string.param_booth), this.activity.boothName);
                }

                this.activity.analytics.track(this.activity.getString(com.zendalix.enjoin.R.string.event_submit_questionnaire), properties);
            } catch (JSONException e) {
                Logger.e("Unable to add properties to JSONObject", e);
            }
        }

    }

    public final void onFailure(Call<ResponseBody> call, Throwable t) {
        if (!this.activity.isFinishing() && t.getMessage() != null) {
            Toast.makeText(this.activity.getApplicationContext(), "Error: " + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        androidx.fragment.app.DialogFragment dialog = this.activity.statusDialog;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }

    }
}
