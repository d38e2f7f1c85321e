/*
 * Pairs a date string with the agenda entries for that date, as a mutable holder.
 */
package com.zendalix.enjoin.model;

import java.util.ArrayList;

public class EventCalendar {

    public EventCalendar() {
    }

    public EventCalendar(String date, ArrayList<EventAgenda> agenda) {
        this.date = date;
        this.agenda = agenda;
    }

    /**
     * Package-private, so other classes in this package can read and write these fields directly
     * without the accessors.
     */
    String date;
    ArrayList<EventAgenda> agenda;

    public ArrayList<EventAgenda> getAgenda() {
        return agenda;
    }

    public String getDate() {
        return date;
    }

    public void setAgenda(ArrayList<EventAgenda> agenda) {
        this.agenda = agenda;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
