/*
 * Immutable pair of an icon resource id and a title, both fixed at construction.
 */
package com.belritra.okmusi.pop.bean;

/**
 * A row of a pop-up menu: an icon resource (0 for none) and its title.
 */
public class PopMenuItem {

    private int icon;
    private String title;

    public PopMenuItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
