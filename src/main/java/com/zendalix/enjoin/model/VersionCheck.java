/*
 * Read-only holder of an int version and a whatsnew string, without setters.
 */
package com.zendalix.enjoin.model;

public class VersionCheck {

    private int version;
    private String whatsnew;

    public int getVersion() {
        return version;
    }

    public String getWhatsnew() {
        return whatsnew;
    }
}
