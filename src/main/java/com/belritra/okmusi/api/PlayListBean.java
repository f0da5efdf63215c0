/*
 * Data holder for one playlist: an id, a name, a creation time and a thumbnail, all as strings,
 * plus an int favorites flag.
 */
package com.belritra.okmusi.api;

public class PlayListBean {

    private String GuId;
    private String PlaylistName;
    private String Createtime;
    private int IsMyfavorites;
    private String Thumb;

    public String getGuId() {
        return GuId;
    }

    public void setGuId(String guId) {
        GuId = guId;
    }

    public String getPlaylistName() {
        return PlaylistName;
    }

    public void setPlaylistName(String playlistName) {
        PlaylistName = playlistName;
    }

    public String getCreatetime() {
        return Createtime;
    }

    public void setCreatetime(String createtime) {
        Createtime = createtime;
    }

    /**
     * Returns true only when the stored flag is exactly 0; any other value, such as 1, gives
     * false.
     */
    public boolean isMyFavorate() {
        return IsMyfavorites == 0;
    }

    public void setIsMyfavorites(int isMyfavorites) {
        IsMyfavorites = isMyfavorites;
    }

    public String getThumb() {
        return Thumb;
    }

    public void setThumb(String thumb) {
        Thumb = thumb;
    }
}
