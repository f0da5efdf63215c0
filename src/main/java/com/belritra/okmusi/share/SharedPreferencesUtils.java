/*
 * All values live in one private preferences file reached through getPreferences, and every write
 * uses commit, so it blocks the calling thread until the value is saved. String values go through
 * setKey and getKey under keys the caller chooses. The flags use fixed key names and default to
 * true, so each reads true until it is set to false.
 */
package com.belritra.okmusi.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.belritra.okmusi.LinkApplication;

/**
 * The app's settings and small saved values, as strings under fixed keys ("" when unset), plus a
 * few flags of the first use.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "share_data";

    /**
     * A null context (DataBaseManager's work threads pass one) reads the application's values.
     */
    private static SharedPreferences getPreferences(Context context) {
        // The application context is used even when a screen is passed, so the values never depend
        // on which screen asks.
        Context app = context == null ? LinkApplication.getApplication() : context.getApplicationContext();
        return app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setKey(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * The value saved under key, or "" when there is none.
     */
    public static String getKey(Context context, String key) {
        // An empty string stands both for an unset key and for an empty saved value; callers
        // cannot tell them apart.
        return getPreferences(context).getString(key, "");
    }

    private static boolean getFlag(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    private static void setFlag(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * True until the home screen has shown its contact row once.
     */
    public static boolean getIsContactFirst(Context context) {
        return getFlag(context, "IS_CONTACT_FIRST", true);
    }

    public static void setIsContactFirst(Context context, boolean first) {
        setFlag(context, "IS_CONTACT_FIRST", first);
    }

    /**
     * True on the first use of the app only: the first call answers true and records the use.
     */
    public static boolean getIsFirstUse(Context context) {
        // For example, on a fresh install the first call reads the default true, writes false and
        // answers true, and every later call answers false.
        boolean first = getFlag(context, "IS_FIRST_USE", true);
        if (first) {
            setFlag(context, "IS_FIRST_USE", false);
        }
        return first;
    }

    /**
     * True until the how-to-download guide has been shown.
     */
    public static boolean getIsShowDownload(Context context) {
        return getFlag(context, "IS_SHOW_DOWNLOAD", true);
    }

    public static void setIsShowDownload(Context context, boolean show) {
        setFlag(context, "IS_SHOW_DOWNLOAD", show);
    }

    public static void setIsFirstDialog(Context context, boolean first) {
        setFlag(context, "IS_FIRST_DIALOG", first);
    }
}
