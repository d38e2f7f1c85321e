/*
 * Holds a booth's id, name, logo, coordinates, categories and wishlist flag. The flag is the only
 * value this class lets callers change.
 */
package com.zendalix.enjoin.model;

import java.util.ArrayList;

/**
 * Booth placed on a floor plan, with its categories and wishlist flag.
 */
public class EventBooth {

    private String id;
    private String name;
    private String logo;
    private double latitude;
    private double longitude;
    private ArrayList<Category> categories;
    private boolean is_wishlist;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the stored list itself, or null when nothing assigned it.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }

    public boolean isWishlist() {
        return is_wishlist;
    }

    /**
     * Changes only this local object.
     */
    public void setWishlist(boolean is_wishlist) {
        this.is_wishlist = is_wishlist;
    }
}
