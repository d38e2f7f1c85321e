/*
 * Holds four strings, a device id, client id, device token and client secret, that start as null
 * and are set and read one at a time through the setters and getters.
 */
package com.zendalix.enjoin.model;

public class RegisterNotification {

    /**
     * Each field stays null until its setter runs.
     */
    private String device_id = null;
    private String client_id = null;
    private String device_token = null;
    private String client_secret =null;

    public String getClientId() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getDeviceToken() {
        return device_token;
    }

    public void setClientId(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setDeviceId(String device_id) {
        this.device_id = device_id;
    }

    public void setDeviceToken(String device_token) {
        this.device_token = device_token;
    }
}
