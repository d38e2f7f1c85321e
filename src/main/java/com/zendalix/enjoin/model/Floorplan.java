/*
 * Holds a named floor's layout together with its northeast and southwest corners as "lat,lng"
 * strings, and turns each corner into a Google Maps LatLng on demand. Parsing happens on every
 * getter call, so a corner changed by a setter shows up at the next read.
 */
package com.zendalix.enjoin.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

public class Floorplan {

    private String floorname;
    private String layout;
    private String northeast;
    private String southwest;

    public Floorplan(String floorname, String northeast, String southwest, String layout) {
        this.floorname = floorname;
        this.northeast = northeast;
        this.southwest = southwest;
        this.layout = layout;
    }

    public String getFloorname() {
        return floorname;
    }

    public String getLayout() {
        return layout;
    }

    /**
     * Returns null when the string is null, empty or has no comma, or when splitting gives other
     * than two parts. For example, "1.5,2.5" gives LatLng(1.5, 2.5), while "1,2,3" gives null. A
     * non-numeric part makes Double.valueOf throw NumberFormatException.
     */
    public LatLng getNortheast() {
        LatLng latLng = null;
        if (!TextUtils.isEmpty(northeast) && (northeast.contains(","))) {
            String[] sii = northeast.split(",");
            if (sii.length == 2)
                latLng = new LatLng(Double.valueOf(sii[0]), Double.valueOf(sii[1]));
        }
        return latLng;
    }

    /**
     * Parses southwest by the same rules as getNortheast: null unless there are exactly two
     * comma-separated numbers.
     */
    public LatLng getSouthwest() {
        LatLng latLng = null;
        if (!TextUtils.isEmpty(southwest) && (southwest.contains(","))) {
            String[] sii = southwest.split(",");
            if (sii.length == 2)
                latLng = new LatLng(Double.valueOf(sii[0]), Double.valueOf(sii[1]));
        }
        return latLng;
    }

    public void setFloorname(String floorname) {
        this.floorname = floorname;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }


    public void setNortheast(String northeast) {
        this.northeast = northeast;
    }

    public void setSouthwest(String southwest) {
        this.southwest = southwest;
    }
}
