/*
 * Holds one brochure page's name and image reference and is Parcelable, so pages can be passed in
 * an Intent or Bundle.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page image of a brochure.
 */
public class Brochure implements Parcelable {

    private String name;
    private String image;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name is written before the image, and the Parcel constructor reads them in that
        // order.
        dest.writeString(name);
        dest.writeString(image);
    }

    protected Brochure(Parcel in) {
        name = in.readString();
        image = in.readString();
    }

    /**
     * Rebuilds a page from a Parcel. newArray gives the typed array Android needs when a list of
     * pages is unparcelled.
     */
    public static final Creator<Brochure> CREATOR = new Creator<Brochure>() {
        @Override
        public Brochure createFromParcel(Parcel in) {
            return new Brochure(in);
        }

        @Override
        public Brochure[] newArray(int size) {
            return new Brochure[size];
        }
    };
}
