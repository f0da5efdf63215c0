/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * The body could not be turned into the result the request asks for.
 */
package com.yolanda.nohttp.error;

public class ParseError extends Exception {

    public ParseError(String message) {
        super(message);
    }
}
