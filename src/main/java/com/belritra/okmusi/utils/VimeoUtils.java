/*
 * Classifies a link as a Vimeo channel or group page. It does this by matching only the parsed URL
 * path, so the host, query and fragment play no part.
 */
package com.belritra.okmusi.utils;

import android.net.Uri;

public class VimeoUtils {



    /**
     * 判断是否是 Vimeo 频道链接（/channels/xxxxx）
     */
    public static boolean isVimeoChannel(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // The path must be exactly one segment under /channels. A trailing slash or any extra
        // segment fails the match, and so does a link with no path.
        return path != null && path.matches("^/channels/[^/]+$");
    }

    /**
     * 判断是否是 Vimeo 小组链接（/groups/xxxxx）
     */
    public static boolean isVimeoGroup(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return path != null && path.matches("^/groups/[^/]+$");
    }

    /**
     * 是否是有效的频道或小组链接
     */
    public static boolean isValidVimeoUrl(String url) {
        return isVimeoChannel(url) || isVimeoGroup(url);
    }
}
