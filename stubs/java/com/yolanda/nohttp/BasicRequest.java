/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * What string and download requests share: url, method, params, file parts, a JSON body, the
 * cancel sign, and the connection (timeouts, cookies, body).
 */
package com.yolanda.nohttp;

import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasicRequest {

    private final String url;
    private final RequestMethod requestMethod;
    /**
     * Params in the order added; each value is a String or a BasicBinary.
     */
    private final List<Map.Entry<String, Object>> params = new ArrayList<>();
    private String jsonBody;
    private Object cancelSign;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    protected BasicRequest(String url, RequestMethod requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    /**
     * A null value is left out.
     */
    public void add(String key, String value) {
        if (value != null) {
            params.add(new AbstractMap.SimpleEntry<String, Object>(key, value));
        }
    }

    /**
     * A file part: the request goes as multipart/form-data.
     */
    public void add(String key, BasicBinary binary) {
        if (binary != null) {
            params.add(new AbstractMap.SimpleEntry<String, Object>(key, binary));
        }
    }

    /**
     * Sends the JSON as the body; string params then go in the url.
     */
    public void setDefineRequestBodyForJson(JSONObject jsonBody) {
        this.jsonBody = jsonBody == null ? null : jsonBody.toString();
    }

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    /**
     * Stops the request; a connection in progress is closed.
     */
    public void cancel() {
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Opens the connection, sends the body and waits for the status line. Cookies are added and
     * stored when enabled.
     *
     * @param range the value of a Range header, or null.
     */
    protected HttpURLConnection connect(String range) throws Exception {
        if (!NoHttp.isNetworkAvailable()) {
            throw new NetworkError("The network is not available.");
        }
        boolean hasBody = requestMethod.allowRequestBody();
        String target = url;
        if (!hasBody || jsonBody != null) {
            String query = buildQuery();
            if (query.length() > 0) {
                target = url + (url.contains("?") ? "&" : "?") + query;
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        connection = conn;
        conn.setConnectTimeout(NoHttp.getConnectTimeout());
        conn.setReadTimeout(NoHttp.getReadTimeout());
        conn.setRequestMethod(requestMethod.name());
        conn.setInstanceFollowRedirects(true);
        // Only Accept is set here; NoHttp also sends default headers such as User-Agent,
        // Accept-Language and a gzip Accept-Encoding.
        conn.setRequestProperty("Accept", "*/*");
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        CookieManager cookieManager = NoHttp.getCookieManager();
        if (cookieManager != null) {
            Map<String, List<String>> cookies = cookieManager.get(conn.getURL().toURI(), new HashMap<String, List<String>>());
            for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    conn.setRequestProperty(entry.getKey(), String.join("; ", entry.getValue()));
                }
            }
        }
        if (canceled) {
            throw new IOException("The request was cancelled.");
        }
        if (hasBody) {
            writeBody(conn);
        }
        conn.getResponseCode();
        if (cookieManager != null) {
            cookieManager.put(conn.getURL().toURI(), conn.getHeaderFields());
        }
        return conn;
    }

    private String buildQuery() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> param : params) {
            if (param.getValue() instanceof String) {
                if (builder.length() > 0) builder.append('&');
                builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode((String) param.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        boolean multipart = false;
        for (Map.Entry<String, Object> param : params) {
            multipart |= param.getValue() instanceof BasicBinary;
        }
        if (!multipart) {
            byte[] body;
            if (jsonBody != null) {
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                body = jsonBody.getBytes(StandardCharsets.UTF_8);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                body = buildQuery().getBytes(StandardCharsets.UTF_8);
            }
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            return;
        }
        String boundary = "NoHttpFormBoundary" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(8192);
        try (OutputStream out = conn.getOutputStream()) {
            for (Map.Entry<String, Object> param : params) {
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append('"');
                if (param.getValue() instanceof BasicBinary) {
                    BasicBinary binary = (BasicBinary) param.getValue();
                    head.append("; filename=\"").append(binary.getFileName()).append("\"\r\n")
                            .append("Content-Type: ").append(binary.getMimeType()).append("\r\n\r\n");
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                    binary.writeTo(out, this);
                } else {
                    head.append("\r\n\r\n").append((String) param.getValue());
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Gives a failure the NoHttp error class that says its cause; others are kept as they are.
     */
    protected static Exception toError(Exception e) {
        Exception error;
        if (e instanceof SocketTimeoutException) {
            error = new TimeoutError(e.getMessage());
        } else if (e instanceof UnknownHostException) {
            error = new UnKnownHostError(e.getMessage());
        } else if (e instanceof MalformedURLException || e instanceof URISyntaxException) {
            error = new URLError(e.getMessage());
        } else if (e instanceof ConnectException || e instanceof NoRouteToHostException) {
            error = new NetworkError(e.getMessage());
        } else {
            return e;
        }
        error.initCause(e);
        return error;
    }
}
