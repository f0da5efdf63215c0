/*
 * The view type comes from the constructor rather than a fixed override, so one class serves every
 * kind of row in the site-updates list. url may be null for rows that are not sites.
 */
package com.belritra.okmusi.entity;

/**
 * One row of the site-updates list: its view type, the text shown and, for a site row, its link.
 */
public class SiteDetailEntity extends BaseMultiEntity {

    private String content;

    private String url;

    public SiteDetailEntity(int type, String content, String url) {
        super(type);
        this.content = content;
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
