/*
 * Holds one question with its choices and the user's answers, and passes between screens as a
 * Parcel that nests its QuestionChoice list. answers is the only field with a setter, so recording
 * a reply means replacing the whole list through setAnswers.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Questionnaire question. Type "T" is text, "R" radio, "C" checkbox. Answers are the user's.
 */
public class Question implements Parcelable {

    private String id;
    private String name;
    private String type;
    private ArrayList<QuestionChoice> choices;
    private ArrayList<String> answers;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public ArrayList<QuestionChoice> getChoices() {
        return choices;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    /**
     * Stores the given list itself rather than a copy, so later edits to the caller's list show
     * through getAnswers.
     */
    public void setAnswers(ArrayList<String> answers) {
        this.answers = answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        // Each choice is written through its own writeToParcel; the constructor must read the list
        // back at this same position.
        dest.writeTypedList(choices);
        dest.writeStringList(answers);
    }

    protected Question(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        // Rebuilds the choices through QuestionChoice.CREATOR; a list written as null reads back
        // as null, and the same holds for the answers on the next line.
        choices = in.createTypedArrayList(QuestionChoice.CREATOR);
        answers = in.createStringArrayList();
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
