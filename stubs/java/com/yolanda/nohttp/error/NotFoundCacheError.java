/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * No cached answer was found; this stand-in keeps no cache, so it is never thrown.
 */
package com.yolanda.nohttp.error;

public class NotFoundCacheError extends Exception {

    public NotFoundCacheError(String message) {
        super(message);
    }
}
