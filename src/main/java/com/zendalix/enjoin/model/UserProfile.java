/*
 * Holds the signed-in user's profile as eighteen strings for display and editing, and carries it
 * between screens as a Parcel. Every field except id and province_name has a setter, so an edited
 * profile keeps the id and province name it was unparcelled with. writeToParcel and the Parcel
 * constructor go through the eighteen fields in one order, and both lists must change together.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Profile of the signed-in user. Province is an id; province_name its display name.
 */
public class UserProfile implements Parcelable {

    private String id;
    private String firstname;
    private String lastname;
    private String email;
    private String gender;
    private String image;
    private String company;
    private String position;
    private String telephone;
    private String website;
    private String address;
    /**
     * province holds the id. setProvince changes only this field, and province_name, which has no
     * setter, keeps its earlier value.
     */
    private String province;
    private String province_name;
    private String postal;
    private String facebook;
    private String twitter;
    private String youtube;
    private String instagram;

    /**
     * Leaves every field null, so a profile built this way keeps a null id and province_name,
     * because neither can be set afterwards.
     */
    public UserProfile() {
    }

    public String getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getImage() {
        return image;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Within this class this value is set only by the Parcel constructor.
     */
    public String getProvince_name() {
        return province_name;
    }

    public String getPostal() {
        return postal;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout, from position 1 (id) through position 18 (instagram).
        // Swapping, say, twitter and youtube here but not in the constructor would silently
        // exchange their values.
        dest.writeString(id);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(email);
        dest.writeString(gender);
        dest.writeString(image);
        dest.writeString(company);
        dest.writeString(position);
        dest.writeString(telephone);
        dest.writeString(website);
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(province_name);
        dest.writeString(postal);
        dest.writeString(facebook);
        dest.writeString(twitter);
        dest.writeString(youtube);
        dest.writeString(instagram);
    }

    /**
     * Reads each string back in the order written above; a field written as null reads back as
     * null, so empty profile fields come through the round trip unchanged.
     */
    protected UserProfile(Parcel in) {
        id = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        email = in.readString();
        gender = in.readString();
        image = in.readString();
        company = in.readString();
        position = in.readString();
        telephone = in.readString();
        website = in.readString();
        address = in.readString();
        province = in.readString();
        province_name = in.readString();
        postal = in.readString();
        facebook = in.readString();
        twitter = in.readString();
        youtube = in.readString();
        instagram = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild UserProfile objects from a Parcel, for
     * example one passed as an Intent extra.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
