/*
 * Holds one navigation drawer entry for an event: a title, a counter that is shown only when its
 * flag is set, the fragment type it opens, and a selected flag.
 */
package com.zendalix.enjoin.model;

public class NavDrawerEventItem {
    private String title;
    /**
     * The count is text defaulting to "0" with the counter hidden, so the two-argument constructor
     * gives an entry with no visible badge.
     */
    private String count = "0";
    private boolean isCounterVisible = false;
    /**
     * Set only by constructors, since there is no setter; the no-argument constructor leaves it at
     * 0.
     */
    private int fragmentType;
    private boolean isSelected = false;

    public NavDrawerEventItem(String title, int fragmentType) {
        this.title = title;
        this.fragmentType = fragmentType;
    }

    public NavDrawerEventItem(){}

    public NavDrawerEventItem(String title, boolean isCounterVisible, String count, int fragmentType){
        this.title = title;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
        this.fragmentType = fragmentType;
    }

    public String getCount(){
        return this.count;
    }

    public boolean getCounterVisibility(){
        return this.isCounterVisible;
    }

    public int getFragmentType(){
        return this.fragmentType;
    }

    public boolean getSelected(){
        return this.isSelected;
    }

    public String getTitle(){
        return this.title;
    }

    public void setCount(String count){
        this.count = count;
    }

    public void setCounterVisible(boolean isCounterVisible){
        this.isCounterVisible = isCounterVisible;
    }

    public void setSelected(boolean isSelected){
        this.isSelected = isSelected;
    }

    public void setTitle(String title){
        this.title = title;
    }
}
