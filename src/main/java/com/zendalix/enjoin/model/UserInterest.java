/*
 * Holds an interest category and whether the user picked it. is_select has only the getter
 * isIs_select, so the flag can't be changed through this class.
 */
package com.zendalix.enjoin.model;

/**
 * Interest category with the user's selection flag.
 */
public class UserInterest {

    private String id;
    private String name;
    private String icon;
    private boolean is_select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isIs_select() {
        return is_select;
    }
}
