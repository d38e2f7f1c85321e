/*
 * Holds one event's dashboard data and carries it between Android components as a Parcel. The data
 * covers identity, artwork, links, start and end times, view count, saved and answered flags, a
 * button type, venue, social links, a game and custom icons. writeToParcel and the Parcel
 * constructor walk the fields in one fixed order, and Android uses CREATOR to rebuild an instance
 * from that stream. A field added to one of the two methods must be added at the same position in
 * the other, or every later read lands on the wrong bytes.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EventDashboardItem implements Parcelable{

    private String id;
    private String name;
    private String cover;
    private String logo;
    private String url;
    private String short_url;
    /**
     * Start and end times are doubles and cross the Parcel with writeDouble and readDouble, so
     * their values come back unchanged.
     */
    private double start_date;
    private double end_date;
    private int view_count;
    /**
     * Read through is_bookmarked() and written through setIs_saved(); neither accessor name
     * matches the field name.
     */
    private boolean is_saved;
    private EventVenue venue;
    private Social social;
    private boolean is_answered;
    private int button_type;
    private boolean is_button_done;
    private Game game;
    /**
     * Within this class only the Parcel constructor assigns this list; it has a getter but no
     * setter.
     */
    private ArrayList<Game> custom_icons;
    private ArrayList<Integer> dashboard;

    /**
     * Leaves every reference field null and every number and flag at 0 or false until the setters
     * fill them in.
     */
    public EventDashboardItem() {
    }

    public int getButtonType() {
        return button_type;
    }
    public String getCover() {
        return cover;
    }

    public ArrayList<Game> getCustomIcons() {
        return custom_icons;
    }

    public ArrayList<Integer> getDashboard() {
        return dashboard;
    }

    public double getEnddate() {
        return end_date;
    }

    public Game getGame() {
        return game;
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

    public String getShort_url() {
        return short_url;
    }

    public Social getSocial() {
        return social;
    }

    public double getStartdate() {
        return start_date;
    }

    public String getUrl() {
        return url;
    }

    public EventVenue getVenue() {
        return venue;
    }

    public int getViewCount() {
        return view_count;
    }

    public boolean isAnswered() {
        return is_answered;
    }

    public boolean isButtonDone() {
        return is_button_done;
    }

    public boolean is_bookmarked () {
        return is_saved;
    }

    public void setButtonType(int button_type) {
        this.button_type = button_type;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDashboard(ArrayList<Integer> dashboard) {
        this.dashboard = dashboard;
    }

    public void setEnddate(double end_date) {
        this.end_date = end_date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAnswered(boolean is_answered) {
        this.is_answered = is_answered;
    }

    public void setIsButtonDone(boolean is_button_done) {
        this.is_button_done = is_button_done;
    }

    public void setIs_saved(boolean is_saved) {
        this.is_saved = is_saved;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    public void setSocial(Social social) {
        this.social = social;
    }

    public void setStartdate(double start_date) {
        this.start_date = start_date;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVenue(EventVenue venue) {
        this.venue = venue;
    }

    public void setViewCount(int view_count) {
        this.view_count = view_count;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(cover);
        parcel.writeString(logo);
        parcel.writeString(url);
        parcel.writeString(short_url);
        parcel.writeDouble(start_date);
        parcel.writeDouble(end_date);
        parcel.writeInt(view_count);
        // Booleans travel as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        parcel.writeByte((byte) (is_saved ? 1 : 0));
        // writeParcelable records the class name before the object and writes a null marker when
        // venue or social is null, so a null comes back as null.
        parcel.writeParcelable(venue, i);
        parcel.writeParcelable(social, i);
        parcel.writeByte((byte)(is_answered ? 1 : 0));
        parcel.writeInt(button_type);
        parcel.writeByte((byte) (is_button_done ? 1 : 0));
        parcel.writeParcelable(game, i);
        // writeTypedList writes the list size, or -1 for a null list, then each Game without its
        // class name; createTypedArrayList on the reading side turns -1 back into null.
        parcel.writeTypedList(custom_icons);
    }

    protected EventDashboardItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.cover = in.readString();
        this.logo = in.readString();
        this.url = in.readString();
        this.short_url = in.readString();
        this.start_date = in.readDouble();
        this.end_date = in.readDouble();
        this.view_count = in.readInt();
        this.is_saved = in.readByte() != 0;
        // The class loader lets readParcelable resolve the class name stored in the stream, which
        // must be the nested type written at this same position.
        this.venue = in.readParcelable(EventVenue.class.getClassLoader());
        this.social = in.readParcelable(Social.class.getClassLoader());
        this.is_answered = in.readByte() != 0;
        this.button_type = in.readInt();
        this.is_button_done = in.readByte() != 0;
        this.game = in.readParcelable(Game.class.getClassLoader());
        // Game.CREATOR rebuilds each element; the elements carry no class names, so it must be
        // Game's creator.
        custom_icons = in.createTypedArrayList(Game.CREATOR);
    }

    /**
     * Android looks this static field up by name to rebuild instances; newArray only allocates an
     * array of nulls of the given size.
     */
    public static final Creator<EventDashboardItem> CREATOR = new Creator<EventDashboardItem>() {
        @Override
        public EventDashboardItem createFromParcel(Parcel in) {
            return new EventDashboardItem(in);
        }

        @Override
        public EventDashboardItem[] newArray(int size) {
            return new EventDashboardItem[size];
        }
    };
}
