/*
 * Holds a choice's id and name and writes them to a Parcel, so that Question can nest a list of
 * choices. The Parcel constructor reads id and then name, the order writeToParcel writes them.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Choice of a radio or checkbox question.
 */
public class QuestionChoice implements Parcelable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    protected QuestionChoice(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    /**
     * Question's typed-list Parcel calls use this creator to rebuild each choice.
     */
    public static final Creator<QuestionChoice> CREATOR = new Creator<QuestionChoice>() {
        @Override
        public QuestionChoice createFromParcel(Parcel in) {
            return new QuestionChoice(in);
        }

        @Override
        public QuestionChoice[] newArray(int size) {
            return new QuestionChoice[size];
        }
    };
}
