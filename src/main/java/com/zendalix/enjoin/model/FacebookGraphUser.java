/*
 * Holds the id, first and last name and e-mail of a Facebook Graph user lookup, keeping the
 * response's snake_case keys as field names, and exposes them through getters only.
 */
package com.zendalix.enjoin.model;

/**
 * Facebook Graph "me" result (id, first_name, last_name, email).
 */
public class FacebookGraphUser {

    private String id;
    private String first_name;
    private String last_name;
    private String email;

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }
}
