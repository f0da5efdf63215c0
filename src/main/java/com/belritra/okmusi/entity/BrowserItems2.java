/*
 * History day header for the flat list: a title and a date as a long, with the row type fixed at 1
 * by the constructor. Nothing here links the header to its rows.
 */
package com.belritra.okmusi.entity;

/**
 * History group header (view type 1) of the flat list: its visits follow it as rows, and the
 * expand flag of the base class tells whether they show.
 */
public class BrowserItems2 extends BaseMultiEntity {

    private String title;

    private long date;

    public BrowserItems2() {
        super(1);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
