/*
 * Pairs a raw response string with the MusicContent.MusicItem it goes with, as a KyoBaseBean.
 */
package com.belritra.okmusi.entity;

import com.belritra.okmusi.music.MusicContent;

public class MusicParseData extends KyoBaseBean {
    private String response;
    private MusicContent.MusicItem musicItem;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public MusicContent.MusicItem getMusicItem() {
        return musicItem;
    }

    public void setMusicItem(MusicContent.MusicItem musicItem) {
        this.musicItem = musicItem;
    }

    public MusicParseData(String response, MusicContent.MusicItem musicItem) {
        this.response = response;
        this.musicItem = musicItem;
    }

    /**
     * Leaves both fields null until the setters fill them.
     */
    public MusicParseData() {

    }
}
