/*
 * Mutable holder for an event's name, place, logo, cover, url, start and end values, and a list of
 * Integer values under the name fragmentList. Three flags (has_joined, has_questionnaire,
 * is_answered) are declared but have no getter or setter in this class, so code elsewhere cannot
 * read them through this class.
 */
package com.zendalix.enjoin.model;

import java.util.ArrayList;

public class Event {

    private String name;
    private String place;
    private String logo;
    private String cover;
    private String url;
    private double start_date;
    private double end_date;

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public ArrayList<Integer> getFragmentList() {
        return fragmentList;
    }

    public void setFragmentList(ArrayList<Integer> fragmentList) {
        this.fragmentList = fragmentList;
    }

    /**
     * Declared after its accessors; Java field order does not matter here.
     */
    private ArrayList<Integer> fragmentList;

    /**
     * These three flags keep their default false unless filled from outside, since nothing in this
     * class assigns them.
     */
    private boolean has_joined;

    private boolean has_questionnaire;

    private boolean is_answered;

    public String getCover() {
        return cover;
    }

    public double getEnd_date() {
        return end_date;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getPlace() {
        return place;
    }

    public double getStart_date() {
        return start_date;
    }

    public String getUrl() {
        return url;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEnd_date(double end_date) {
        this.end_date = end_date;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setStart_date(double start_date) {
        this.start_date = start_date;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
