/*
 * Handles the OK button of the uncompleted-questions dialog. That dialog is shown only when the
 * list is non-empty, so for [2, 5] the pager moves to page 1.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.DialogInterface;

import java.util.ArrayList;

final class UncompletedQuestionsClickListener implements DialogInterface.OnClickListener {
    final SubmitQuestionnaireCallback owner;
    final ArrayList uncompletedQuestions;

    UncompletedQuestionsClickListener(SubmitQuestionnaireCallback owner, ArrayList uncompletedQuestions) {
        this.owner = owner;
        this.uncompletedQuestions = uncompletedQuestions;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Jump to the first unanswered question (numbers are 1-based)
        this.owner.activity.setCurrentPage((Integer) this.uncompletedQuestions.get(0) - 1);
        dialog.dismiss();
    }
}
