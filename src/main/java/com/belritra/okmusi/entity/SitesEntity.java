/*
 * Grid row of sites for the home list. getItemType always answers 2, so the list draws it with the
 * grid layout, and main_url points to the full listing.
 */
package com.belritra.okmusi.entity;

import java.util.List;

/**
 * Site grid row (view type 2) with the page that lists them all.
 */
public class SitesEntity extends BaseMultiEntity {

    private String main_url;
    private List<SiteEntity> sites;

    public String getMain_url() {
        return main_url;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    public List<SiteEntity> getSites() {
        return sites;
    }

    public void setSites(List<SiteEntity> sites) {
        this.sites = sites;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
