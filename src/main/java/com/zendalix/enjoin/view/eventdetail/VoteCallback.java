/*
 * Applies the result of a vote request to the question list. On success it marks the question at
 * position as voted, adds one to its count, reports through statusDialog, re-sorts the shared list
 * by votes and tells the adapter where the row moved. On error or failure it only dismisses
 * statusDialog. It reads and writes the fragment's questions, adapter, statusDialog and
 * refreshLayout directly.
 */
package com.zendalix.enjoin.view.eventdetail;

import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import app.data.ApiCallback;
import logging.Logger;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.QuestionInSession;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

final class VoteCallback extends ApiCallback<ResponseBody> {
    final AskQuestionFragment fragment;
    /**
     * Row index the vote was sent for, used as the index into the fragment's questions list.
     */
    final int position;

    VoteCallback(AskQuestionFragment askQuestionFragment, FragmentActivity fragmentActivity, int i) {
        super(fragmentActivity);
        this.fragment = askQuestionFragment;
        this.position = i;
    }

    @Override
    public final void onApiError(Response<ResponseBody> response) {
        if (this.fragment.statusDialog != null) {
            this.fragment.statusDialog.dismiss();
        }
    }

    @Override
    public final void onApiSuccess(Response<ResponseBody> response) {
        int i;
        this.fragment.questions.get(this.position).setCanVoted(false);
        this.fragment.questions.get(this.position).setVote(this.fragment.questions.get(this.position).getVote() + 1);
        this.fragment.adapter.notifyDataSetChanged();
        if (this.fragment.statusDialog != null) {
            this.fragment.statusDialog.showStatus(this.fragment.getString(R.string.dialog_question_voted));
        }
        ArrayList<QuestionInSession> sortedQuestions = this.fragment.questions;
        // The voted question is captured before sorting so that its new index can be found
        // afterwards.
        QuestionInSession questionInSession = this.fragment.questions.get(this.position);
        // Sorts the fragment's own list in place, most votes first. Collections.sort is stable, so
        // questions with equal counts keep their order.
        Collections.sort(sortedQuestions, new VoteComparator());
        int i2 = 0;
        // Finds the new index with equals and falls back to 0 if the question is not found. For
        // example, votes [5,3,3] with a vote on row 2 become [5,3,4], which sorts to [5,4,3], so
        // the row moves from index 2 to index 1.
        while (true) {
            if (i2 >= sortedQuestions.size()) {
                i = 0;
                break;
            } else if (sortedQuestions.get(i2).equals(questionInSession)) {
                i = i2;
                break;
            } else {
                i2++;
            }
        }
        this.fragment.adapter.notifyItemMoved(this.position, i);
        // Also stops any running refresh spinner.
        this.fragment.refreshLayout.setRefreshing(false);
        if (Analytics.isEnabled(this.fragment.getString(R.string.event_vote_qanda))) {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(this.fragment.getString(R.string.param_event), this.fragment.eventName);
                jSONObject.put(this.fragment.getString(R.string.param_agenda), this.fragment.agendaName);
                Analytics.getInstance(this.fragment.getActivity()).track(this.fragment.getString(R.string.event_vote_qanda), jSONObject);
            } catch (JSONException e) {
                Logger.error("Unable to add properties to JSONObject", e);
            }
        }
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable th) {
        if (this.fragment.statusDialog != null) {
            this.fragment.statusDialog.dismiss();
        }
    }
}
