// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: kept in its GoogleMap's list, drawn nowhere.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions o, List<Marker> owner) {
        this.owner = owner;
        position = o.getPosition();
        title = o.getTitle();
        snippet = o.getSnippet();
        icon = o.getIcon();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng p) { position = p; }
    public String getTitle() { return title; }
    public void setTitle(String t) { title = t; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String s) { snippet = s; }
    public void setIcon(BitmapDescriptor i) { icon = i; }
    /** Stand-in hook: the icon last given. */
    public BitmapDescriptor getIcon() { return icon; }
    public void remove() { owner.remove(this); }
}
