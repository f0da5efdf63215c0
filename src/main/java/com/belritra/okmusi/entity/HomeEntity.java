/*
 * Home screen payload grouping three SitesEntity slots, a daily lyric quote, a published playlist,
 * two suggestion lists of different element types, recommended searches and a site list. Every
 * field starts null and each getter returns the stored reference, so a caller must null-check it,
 * and any change to a returned list is seen here. Its own item type starts at 0 through the
 * no-argument BaseMultiEntity constructor.
 */
package com.belritra.okmusi.entity;

import com.belritra.okmusi.entity.search.ContentBean;
import com.belritra.okmusi.entity.search.TipsBean;

import java.util.List;

public class HomeEntity extends BaseMultiEntity {

    /**
     * sites, sites_new and after_the_sites are independent references; setting one leaves the
     * others unchanged.
     */
    private SitesEntity sites;
    private SitesEntity sites_new;
    private SitesEntity after_the_sites;
    private LyricQuoteEntity dailyLyric;
    private FeaturePlaylistEntity publishPlaylist;
    /**
     * suggestion holds SearchSuggestionEntity items while suggestionNew holds TipsBean items, so
     * the two lists are filled and read separately.
     */
    private List<SearchSuggestionEntity> suggestion;
    private List<TipsBean> suggestionNew;
    private List<ContentBean> recommendSearch;
    private List<MoreSiteEntity> siteList;


    public SitesEntity getSites() {
        return sites;
    }

    public void setSites(SitesEntity sites) {
        this.sites = sites;
    }

    public SitesEntity getSites_new() {
        return sites_new;
    }

    public void setSites_new(SitesEntity sites_new) {
        this.sites_new = sites_new;
    }

    public SitesEntity getAfter_the_sites() {
        return after_the_sites;
    }

    public void setAfter_the_sites(SitesEntity after_the_sites) {
        this.after_the_sites = after_the_sites;
    }

    public LyricQuoteEntity getDailyLyric() {
        return dailyLyric;
    }

    public void setDailyLyric(LyricQuoteEntity dailyLyric) {
        this.dailyLyric = dailyLyric;
    }

    /**
     * The returned playlist reports item type 4 through its own override, unlike this entity.
     */
    public FeaturePlaylistEntity getPublishPlaylist() {
        return publishPlaylist;
    }

    public void setPublishPlaylist(FeaturePlaylistEntity publishPlaylist) {
        this.publishPlaylist = publishPlaylist;
    }

    public List<SearchSuggestionEntity> getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(List<SearchSuggestionEntity> suggestion) {
        this.suggestion = suggestion;
    }

    public List<MoreSiteEntity> getSiteList() {
        return siteList;
    }

    public void setSiteList(List<MoreSiteEntity> siteList) {
        this.siteList = siteList;
    }

    public List<TipsBean> getSuggestionNew() {
        return suggestionNew;
    }

    public void setSuggestionNew(List<TipsBean> suggestionNew) {
        this.suggestionNew = suggestionNew;
    }

    public List<ContentBean> getRecommendSearch() {
        return recommendSearch;
    }

    public void setRecommendSearch(List<ContentBean> recommendSearch) {
        this.recommendSearch = recommendSearch;
    }
}
