/*
 * Holds a brochure's id and name and is Parcelable, so the brochure can be handed to the screen
 * that loads its pages.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A booth's brochure; its pages are listed by id.
 */
public class BrochureSet implements Parcelable {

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
        // The id is written before the name, and the constructor must read them in that order.
        dest.writeString(id);
        dest.writeString(name);
    }

    protected BrochureSet(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild a BrochureSet from a Parcel, for example one passed as
     * an Intent extra.
     */
    public static final Creator<BrochureSet> CREATOR = new Creator<BrochureSet>() {
        @Override
        public BrochureSet createFromParcel(Parcel in) {
            return new BrochureSet(in);
        }

        @Override
        public BrochureSet[] newArray(int size) {
            return new BrochureSet[size];
        }
    };
}
