/*
 * Carries one dashboard entry and lets it pass between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must handle the six fields in the same order, because
 * Parcel values are read back by position, not by name. is_answered is the only field that can
 * change after creation, through setIsAnswered.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dashboard game or custom icon. Type "Q" is a questionnaire game, "L" a link to url.
 */
public class Game implements Parcelable {

    private String name;
    private String icon;
    private String type;
    private String url;
    private String end_wording;
    private boolean is_answered;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getEndWording() {
        return end_wording;
    }

    public boolean isAnswered() {
        return is_answered;
    }

    /**
     * Marks the entry answered or not; the new flag is carried along whenever the object is
     * parcelled afterwards.
     */
    public void setIsAnswered(boolean is_answered) {
        this.is_answered = is_answered;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(end_wording);
        // The flag travels as one byte: 1 for answered, 0 otherwise.
        dest.writeByte((byte) (is_answered ? 1 : 0));
    }

    protected Game(Parcel in) {
        name = in.readString();
        icon = in.readString();
        type = in.readString();
        url = in.readString();
        end_wording = in.readString();
        // Any non-zero byte reads back as true, which matches the 1 written for answered.
        is_answered = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild Game objects and arrays from a Parcel.
     */
    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}
