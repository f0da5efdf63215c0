/*
 * Data holder for the more-sites screen. Each category name has its sites, and each site is a
 * SitesBean row that a multi-type list tells apart by item type 6. Both classes have a settable
 * sites list, so code can replace a category's list or attach a group of related sites to a row.
 */
package com.belritra.okmusi.entity;

import java.util.List;

/**
 * One category of the more-sites screen ("all" first) with its sites, as the home data's
 * siteList gives them.
 */
public class MoreSiteEntity {

    private String type;
    /**
     * Null until parsed or set; setSites replaces the whole list rather than adding to it.
     */
    private List<SitesBean> sites;

    public String getType() {
        return type;
    }

    public List<SitesBean> getSites() {
        return sites;
    }

    public void setSites(List<SitesBean> sites) {
        this.sites = sites;
    }

    /**
     * A site row (view type 6). type 2 or 4 means release holds the JSON of its update notes;
     * sortType orders sites within a letter, highest first. sites is filled locally with the
     * group shown as tags in the row.
     */
    public static class SitesBean extends BaseMultiEntity {
        private String name;
        private String url;
        private String pinyin;
        private int type;
        private int sortType;
        private String release;
        /**
         * Same type as the row itself, so a row can carry other rows; null unless setSites is
         * called.
         */
        private List<SitesBean> sites;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getPinyin() {
            return pinyin;
        }

        public int getType() {
            return type;
        }

        public int getSortType() {
            return sortType;
        }

        public String getRelease() {
            return release;
        }

        public List<SitesBean> getSites() {
            return sites;
        }

        public void setSites(List<SitesBean> sites) {
            this.sites = sites;
        }

        @Override
        public int getItemType() {
            return 6;
        }
    }
}
