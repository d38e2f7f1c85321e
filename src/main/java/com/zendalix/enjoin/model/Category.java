/*
 * Holds a category's id, name and icon reference, and is Parcelable. equals and hashCode look only
 * at the id, so two objects with the same id but different names count as one key in a map or set,
 * and the first one stored stays.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Event or booth category with an icon URL. Equal by id, so it can key a map.
 */
public class Category implements Parcelable {

    private String id;
    private String name;
    private String icon;

    public Category(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Two categories are the same category when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;
        Category that = (Category) o;
        // Objects.equals also handles null ids, so two categories that both lack an id are equal.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // The hash is built from the id alone to match equals. If one of them changes, the other
        // must change with it.
        return Objects.hash(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order id, name, icon, which the Parcel constructor
        // repeats.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
    }

    /**
     * Reads the fields in the same order as writeToParcel.
     */
    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
