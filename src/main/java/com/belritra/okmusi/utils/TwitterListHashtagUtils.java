/*
 * Detects twitter.com hashtag pages, hashtag search links and user list links by regex.
 */
package com.belritra.okmusi.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterListHashtagUtils {
    private static final String TWITTER_PATTERN = "https?://twitter\\.com/(hashtag/|search\\?q=%23|[^/]+/lists/[^\\s]+)";
    public static boolean isTwitterLink(String url) {
        if (url == null) {
            return false;
        }
        Pattern pattern = Pattern.compile(TWITTER_PATTERN);
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
    }
}
