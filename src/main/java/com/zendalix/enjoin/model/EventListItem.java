/*
 * Represents one entry in an event list. It carries identity, an advert tagline, venue, dates,
 * join, featured, cancelled and ticket flags, artwork, categories, and a type that TYPE_EVENT or
 * TYPE_BLOG names. An instance is built through one of three partial constructors and then filled
 * by setters, or rebuilt from a Parcel through CREATOR. writeToParcel and the Parcel constructor
 * share a fixed field order that must change in step.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EventListItem implements Parcelable{

    /**
     * Fields have package access, so other classes in this package can read and write them
     * directly, bypassing the setters.
     */
    String id;
    String name;
    String url;
    String ads_tagline;
    EventVenue venue;
    double start_date;
    double end_date;
    boolean is_join;
    boolean is_featured;
    /**
     * is_canceled and has_ticket have getters but no setters; within this class only the Parcel
     * constructor changes them.
     */
    boolean is_canceled;
    String cover;
    String logo;
    boolean has_ticket;
    /**
     * Meant to hold TYPE_EVENT (1) or TYPE_BLOG (2), but setType accepts any int, and the
     * constructors leave it at 0, which matches neither constant.
     */
    int type;

    public static final int TYPE_EVENT = 1;
    public static final int TYPE_BLOG = 2;

    /**
     * Starts as an empty list rather than null because the Parcel constructor fills it in place
     * with readTypedList, which needs an existing list to add to.
     */
    ArrayList<Category> categories = new ArrayList<>();

    /**
     * All other fields keep their defaults: null strings and venue, 0.0 dates, false flags, type 0
     * and an empty category list.
     */
    public EventListItem(String id) {
        this.id = id;
    }
    public EventListItem(String id, String name) {
        this.id = id;
        this.name = name;
    }
    public EventListItem(String id, String name, EventVenue venue, double start_date, double end_date, String cover) {
        this.id = id;
        this.name = name;
        this.venue = venue;
        this.start_date = start_date;
        this.end_date = end_date;
        this.cover = cover;
    }

    public String getAds() {
        return ads_tagline;
    }
    public ArrayList<Category> getCategories() {
        return categories;
    }

    public String getCover() {
        return cover;
    }

    public double getEnddate() {
        return end_date;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public double getStartdate() {
        return start_date;
    }
    public int getType() {
        return type;
    }
    public String getUrl() {
        return url;
    }
    public EventVenue getVenue() {
        return venue;
    }

    public boolean hasTicket() {
        return has_ticket;
    }

    public boolean isCanceled() {
        return is_canceled;
    }

    public boolean isFeatured() {
        return is_featured;
    }

    public boolean isJoin() {
        return is_join;
    }

    public void setAds(String ads_tagline) {
        this.ads_tagline = ads_tagline;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEnddate(double end_date) {
        this.end_date = end_date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFeatured(boolean is_featured) {
        this.is_featured = is_featured;
    }

    public void setIsJoin(boolean is_join) {
        this.is_join = is_join;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartdate(double start_date) {
        this.start_date = start_date;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVenue(EventVenue venue) {
        this.venue = venue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(url);
        parcel.writeString(ads_tagline);
        parcel.writeParcelable(venue, i);
        parcel.writeDouble(start_date);
        parcel.writeDouble(end_date);
        parcel.writeByte((byte) (is_join ? 1 : 0));
        parcel.writeByte((byte) (is_featured ? 1 : 0));
        parcel.writeByte((byte) (is_canceled ? 1 : 0));
        parcel.writeString(cover);
        parcel.writeString(logo);
        parcel.writeTypedList(categories);
        parcel.writeByte((byte)(has_ticket ? 1 : 0));
        parcel.writeInt(type);
    }

    protected EventListItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.url = in.readString();
        this.ads_tagline = in.readString();
        this.venue = in.readParcelable(EventVenue.class.getClassLoader());
        this.start_date = in.readDouble();
        this.end_date = in.readDouble();
        this.is_join = in.readByte() != 0;
        this.is_featured = in.readByte() != 0;
        this.is_canceled = in.readByte() != 0;
        this.cover = in.readString();
        this.logo = in.readString();
        // Adds the parcelled categories to the list made by the field initializer; that list is
        // empty at this point, so it ends up holding exactly the written elements.
        in.readTypedList(categories, Category.CREATOR);
        has_ticket = in.readByte() != 0;
        this.type = in.readInt();
    }

    /**
     * Android looks this static field up by name; newArray only allocates an array of nulls.
     */
    public static final Creator<EventListItem> CREATOR = new Creator<EventListItem>() {
        @Override
        public EventListItem createFromParcel(Parcel in) {
            return new EventListItem(in);
        }

        @Override
        public EventListItem[] newArray(int size) {
            return new EventListItem[size];
        }
    };
}
