/*
 * Maps a login response holding tokens, username, expiry, an error and message, and two account
 * flags, and prints itself as JSON through Gson.
 */
package com.zendalix.enjoin.model;

import com.google.gson.Gson;

public class LoginInfoReceive {

    private String access_token;
    private String refresh_token;
    private String username;
    /**
     * Stored as given; no unit conversion or expiry time is computed here.
     */
    private long expires_in;
    private String error;
    private String message;

    private boolean has_email;
    private boolean is_new;

    public String getAccess_token() {
        return access_token;
    }

    public String getError() {
        return error;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getMessage() {
        return message;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getUsername() {
        return username;
    }

    public boolean hasEmail() {
        return has_email;
    }

    /**
     * Any non-null error, even an empty string, counts as an error; message is not consulted.
     */
    public boolean hasError() {
        return error != null;
    }

    public boolean isNew() {
        return is_new;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return new Gson().toJson(new LoginInfoReceive(getUsername(), getAccess_token(), getRefresh_token(), getExpires_in()));
    }

    public LoginInfoReceive() {
    }

    public LoginInfoReceive(String username, String access_token, String refresh_token, long expires_in) {
        this.username = username;
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.expires_in = expires_in;
    }
}
