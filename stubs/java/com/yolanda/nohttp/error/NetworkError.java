/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * No network, or the server refused the connection.
 */
package com.yolanda.nohttp.error;

public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }
}
