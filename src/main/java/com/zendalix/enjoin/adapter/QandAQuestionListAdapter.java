/*
 * Shows the questions of a Q&A list, each with its asker, agree count and an agree button, and
 * turns any null entry in the list into an indeterminate progress row. getItemViewType maps each
 * entry to one of two row kinds. onCreateViewHolder inflates the matching layout and wires the
 * agree button to QandAVoteClickListener, which calls the listener given to setVoteClickListener.
 */
package com.zendalix.enjoin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.QuestionInSession;

import java.util.ArrayList;

public final class QandAQuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Kept by reference; null entries are placeholders for progress rows, and a null list counts
     * as empty.
     */
    ArrayList<QuestionInSession> questions;
    onVoteClickListner voteClickListener;

   private Context context;

    public QandAQuestionListAdapter(Context context, ArrayList<QuestionInSession> questions) {
        this.questions = questions;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return questions != null ? questions.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // For example, [q1, q2, null] gives types 0, 0 and 999999, so the last row is a spinner;
        // 999999 only has to differ from 0.
        return questions.get(position) != null ? 0 : 999999;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof QuestionViewHolder) {
            if(questions != null && questions.get(position) != null) {
                QuestionViewHolder holder = (QuestionViewHolder) viewHolder;

                holder.question.setText(questions.get(position).getQuestion());
                holder.username.setText(context.getString(R.string.caption_asked_by) + " " + questions.get(position).getName());
                // The button is hidden when voting is not allowed, and QandAVoteClickListener
                // checks can_vote again on tap.
                holder.agreeButton.setVisibility(questions.get(position).can_vote ? View.VISIBLE:View.GONE);
                // The count text is the vote value, a space, then the people-agree caption string.
                holder.agreeCount.setText(questions.get(position).getVote() + " " + context.getString(R.string.caption_people_agree));
            }
        }else if(viewHolder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 999999) {
            View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.all_event_progressbar_item, parent, false);
            return new ProgressViewHolder(view);
        }else {

            View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.qanda_list_item, parent, false);
            QuestionViewHolder viewHolder = new QuestionViewHolder(view);

            // The listener is wired once per created holder and looks up the question at tap time.
            viewHolder.agreeButton.setOnClickListener(new QandAVoteClickListener(this,viewHolder));

            return viewHolder;
        }
    }

    public final void setVoteClickListener(onVoteClickListner voteClickListener){
        this.voteClickListener = voteClickListener;
    }

    public static final class QuestionViewHolder extends RecyclerView.ViewHolder{

        public TextView question, username,agreeCount;
        public Button agreeButton;

        public QuestionViewHolder(View view) {
            super(view);

            question = (TextView) view.findViewById(R.id.qanda_list_item_question);
            username = (TextView)view.findViewById(R.id.qanda_list_item_username);
            agreeButton = (Button)view.findViewById(R.id.qanda_list_item_agree);
            agreeCount = (TextView)view.findViewById(R.id.qanda_list_item_agree_count);
        }
    }

    public interface onVoteClickListner{
        /**
         * QandAVoteClickListener calls this with the button view, the question id and the adapter
         * position, only for bound, non-null questions whose can_vote is set.
         */
        void onVoteClicked(View view, String id, int position);
    }

    public static final class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        ProgressViewHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        }
    }
}
