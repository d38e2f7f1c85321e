/*
 * Shows one single-choice questionnaire question as a radio group and keeps the chosen answer in
 * AnswerStore. The question comes from QuestionaireActivity by the position argument on first
 * creation and from saved state after recreation; onViewCreated binds the views, and it runs
 * before onActivityCreated fills them. Every check change posts a QuestionSubmittedEvent on
 * EventBus.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Question;
import com.zendalix.enjoin.model.QuestionChoice;

import storage.AnswerStore;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class QuestionRadioFragment extends Fragment {
    private Question question;
    private RadioGroup radioGroup;
    private TextView questionView;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the position argument; getInt gives 0 when the key is absent.
        int position = getArguments().getInt("position");
        if (savedInstanceState == null) {
            question = ((QuestionaireActivity) getActivity()).getQuestion2(position);
        } else {
            question = savedInstanceState.getParcelable("question");
        }
        if (question != null) {
            questionView.setText(question.getName());
            final AnswerStore answerStore = new AnswerStore(getActivity().getApplicationContext());
            ArrayList<String> savedAnswers = new ArrayList<>();
            answerStore.getAnswers(question.getId());
            savedAnswers.addAll(answerStore.getAnswers(question.getId()));
            // Emptying the group first makes child index i equal choice index i, which the
            // getChildAt(i) calls below rely on.
            radioGroup.removeAllViews();
            for (int i = 0; i < question.getChoices().size(); i++) {
                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setText(question.getChoices().get(i).getName());
                // Text color is applied only while the fragment is attached to its activity.
                if (isAdded()) {
                    radioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.questionnaire_text_color));
                }
                radioButton.setBackgroundColor(Color.WHITE);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 5, 0, 5);
                radioButton.setLayoutParams(params);
                radioGroup.addView(radioButton);
                // Only the first saved answer counts; e.g. saved ["c2"] checks the button whose
                // choice id is c2. The check is set before the listener is attached, so restoring
                // it saves nothing and posts no event.
                if (savedAnswers.size() > 0 && question.getChoices().get(i).getId().equals(savedAnswers.get(0))) {
                    ((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
                }
                // Captured per iteration so each listener saves its own choice id.
                final String choiceId = question.getChoices().get(i).getId();
                ((RadioButton) radioGroup.getChildAt(i)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking a button replaces the stored answers with this one choice; the
                        // button RadioGroup unchecks also fires with false, which saves nothing
                        // but still posts an event.
                        if (isChecked) {
                            answerStore.clearAnswers(question.getId());
                            answerStore.saveAnswer(question.getId(), question.getType(), choiceId);
                        }
                        EventBus.getDefault().post(new QuestionaireActivity.QuestionSubmittedEvent());
                    }
                });
            }
            answerStore.close();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.questionaire_radio_screen, container, false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The question is saved whole so a recreated fragment restores it without asking the
        // activity.
        outState.putParcelable("question", question);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        questionView = (TextView) view.findViewById(R.id.questionaire_question_radio);
        radioGroup = (RadioGroup) view.findViewById(R.id.questionaire_radio_panel);
    }
}
