/*
 * Receives image source strings through addImage, one call per source.
 */
package com.zendalix.enjoin.util;

public interface HtmlImagesHandler {
    void addImage(String source);
}
