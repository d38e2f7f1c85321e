/*
 * Handles a click on the questionnaire submit control by calling the owning activity's
 * loadQuestions.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.view.View;

final class QuestionaireSubmitClickListener implements View.OnClickListener {
    final QuestionaireActivity owner;

    QuestionaireSubmitClickListener(QuestionaireActivity owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        this.owner.loadQuestions();
    }
}
