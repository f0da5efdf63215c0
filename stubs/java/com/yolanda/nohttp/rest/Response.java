/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * The answer of a request: its result, headers and raw body.
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Headers;

public class Response<T> {

    private final Headers headers;
    private final byte[] body;
    private final T result;

    Response(Headers headers, byte[] body, T result) {
        this.headers = headers;
        this.body = body;
        this.result = result;
    }

    public T get() {
        return result;
    }

    public Headers getHeaders() {
        return headers;
    }

    public byte[] getByteArray() {
        return body;
    }
}
