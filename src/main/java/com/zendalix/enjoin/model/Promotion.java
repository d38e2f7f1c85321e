/*
 * Holds a five-string promotion summary and makes it Parcelable so it can be passed between
 * screens. writeToParcel and the Parcel constructor handle id, name, description, thumbnail and
 * type in one fixed order. A field added to one must go in at the same place in the other, or
 * every later field reads back shifted.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Promotion summary of a booth or event. Type is "I", "R" or "F"; the description is HTML.
 */
public class Promotion implements Parcelable {

    private String id;
    private String name;
    private String description;
    private String thumbnail;
    private String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(thumbnail);
        dest.writeString(type);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; a null written by
     * writeString comes back as null.
     */
    protected Promotion(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        thumbnail = in.readString();
        type = in.readString();
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
