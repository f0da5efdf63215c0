/*
 * Logs msg at error level under tag, followed by the stack trace of the given exception, so the
 * record shows the call path that produced it.
 */
package com.belritra.okmusi.log.parse;

import android.util.Log;

import com.brimevia.lib.log.L;

/**
 * Writes a request or parse record to the log under its tag, with the trace of where it came from.
 */
public class ParseLogEntity {

    public static void writeLog(Exception where, String msg, String tag) {
        L.e(tag, msg + "\n" + Log.getStackTraceString(where));
    }
}
