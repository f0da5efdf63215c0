/*
 * Static wrapper that sends one tag and message to logcat at error level.
 */
package com.brimevia.lib.log;

import android.util.Log;

/**
 * Error-level logging; a null tag or message is written as "null" instead of throwing.
 */
public class L {

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
