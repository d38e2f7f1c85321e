/*
 * Handles a click on the questionnaire navigator's next control by calling loadQuestions on the
 * activity the navigator holds.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.view.View;

final class QuestionaireNextClickListener implements View.OnClickListener {
    final QuestionaireActivity.QuestionaireNavigatorE owner;

    QuestionaireNextClickListener(QuestionaireActivity.QuestionaireNavigatorE owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        this.owner.activity.loadQuestions();
    }
}
