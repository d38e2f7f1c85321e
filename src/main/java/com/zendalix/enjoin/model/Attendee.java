/*
 * Person record that can travel in an Android Parcel. It holds identity, name, job, image and
 * gender strings, plus an address and social links. writeToParcel and the Parcel constructor must
 * list the same seven strings in the same order, because a Parcel is read back positionally.
 * address and social are not written, so an Attendee rebuilt from a Parcel has both null.
 */
package com.zendalix.enjoin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Attendee implements Parcelable {

    private AddressInfo address;
    private String id;
    private String firstname;
    private String lastname;
    private String position;
    private String company;
    private Social social;
    private String image;
    private String gender;

    public AddressInfo getAddress() {
        return address;
    }

    public String getCompany() {
        return company;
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

    public String getLastname() {
        return lastname;
    }

    public String getName() {
        // Both parts must be present: "Ana" and "Lee" give "Ana Lee", but a null in either gives
        // null instead of a string containing "null".
        if (firstname != null && lastname != null) {
            return firstname + " " + lastname;
        } else{
            return null;
        }
    }

    public String getPosition() {
        return position;
    }

    public Social getSocial() {
        return social;
    }

    /**
     * Leaves gender, address and social null.
     */
    public Attendee(String id, String firstname, String lastname, String image, String company,
            String position) {
        this.id = id;
        this.firstname = firstname;
        this.lastname = lastname;
        this.image = image;
        this.company = company;
        this.position = position;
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
        // The order here (id, first name, last name, gender, image, company, position) must match
        // the reads in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(gender);
        dest.writeString(image);
        dest.writeString(company);
        dest.writeString(position);
    }

    /**
     * Called by CREATOR. It reads the values back in the exact order writeToParcel wrote them.
     */
    protected Attendee(Parcel in) {
        id = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        gender = in.readString();
        image = in.readString();
        company = in.readString();
        position = in.readString();
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Parcelable objects.
     */
    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
        @Override
        public Attendee createFromParcel(Parcel in) {
            return new Attendee(in);
        }

        @Override
        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };
}
