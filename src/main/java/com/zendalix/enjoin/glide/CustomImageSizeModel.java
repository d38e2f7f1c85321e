package com.zendalix.enjoin.glide;

/**
 * A model that can build an image URL for a requested size.
 */
public interface CustomImageSizeModel {

    /**
     * Returns the URL to load when an image is wanted at the given width in pixels.
     */
    String requestCustomSizeUrl(int width);
}
