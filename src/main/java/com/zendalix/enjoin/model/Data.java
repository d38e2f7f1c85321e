/*
 * One row of a grouped event list. It carries a group name, an int pattern that selects the row
 * kind, and either an event item or a title, depending on which constructor built it. A separate
 * contents list can be attached through setContents. The pattern constants give the kinds: 1 to 5
 * for the section layouts, and 999 and 1000 for single item and title rows.
 */
package com.zendalix.enjoin.model;

import java.util.ArrayList;

public class Data {

    public static final int PATTERN_LIST_EVENT = 1;
    public static final int PATTERN_FEATURED_EVENT = 2;
    public static final int PATTERN_GROUP_EVENT = 3;
    public static final int PATTERN_CAROUSEL = 4;
    public static final int PATTERN_ADS = 5;
    /**
     * 1000 and 999 lie outside the range 1 to 5 used by the other patterns, so the row kinds never
     * share a value.
     */
    public static final int PATTERN_LIST_EVENT_TITLE_ITEM = 1000;
    public static final int PATTERN_LIST_EVENT_SINGLE_ITEM = 999;


    private Title title;
    private String group;
    private EventListItem eventListItem;

    public EventListItem getEventListItem() {
        return eventListItem;
    }

    /**
     * Builds an item row; its title stays null.
     */
    public Data(String group, EventListItem eventListItem, int pattern) {
        this.group = group;
        this.eventListItem = eventListItem;
        this.pattern = pattern;
    }

    /**
     * Declared after the first constructor, which still assigns it, since Java field order does
     * not affect constructors.
     */
    private int pattern;
    private ArrayList<EventListItem> contents;

    public String getGroup() {
        return group;
    }

    public Title getTitle() {
        return title;
    }

    /**
     * Builds a title row; its eventListItem stays null.
     */
    public Data(String group, Title title, int pattern) {
        this.group = group;
        this.title = title;
        this.pattern = pattern;
    }

    public int getPattern() {
        return pattern;
    }

    /**
     * null until setContents is called, because neither constructor fills it.
     */
    public ArrayList<EventListItem> getContents() {
        return contents;
    }

    public void setContents(ArrayList<EventListItem> contents) {
        this.contents = contents;
    }
}
