/*
 * Pairs a province id with its display name; both are fixed at construction because the class has
 * no setters.
 */
package com.zendalix.enjoin.model;

/**
 * Province choice of the profile form.
 */
public class Province {

    private String id;
    private String name;

    public Province(String id, String name) {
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
