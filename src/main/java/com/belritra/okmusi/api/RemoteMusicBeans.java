/*
 * Read-only holder pairing a playlist id with its list of MusicBean songs. It has no setters, so
 * the getters return whatever was filled in from outside, or null.
 */
package com.belritra.okmusi.api;

import java.util.List;

/**
 * The songs of one remote playlist, as /playlist/getPlaylistMusics lists them.
 */
public class RemoteMusicBeans {

    private String PlaylistId;
    private List<MusicBean> Musics;

    public String getPlaylistId() {
        return PlaylistId;
    }

    public List<MusicBean> getMusics() {
        return Musics;
    }
}
