/*
 * Describes one notification with its id, alert text, and the ids of the event, booth and agenda
 * it refers to. It also holds the event name, booth and agenda flags, a publish time, and attached
 * dashboard, booth and agenda objects. Only dashboard has a setter; the other fields are set by
 * the Parcel constructor, the only constructor here. writeToParcel and the Parcel constructor
 * share one field order.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationInfo implements Parcelable {

    private String id;
    private String alert;
    private String eid;
    private String bid;
    private String aid;
    /**
     * name defaults to an empty string and both has_ flags to false; the Parcel constructor
     * overwrites them with whatever was written, including a null name.
     */
    private String name = "";
    private boolean has_booth = false;
    private boolean has_agenda = false;
    private double published_time;
    private EventDashboardItem dashboard;
    private BoothInfo boothInfo;
    private AgendaInfo agendaInfo;

    /**
     * These getters rename the short fields: aid is returned as the agenda id, bid as the booth
     * id, eid as the event id and alert as the message.
     */
    public String getAgendaId(){
        return aid;
    }

    public AgendaInfo getAgendaInfo() {
        return agendaInfo;
    }

    public String getBoothId(){
        return bid;
    }

    public BoothInfo getBoothInfo() {
        return boothInfo;
    }

    public EventDashboardItem getDashboard() {
        return dashboard;
    }

    public String getEventId() {
        return eid;
    }

    public String getEventName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return alert;
    }

    public double getPublished_time() {
        return published_time;
    }

    public boolean hasAgenda() {
        return has_agenda;
    }

    public boolean hasBooth() {
        return has_booth;
    }

    public void setDashboard(EventDashboardItem dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(alert);
        parcel.writeString(eid);
        parcel.writeString(bid);
        parcel.writeString(aid);
        parcel.writeString(name);
        parcel.writeByte((byte) (has_booth ? 1 : 0));
        parcel.writeByte((byte) (has_agenda ? 1 : 0));
        parcel.writeDouble(published_time);
        parcel.writeParcelable(dashboard, i);
        parcel.writeParcelable(boothInfo, i);
    }

    protected NotificationInfo(Parcel in) {
        id = in.readString();
        alert = in.readString();
        eid = in.readString();
        bid = in.readString();
        aid = in.readString();
        name = in.readString();
        has_booth = in.readByte() != 0;
        has_agenda = in.readByte() != 0;
        published_time = in.readDouble();
        // The nested EventDashboardItem is read inline in its own Parcel format, so a change to
        // that class's field order also changes this stream.
        dashboard = in.readParcelable(EventDashboardItem.class.getClassLoader());
        boothInfo = in.readParcelable(BoothInfo.class.getClassLoader());
    }

    public static final Creator<NotificationInfo> CREATOR = new Creator<NotificationInfo>() {
        @Override
        public NotificationInfo createFromParcel(Parcel in) {
            return new NotificationInfo(in);
        }

        @Override
        public NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };
}
