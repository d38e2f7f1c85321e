package com.zendalix.enjoin.model;

/**
 * Gender choice of the profile form: id "M", "F", "O" or "".
 */
public class Gender {

    private String id;
    private String name;

    /**
     * Id and name are fixed at construction; there are no setters.
     */
    public Gender(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
