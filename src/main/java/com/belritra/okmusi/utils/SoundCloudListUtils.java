/*
 * Recognises https soundcloud.com profile links and their sets, albums, reposts, tracks or
 * popular-tracks pages by regex, returning false for null.
 */
package com.belritra.okmusi.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoundCloudListUtils {
    private static final String SOUND_CLOUD_PATTERN = "^https://soundcloud\\.com/[^/]+(/((sets|albums|reposts|tracks|popular-tracks)(/.*)?))?$|^https://soundcloud\\.com/[^/]+/?$";
    private static final String MODIFIED_PATTERN = "^https://soundcloud\\.com/[^/]+(/(sets|albums|reposts|tracks|popular-tracks)(/.*)?)?$";
    public static boolean isSoundCloudUrl(String url) {
        if (url == null) {
            return false;
        }
        Pattern pattern = Pattern.compile(SOUND_CLOUD_PATTERN);
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
    }
}
