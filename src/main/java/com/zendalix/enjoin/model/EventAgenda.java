/*
 * One entry in an agenda listing that is either a header row or a session row, as chosen by
 * isHeader. The constructor sets only the name and the header flag. The id, times and booth are
 * filled through setters, and cover has a getter but no setter in this class.
 */
package com.zendalix.enjoin.model;

public class EventAgenda {

    /**
     * Holds the header/session choice; setHeader can switch it later.
     */
    private boolean isHeader;
    private String id;
    private double start_date;
    private double end_date;
    private String name;
    private EventBooth booth;
    private String cover;

    public EventAgenda(String name, boolean isHeader) {
        // Assigned through the setter rather than directly, with the same effect since setName
        // only stores the value.
        this.setName(name);
        this.isHeader = isHeader;
    }

    public EventBooth getBooth() {
        return booth;
    }

    /**
     * No setter for cover exists here, so it stays null unless filled from outside.
     */
    public String getCover() {
        return cover;
    }

    public double getEnddate() {
        return end_date;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getStartdate() {
        return start_date;
    }

    public boolean isHeader() {
        return isHeader;
    }


    /**
     * Setter Method
     */

    public void setBooth(EventBooth booth) {
        this.booth = booth;
    }

    public void setEnddate(double end_date) {
        this.end_date = end_date;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartdate(double start_date) {
        this.start_date = start_date;
    }

}
