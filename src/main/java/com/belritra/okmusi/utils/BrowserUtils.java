/*
 * Opens a web address with an ACTION_VIEW intent, optionally aimed at one browser package. The
 * Chrome and Firefox helpers pass their package names into openUrl, which falls back to any
 * handler when that package cannot take the intent.
 */
package com.belritra.okmusi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {
    private static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String FIREFOX_PACKAGE = "org.mozilla.firefox";

    public static void openUrl(Context context, String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        if (packageName != null) {
            intent.setPackage(packageName);
        }

        // resolveActivity returns null when the named package is not installed or cannot handle
        // the address, so the package is cleared and the system picks any viewer.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            intent.setPackage(null);
            context.startActivity(intent);
        }
    }

    public static void openUrlInChrome(Context context, String url) {
        openUrl(context, url, CHROME_PACKAGE);
    }

    public static void openUrlInFirefox(Context context, String url) {
        openUrl(context, url, FIREFOX_PACKAGE);
    }
}
