/*
 * Holds a venue's name, coordinates, map reference and address, and is Parcelable, including the
 * nested AddressInfo. Equality uses the name and the exact coordinates and ignores the map and the
 * address. Two entries with the same name at the same point therefore collapse into one key.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Venue of an event. Equal by name and position, so events at one venue share a map marker.
 */
public class EventVenue implements Parcelable {

    private String name;
    private double latitude;
    private double longitude;
    private String map;
    private AddressInfo address;

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMap() {
        return map;
    }

    public AddressInfo getAddress() {
        return address;
    }

    /**
     * Venues with the same name and coordinates are the same venue.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventVenue)) return false;
        EventVenue that = (EventVenue) o;
        // Double.compare is exact, so 13.7 and 13.7000001 are different venues. Unlike ==, it
        // treats NaN as equal to NaN and 0.0 as different from -0.0.
        return Objects.equals(name, that.name)
                && Double.compare(latitude, that.latitude) == 0
                && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals. Boxing the doubles in Objects.hash
        // matches Double.compare's rules, so equal venues always hash alike.
        return Objects.hash(name, latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(map);
        // writeParcelable stores the class name followed by the address, and a null address is
        // read back as null.
        dest.writeParcelable(address, flags);
    }

    protected EventVenue(Parcel in) {
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        map = in.readString();
        // AddressInfo's class loader lets the Parcel find its CREATOR. This read must stay last to
        // match the write order.
        address = in.readParcelable(AddressInfo.class.getClassLoader());
    }

    public static final Creator<EventVenue> CREATOR = new Creator<EventVenue>() {
        @Override
        public EventVenue createFromParcel(Parcel in) {
            return new EventVenue(in);
        }

        @Override
        public EventVenue[] newArray(int size) {
            return new EventVenue[size];
        }
    };
}
