/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * The status code and header fields of a response.
 */
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {

    private final int responseCode;
    private final Map<String, List<String>> fields;

    public Headers(int responseCode, Map<String, List<String>> fields) {
        this.responseCode = responseCode;
        this.fields = fields;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The first value of a header, the name compared without case; null when absent.
     */
    public String getValue(String name) {
        if (fields == null) return null;
        for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }
}
