/*
 * Holds the access token, client id and secret, device id and language that the request
 * interceptor reads. Every field has a plain getter and setter, and nothing checks the values, so
 * an unset field stays null until a caller sets it.
 */
package com.zendalix.enjoin.model;

/**
 * Credentials that AuthInterceptor adds to each request.
 */
public class UserAuthInfo {

    private String access_token;
    private String client_id;
    private String client_secret;
    private String device_id;
    private String language;

    public String getAccess_token() {
        return access_token;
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

    public String getLanguage() {
        return language;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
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

    public void setLanguage(String language) {
        this.language = language;
    }
}
