/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * The connection or a read timed out.
 */
package com.yolanda.nohttp.error;

public class TimeoutError extends Exception {

    public TimeoutError(String message) {
        super(message);
    }
}
