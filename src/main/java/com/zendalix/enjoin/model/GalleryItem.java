package com.zendalix.enjoin.model;

/**
 * Photo of an event gallery.
 */
public class GalleryItem {

    private String image;

    /**
     * Null until the object is filled.
     */
    public String getImage() {
        return image;
    }
}
