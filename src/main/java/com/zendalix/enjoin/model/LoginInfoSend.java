/*
 * Collects the values of a password sign-in: the user's credentials, the grant type, the client id
 * and secret, and the device id. Callers fill it through the setters. Nothing here checks that a
 * field was set, so any field left unset stays null.
 */
package com.zendalix.enjoin.model;

/**
 * Fields of a password sign-in request.
 */
public class LoginInfoSend {

    private String username;
    private String password;
    /**
     * These fields keep their underscore names, so the getters and setters are named after them as
     * written.
     */
    private String grant_type;
    private String client_id;
    private String client_secret;
    private String device_id;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
