/*
 * Holds a questionnaire, its opening wording and its ordered questions, and parcels the whole
 * tree: each Question writes its own choices, so one writeToParcel call carries every level. The
 * field order in writeToParcel and in the Parcel constructor must stay the same.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Questionnaire of an event, a booth or a game.
 */
public class QuestionSet implements Parcelable {

    private String id;
    private String name;
    private String start_wording;
    private ArrayList<Question> questions;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartWording() {
        return start_wording;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(start_wording);
        dest.writeTypedList(questions);
    }

    protected QuestionSet(Parcel in) {
        id = in.readString();
        name = in.readString();
        start_wording = in.readString();
        // Rebuilds the questions through Question.CREATOR, which in turn rebuilds each question's
        // choices. A list written as null stays null.
        questions = in.createTypedArrayList(Question.CREATOR);
    }

    public static final Creator<QuestionSet> CREATOR = new Creator<QuestionSet>() {
        @Override
        public QuestionSet createFromParcel(Parcel in) {
            return new QuestionSet(in);
        }

        @Override
        public QuestionSet[] newArray(int size) {
            return new QuestionSet[size];
        }
    };
}
