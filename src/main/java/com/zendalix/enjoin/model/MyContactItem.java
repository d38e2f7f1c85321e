package com.zendalix.enjoin.model;

/**
 * Row of the profile contact statistics: a title and a count.
 */
public class MyContactItem {

    private String title;
    private int count;

    /**
     * Both values are fixed at construction.
     */
    public MyContactItem(String title, int count) {
        this.title = title;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
