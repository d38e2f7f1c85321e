/*
 * Forwards a tap on a question's agree button to the adapter's voteClickListener with the question
 * id and position. It does so only when the holder is bound, the position is inside the list, the
 * entry is not a null progress placeholder and can_vote is true.
 */
package com.zendalix.enjoin.adapter;

import android.view.View;

final class QandAVoteClickListener implements View.OnClickListener {
	final QandAQuestionListAdapter adapter;
	final QandAQuestionListAdapter.QuestionViewHolder viewHolder;

	QandAVoteClickListener(QandAQuestionListAdapter adapter, QandAQuestionListAdapter.QuestionViewHolder viewHolder) {
		this.adapter = adapter;
		this.viewHolder = viewHolder;
	}

	@Override
	public final void onClick(View view) {
		int position = viewHolder.getAdapterPosition();
		if (position == -1) {
			return;
		} else {
			if (adapter.questions.size() > position && adapter.questions.get(position) != null) {
				if (adapter.questions.get(position).can_vote) {
					adapter.voteClickListener.onVoteClicked(view, adapter.questions.get(position).getId(),position);
				}
			}
		}
	}
}
