/*
 * Top-level history group for an expandable list: it holds a day title, a date as a long, an
 * expand flag and the visits of that day. getLevel 0 and view type 1 mark it as a group row.
 */
package com.belritra.okmusi.entity;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable history group (view type 1): a day title with its visits as sub items.
 */
public class BrowserItems implements MultiItemEntity, IExpandable<BrowserItem> {

    private String title;

    private long date;

    private boolean expanded;

    /**
     * getSubItems returns this list itself, not a copy, so visits added after the group is shown
     * change what the list sees.
     */
    private List<BrowserItem> subItems = new ArrayList<>();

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

    public void addSubItem(BrowserItem item) {
        subItems.add(item);
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<BrowserItem> getSubItems() {
        return subItems;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
