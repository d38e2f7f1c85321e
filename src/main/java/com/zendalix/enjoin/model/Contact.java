/*
 * Mutable record for a contact entry. It holds two ids, name, job, social and web handles, phone,
 * email, birth year, gender, industry, address parts, event id and name, a note, joined venues, an
 * image, a numeric rate, a comment and purchase details. It can travel in an Android Parcel. The
 * constructor fills only the identity and display fields, and five setters cover the rest that can
 * change here: comment, note, rate and the two purchase fields. writeToParcel and the Parcel
 * constructor must list the same 29 values in the same order, with rate as the only int.
 * event_joined is not written, so a Contact rebuilt from a Parcel has it null.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Contact implements Parcelable {

    /**
     * contact_id and id are two separate strings, read by getContactId and getId respectively.
     */
    private String contact_id;
    private String id;
    private String firstname;
    private String lastname;
    private String position;
    private String company;
    private String facebook;
    private String website;
    private String twitter;
    private String instagram;
    private String youtube;
    private String telephone;
    private String email;
    private String birth_year;
    private String gender;
    private String industry;
    private String address;
    private String address2;
    private String city;
    private String province;
    private String country;
    private String event_id;
    private String event_name;
    private String note;
    /**
     * Not included in the Parcel, so it is lost when a Contact is passed that way.
     */
    private ArrayList<EventVenue> event_joined;
    private String image;
    /**
     * Defaults to 0 when never set. It travels in the Parcel as an int, between event_name and
     * comment.
     */
    private int rate;
    private String comment;
    private String purchase_time;
    private String purchase_authority;

    /**
     * Sets seven fields. The remaining strings and event_joined stay null and rate stays 0 until
     * set.
     */
    public Contact(String contact_id, String id, String firstname, String lastname, String image,
            String company, String position) {
        this.contact_id = contact_id;
        this.id = id;
        this.firstname = firstname;
        this.lastname = lastname;
        this.image = image;
        this.company = company;
        this.position = position;
    }


    public String getAddress() {
        return address;
    }

    public String getAddress2() {
        return address2;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public String getCity() {
        return city;
    }

    public String getComment() {
        return comment;
    }

    public String getCompany() {
        return company;
    }

    public String getContactId() {
        return contact_id;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getEvent_id() {
        return event_id;
    }

    public ArrayList<EventVenue> getEvent_joined() {
        return event_joined;
    }

    public String getEvent_name() {
        return event_name;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIndustry() {
        return industry;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getLastname() {
        return lastname;
    }

    /**
     * No null check here, unlike Attendee.getName: Java string concatenation turns null into
     * "null", so a null first name with "Smith" gives "null Smith".
     */
    public String getName() {
        return firstname + " " + lastname;
    }

    public String getNote() {
        return note;
    }

    public String getPosition() {
        return position;
    }

    public String getProvince() {
        return province;
    }

    public String getPurchase_authority() {
        return purchase_authority;
    }

    public String getPurchase_time() {
        return purchase_time;
    }

    public int getRate() {
        return rate;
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
     * Only comment, note, rate, purchase_authority and purchase_time have setters. Other fields
     * keep their constructor, Parcel or outside values.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPurchase_authority(String purchase_authority) {
        this.purchase_authority = purchase_authority;
    }

    public void setPurchase_time(String purchase_time) {
        this.purchase_time = purchase_time;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
    /* ===================================================
     *               Parcelable interface method
     * =================================================== */

    @Override
    public int describeContents() {
        // 0 means the written contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must match this sequence exactly. Inserting,
        // removing or reordering a line shifts every later value, and because rate is an int,
        // misplacing it would also misalign the reads of the strings around it.
        dest.writeString(contact_id);
        dest.writeString(id);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(gender);
        dest.writeString(image);
        dest.writeString(company);
        dest.writeString(position);
        dest.writeString(facebook);
        dest.writeString(website);
        dest.writeString(twitter);
        dest.writeString(instagram);
        dest.writeString(youtube);
        dest.writeString(telephone);
        dest.writeString(email);
        dest.writeString(birth_year);
        dest.writeString(industry);
        dest.writeString(address);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(event_id);
        dest.writeString(event_name);
        dest.writeInt(rate);
        dest.writeString(comment);
        dest.writeString(purchase_time);
        dest.writeString(purchase_authority);
        // note is written last, after the purchase fields, even though it is declared earlier. The
        // reader takes it last as well.
        dest.writeString(note);
    }

    /**
     * Called by CREATOR. It reads the values back positionally in writeToParcel's order.
     */
    protected Contact(Parcel in) {
        contact_id = in.readString();
        id = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        gender = in.readString();
        image = in.readString();
        company = in.readString();
        position = in.readString();
        facebook = in.readString();
        website = in.readString();
        twitter = in.readString();
        instagram = in.readString();
        youtube = in.readString();
        telephone = in.readString();
        email = in.readString();
        birth_year = in.readString();
        industry = in.readString();
        address = in.readString();
        address2 = in.readString();
        city = in.readString();
        province = in.readString();
        country = in.readString();
        event_id = in.readString();
        event_name = in.readString();
        rate = in.readInt();
        comment = in.readString();
        purchase_time = in.readString();
        purchase_authority = in.readString();
        note = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Contact objects and arrays of
     * them.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
