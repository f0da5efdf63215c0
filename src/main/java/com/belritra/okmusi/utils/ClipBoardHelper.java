/*
 * Wraps the system ClipboardManager in a process-wide singleton built from the application
 * context, so holding it never keeps an Activity alive. Every operation first checks that the
 * manager was obtained. If it was not, the operation returns an empty string, returns false, or
 * does nothing.
 */
package com.belritra.okmusi.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * Reads, writes and clears the primary clip of the system clipboard.
 */
public class ClipBoardHelper {

    /**
     * Created lazily inside the synchronized getInstance. The context passed on any later call is
     * ignored.
     */
    private static ClipBoardHelper mInstance;

    private final Context mContext;

    private final ClipboardManager mClipboardManager;

    private ClipBoardHelper(Context context) {
        mContext = context.getApplicationContext();
        mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static synchronized ClipBoardHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ClipBoardHelper(context);
        }
        return mInstance;
    }

    public ClipboardManager getClipboardManager() {
        return mClipboardManager;
    }

    /**
     * The text of the first item of the primary clip, or "" when the clipboard holds none.
     */
    public String getClipText() {
        if (mClipboardManager == null || !mClipboardManager.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = mClipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns a non-text item, such as a URI or intent clip, into text, using
        // the application context.
        CharSequence text = clip.getItemAt(0).coerceToText(mContext);
        return text == null ? "" : text.toString();
    }

    /**
     * Puts the text on the clipboard; false if the clipboard refused it.
     */
    public boolean setClipData(String text) {
        if (mClipboardManager == null) {
            return false;
        }
        try {
            // The label is null, and the new clip replaces whatever was on the clipboard before.
            mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void clearClip() {
        if (mClipboardManager == null) {
            return;
        }
        // clearPrimaryClip exists only from API 28. Earlier versions overwrite the clip with an
        // empty plain-text one instead, so getClipText returns an empty string afterwards in both
        // cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mClipboardManager.clearPrimaryClip();
        } else {
            mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));
        }
    }
}
