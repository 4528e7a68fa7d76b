package com.lorvalix.edgeprogrammer;

/**
 * One entry of the home list: an icon, a title and a description.
 */
public class HSFunction {

    private int icon;
    private String title;
    private String description;

    public HSFunction(int icon, String title, String description) {
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
