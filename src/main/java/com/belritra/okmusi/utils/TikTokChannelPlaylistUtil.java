/*
 * Sorts TikTok links by regex into account pages, other list links and single videos. It also
 * strips a trailing tab suffix to give the bare account address.
 */
package com.belritra.okmusi.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TikTokChannelPlaylistUtil {

    public static boolean isTikTokAccountUrl(String url) {
        if (url == null)
            return false;

        String regex = "^https?:\\/\\/(?:www\\.)?tiktok\\.com\\/\\@([A-Za-z0-9._]+)(\\/(videos|favorites|like))?\\/?$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
    }

    public static boolean isTikTokHashtagOrPlaylistUrl(String url)
    {
        if (url == null)
            return false;

        String regex = "";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
    }

    public static String trimTiktokUrlSuffix(String url) {
        if (url == null || url.isEmpty()) return url;

        String[] suffixes = {"/like", "/videos", "/favorites"};

        for (String suffix : suffixes) {
            if (url.endsWith(suffix)) {
                int lastSlashIndex = url.lastIndexOf("/");
                if (lastSlashIndex != -1) {
                    return url.substring(0, lastSlashIndex);
                }
            }
        }

        return url;
    }

    /**
     * An instance method, unlike the others. It requires the whole string to be a full-site link
     * with /video/ followed by digits, or a vm short link with one word path.
     */
    public boolean isTikTokUrl(String url) {
        String regex = "^(https?://)(www\\.)?tiktok\\.com/(.*)/video/\\d+|^(https?://)(vm\\.)?tiktok\\.com/\\w+$";
        return url.matches(regex);
    }

}
