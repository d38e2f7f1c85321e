package com.zendalix.enjoin.model;

/**
 * File attached to an agenda session, with its download count.
 */
public class Attachment {

    private String name;
    private String url;
    private int view_count;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 0 when the value was never filled.
     */
    public int getViewCount() {
        return view_count;
    }
}
