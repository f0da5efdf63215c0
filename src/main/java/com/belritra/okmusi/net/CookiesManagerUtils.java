package com.belritra.okmusi.net;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;

/**
 * Copies WebView login cookies into shared preferences under a key per site, or clears a stale
 * key.
 */
public class CookiesManagerUtils {

    /**
     * Returns true only when a cookie with a recognised login marker was found, and for TikTok
     * only when cmpl_token is also present.
     */
    public static boolean setInstagramCookies(Context context, String url) {
        if (StringUtil.isPlatform(url,"instagram") ||
                StringUtil.isPlatform(url,"https://account.google.com/") ||
                StringUtil.isPlatform(url,"https://myaccount.google.com/")||
                StringUtil.isPlatform(url,"facebook.com")||
                StringUtil.isPlatform(url,"youtube.com")
                ||StringUtil.isPlatform(url,"tiktok.com")
                ||StringUtil.isPlatform(url,"reddit.com")
        ) {
            // A null or empty cookie falls through to return false with nothing written or
            // cleared.
            String cookie = getCookies(url);
            if (!TextUtils.isEmpty(cookie)) {
                L.e("cookie", "found，");
                // This branch is checked first, so a cookie holding both sessionid and SAPISID
                // never reaches the YouTube branch.
                if (cookie.contains("sessionid")) {
                    L.e("含有sessionid的cookie","found");
                    if(StringUtil.isPlatform(url,"instagram")){
                        L.e("INSTAGRAM_COOKIES","saved");
                        SharedPreferencesUtils.setKey(context, "INSTAGRAM_COOKIES", cookie);
                    }
                    // TikTok needs both sessionid and cmpl_token; with sessionid alone the saved
                    // value is blanked and false is returned.
                    if(StringUtil.isPlatform(url,"tiktok.com") && cookie.contains("cmpl_token")){
                        L.e("TIKTOK_COOKIES","saved");
                        SharedPreferencesUtils.setKey(context, "TIKTOK_COOKIES", cookie);
                    }
                    if(StringUtil.isPlatform(url,"tiktok.com") && !cookie.contains("cmpl_token")){
                        SharedPreferencesUtils.setKey(context, "TIKTOK_COOKIES", "");
                        return false;
                    }
                    return true;
                } else if (cookie.contains("SAPISID")&&!cookie.contains("OTZ")) {
                    if (StringUtil.isPlatform(url,"https://account.google.com/")
                            ||StringUtil.isPlatform(url,"https://myaccount.google.com/")
                            ||StringUtil.isPlatform(url,"youtube.com")) {
                        L.e("setYoutubeCookies","saved");
                        // Spaces after semicolons are removed before saving, so readers see
                        // "a=1;b=2".
                        SharedPreferencesUtils.setKey(context, "YOUTUBE_COOKIES", cookie.replace("; ", ";"));
                    }
                    return true;
                }else if (cookie.contains("c_user")){
                    if (StringUtil.isPlatform(url,"facebook.com")) {
                        L.e("FACEBOOK_COOKIES","saved");
                        SharedPreferencesUtils.setKey(context, "FACEBOOK_COOKIES", cookie);
                    }
                    return true;
                }else if (cookie.contains("reddit_session")){
                    if (StringUtil.isPlatform(url,"reddit.com")) {
                        L.e("REDDIT_COOKIES","saved");
                        SharedPreferencesUtils.setKey(context, "REDDIT_COOKIES", cookie);
                    }
                    return true;
                }else if (!cookie.contains("SAPISID")&&cookie.contains("OTZ")){
                    if (StringUtil.isPlatform(url,"https://account.google.com/")
                            ||StringUtil.isPlatform(url,"https://myaccount.google.com/")
                            ||StringUtil.isPlatform(url,"youtube.com")) {
                        SharedPreferencesUtils.setKey(context, "YOUTUBE_COOKIES", "");
                    }
                }
                // These clears run only when no earlier branch returned.
                if(StringUtil.isPlatform(url,"instagram")&&!cookie.contains("sessionid")){
                    SharedPreferencesUtils.setKey(context, "INSTAGRAM_COOKIES", "");
                }
                if(StringUtil.isPlatform(url,"reddit.com")&&!cookie.contains("reddit_session")){
                    SharedPreferencesUtils.setKey(context, "REDDIT_COOKIES", "");
                }


            }
        }
        return false;
    }

    /**
     * Later checks override earlier ones, so the YouTube match wins if several apply; returns ""
     * when none match.
     */
    public static String getCookiesByUrl(String value,Context context) {
            String cookie="";
            if(StringUtil.isPlatform(value.trim(),"instagram")){
                cookie = SharedPreferencesUtils.getKey(context, "INSTAGRAM_COOKIES");
            }
            if(StringUtil.isPlatform(value.trim(),"facebook.com")){
                cookie = SharedPreferencesUtils.getKey(context, "FACEBOOK_COOKIES");
            }
            if(StringUtil.isPlatform(value.trim(),"reddit.com")){
                cookie = SharedPreferencesUtils.getKey(context, "REDDIT_COOKIES");
            }
            if(StringUtil.isTicTok(value.trim())){
                cookie = SharedPreferencesUtils.getKey(context, "TIKTOK_COOKIES");
            }
            if(StringUtil.isYoutube(value.trim())){
                cookie = SharedPreferencesUtils.getKey(context, "YOUTUBE_COOKIES");
            }
            return cookie;
        }

    /**
     * Reads the WebView cookie store; CookieManager returns null when nothing is stored for the
     * URL.
     */
    public static String getCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        return cookie;
    }


}
