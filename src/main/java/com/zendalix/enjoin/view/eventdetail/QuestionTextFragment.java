/*
 * Shows one free-text questionnaire question with a character counter and writes every edit to
 * AnswerStore. The question comes from QuestionaireActivity by the position argument on first
 * creation and from saved state after recreation. On each text change the whole question, with the
 * field's text as its single answer, is saved and a QuestionSubmittedEvent is posted.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Question;

import storage.AnswerStore;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class QuestionTextFragment extends Fragment {
    private EditText answerField;
    private TextView countView;
    private Question question;
    private TextView questionView;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int position = getArguments().getInt("position");
        if (savedInstanceState == null) {
            question = ((QuestionaireActivity) getActivity()).getQuestion2(position);
        } else {
            question = savedInstanceState.getParcelable("question");
        }
        if (question != null) {
            questionView.setText(question.getName());
            TextWatcher listenerCharLimit = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // The counter shows current length over 200, e.g. "12/200" after twelve
                    // characters; 200 appears only in this text here.
                    stringBuilder.append(s.length());
                    stringBuilder.append("/200");
                    countView.setText(stringBuilder.toString());
                    AnswerStore answerStore = new AnswerStore(getActivity().getApplicationContext());
                    ArrayList<String> answers = new ArrayList<>();
                    answers.add(answerField.getText().toString());
                    // The answer list is replaced each time, so the stored answer is the field's
                    // full text after this edit.
                    question.setAnswers(answers);
                    answerStore.saveQuestion(question);
                    answerStore.close();
                    EventBus.getDefault().post(new QuestionaireActivity.QuestionSubmittedEvent());
                }
            };
            // The watcher is attached before the saved answer is filled in, so setText below runs
            // it once: the counter updates, the answer is saved again and an event is posted.
            answerField.addTextChangedListener(listenerCharLimit);
            AnswerStore answerStore = new AnswerStore(getActivity().getApplicationContext());
            answerStore.getAnswers(question.getId());
            ArrayList<String> answers = new ArrayList();
            answers.addAll(answerStore.getAnswers(question.getId()));
            // With no stored answer the question is saved with one empty answer, [""], so it is in
            // the store before any typing; the counter then keeps its layout text.
            if (!answers.isEmpty()) {
                answerField.setText((CharSequence) answers.get(0));
            } else {
                answers.add("");
                question.setAnswers(answers);
                answerStore.saveQuestion(question);
            }
            answerStore.close();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.questionaire_text_screen, container, false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved whole so a recreated fragment does not ask the activity again.
        outState.putParcelable("question", question);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, which runs before onActivityCreated uses them.
        questionView = (TextView) view.findViewById(R.id.questionaire_question_text);
        answerField = (EditText) view.findViewById(R.id.questionaire_answer_text);
        countView = (TextView) view.findViewById(R.id.questionaire_answer_textcount);
    }
}
