/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * A request whose answer body becomes a T.
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.BasicRequest;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.error.ParseError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class Request<T> extends BasicRequest {

    /**
     * Status code of the last answer, -1 before one came.
     */
    int responseCode = -1;

    public Request(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    /**
     * Turns the answer body into the result.
     */
    protected abstract T parseResponse(Headers headers, byte[] body) throws Exception;

    /**
     * Runs the request on the calling thread. Every status code gives a Response, error codes
     * too (their body is the error stream).
     */
    Response<T> execute() throws Exception {
        HttpURLConnection conn = null;
        try {
            conn = connect(null);
            responseCode = conn.getResponseCode();
            Headers headers = new Headers(responseCode, conn.getHeaderFields());
            byte[] body;
            try (InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                body = out.toByteArray();
            }
            T result;
            try {
                result = parseResponse(headers, body);
            } catch (Exception e) {
                ParseError error = new ParseError(e.getMessage());
                error.initCause(e);
                throw error;
            }
            return new Response<>(headers, body, result);
        } catch (ParseError e) {
            throw e;
        } catch (Exception e) {
            throw toError(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
