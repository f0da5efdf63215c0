/*
 * Sorts YouTube links into playlists, channel pages, special feeds and videos, and normalizes
 * channel links. Some checks parse the link with Uri and read its query parameters. Others match
 * the whole string against a regular expression. interceptChannelLinkUrl and trimUrlSuffix both
 * reduce a channel link to its home page: the first cuts anything after an @handle, the second
 * removes one known tab suffix.
 */
package com.belritra.okmusi.utils;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeChannelPlaylistUtil {
    // 检测 YouTube 播放列表链接

    public static boolean isYoutubePlaylistLink(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath(); // "/playlist"
        String listId = uri.getQueryParameter("list");
        String videoId = uri.getQueryParameter("v");
        // The WL and LL lists are excluded before any other test, so such links always return
        // false here.
        if ( !"WL".equals(listId) && !"LL".equals(listId)){//排除稍后播放，我喜欢的
            // A link with a list parameter counts as a playlist when its path contains /playlist
            // and it has no v parameter. A link with both list and v counts whatever its path is.
            // Example: watch?v=abc&list=PL1 returns true through the second branch.
            if (path != null && path.contains("/playlist") && listId != null && videoId == null) {
                return true;
            } else if (listId != null && videoId != null) {//视频与播放列表
                return true;
            }
        }
        return false;
    }

    // YouTube 频道或用户链接的正则表达式
    private static final String CHANNEL_URL_REGEX =
            "^https?://(www\\.)?youtube\\.com/(c|channel|user)/[\\w\\p{L}\\p{N}_-]+(/.*)?$|" +
                    "^https?://(www\\.)?youtube\\.com/@[\\w\\p{L}\\p{N}_-]+(/.*)?$";

    /**
     * 检查 URL 是否为 YouTube 频道主页链接
     *
     * @param url 要检查的 URL
     * @return true 如果是频道主页链接，否则 false
     */
    public static boolean isYouTubeChannel(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Pattern pattern = Pattern.compile(CHANNEL_URL_REGEX);
        Matcher matcher = pattern.matcher(url);
        return matcher.matches();
    }

    /***
     * 截取 @ 频道链接的主页部分，未匹配时返回原链接
     */
    public static String interceptChannelLinkUrl(String inputUrl){
        String regex = "(https?://[^/]+/@[^/]+)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(inputUrl);
        if (matcher.find()) {
            String extractedUrl = matcher.group();
            return extractedUrl;
        }
        return inputUrl;
    }

    public static String trimUrlSuffix(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        // The loop returns at the first matching suffix and cuts only the last path segment.
        // Example: .../@name/videos becomes .../@name. Since every suffix starts with "/",
        // lastIndexOf finds a slash whenever endsWith matched.
        String suffix[] = {"/shorts","/videos","/streams","/community","/about","/playlists","/channels"};//不要"/featured",
        for (int i = 0; i < suffix.length; i++) {
            if (url.endsWith(suffix[i])){
                int lastIndex = url.lastIndexOf("/");
                if (lastIndex != -1) {
                    return url.substring(0, lastIndex);
                }
            }
        }
        return url; // 如果没有任何需要修剪的条件，返回原URL
    }
    public static boolean isYouTubeSpecialList(String url) {
        if (url == null) return false;
        // 常见的 YouTube 特殊列表类型
        String suffix[] = {"/results?search_query=",//搜索
                "/feed/explore",//https://www.youtube.com/feed/explore 流行发现
                "/feed/history",//播放记录
                "/feed/trending",//https://www.youtube.com/feed/trending 流行发现
                "/feed/library",
                "/feed/subscriptions",
                "https://www.youtube.com/hashtag",
                "https://music.youtube.com/search?"};
        for (int i = 0; i < suffix.length; i++) {
            // These are plain substring tests, so a match anywhere in the link counts, including
            // inside a query.
            if (url.contains(suffix[i])) {
                return true;
            }
        }
        // 判断常见的 YouTube 特殊列表 URL
        return url.equals("https://www.youtube.com/playlist?list=WL") || // 稍后观看
                url.equals("https://www.youtube.com/playlist?list=LL");    // 喜欢的视频
    }

    /**
     * 检查抓取的连接是否指向某个 YouTube Music 频道
     * @param url 需要检查的URL
     * @return 如果URL指向有效频道则返回true，否则返回false
     */
    public static boolean isValidYouTubeMusicChannelUrl(String url) {
        // 定义YouTube音乐频道URL的正则表达式
        String youtubeMusicChannelRegex = "^https:\\/\\/music\\.youtube\\.com\\/channel\\/[a-zA-Z0-9_-]+$";
        // 使用正则表达式匹配URL
        return Pattern.matches(youtubeMusicChannelRegex, url);
    }

    /**
     * The pattern must match the entire string and ignores letter case.
     */
    public static boolean isYouTubeSingleVideoUrl(String url) {
        if (url == null) {
            return false;
        }
        String regex = "^(https?://)?(?:m\\.)?(?:www\\.)?((?:youtube\\.com/)(?:watch\\?.*v=|v/embed/" +
                "shorts/user/[\\w-]+/?" +
                "channel/[\\w-]+/?" +
                "c/[\\w-]+/?" +
                ")|\\?.*v=)?(youtu\\.be/)?([\\w-]+)([&?].*)*$";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        return matcher.matches();
    }

    public static boolean isYouTubeVideoUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }

        // 定义 YouTube 视频链接的正则表达式
        String regex = "^(https?:\\/\\/)?(www\\.)?(youtube\\.com\\/watch\\?v=|youtu\\.be\\/)([a-zA-Z0-9_-]{11})([&?].*)?$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);

        // 如果链接匹配正则表达式，则返回 true，否则返回 false
        return matcher.matches();
    }

    /**
     * 判断一个 YouTube 链接是否既是单个视频又是播放列表中的某个视频
     * @param url 待检查的链接
     * @return 如果是单个视频并且属于播放列表的视频则返回 true，否则返回 false
     */
    public static boolean isVideoWithPlaylist(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }

        try {
            // 解析 URL
            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            // This is a substring test on the host, so subdomains such as m.youtube.com or
            // music.youtube.com also pass.
            if (host == null || (!host.contains("youtube.com") && !host.contains("youtu.be"))) {
                return false;
            }

            // 检查视频 ID (v 参数)
            String videoId = uri.getQueryParameter("v");
            // 检查播放列表 ID (list 参数)
            String playlistId = uri.getQueryParameter("list");

            // 如果既有视频ID，又有播放列表ID，则是播放列表中的某个视频
            return videoId != null && !videoId.isEmpty() && playlistId != null && !playlistId.isEmpty();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
