/*
 * Names analytics events and reports each one to Umeng through MobclickAgent and to Firebase
 * Analytics. Most members are complete event-id strings passed straight to dataTrace. Those ending
 * in an underscore are prefixes completed by getAppendDataTrace, and those holding %s or %d are
 * patterns filled by formatDataTrace. init must run with a context before Firebase receives
 * anything, because fireBaseLogEvent returns early while the shared instance is null; Umeng is
 * called regardless. Optional parameters travel as a string map that is copied into a Bundle for
 * Firebase.
 */
package com.belritra.okmusi.config;

import android.content.Context;
import android.os.Bundle;

import com.belritra.okmusi.LinkApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brimevia.lib.log.L;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class DataTrace {

    /**
     * Set only by init; while it is null the Firebase half of every report is silently dropped.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    public final static String SITE = "site";
    /**
     * These prefixes are not complete event ids and are completed with getAppendDataTrace. For
     * example, DATA_TRACE_HOME with "banner" yields "home_banner".
     */
    public final static String DATA_TRACE_MORE_SITES = "more_sites_";
    public final static String DATA_TRACE_HOME = "home_";
    /**
     * Unlike its neighbours this is a pattern, not a prefix. Passing it to getAppendDataTrace
     * would leave a literal %s in the id, so use formatDataTrace instead; with "tab" it yields
     * "me_tab".
     */
    public final static String DATA_TRACE_ME = "me_%s";
    public final static String DATA_TRACE_SEARCH_RESULT = "search_result_";
    public final static String DATA_TRACE_SEARCH_MIDDLE = "search_mid_";
    public final static String DATA_TRACE_PLAYLIST = "playlist_";
    public final static String DATA_TRACE_LIBRARY = "library_";
    public final static String DATA_TRACE_DOWNLOAD = "download_";
    public final static String DATA_TRACE_BUY = "buy_";
    public final static String DATA_TRACE_EXIT_POP = "exit_pop_";
    public final static String DATA_TRACE_SINGLE_DOWNLOAD = "single_download_";
    public final static String DATA_TRACE_LIMIT = "limit_";
    public final static String DATA_TRACE_BANNER = "banner_";
    public final static String DATA_TRACE_LIMIT_END = "limit_end_";
    public final static String DATA_TRACE_OPEN_END = "open_end_";
    public final static String DATA_TRACE_OPEN_TRIAL = "open_trial_";

    /**
     * One-%s patterns for formatDataTrace; DATA_TRACE_AD_BANNER_SHOW_FORMAT with "home" reports
     * "ad_banner_home_show".
     */
    public final static String DATA_TRACE_AD_BANNER_CLICK_FORMAT = "ad_banner_%s_click";
    public final static String DATA_TRACE_AD_BANNER_SHOW_FORMAT = "ad_banner_%s_show";
    public final static String DATA_TRACE_AD_INTERSTITIAL_CLOSE_FORMAT = "ad_interstitial_%s_close";
    public final static String DATA_TRACE_AD_INTERSTITIAL_SHOW_FORMAT = "ad_interstitial_%s_show";

    /**
     * These %d patterns need an integral argument such as Integer or Long, otherwise String.format
     * throws IllegalFormatConversionException. With 2, the first yields "limit_free_dl_show2" and
     * the last "limit_free_dl_show2_watch_ads".
     */
    public final static String DATA_TRACE_LIMIT_FREE_DL_SHOW_FORMAT = "limit_free_dl_show%d";
    public final static String DATA_TRACE_LIMIT_FREE_DL_SHOW_UPGRADE_FORMAT = "limit_free_dl_show%d_upgrade";
    public final static String DATA_TRACE_LIMIT_FREE_DL_SHOW_WATCH_ADS_FORMAT = "limit_free_dl_show%d_watch_ads";

    /**
     * Fixed ids reported exactly as written; they contain no placeholder.
     */
    public final static String DATA_TRACE_LIMIT_FREE_DL_RUNOUT_SHOW = "limit_free_dl_runout_show";
    public final static String DATA_TRACE_LIMIT_FREE_DL_RUNOUT_UPGRADE = "limit_free_dl_runout_upgrade";

    public final static String DATA_TRACE_LIMIT_OPEN_APP_SHOW = "limit_open_app_show";
    public final static String DATA_TRACE_LIMIT_OPEN_APP_UPGRADE = "limit_open_app_upgrade";


    /**
     * The values are upper case while the limit_hd_dl_ and limit_hq_dl_ prefixes below are lower
     * case. Event ids compare case-sensitively, so the two forms are reported as different events.
     */
    public final static String LIMIT_HD_DL_0_SHOW = "LIMIT_HD_DL_0_SHOW";
    public final static String LIMIT_HQ_DL_0_SHOW = "LIMIT_HQ_DL_0_SHOW";

    /**
     * From here on most values are complete ids passed straight to dataTrace. The reported name is
     * the value, not the constant name. Renaming a constant changes nothing downstream, but
     * editing a value starts a new event series in both backends.
     */
    public static final String SEARCH = "search";
    public static final String SEARCH_WORD = "search_word";
    public static final String SEARCH_DL_BATCH_SHOW = "search_dl_batch_show";
    public static final String SEARCH_DL_BATCH_CHANNEL = "search_dl_batch_channel";
    public static final String SEARCH_DL_BATCH_PLAYLIST = "search_dl_batch_playlist";
    public static final String SEARCH_DL_BATCH_UPGRADE = "search_dl_batch_upgrade";
    public static final String SEARCH_DL_BATCH_DOWNLOAD = "search_dl_batch_download";
    public static final String SEARCH_DL_MORE_FORMAT = "search_dl_more_format";
    public static final String SEARCH_DL_ONE_CLICK_DOWNLOAD = "search_dl_one_click_download";

    public static final String SEARCH_RESULT_DL = "search_result_dl";
    public static final String PLAYLIST_ACTIVITY_SHOW = "playlist_activity_show";
    public static final String PLAYLIST_ACTIVITY_CLICK = "playlist_activity_click";
    public static final String PLAYLIST_ACTIVITY_CLICK_UPGRADE = "playlist_activity_click_upgrade";
    public static final String LIFETIME_1_CLICK_UPGRADE = "lifetime_1_click_upgrade";
    /**
     * The reported id is the value "1month_click_upgrade", whatever the constant is called.
     */
    public static final String ONE_MONTH_CLICK_UPGRADE = "1month_click_upgrade";
    public static final String DOWNLOAD_OPTION = "download_option";

    public static final String HOME = "home";
    public static final String HOME_ACTIVITY_SHOW = "home_activity_show";
    public static final String HOME_ACTIVITY_CLICK = "home_activity_click";
    public static final String HOME_ACTIVITY_CLICK_UPGRADE = "home_activity_click_upgrade";

    public static final String MORE_SITES = "more_sites";

    public static final String SEARCH_RESULT_PV = "search_result_pv";
    public static final String SEARCH_RESULT_FILTER = "search_result_filter";
    public static final String SEARCH_RESULT_MORE_CLICK = "search_result_more_click";
    public static final String SEARCH_RESULT_BATCH_DOWNLOAD_CLICK = "search_result_batch_download_click";
    public static final String SEARCH_RESULT_PLAY_ALL = "search_result_play_all";
    public static final String SEARCH_RESULT_BATCH_DOWNLOAD = "search_result_batch_download";
    public static final String SEARCH_RESULT_ADD_TO_PLAYLIST = "search_result_add_to_playlist";
    public static final String SEARCH_RESULT_VIDEO_PLAY = "search_result_video_play";
    public static final String SEARCH_RESULT_SINGLE_PLAY = "search_result_single_play";
    public static final String SEARCH_RESULT_SHORTS = "search_result_shorts";
    public static final String SEARCH_RESULT_VIDEOS = "search_result_videos";
    public static final String SEARCH_RESULT_YT_MUSIC = "search_result_yt_music";
    public static final String SEARCH_RESULT_BANNER_CLICK = "search_result_banner_click";
    /**
     * The value contains "_click" although the constant name does not; reports use the value.
     */
    public static final String SEARCH_RESULT_BANNER_UPGRADE = "search_result_banner_click_upgrade";

    public static final String LIBRARY = "library";
    public static final String POP_SHOW = "pop_show";
    public static final String POP_CLICK = "pop_click";
    public static final String REMOVE_ADS_CLICK = "remove_ads_click";
    public static final String WATCH_ADS_CLICK = "watch_ads_click";

    public static final String SET_LANGUAGE = "set_language";
    public static final String OPEN_APP = "open_app";

    public static final String OPEN_POP_SHOW = "open_pop_show";
    /**
     * These two values end in "_new" while the constant names do not; the suffixed value is what
     * both backends receive.
     */
    public static final String OPEN_POP_CLICK = "open_pop_click_new";
    public static final String OPEN_POP_CLICK_UPGRADE = "open_pop_click_upgrade_new";

    public static final String LIMIT_DURATION_SHOW = "limit_duration_show";
    public static final String LIMIT_HQ_CLICK = "limit_HQ_click";
    public static final String LIMIT_HQ_CLICK_UPGRADE = "limit_HQ_click_upgrade";
    public static final String LIMIT_HD_CLICK = "limit_HD_click";
    public static final String LIMIT_HD_CLICK_UPGRADE = "limit_HD_click_upgrade";

    public static final String LIMIT_3_TIMES_SHOW = "limit_3_times_show";
    public static final String LIMIT_3_TIMES_CLICK = "limit_3_times_click";
    public static final String LIMIT_3_TIMES_CLICK_UPGRADE = "limit_3_times_click_upgrade";
    public static final String LIMIT_DURATION_CLICK = "limit_duration_click";
    public static final String LIMIT_DURATION_CLICK_UPGRADE = "limit_duration_click_upgrade";
    public static final String LIMIT_EXPIRED_SHOW = "limit_expired_show";

    /**
     * Prefixes completed with getAppendDataTrace; LIMIT_HD_DL_ plus "show" yields
     * "limit_hd_dl_show".
     */
    public static final String LIMIT_HD_DL_ = "limit_hd_dl_";
    public static final String LIMIT_HQ_DL_ = "limit_hq_dl_";

    public static final String LIMIT_GENERAL_DL_0_SHOW = "limit_general_dl_0_show";

    /**
     * A prefix like LIMIT_HD_DL_; LIMIT_GENERAL_DL_ plus "3" yields "limit_general_dl_3".
     * LIMIT_GENERAL_DL_0_SHOW just above is already a full id and is passed as is.
     */
    public static final String LIMIT_GENERAL_DL_ = "limit_general_dl_";

    public static final String SPEEDUP_SHOW = "speedup_show";
    public static final String SPEEDUP_CLICK = "speedup_click";
    public static final String SPEEDUP_OPEN = "speedup_open";
    public static final String SPEEDUP_CLOSE = "speedup_close";

    public static final String DATA_TRACE_UPGRADE_TO_PRO = "upgrade_to_pro";

    public static final String SEARCH_MID_PV = "search_mid_pv";
    public static final String SEARCH_MID_BANNER_CLICK = "search_mid_banner_click";
    public static final String SEARCH_MID_BANNER_CLICK_UPGRADE = "search_mid_banner_click_upgrade";
    public static final String ADD_TO_PLAYLIST_ONLINE = "add_to_playlist_online";
    public static final String ADD_TO_PLAYLIST_OFFLINE = "add_to_playlist_offline";
    public static final String PL_PLAYALL = "pl_playall";

    public static final String LIBRARY_DL_SETTING = "library_dl_setting";
    public static final String LIBRARY_NO_FILES_FEEDBACK = "library_no_files_feedback";
    public static final String LIBRARY_NO_FILES_HOW_TO_DL = "library_no_files_how_to_dl";
    public static final String LIBRARY_BANNER_CLICK = "library_banner_click";
    public static final String LIBRARY_BANNER_CLICK_UPGRADE = "library_banner_click_upgrade";
    public static final String LIBRARY_POP_SHOW = "library_pop_show";
    public static final String LIBRARY_POP_CLICK = "library_pop_click";
    public static final String LIBRARY_POP_CLICK_UPGRADE = "library_pop_click_upgrade";
    public static final String LIBRARY_POP_SHOW2 = "library_pop_show2";
    public static final String LIBRARY_POP_CLICK2 = "library_pop_click2";

    public static final String HOME_PLAY_ALL = "home_play_all";
    public static final String HOME_MORE_CLICK = "home_more_click";
    public static final String HOME_MORE_SITES_CLICK = "home_more_sites_click";
    public static final String HOME_SINGLE_PALY = "home_single_paly";
    public static final String HOME_ADD_TO_PLAYLIST = "home_add_to_playlist";
    public static final String HOME_FEEDBACK = "home_feedback";
    public static final String HOME_MUSIC_WORDS = "home_music_words";
    public static final String HOME_DL = "home_dl";
    public static final String HOME_BANNER_CLICK = "home_banner_click";
    public static final String HOME_BANNER_CLICK_UPGRADE = "home_banner_click_upgrade";
    public static final String HOME_POP_SHOW = "home_pop_show";
    public static final String HOME_POP_CLICK = "home_pop_click";

    public static final String LIMIT_HQ_SHOW = "limit_HQ_show";
    public static final String LIMIT_HD_SHOW = "limit_HD_show";

    public static final String LIMIT_ACTIVITY_CLICK = "limit_activity_click";
    public static final String LIMIT_ACTIVITY_CLICK_UPGRADE = "limit_activity_click_upgrade";
    public static final String LIMIT_ACTIVITY_SHOW = "limit_activity_show";
    public static final String BANNER_CLICK = "banner_click";
    public static final String BANNER_CLICK_UPGRADE = "banner_click_upgrade";

    /**
     * As with OPEN_POP_CLICK, these values carry a "_new" suffix that the names lack.
     */
    public static final String LIMIT_EXPIRED_CLICK_UPGRADE = "limit_expired_click_upgrade_new";
    public static final String LIMIT_EXPIRED_CLICK = "limit_expired_click_new";

    public static final String LIMIT_END_POP_SHOW = "limit_end_pop_show";
    public static final String LIMIT_END_CLICK_BUY = "limit_end_click_buy";

    public static final String LIMIT_END_CLICK_CLOSE = "limit_end_click_close";
    public static final String LIMIT_END_CLICK_LOGIN = "limit_end_click_login";

    public static final String EXIT_POP_SHOW = "exit_pop_show";
    public static final String EXIT_POP_CLICK_UPGRADE = "exit_pop_click_upgrade";
    public static final String EXIT_POP_CLICK = "exit_pop_click";

    public static final String ME_ACTIVITY_SHOW = "me_activity_show";
    public static final String ME_ACTIVITY_CLICK = "me_activity_click";
    public static final String ME_ACTIVITY_CLICK2 = "me_activity_click2";
    public static final String ME_ACTIVITY_CLICK_UPGRADE = "me_activity_click_upgrade";
    public static final String ME_ACTIVITY_CLICK_UPGRADE2 = "me_activity_click_upgrade2";
    public static final String ME_ACTIVITY_SHOW2 = "me_activity_show2";
    public static final String ME_SHARE_CLICK = "me_share_click";
    public static final String ME_COPY_CLICK = "me_copy_click";

    public static final String URL_CLICK = "url_click";
    public static final String URL_USER_LOGIN = "url_user_login";
    public static final String BUY_NOW = "buy_now";
    public static final String PASTE_URL_POPUP = "paste_url_popup";
    public static final String RENAME_BF_DOWNLOAD = "rename_bf_download";
    public static final String OTHER_COPY_CLICK = "other_copy_click";
    public static final String OTHER_SHARE_CLICK = "other_share_click";
    public static final String RESOURCE_PACK_LOAD = "resource_pack_load";
    public static final String RESOURCE_PACK_LOAD_SUCCESS = "resource_pack_load_success";
    public static final String AD_CLICK_UPGRADE = "ad_click_upgrade";
    public static final String AD_CLICK_LOGIN = "ad_click_login";
    public static final String CLICK_BUY = "click_buy";
    public static final String CLICK_TRIAL = "click_trial";
    public static final String CLICK_LOGIN = "click_login";
    public static final String CLICK_CLOSE = "click_close";//关闭弹窗
    public static final String AD_FREE_SHOW = "ad_free_show";
    public static final String UPGRADE1_CLICK = "upgrade1_click";
    public static final String UPGRADE2_CLICK = "upgrade2_click";
    public static final String UPGRADE3_CLICK = "upgrade3_click";
    public static final String POP_UP1_SHOW = "pop_up1_show";
    public static final String POP_UP2_SHOW = "pop_up2_show";
    public static final String POP_UP3_SHOW = "pop_up3_show";
    public static final String PLAYER_SHARE_CLICK = "player_share_click";
    public static final String PLAYER_SHARE_CLICK2 = "player_share_click2";
    public static final String FREE_DL_SHOW = "free_dl_show";
    public static final String COMPLETE_OPEN = "complete_open";
    public static final String COMPLETE_PLAY = "complete_play";
    public static final String POPUP_URL_DETECT_SHOW = "popup_url_detect_show";
    public static final String POPUP_URL_DETECT_CLICK = "popup_url_detect_click";
    public static final String POPUP_DOWNLOAD_QUERY = "popup_download_query";
    public static final String POPUP_DOWNLOAD_QUERY_CLIPS = "popup_download_query_clips";
    public static final String POPUP_DOWNLOAD_QUERY_PLAYLISTS = "popup_download_query_playlists";
    public static final String RESOURCE_PACK_SHOW = "resource_pack_show";
    public static final String RESOURCE_PACK_CLICK_EXPLORE = "resource_pack_click_explore";
    public static final String RESOURCE_PACK_CLICK_DOWNLOAD = "resource_pack_click_download";

    public static final String LIMIT_BATCH_DOWNLOAD_SHOW = "limit_batch_download_show";
    public static final String LIMIT_BATCH_DOWNLOAD_CLICK_UPGRADE = "limit_batch_download_click_upgrade";
    public static final String LIMIT_BATCH_DOWNLOAD_CLICK = "limit_batch_download_click";


    /**
     * Double-checked lazy creation. Only the context of the first call is used; later contexts are
     * ignored once the instance exists. The instance is returned so callers can configure it
     * directly.
     */
    public static FirebaseAnalytics init(Context context) {
        if (mFirebaseAnalytics == null) {
            synchronized (DataTrace.class) {
                if (mFirebaseAnalytics == null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                }
            }
        }
        return mFirebaseAnalytics;
    }

    /**
     * Picks the Umeng onEvent overload by whether a map is given, then hands the same id and map
     * to Firebase. Umeng is reported first, and a Firebase drop caused by a missing init does not
     * affect it.
     */
    public static void dataTrace(Context context, String id, Map<String, String> map) {
        if (map != null) {
            MobclickAgent.onEvent(context, id, map);
        } else {
            MobclickAgent.onEvent(context, id);
        }
        fireBaseLogEvent(id, map);
        L.e("dataTrace", id + ",channel-->");
    }

    /**
     * Each map entry becomes a string parameter in a new Bundle, and a null map logs the event
     * with no parameters. Nothing is logged if init has not run.
     */
    public static void fireBaseLogEvent(String event, Map<String, String> map) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        if (map != null) {
            Bundle bundle = new Bundle();
            for (String key : map.keySet()) {
                bundle.putString(key, map.get(key));
            }
            mFirebaseAnalytics.logEvent(event, bundle);
        } else {
            mFirebaseAnalytics.logEvent(event, null);
        }
        L.e("fireBaseLogEvent", event + ",channel-->");
    }

    /**
     * Plain concatenation with no separator, so the prefix must carry its own underscore:
     * DATA_TRACE_BUY plus "click" gives "buy_click", but "buy" plus "click" would give "buyclick".
     * A null argument appears as the text "null".
     */
    public static String getAppendDataTrace(String postfix1, String postfix2) {
        return postfix1 + postfix2;
    }
    /**
     * Builds the id from a one-placeholder pattern and reports it with the application context, so
     * callers need no Context of their own. The raw-typed map is passed on unchanged. Its keys
     * must be strings, or the loop in fireBaseLogEvent throws ClassCastException.
     */
    public static void formatDataTrace(String format, Object arg, Map map){
        String dataTrace = String.format(format, arg);
        DataTrace.dataTrace(LinkApplication.getApplication(), dataTrace, map);
    }
}
