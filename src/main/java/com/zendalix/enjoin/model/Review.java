package com.zendalix.enjoin.model;

/**
 * Review article about an event, opened at its url.
 */
public class Review {

    private String title;
    private String description;
    private String image;
    /**
     * Every field stays null until filled, because this class has no setters or constructor
     * arguments.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
