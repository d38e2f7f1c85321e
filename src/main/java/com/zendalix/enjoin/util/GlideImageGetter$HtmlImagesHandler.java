package com.zendalix.enjoin.util;

/**
 * Receives each image source found in HTML.
 */
public interface GlideImageGetter$HtmlImagesHandler {
    void addImage(String str);
}
