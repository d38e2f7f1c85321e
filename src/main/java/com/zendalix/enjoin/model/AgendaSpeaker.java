/*
 * A holder of four strings with getters only. Nothing in this class sets them, and a field that is
 * never assigned reads as null.
 */
package com.zendalix.enjoin.model;

/**
 * Speaker of an agenda session.
 */
public class AgendaSpeaker {

    private String name;
    private String position;
    private String company;
    private String image;

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getCompany() {
        return company;
    }

    public String getImage() {
        return image;
    }
}
