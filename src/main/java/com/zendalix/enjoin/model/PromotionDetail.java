/*
 * Holds one promotion's id, name, description, type, brochure list and booth, and moves them
 * between Android components as a Parcelable. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, and CREATOR is how the platform rebuilds an instance from a
 * parcel. Nothing here changes the fields after construction.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PromotionDetail implements Parcelable {

    public static final Creator<PromotionDetail> CREATOR = new Creator<PromotionDetail>() {
        @Override
        public PromotionDetail createFromParcel(Parcel in) {
            return new PromotionDetail(in);
        }

        @Override
        public PromotionDetail[] newArray(int size) {
            return new PromotionDetail[size];
        }
    };

    private String id;
    private String name;
    private String description;
    private String type;
    private ArrayList<Brochure> brochures;
    private BoothInfo booth;

    /**
     * Reads in the same order writeToParcel writes; moving one read or write shifts every later
     * field into the wrong slot.
     */
    protected PromotionDetail(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        type = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        brochures = in.createTypedArrayList(Brochure.CREATOR);
        // writeParcelable records the concrete class, and BoothInfo's class loader is used to find
        // it when reading; a null booth reads back as null.
        booth = in.readParcelable(BoothInfo.class.getClassLoader());
    }

    public BoothInfo getBooth() {
        return booth;
    }

    public ArrayList<Brochure> getBrochures() {
        return brochures;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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
        dest.writeString(type);
        dest.writeTypedList(brochures);
        dest.writeParcelable(booth, flags);
    }
}
