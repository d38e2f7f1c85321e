/*
 * Describes one floor of a venue and parcels it for Android: a name, a floor label, a latitude and
 * longitude point, northeast and southwest corner strings and a layout. writeToParcel and the
 * Parcel constructor list the same eight scalar fields in the same order, and that order is the
 * only contract between them.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EventFloor implements Parcelable{

    private String id;
    private String name;
    private double latitude;
    private double longitude;
    private String floor;
    /**
     * Corners are kept as unparsed strings; nothing in this class checks their format.
     */
    private String northeast;
    private String southwest;
    private String layout;
    private ArrayList<EventBooth> booths;

    /**
     * Leaves all strings and the booth list null and both coordinates at 0.0.
     */
    public EventFloor() {
    }

    public ArrayList<EventBooth> getBooths() {
        return booths;
    }

    public String getFloor() {
        return floor;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLayout() {
        return layout;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getNortheast() {
        return northeast;
    }

    public String getSouthwest() {
        return southwest;
    }

    public void setBooths(ArrayList<EventBooth> booths) {
        this.booths = booths;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNortheast(String northeast) {
        this.northeast = northeast;
    }

    public void setSouthwest(String southwest) {
        this.southwest = southwest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here is the Parcel format; a field added here must be read at the same place
        // in the Parcel constructor, or every later read shifts onto the wrong bytes.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(floor);
        parcel.writeString(northeast);
        parcel.writeString(southwest);
        parcel.writeString(layout);
    }

    /**
     * Reads in exactly the write order: two strings, two doubles, then four strings.
     */
    protected EventFloor(Parcel in) {
        id = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        floor = in.readString();
        northeast = in.readString();
        southwest = in.readString();
        layout = in.readString();
    }

    /**
     * Android looks this static field up by name; newArray only allocates an array of nulls.
     */
    public static final Creator<EventFloor> CREATOR = new Creator<EventFloor>() {
        @Override
        public EventFloor createFromParcel(Parcel in) {
            return new EventFloor(in);
        }

        @Override
        public EventFloor[] newArray(int size) {
            return new EventFloor[size];
        }
    };
}
