/*
 * Holds one drawer row: a title, an icon, a numeric count, and flags for whether the row is a
 * header and whether its count is shown.
 */
package com.zendalix.enjoin.model;

public class NavDrawerListItem {

    boolean isCountShown;
    boolean isHeader;
    /**
     * Stored as a plain int; until the setters run, fields stay at false, 0 and null.
     */
    int icon;
    String title;
    int count;

    public int getCount() {
        return count;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCountShown() {
        return isCountShown;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCountShown(boolean countShown) {
        isCountShown = countShown;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
