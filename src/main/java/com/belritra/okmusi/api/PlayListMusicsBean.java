/*
 * Holds a local and a remote remark id, both as strings, together with a list of RemarkItem
 * entries. The accessors store and return the values unchanged, so the list returned is the one
 * that was set.
 */
package com.belritra.okmusi.api;

import com.belritra.okmusi.entity.RemarkItem;

import java.util.List;

public class PlayListMusicsBean {

    private String localRemarkId;
    private String remoteRemarkId;
    private List<RemarkItem> remarkItems;

    public String getLocalRemarkId() {
        return localRemarkId;
    }

    public void setLocalRemarkId(String localRemarkId) {
        this.localRemarkId = localRemarkId;
    }

    public String getRemoteRemarkId() {
        return remoteRemarkId;
    }

    public void setRemoteRemarkId(String remoteRemarkId) {
        this.remoteRemarkId = remoteRemarkId;
    }

    public List<RemarkItem> getRemarkItems() {
        return remarkItems;
    }

    public void setRemarkItems(List<RemarkItem> remarkItems) {
        this.remarkItems = remarkItems;
    }
}
