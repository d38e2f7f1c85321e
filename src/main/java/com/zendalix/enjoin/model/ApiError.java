/*
 * Read-only pair of error and message strings. Both stay null unless filled from outside.
 */
package com.zendalix.enjoin.model;

public class ApiError {

    private String error;
    private String message;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
