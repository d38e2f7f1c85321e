package com.zendalix.enjoin.model;

import java.util.ArrayList;

/**
 * Body that sends the ids of the chosen interest categories.
 */
public class PushInterests {

    private ArrayList<String> interests;

    public ArrayList<String> getInterests() {
        return interests;
    }

    /**
     * Keeps the given list itself, so later changes to it are sent too.
     */
    public void setInterests(ArrayList<String> interests) {
        this.interests = interests;
    }
}
