/*
 * Plain holder for an event's detail data: id, name, plain and HTML descriptions, social links and
 * venue. It has no logic beyond getters and setters.
 */
package com.zendalix.enjoin.model;

public class EventInfo {

    private String id;
    private String name;
    private String description;
    private String description_html;
    private Social social;
    private EventVenue venue;

    public String getDescription() {
        return description;
    }

    /**
     * Returns description_html, which is stored separately from description; neither value is
     * derived from the other here.
     */
    public String getDescriptionHTML() {
        return description_html;
    }
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public Social getSocial() {
        return social;
    }
    public EventVenue getVenue() {
        return venue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionHTML(String description_html) {
        this.description_html = description_html;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSocial(Social social) {
        this.social = social;
    }

    public void setVenue(EventVenue venue) {
        this.venue = venue;
    }
}
