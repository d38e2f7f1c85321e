/*
 * Mutable holder for one agenda session: its id, name, start and end values, description, cover,
 * linked booth, speakers, attachments and its Q&A flags and remaining count. Getters return stored
 * references as they are, so unset objects come back null, unset flags false and the count 0.
 */
package com.zendalix.enjoin.model;

import java.util.ArrayList;

public class AgendaInfo {

    /**
     * canAccessQa has no setter in this class, so it keeps its default false unless it is filled
     * from outside.
     */
    private boolean can_access_qa;
    private boolean can_ask;
    private boolean has_qa;
    private int remaining_qa;
    private String id;
    private String name;
    private double start_date;
    private double end_date;
    /**
     * The getters return these lists themselves rather than copies, so changes made by a caller
     * show up in this object.
     */
    private ArrayList<AgendaSpeaker> speakers;
    /**
     * Attachments have a getter but no setter here.
     */
    private ArrayList<Attachment> attachments;
    private String description;
    private EventBooth booth;
    private String cover;

    public boolean canAccessQa() {
        return can_access_qa;
    }

    public boolean canAsk() {
        return can_ask;
    }

    public boolean isHasQA() {
        return has_qa;
    }

    public int getRemainingQA() {
        return remaining_qa;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public ArrayList<AgendaSpeaker> getSpeakers() {
        return speakers;
    }

    /**
     * Getter and setter names write "Enddate" and "Startdate" for the end_date and start_date
     * fields.
     */
    public double getEnddate() {
        return end_date;
    }

    public String getId() {
        return id;
    }

    public EventBooth getBooth() {
        return booth;
    }

    public void setBooth(EventBooth booth) {
        this.booth = booth;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public double getStartdate() {
        return start_date;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCanAsk(boolean can_ask) {
        this.can_ask = can_ask;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnddate(double end_date) {
        this.end_date = end_date;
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

    public void setHasQA(boolean has_qa) {
        this.has_qa = has_qa;
    }

    public void setRemainingQA(int remaining_qa) {
        this.remaining_qa = remaining_qa;
    }

    public void setSpeakers(ArrayList<AgendaSpeaker> speakers) {
        this.speakers = speakers;
    }

}
