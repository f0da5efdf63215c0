/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * A request whose answer is read as text, in the charset of its Content-Type (UTF-8 if none).
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    protected String parseResponse(Headers headers, byte[] body) {
        return parseResponseString(headers, body);
    }

    public static String parseResponseString(Headers headers, byte[] body) {
        if (body == null || body.length == 0) {
            return "";
        }
        Charset charset = StandardCharsets.UTF_8;
        String contentType = headers == null ? null : headers.getValue("Content-Type");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        charset = Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // an unknown charset: keep UTF-8
                    }
                }
            }
        }
        return new String(body, charset);
    }
}
