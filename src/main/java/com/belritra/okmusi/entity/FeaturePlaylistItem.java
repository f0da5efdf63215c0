/*
 * The four strings are set only by the constructor and never change. Only the cover source and
 * caption can be read back, while href and url are just stored.
 */
package com.belritra.okmusi.entity;

/**
 * One cover of the featured playlists row: cover image, links and caption.
 */
public class FeaturePlaylistItem extends BaseMultiEntity {

    private String src;
    private String href;
    private String url;
    private String text;

    public FeaturePlaylistItem(String src, String href, String url, String text) {
        this.src = src;
        this.href = href;
        this.url = url;
        this.text = text;
    }

    public String getSrc() {
        return src;
    }

    public String getText() {
        return text;
    }
}
