/*
 * Holds eight contact and social fields as strings, each of which may be null. A parcel round trip
 * writes and reads them in one fixed order, and isNull reports whether every field is null or
 * empty.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Social implements Parcelable {
    private String facebook;
    private String website;
    private String twitter;
    private String instagram;
    private String youtube;
    private String email;
    private String telephone;
    private String mobilephone;

    /**
     * The eight reads must keep the order of the eight writes in writeToParcel: facebook, website,
     * twitter, instagram, youtube, email, telephone, mobilephone.
     */
    protected Social(Parcel in) {
        facebook = in.readString();
        website = in.readString();
        twitter = in.readString();
        instagram = in.readString();
        youtube = in.readString();
        email = in.readString();
        telephone = in.readString();
        mobilephone = in.readString();
    }

    /**
     * Used by the platform to rebuild a Social, and arrays of them, from a parcel.
     */
    public static final Creator<Social> CREATOR = new Creator<Social>() {
        @Override
        public Social createFromParcel(Parcel in) {
            return new Social(in);
        }

        @Override
        public Social[] newArray(int size) {
            return new Social[size];
        }
    };

    public String getEmail() {
        return email;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getWebsite() {
        return website;
    }

    public String getYoutube() {
        return youtube;
    }

    /**
     * Returns true only when all eight fields are null or empty. Example: email "" with the rest
     * null gives true, and telephone "1" with the rest null gives false. A value of one space
     * counts as filled, since isEmpty does not trim.
     */
    public boolean isNull(){
        if ((facebook == null||facebook.isEmpty())
                &&(website == null||website.isEmpty())
                &&(twitter == null||twitter.isEmpty())
                &&(instagram == null||instagram.isEmpty())
                &&(youtube == null||youtube.isEmpty())
                &&(email == null||email.isEmpty())
                &&(telephone == null||telephone.isEmpty())
                &&(mobilephone == null||mobilephone.isEmpty()))
            return true;
        else
            return false;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    /**
     * Zero, because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used, because every field is written as a plain string.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(facebook);
        parcel.writeString(website);
        parcel.writeString(twitter);
        parcel.writeString(instagram);
        parcel.writeString(youtube);
        parcel.writeString(email);
        parcel.writeString(telephone);
        parcel.writeString(mobilephone);
    }
}
