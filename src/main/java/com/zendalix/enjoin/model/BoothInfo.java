/*
 * Mutable record for a booth. It holds id, name, description, coordinates, logo, cover, category,
 * promotion and brochure-set lists, a subvenue, social links and three status flags, and it can
 * travel in a Parcel. writeToParcel and the Parcel constructor mirror each other field by field.
 * Strings and doubles are written directly, lists go through writeTypedList and are rebuilt with
 * each element type's CREATOR, and the subvenue and social objects are written with
 * writeParcelable. The three booleans travel as single bytes in a fixed order. A field added to
 * one side and not the other shifts every value read after it.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BoothInfo implements Parcelable {

    /**
     * Builds an empty booth whose fields are then filled through the setters.
     */
    public BoothInfo() {
    }

    private String id;
    private String name;
    private String description;
    private double latitude;
    private double longitude;
    private String logo;
    private String cover;
    private ArrayList<Category> categories;
    private ArrayList<Promotion> promotions;
    private ArrayList<BrochureSet> brochuresets;
    /**
     * subvenue has a getter but no setter, so besides the Parcel path it keeps whatever value it
     * got from outside.
     */
    private EventFloor subvenue;
    private Social social;
    /**
     * These three flags are written to the Parcel in a different order from their declaration:
     * questionnaire, joined, answered. Reading must keep that order.
     */
    private boolean is_answered;
    private boolean has_questionnaire;
    private boolean has_joined;

    public ArrayList<BrochureSet> getBrochuresets() {
        return brochuresets;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLogo() {
        return logo;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Promotion> getPromotions() {
        return promotions;
    }

    public Social getSocial() {
        return social;
    }

    public EventFloor getSubvenue() {
        return subvenue;
    }

    public boolean isHas_joined() {
        return has_joined;
    }

    public void setHas_joined(boolean has_Joined) {
        this.has_joined = has_Joined;
    }

    public boolean isHas_questionnaire() {
        return has_questionnaire;
    }

    public void setHas_questionnaire(boolean has_questionnaire) {
        this.has_questionnaire = has_questionnaire;
    }

    public boolean isIs_answered() {
        return is_answered;
    }

    public void setIs_answered(boolean is_answered) {
        this.is_answered = is_answered;
    }

    public void setBrochuresets(ArrayList<BrochureSet> brochuresets) {
        this.brochuresets = brochuresets;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPromotions(ArrayList<Promotion> promotions) {
        this.promotions = promotions;
    }


    public void setSocial(Social social) {
        this.social = social;
    }

    /* ===================================================
     *               Parcelable interface method
     * =================================================== */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(logo);
        dest.writeString(cover);
        // writeTypedList records a null list as a count of -1, and createTypedArrayList turns that
        // back into null, so a null list survives the round trip as null.
        dest.writeTypedList(categories);
        dest.writeTypedList(promotions);
        dest.writeTypedList(brochuresets);
        // writeParcelable stores the class name before the contents, and null is stored as a null
        // name, which readParcelable returns as null.
        dest.writeParcelable(subvenue, flags);
        dest.writeParcelable(social, flags);
        // Each boolean becomes one byte, 1 or 0. It is read back as true for any non-zero byte.
        dest.writeByte((byte) (has_questionnaire ? 1 : 0));
        dest.writeByte((byte) (has_joined ? 1 : 0));
        dest.writeByte((byte) (is_answered ? 1 : 0));
    }

    protected BoothInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        logo = in.readString();
        cover = in.readString();
        // Each list is rebuilt with the CREATOR of its element type, so the element classes must
        // themselves be Parcelable.
        categories = in.createTypedArrayList(Category.CREATOR);
        promotions = in.createTypedArrayList(Promotion.CREATOR);
        brochuresets = in.createTypedArrayList(BrochureSet.CREATOR);
        // The class loader lets readParcelable find the class named in the Parcel.
        subvenue = in.readParcelable(EventFloor.class.getClassLoader());
        social = in.readParcelable(Social.class.getClassLoader());
        has_questionnaire = in.readByte() != 0;
        has_joined = in.readByte() != 0;
        is_answered = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild BoothInfo objects and arrays of
     * them.
     */
    public static final Parcelable.Creator<BoothInfo> CREATOR = new Parcelable.Creator<BoothInfo>() {
        @Override
        public BoothInfo createFromParcel(Parcel in) {
            return new BoothInfo(in);
        }

        @Override
        public BoothInfo[] newArray(int size) {
            return new BoothInfo[size];
        }
    };
}
