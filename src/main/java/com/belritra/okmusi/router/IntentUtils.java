/*
 * Holds the string keys and custom action names that components use to pass data and commands
 * through Intents, plus two stateless helpers. One helper copies text to the clipboard. The other
 * starts a service by whichever call suits the device's Android version.
 */
package com.belritra.okmusi.router;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class IntentUtils {

    /**
     * Keys for Intent extras; the sender and the receiver must use the same constant, because the
     * key is matched only by its exact string value.
     */
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_URL_MEDIA_URL = "EXTRA_URL_MEDIA_URL";
    public static final String EXTRA_BATCH_URL = "EXTRA_BATCH_URL";
    public static final String EXTRA_BATCH_URL_TYPE = "EXTRA_BATCH_URL_TYPE";
    public static final String EXTRA_BATCH_DOWNLOAD = "EXTRA_BATCH_DOWNLOAD";
    public static final String EXTRA_BATCH_LOAD_MORE = "EXTRA_BATCH_LOAD_MORE";
    public static final String EXTRA_HINT = "EXTRA_HINT";
    public static final String EXTRA_SEARCH_DETAIL = "EXTRA_SEARCH_DETAIL";
    public static final String EXTRA_AUTO_SEARCH = "EXTRA_AUTO_SEARCH";
    public static final String EXTRA_KEYWORD = "EXTRA_KEYWORD";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_FILE_ID = "EXTRA_FILE_ID";
    public static final String EXTRA_FLAG = "EXTRA_FLAG";
    public static final String EXTRA_FLAG_MESSAGE = "EXTRA_FLAG_MESSAGE";
    public static final String EXTRA_FLAG_AUTO_CLOSE = "EXTRA_FLAG_AUTO_CLOSE";
    public static final String EXTRA_PARAMS = "EXTRA_PARAMS";
    public static final String EXTRA_COUPON = "EXTRA_COUPON";
    public static final String EXTRA_COUPON_DISCOUNT = "EXTRA_COUPON_DISCOUNT";
    public static final String EXTRA_REGISTOR = "EXTRA_REGISTOR";
    public static final String EXTRA_FEEDBACK_FAIL_TYPE = "EXTRA_FEEDBACK_FAIL_TYPE";
    public static final String EXTRA_FEEDBACK_FAIL_VIDEOURL = "EXTRA_FEEDBACK_FAIL_VIDEOURL";
    public static final String EXTRA_FEEDBACK_ERRORCODE = "EXTRA_FEEDBACK_ERRORCODE";
    public static final String EXTRA_BATCH_LOAD_LIST = "EXTRA_BATCH_LOAD_LIST";
    /**
     * Action strings, unlike the extra keys, embed the package name; an intent filter or receiver
     * must match the full string exactly for the intent to reach it.
     */
    public static final String ACTION_SHOW_DOWNLOAD_MSG = "android.intent.action.com.belritra.okmusi.action_show_download_msg";

    public static final String EXTRA_FLOAT_PLAY = "EXTRA_FLOAT_PLAY";
    public static final String EXTRA_DOWNLOAD_INTRODUCTION = "EXTRA_DOWNLOAD_INTRODUCTION";
    public static final String EXTRA_INIT_FRAGMENT = "EXTRA_INIT_FRAGMENT";
    public final static String EXTRA_DISCOVER_PARAMS = "EXTRA_DISCOVER_PARAMS";
    public final static String EXTRA_AUTO_PARSE_DOWNLOAD = "EXTRA_AUTO_PARSE_DOWNLOAD";
    public final static String EXTRA_GOOGLE_PUSH_DATA = "EXTRA_GOOGLE_PUSH_DATA";
    public final static String EXTRA_SEEK_TO = "EXTRA_SEEK_TO";

    /**
     * Extra key the router uses; its value type is defined by whoever puts and reads it.
     */
    public static final String EXTRA_ROUTER = "EXTRA_ROUTER";


    public static final String ACTION_SHOW_FLOAT_VIDEO = "android.intent.action.com.belritra.okmusi.action_show_float_video";
    public static final String ACTION_PAUSE_FLOAT_VIDEO = "android.intent.action.com.belritra.okmusi.action_pause_float_video";
    public static final String ACTION_RESUME_FLOAT_VIDEO = "android.intent.action.com.belritra.okmusi.action_resume_float_video";
    public static final String ACTION_CLOSE_FLOAT_VIDEO = "android.intent.action.com.belritra.okmusi.action_close_float_video";
    public static final String ACTION_SET_FLOAT_VIDEO_MSG = "android.intent.action.com.belritra.okmusi.action_set_float_video_msg";
    public static final String ACTION_SHOW_MESSAGE = "android.intent.action.com.belritra.okmusi.action_show_message";
    public static final String ACTION_SHOW_SEARCH_TIP = "android.intent.action.com.belritra.okmusi.action_show_search_tip";

    public static final String ACTION_PAUSE_MUSIC= "android.intent.action.com.belritra.okmusi.action_pause_music";

    /**
     * Puts the given text on the system clipboard as plain text, replacing whatever clip was there
     * before.
     */
    public static void copy(Context context, String text){
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is only a description of the clip; paste targets read the text itself.
        ClipData clipData = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Starts the service given by the intent, choosing the call by API level.
     */
    public static void startService(Context context, Intent intent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 (API 26) on, a service started this way must call startForeground
            // soon after it starts, or the system stops it and raises an error.
            context.startForegroundService(intent);
        } else {
            // Older versions have no foreground-start call, so a plain start is used.
            context.startService(intent);
        }
    }
}
