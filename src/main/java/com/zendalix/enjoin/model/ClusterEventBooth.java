/*
 * Adapts an EventBooth into an item for map marker clustering. Position and title are copied from
 * the booth once, at construction, and the snippet is a fixed text. The other getters read through
 * to the booth on each call, so a later change to the booth's name shows in getName but not in
 * getTitle.
 */
package com.zendalix.enjoin.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

public class ClusterEventBooth implements ClusterItem {

    private final EventBooth eventBooth;
    private final LatLng position;
    private final String title;
    private final String snippet;

    public ClusterEventBooth(EventBooth eventBooth) {
        // Fixed from the booth's coordinates at construction, so moving the booth later does not
        // move the marker.
        this.position = new LatLng(eventBooth.getLatitude(), eventBooth.getLongitude());
        this.eventBooth = eventBooth;

        title = eventBooth.getName();
        // The same fixed text for every item.
        snippet = "Click to view detail";
    }

    public String getId() {
        return eventBooth.getId();
    }

    public String getName() {
        return eventBooth.getName();
    }

    public String getLogo() {
        return eventBooth.getLogo();
    }

    public ArrayList<Category> getCategories() {
        return eventBooth.getCategories();
    }

    /**
     * Reads the booth's current value on each call, unlike the copied title and position.
     */
    public boolean isWishlist() {
        return eventBooth.isWishlist();
    }

    // ClusterItem implementation.
    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
