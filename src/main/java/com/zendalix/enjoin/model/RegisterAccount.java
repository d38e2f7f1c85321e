/*
 * Collects the three registration values set through its setters. It keeps password and
 * confirmpassword exactly as given and never compares them with each other.
 */
package com.zendalix.enjoin.model;

/**
 * Body of an e-mail account registration.
 */
public class RegisterAccount {

    private String username;
    private String password;
    private String confirmpassword;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmpassword() {
        return confirmpassword;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirmpassword(String confirmpassword) {
        this.confirmpassword = confirmpassword;
    }
}
