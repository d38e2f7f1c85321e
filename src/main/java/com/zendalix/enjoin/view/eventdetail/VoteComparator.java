/*
 * Orders questions by vote count, highest first: votes 5 and 3 give 3 − 5 = −2, so the 5-vote
 * question sorts first.
 */
package com.zendalix.enjoin.view.eventdetail;

import com.zendalix.enjoin.model.QuestionInSession;

import java.util.Comparator;

final class VoteComparator implements Comparator<QuestionInSession> {
    @Override
    public final int compare(QuestionInSession first, QuestionInSession second) {
        return second.getVote() - first.getVote();
    }
}
