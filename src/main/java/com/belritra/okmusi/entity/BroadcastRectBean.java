/*
 * Layout descriptor for a display slot: width and height kept as strings, a Bar key naming the
 * slot, and an int Below. Static predicates classify a Bar value against a fixed set of slot keys.
 * Each one returns false for null or empty input and otherwise requires the whole string to equal
 * its key, ignoring case. Related keys such as home_banner, home_banner_new and home_banner_ads
 * therefore never match each other's predicate.
 */
package com.belritra.okmusi.entity;

import android.text.TextUtils;

public class BroadcastRectBean extends BaseMultiEntity {

    /**
     * Keys are compared with equalsIgnoreCase, so incoming values need not be lower case; HOME_TOP
     * also matches "HOME_TOP".
     */
    private static final String HOME_TOP = "home_top";
    private static final String HOME_BANNER = "home_banner";
    private static final String HOME_BANNER_NEW = "home_banner_new";
    private static final String HOME_BROACAST = "home_broacast";
    private static final String HOME_BANNER_ADS = "home_banner_ads";
    private static final String LIBRARY_TAB = "library_tab";
    private static final String LIBRARY_BANNER = "library_banner";
    private static final String LIBRARY_BANNER_NEW = "library_banner_new";
    private static final String LIBRARY_BANNER_ADS = "library_banner_ads";
    private static final String SEARCH_BANNER = "search_banner";
    private static final String SEARCH_BANNER_ADS = "search_banner_ads";
    private static final String SEARCH_BROACAST = "search_broacast";
    private static final String SEARCH_RESULT_BANNER = "search_result_banner";
    private static final String SEARCH_RESULT_BANNER_ADS = "search_result_banner_ads";
    private static final String MORE_SITES_BANNER_ADS = "more_sites_banner_ads";
    private static final String PLAYLIST_TOP = "playlist_top";
    private static final String PLAYLIST_BANNER = "playlist_banner";
    private static final String SEVEN_BANNER = "seven_banner";
    private static final String ADS_AND_PRO = "ads_and_pro";
    private static final String ADS_AND_PRO_ADS = "ads_and_pro_ads";
    private static final String ADS_AND_PRO_DIALOG = "ads_and_pro_dialog";
    private static final String ME_TOP = "me_top";
    private static final String ME_BANNER = "me_banner";
    private static final String EXIT_APP = "exit_app";
    private static final String EXIT_APP_NEW = "exit_app_new";


    /**
     * Stored as a String, so any numeric layout use has to parse it first, and a non-numeric value
     * is not rejected here.
     */
    private String Width;

    private  String Height;

    private String Bar;

    /**
     * Left unset, this stays at the int default of 0.
     */
    private int Below;

    /**
     * Returns the raw key; pass it to the predicates below to find which slot it names.
     */
    public String getBar() {
        return Bar;
    }

    public void setBar(String bar) {
        Bar = bar;
    }

    public String getWidth() {
        return Width;
    }

    public void setWidth(String width) {
        Width = width;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public int getBelow() {
        return Below;
    }

    public void setBelow(int below) {
        Below = below;
    }


    /**
     * Example: isHomeTop("Home_Top") is true, isHomeTop("home_top ") is false because trailing
     * spaces are not trimmed, and isHomeTop(null) is false.
     */
    public static boolean isHomeTop(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(HOME_TOP);
    }
    /**
     * Exact match only: "home_banner_new" returns false here even though it begins with this key.
     */
    public static boolean isHomeBanner(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(HOME_BANNER);
    }
    public static boolean isHomeBannerNew(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(HOME_BANNER_NEW);
    }
    public static boolean isHomeBannerAds(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(HOME_BANNER_ADS);
    }
    /**
     * The key is spelled home_broacast, so a value spelled "home_broadcast" returns false.
     */
    public static boolean isHomeBroadCast(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(HOME_BROACAST);
    }
    public static boolean isLibraryTab(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(LIBRARY_TAB);
    }
    public static boolean isLibraryBanner(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(LIBRARY_BANNER);
    }

    /**
     * Matches only library_banner_new; isLibraryBanner and isLibraryBannerAds both reject this
     * value.
     */
    public static boolean isLibraryBannerNew(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(LIBRARY_BANNER_NEW);
    }
    public static boolean isLibraryBannerAds(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(LIBRARY_BANNER_ADS);
    }
    public static boolean isSearchBanner(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(SEARCH_BANNER);
    }
    public static boolean isSearchBannerAds(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(SEARCH_BANNER_ADS);
    }

    /**
     * search_result_banner is a separate key from search_banner, so isSearchBanner returns false
     * for it and this method returns false for "search_banner".
     */
    public static boolean isSearchResultBanner(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(SEARCH_RESULT_BANNER);
    }
    public static boolean isSearchResultBannerAds(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(SEARCH_RESULT_BANNER_ADS);
    }
    public static boolean isMoreSitesBannerAds(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(MORE_SITES_BANNER_ADS);
    }
    /**
     * Every key in this class differs from every other even when case is ignored, so any one Bar
     * value satisfies at most one of these predicates.
     */
    public static boolean isPlaylistTop(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(PLAYLIST_TOP);
    }
    public static boolean isPlaylistBanner(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(PLAYLIST_BANNER);
    }
    public static boolean isSevenBanner(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(SEVEN_BANNER);
    }
    /**
     * ads_and_pro, ads_and_pro_ads and ads_and_pro_dialog each have their own predicate, and each
     * predicate accepts only its own key.
     */
    public static boolean isAdsAndPro(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(ADS_AND_PRO);
    }
    public static boolean isAdsAndProAds(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(ADS_AND_PRO_ADS);
    }
    public static boolean isAdsAndProDialog(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(ADS_AND_PRO_DIALOG);
    }
    public static boolean isMeTop(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(ME_TOP);
    }

    /**
     * isExitApp("exit_app_new") is false and isExitAppNew("exit_app") is false, since neither
     * checks for a prefix.
     */
    public static boolean isExitApp(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(EXIT_APP);
    }

    public static boolean isExitAppNew(String bar) {
        if (TextUtils.isEmpty(bar)) {
            return false;
        }
        return bar.equalsIgnoreCase(EXIT_APP_NEW);
    }

}
