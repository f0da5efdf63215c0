/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * The url is not valid.
 */
package com.yolanda.nohttp.error;

public class URLError extends Exception {

    public URLError(String message) {
        super(message);
    }
}
