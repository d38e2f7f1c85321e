/*
 * Carries one ticket option and parcels it for Android: id, name, price with currency, a free
 * flag, and detail text with a button URL. The only constructor takes a Parcel, and only the two
 * detail fields have setters. The write and read sides use the same seven-field order.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EventTicket implements Parcelable {

    private String ticket_id;
    private String ticket_name;
    /**
     * Price is a double and currency a separate string; isFreeTicket reads its own flag rather
     * than testing the price against zero.
     */
    private double price;
    private String currency;
    private boolean free_ticket;
    private String detail_text;
    private String detail_button_url;

    public String getCurrency() {
        return currency;
    }

    public String getDetailButtonUrl() {
        return detail_button_url;
    }

    public String getDetailText() {
        return detail_text;
    }

    public double getPrice() {
        return price;
    }

    public String getTicketId() {
        return ticket_id;
    }

    public String getTicketName() {
        return ticket_name;
    }

    public boolean isFreeTicket() {
        return free_ticket;
    }

    public void setDetail_button_url(String detail_button_url) {
        this.detail_button_url = detail_button_url;
    }

    public void setDetail_text(String detail_text) {
        this.detail_text = detail_text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ticket_id);
        parcel.writeString(ticket_name);
        parcel.writeDouble(price);
        parcel.writeString(currency);
        parcel.writeByte((byte) (free_ticket ? 1 : 0));
        parcel.writeString(detail_text);
        parcel.writeString(detail_button_url);
    }

    protected EventTicket(Parcel in) {
        ticket_id = in.readString();
        ticket_name = in.readString();
        price = in.readDouble();
        currency = in.readString();
        free_ticket = in.readByte() != 0;
        detail_text = in.readString();
        detail_button_url = in.readString();
    }

    public static final Creator<EventTicket> CREATOR = new Creator<EventTicket>() {
        @Override
        public EventTicket createFromParcel(Parcel in) {
            return new EventTicket(in);
        }

        @Override
        public EventTicket[] newArray(int size) {
            return new EventTicket[size];
        }
    };
}
