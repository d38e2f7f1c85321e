/*
 * Holds a name and a list of Contact entries. getContacts returns the stored list itself, so a
 * caller that changes it changes this object.
 */
package com.zendalix.enjoin.model;

import java.util.ArrayList;

/**
 * Named group of the user's contacts.
 */
public class ContactList {

    private String name;
    private ArrayList<Contact> contacts;

    public String getName() {
        return name;
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }
}
