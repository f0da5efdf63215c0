/*
 * Tests strings against regex patterns compiled once when the class loads; checkURLChat also logs
 * its input and result.
 */
package com.belritra.okmusi.utils;

import android.util.Log;

import java.util.regex.Pattern;

public class RegexUrlUtil {
    
    private static final Pattern URL_PATTERN;
    private static final Pattern NON_ASCII_PATTERN = Pattern.compile("");

    static {
        URL_PATTERN = Pattern.compile("");
    }

    public static boolean checkURLChat(String url) {
        Log.d("", "" + url);
        boolean result = url.matches("");
        Log.d("", "" + result);
        return result;
    }


    /**
     * Accepts only when the whole string matches URL_PATTERN and does not wholly match
     * NON_ASCII_PATTERN.
     */
    public static boolean checkURL(String url) {
        return URL_PATTERN.matcher(url).matches() && !NON_ASCII_PATTERN.matcher(url).matches();
    }
}
