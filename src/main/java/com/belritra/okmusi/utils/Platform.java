/*
 * Holds platform name constants and substring checks that sort a link into a YouTube video,
 * playlist or video-with-list.
 */
package com.belritra.okmusi.utils;

import com.brimevia.lib.utils.StringUtil;

public class Platform {

    public static final String YOUTUBE = "youtube";
    public static final String SOUNDCLOUD = "soundcloud";
    public static final String INSTAGRAM = "instagram";
    public static final String MIXCLOUD = "mixcloud";
    public static final String ARCHIVE = "archive";
    public static final String _4SHARED = "";
    public static final String JAMENDO = "jamendo";
    public static final String AUDIOMACK = "audiomack";
    public static final String FACEBOOK = "facebook";


    /**
     * Returns true only for text that passes StringUtil.isUrl and also contains a list= parameter.
     */
    public static boolean isYoutubeSingleAndEntireList(String url) {
        if (!StringUtil.isUrl(url))
            return false;

        if (url.contains("") && url.contains("list="))
            return true;

        return false;
    }


    /**
     * Unlike isYoutubeSingleAndEntireList, this runs no URL validation first.
     */
    public static boolean isYoutubeSingleVideo(String url) {
        if (url.contains(""))
            return true;

        return false;
    }

    /**
     * Only checks for a playlist= substring anywhere in the text.
     */
    public static boolean isYoutubePurePlaylist(String url) {
        if (url.contains("playlist="))
            return true;

        return false;
    }

}
