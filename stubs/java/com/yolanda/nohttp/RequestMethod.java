/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 */
package com.yolanda.nohttp;

public enum RequestMethod {

    /**
     * Only four methods exist in this stub; NoHttp's enum also has HEAD, PATCH, OPTIONS and TRACE,
     * among others.
     */
    GET, POST, PUT, DELETE;

    /**
     * Whether the params travel in the body (form or multipart) rather than in the url.
     */
    boolean allowRequestBody() {
        return this == POST || this == PUT;
    }
}
