/*
 * Plain mutable holder for one playlist record: an int local id alongside a String id, a name and
 * a creation time, each read and written only through its getter and setter.
 */
package com.belritra.okmusi.api;

public class AddPlayListBean {
    private int localId;
    private String PlaylistName;
    private String PlaylistId;
    /**
     * Creation time stays a raw String; nothing here parses or checks its format.
     */
    private String Createtime;

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getPlaylistName() {
        return PlaylistName;
    }

    public void setPlaylistName(String PlaylistName) {
        this.PlaylistName = PlaylistName;
    }

    public String getPlaylistId() {
        return PlaylistId;
    }

    public void setPlaylistId(String PlaylistId) {
        this.PlaylistId = PlaylistId;
    }

    public String getCreatetime() {
        return Createtime;
    }

    public void setCreatetime(String Createtime) {
        this.Createtime = Createtime;
    }
}
