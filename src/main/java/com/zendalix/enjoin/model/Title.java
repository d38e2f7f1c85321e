/*
 * Holds a name and four optional strings, an image, an image action, a button name and a button
 * action. It has no setters, so the values are fixed at construction.
 */
package com.zendalix.enjoin.model;

public class Title {

    private String name;
    private String image;
    private String image_action;
    private String button_name;
    private String button_action;

    /**
     * The image and both action and button fields stay null with this constructor.
     */
    public Title(String name){
        this.name = name;
    }

    public Title(String name, String image, String image_action, String button_name, String button_action) {
        this.name = name;
        this.image = image;
        this.image_action = image_action;
        this.button_name = button_name;
        this.button_action = button_action;
    }

    public String getButtonAction() {
        return button_action;
    }

    public String getButtonName() {
        return button_name;
    }

    public String getImage() {
        return image;
    }

    public String getImageAction() {
        return image_action;
    }

    public String getName() {
        return name;
    }
}
