/*
 * Shows one multiple-choice questionnaire question as a column of checkboxes and writes every tick
 * and untick straight to AnswerStore. onViewCreated looks up the label and the choice panel, and
 * onActivityCreated then fills them. On first creation the question comes from the host
 * QuestionaireActivity by the "position" argument; after that it comes from the saved state. Each
 * change posts a QuestionSubmittedEvent so the host can react to the new answers.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Question;
import com.zendalix.enjoin.model.QuestionChoice;

import java.util.ArrayList;

import storage.AnswerStore;

import org.greenrobot.eventbus.EventBus;

public class CheckboxQuestionFragment extends Fragment {
    private Question question;
    private LinearLayout choicePanel;
    private TextView questionText;

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must carry "position"; Bundle.getInt returns 0 when the key is absent.
        int position = this.getArguments().getInt("position");
        if (savedInstanceState == null) {
            // With any other host activity the question stays null and nothing is drawn.
            if (this.getActivity() instanceof QuestionaireActivity) {
                this.question = ((QuestionaireActivity)this.getActivity()).getQuestion2(position);
            }
        } else {
            this.question = (Question)savedInstanceState.getParcelable("question");
        }

        Question current = this.question;
        if (current != null) {
            this.questionText.setText(current.getName());
            final AnswerStore answerStore = new AnswerStore(this.getActivity().getApplicationContext());
            final ArrayList selectedIds = new ArrayList();
            answerStore.getAnswers(this.question.getId());
            selectedIds.addAll(answerStore.getAnswers(this.question.getId()));
            // Clearing the panel first keeps child index i equal to choice index i, which
            // getChildAt(i) below relies on.
            this.choicePanel.removeAllViews();

            for(int i = 0; i < this.question.getChoices().size(); ++i) {
                CheckBox checkBox = new CheckBox(this.getActivity());
                checkBox.setText(this.question.getChoices().get(i).getName());
                if (this.isAdded()) {
                    checkBox.setTextColor(androidx.core.content.ContextCompat.getColor(this.getActivity(), com.zendalix.enjoin.R.color.questionnaire_text_color));
                }

                // The color -1 is opaque white as an ARGB int.
                checkBox.setBackgroundColor(-1);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the margins put 5
                // pixels above and below each box.
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.setMargins(0, 5, 0, 5);
                checkBox.setLayoutParams(params);
                this.choicePanel.addView(checkBox);

                // Restore previously saved answers
                for(int j = 0; j < selectedIds.size(); ++j) {
                    // A choice is ticked when its id appears among the stored answer ids. This
                    // happens before the listener is attached, so restoring neither saves again
                    // nor posts an event.
                    if (this.question.getChoices().get(i).getId().equals(selectedIds.get(j))) {
                        ((CheckBox)this.choicePanel.getChildAt(i)).setChecked(true);
                    }
                }

                // Each listener captures its own choice id, since the changing loop index cannot
                // be read inside the anonymous class.
                final String choiceId = this.question.getChoices().get(i).getId();
                ((CheckBox)this.choicePanel.getChildAt(i)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        if (isChecked) {
                            answerStore.saveAnswer(CheckboxQuestionFragment.this.question.getId(), CheckboxQuestionFragment.this.question.getType(), choiceId);
                        } else {
                            // Unticking removes by choice id alone, while ticking stores the
                            // question id and type with it.
                            answerStore.removeAnswer(choiceId);
                        }

                        EventBus.getDefault().post(new QuestionaireActivity.QuestionSubmittedEvent());
                    }
                });
            }

            answerStore.close();
        }

    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zendalix.enjoin.R.layout.questionaire_checkbox_screen, container, false);
    }

    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the parcelable question lets onActivityCreated rebuild the screen without asking
        // the host activity again.
        outState.putParcelable("question", this.question);
    }

    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.questionText = (TextView)view.findViewById(com.zendalix.enjoin.R.id.questionaire_question_checkbox);
        this.choicePanel = (LinearLayout)view.findViewById(com.zendalix.enjoin.R.id.questionaire_checkbox_panel);
    }
}
