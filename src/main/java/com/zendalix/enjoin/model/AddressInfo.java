/*
 * Holds the four strings of an address and travels between screens as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the fields in the same order.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Postal address of a venue or person.
 */
public class AddressInfo implements Parcelable {

    private String address;
    private String province_name;
    private String postal;
    private String country_name;

    public String getAddress() {
        return address;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getPostal() {
        return postal;
    }

    public String getCountry_name() {
        return country_name;
    }

    @Override
    public int describeContents() {
        // The address holds no file descriptors, so no special contents flag is set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as null and read back as null. Reordering these writes without
        // changing the reads would put values into the wrong fields.
        dest.writeString(address);
        dest.writeString(province_name);
        dest.writeString(postal);
        dest.writeString(country_name);
    }

    /**
     * Reads the fields in the same order that writeToParcel wrote them.
     */
    protected AddressInfo(Parcel in) {
        address = in.readString();
        province_name = in.readString();
        postal = in.readString();
        country_name = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild an AddressInfo from a Parcel or to make a
     * typed array of them.
     */
    public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel in) {
            return new AddressInfo(in);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };
}
