/*
 * Mutable holder linking a music entry to a playlist through four int ids, two of them local, each
 * exposed by a plain getter and setter.
 */
package com.belritra.okmusi.api;

public class AddPlayListMusicsBean {

    /**
     * Being primitives, all four ids read as 0 until set, so an unset id can't be told apart from
     * an explicit zero.
     */
    private int localPlayListId;
    private int localPlayListMusicId;
    private int MusicId;
    private int playlistMusicId;

    public int getPlaylistMusicId() {
        return playlistMusicId;
    }

    public void setPlaylistMusicId(int playlistMusicId) {
        this.playlistMusicId = playlistMusicId;
    }

    public int getLocalPlayListId() {
        return localPlayListId;
    }

    public void setLocalPlayListId(int localPlayListId) {
        this.localPlayListId = localPlayListId;
    }

    public int getLocalPlayListMusicId() {
        return localPlayListMusicId;
    }

    public void setLocalPlayListMusicId(int localPlayListMusicId) {
        this.localPlayListMusicId = localPlayListMusicId;
    }

    public int getMusicId() {
        return MusicId;
    }

    public void setMusicId(int MusicId) {
        this.MusicId = MusicId;
    }
}
