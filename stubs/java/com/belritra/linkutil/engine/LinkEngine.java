/*
 * Stand-in for the engine inside liblinkmobileutil: the work behind the natives of LinkMobileUtil
 * that the app calls (downloads, file moves, remote requests, search, parse, suggestion history).
 * The JNI library (stubs/native) hands each call to the static method of the same name here; the
 * answers go back through the on* methods of LinkMobileUtil.get() from the engine's own threads.
 * Search and parse read the JSON pages of the local media site (stubs/server) and answer with the
 * JSON that the app's screens read.
 */
package com.belritra.linkutil.engine;

import android.content.Context;

import com.belritra.linkutil.LinkMobileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkEngine {
    /**
     * The app keeps the id a call returns only after the call (for a download, after writing its
     * library row), so answers that LinkMobileUtil does not post wait this long first.
     */
    static final long LATENCY_MS = 300;
    private static final int HISTORY_SIZE = 20;
    /** One counter for every id: the download list looks parse and download ids up together. */
    private static final AtomicInteger sIds = new AtomicInteger();
    private static final Map<Integer, DownloadTask> sTasks = new ConcurrentHashMap<>();
    static final ExecutorService sPool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "link-engine");
        thread.setDaemon(true);
        return thread;
    });
    /** The task of a single-task user (multi false) that runs, and those that wait for it, in order. */
    private static DownloadTask sSingle;
    private static final List<DownloadTask> sWaiting = new ArrayList<>();

    static int nextId() {
        return sIds.incrementAndGet();
    }

    public static int downloadFile(String url, String path, String standby, boolean multi, int type, int quality) {
        DownloadTask task = new DownloadTask(nextId(), url == null ? "" : url, path == null ? "" : path, standby == null ? "" : standby, multi);
        sTasks.put(task.id, task);
        task.start();
        return task.id;
    }

    public static void pauseDownload(int id) {
        DownloadTask task = sTasks.get(id);
        if (task != null) task.control(DownloadTask.PAUSE);
    }

    public static void goonDownload(int id) {
        DownloadTask task = sTasks.get(id);
        if (task != null) task.goon();
    }

    public static void stopDownload(int id) {
        DownloadTask task = sTasks.get(id);
        if (task != null) task.control(DownloadTask.STOP);
    }

    public static void cancelDownoad(int id) {
        DownloadTask task = sTasks.get(id);
        if (task != null) task.control(DownloadTask.CANCEL);
    }

    public static void setHightSpeedDownload(int id, boolean highSpeed) {
        DownloadTask task = sTasks.get(id);
        if (task != null) task.highSpeed = highSpeed;
    }

    static void forget(int id) {
        sTasks.remove(id);
    }

    /** Whether the task may run now: a single-task user's task else waits for the running one. */
    static synchronized boolean turn(DownloadTask task) {
        if (task.multi) return true;
        if (sSingle != null && sSingle != task) {
            if (!sWaiting.contains(task)) sWaiting.add(task);
            return false;
        }
        sSingle = task;
        return true;
    }

    /** Whether the task still waits its turn (not started, paused or cancelled since). */
    static synchronized boolean waits(DownloadTask task) {
        return sWaiting.contains(task);
    }

    /** The task no longer runs nor waits (it ended, paused or was cancelled): the next one waiting starts. */
    static void leave(DownloadTask task) {
        DownloadTask next = null;
        synchronized (LinkEngine.class) {
            sWaiting.remove(task);
            if (sSingle == task) {
                sSingle = next = sWaiting.isEmpty() ? null : sWaiting.remove(0);
            }
        }
        if (next != null) next.start();
    }

    public static void deletefile(String path) {
        if (path != null) delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    /** name is the new file name in the same folder, or a whole path when it holds a '/'. */
    public static void renamefile(String path, String name) {
        File from = new File(path);
        if (from.exists()) move(from, name.contains("/") ? new File(name) : new File(from.getParentFile(), name));
    }

    public static void movefile(String path, String dir) {
        File from = new File(path);
        if (!from.exists()) return;
        new File(dir).mkdirs();
        move(from, new File(dir, from.getName()));
    }

    /** Moves what the folder holds into the other one (merging folders), then drops it. */
    public static void movedir(String dir, String toDir) {
        File from = new File(dir).getAbsoluteFile(), to = new File(toDir).getAbsoluteFile();
        File[] children = from.listFiles();
        if (children == null || from.equals(to)) return;
        to.mkdirs();
        for (File child : children) {
            File target = new File(to, child.getName());
            if (to.getPath().startsWith(child.getPath())) continue;
            if (child.isDirectory()) movedir(child.getPath(), target.getPath());
            else move(child, target);
        }
        from.delete();
    }

    private static void move(File from, File to) {
        try {
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A POST of the JSON body (a GET without one), answered with the HTTP code and the body. */
    public static int performRemoteUrl(String url, String body, boolean headerOnly) {
        int id = nextId();
        sPool.execute(() -> {
            Reply reply = fetch(url, null, body);
            LinkMobileUtil.get().onPerformRemoteUrlResponse(id, reply.code, reply.body);
        });
        return id;
    }

    /**
     * spec is `source"quality*Q"type*T"param*P`: the source page is parsed and the format of type T
     * (ending in "video", else audio) nearest to quality Q is answered as a download description
     * that carries P back.
     */
    public static int requestFromRemoteWwebServer(String spec, String cookie) {
        int id = nextId();
        sPool.execute(() -> {
            DownloadTask.sleep(LATENCY_MS);
            String[] parts = spec.split("\"");
            String quality = "", type = "", param = "";
            for (int i = 1; i < parts.length; i++) {
                String value = parts[i].substring(parts[i].indexOf('*') + 1);
                if (parts[i].startsWith("quality*")) quality = value;
                else if (parts[i].startsWith("type*")) type = value;
                else if (parts[i].startsWith("param*")) param = value;
            }
            Reply reply = fetch(parts[0], cookie, null);
            String body = reply.body;
            try {
                JSONObject page = page(reply);
                if (reply.code == 200) {
                    body = isItem(page) ? downloadInfo(parts[0], page, type.endsWith("video"), quality, param).toString()
                            : new JSONObject().put("param", param).put("downloadInfo", new JSONObject()
                            .put("code", isLogin(page) ? login(page) : code("10002", "No media on this page"))).toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LinkMobileUtil.get().onRequestFromRemoteWwebServerResponse(id, reply.code, body);
        });
        return id;
    }

    public static int search(String url, String cookie) {
        int id = nextId();
        // the marks the app appends (read any site / the whole list) are for the engine, not the page;
        // a search held in the address's fragment (web/q/#query=…) is asked as the page's query
        String marked = url.replace("&BelriTraSearch=1", "").replace("&BelriTraList=1", "");
        String page = marked.contains("?") ? marked : marked.replaceFirst("/?#", "?");
        sPool.execute(() -> {
            Reply reply = fetch(page, cookie, null);
            String body;
            try {
                body = searchAnswer(page, page(reply)).toString();
            } catch (JSONException e) {
                body = "";
            }
            LinkMobileUtil.get().onSearchResponse(id, reply.code, body);
        });
        return id;
    }

    public static int parseRemoteUrl(String url, String cookie) {
        int id = nextId();
        sPool.execute(() -> {
            Reply reply = fetch(url, cookie, null);
            String body;
            try {
                JSONObject page = page(reply);
                body = (isItem(page) ? answer(code("0000", ""), mediaData(page)).put("sourceUrl", url)
                        : isLogin(page) ? new JSONObject().put("code", login(page))
                        : error(reply.code == 0 ? "The link can't be reached" : "No media on this page")).toString();
            } catch (JSONException e) {
                body = "";
            }
            LinkMobileUtil.get().onParseRemoteUrlResponse(id, reply.code, body);
        });
        return id;
    }

    /** Playlist and channel pages, and search result pages, by the form of their address. */
    public static boolean isSearchlistUrl(String url) {
        try {
            URI uri = new URI(safeUrl(url.trim()));
            String path = uri.getPath() == null ? "" : uri.getPath();
            String query = "&" + (uri.getRawQuery() == null ? "" : uri.getRawQuery());
            return path.contains("/playlist") && query.contains("&list=")
                    || path.matches(".*/((channel|c|user)/|@)[^/]+(/.*)?")
                    || (path.endsWith("/results") || path.endsWith("/search"))
                    && (query.contains("&search_query=") || query.contains("&q="));
        } catch (Exception e) {
            return false;
        }
    }

    /** Newest first, each word once, in a file under the app's files folder. */
    public static synchronized void saveAssociateHistory(String word) {
        File file = historyFile();
        if (word == null || word.trim().isEmpty() || file == null) return;
        try {
            List<String> words = file.exists() ? new ArrayList<>(Files.readAllLines(file.toPath())) : new ArrayList<>();
            String clean = word.trim().replaceAll("\\s+", " ");
            words.remove(clean);
            words.add(0, clean);
            Files.write(file.toPath(), words.subList(0, Math.min(words.size(), HISTORY_SIZE)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The app hands the engine no folder, so the files folder is the running application's. */
    static File historyFile() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app == null ? null : new File(app.getFilesDir(), "associate_history.txt");
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject searchAnswer(String url, JSONObject page) throws JSONException {
        if (isItem(page)) {
            return answer(code("0000", "").put("source_url", url), mediaData(page));
        }
        if (isLogin(page)) {
            return new JSONObject().put("code", login(page));
        }
        if (page == null || !"list".equals(page.optString("kind"))) {
            return error("No results from this link");
        }
        JSONArray items = page.optJSONArray("items"), rows = new JSONArray();
        boolean audio = false, video = false;
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i), media = first(item);
            boolean isVideo = "video".equals(media.optString("type"));
            audio |= !isVideo || media.optBoolean("audio", true);
            video |= isVideo;
            rows.put(new JSONObject().put("id", item.optString("id")).put("title", item.optString("title"))
                    .put("publishedAt", item.optString("published")).put("thumbnail", item.optString("thumbnail"))
                    .put("description", item.optString("description")).put("url", item.optString("url"))
                    .put("player", "").put("format", media.optString("ext")).put("formatNote", media.optString("quality"))
                    .put("ext", media.optString("ext")).put("fileName", item.optString("title"))
                    .put("duration", item.optString("duration")).put("viewCount", String.valueOf(item.optLong("views")))
                    .put("bit", isVideo ? 3 : 1).put("audioExist", !isVideo || media.optBoolean("audio", true))
                    .put("videoExist", isVideo));
        }
        if (rows.length() == 0 && page.optInt("offset") == 0) {
            return error("No results");
        }
        String next = page.optString("next");
        JSONObject data = new JSONObject().put("items", rows).put("nextPage", next)
                .put("nextPageToken", page.optString("nextToken")).put("is_next_page", !next.isEmpty())
                .put("audioExists", audio).put("videoExists", video);
        JSONArray filters = page.optJSONArray("filters"), fit = new JSONArray();
        for (int i = 0; filters != null && i < filters.length(); i++) {
            JSONObject f = filters.getJSONObject(i);
            fit.put(new JSONObject().put("label", new JSONObject().put("simpleText", f.optString("label")))
                    .put("navigationEndpoint", new JSONObject().put("searchEndpoint", new JSONObject().put("params", f.optString("sp"))))
                    .put("status", f.optBoolean("selected") ? "FILTER_STATUS_SELECTED" : ""));
        }
        data.put("fit", fit);
        if (!page.optString("title").isEmpty()) {
            data.put("header", new JSONObject().put("title", page.optString("title"))
                    .put("videoCount", String.valueOf(page.optInt("count"))).put("creator", page.optString("creator"))
                    .put("cover", new JSONArray().put(new JSONObject().put("url", page.optString("cover")))));
        }
        return answer(code("0000", ""), data);
    }

    /** The parse "data": info, audio and video formats, as OriginDownloadData reads them. */
    private static JSONObject mediaData(JSONObject page) throws JSONException {
        JSONArray audios = new JSONArray(), videos = new JSONArray(), media = page.getJSONArray("media");
        for (int i = 0; i < media.length(); i++) {
            JSONObject m = media.getJSONObject(i);
            JSONObject format = new JSONObject().put("ext", m.optString("ext")).put("fileSize", String.valueOf(m.optLong("size")))
                    .put("formatNote", m.optString("quality")).put("url", m.optString("url")).put("hd", m.optBoolean("hd"))
                    .put("pro", m.optBoolean("pro")).put("standby_items", new JSONArray());
            if ("video".equals(m.optString("type"))) {
                videos.put(format.put("orgin_audio_url", "").put("audio_exist", m.optBoolean("audio", true)).put("vcodec", m.optString("codec")));
            } else {
                audios.put(format);
            }
        }
        JSONObject info = new JSONObject().put("title", page.optString("title")).put("thumbnail", page.optString("thumbnail"))
                .put("description", page.optString("description")).put("duration", page.optString("duration"))
                .put("view_count", String.valueOf(page.optLong("views"))).put("publishedAt", page.optString("published"));
        return new JSONObject().put("info", info).put("audios", audios).put("videos", videos)
                .put("subtitles", new JSONArray()).put("meta", new JSONObject());
    }

    /** The description FileDownloadManager.download reads: links of the chosen format under downloadInfo. */
    private static JSONObject downloadInfo(String source, JSONObject page, boolean wantVideo, String quality, String param) throws JSONException {
        JSONArray media = page.getJSONArray("media");
        List<JSONObject> formats = new ArrayList<>();
        for (int pass = 0; pass < 2 && formats.isEmpty(); pass++) {
            for (int i = 0; i < media.length(); i++) {
                // the type asked for, else the other one
                if ("video".equals(media.getJSONObject(i).optString("type")) == (wantVideo == (pass == 0))) {
                    formats.add(media.getJSONObject(i));
                }
            }
        }
        // the quality asked for, else the best below it, else the first
        int want = digits(quality);
        JSONObject best = null;
        for (JSONObject m : formats) {
            int q = digits(m.optString("quality"));
            if (q == want) {
                best = m;
                break;
            }
            if (q < want && (best == null || q > digits(best.optString("quality")))) best = m;
        }
        if (best == null) best = formats.get(0);
        int bestQuality = digits(best.optString("quality"));
        boolean video = "video".equals(best.optString("type"));
        JSONObject info = new JSONObject().put("bit", video ? 3 : 1).put("meta", "").put("totalSize", best.optLong("size"))
                .put("video", new JSONObject().put("link", video ? best.optString("url") : "").put("quality", video ? bestQuality : 0))
                .put("audio", new JSONObject().put("link", video ? "" : best.optString("url")).put("quality", video ? 0 : bestQuality));
        return new JSONObject().put("ext", best.optString("ext")).put("name", page.optString("title"))
                .put("totalSize", best.optLong("size")).put("duration", page.optString("duration"))
                .put("thumbnail", page.optString("thumbnail")).put("sourceUrl", source).put("subtitles", "")
                .put("param", param).put("downloadLocation", "").put("downloadInfo", info);
    }

    private static int digits(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.isEmpty() || d.length() > 6 ? 0 : Integer.parseInt(d);
    }

    private static JSONObject first(JSONObject item) {
        JSONArray media = item.optJSONArray("media");
        return media != null && media.length() > 0 ? media.optJSONObject(0) : new JSONObject();
    }

    private static boolean isItem(JSONObject page) {
        return page != null && "item".equals(page.optString("kind")) && page.optJSONArray("media") != null
                && page.optJSONArray("media").length() > 0;
    }

    /** A page that the site shows only to a signed-in user (its session cookie missing). */
    private static boolean isLogin(JSONObject page) {
        return page != null && "login".equals(page.optString("kind"));
    }

    /** 10003: the user signs in at redirect_url, the site's login page. */
    private static JSONObject login(JSONObject page) throws JSONException {
        return code("10003", "Log in to see this page").put("redirect_url", page.optString("login"));
    }

    private static JSONObject code(String error, String msg) throws JSONException {
        return new JSONObject().put("error", error).put("msg", msg);
    }

    private static JSONObject answer(JSONObject code, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("data", data);
    }

    private static JSONObject error(String msg) throws JSONException {
        return new JSONObject().put("code", code("10002", msg));
    }

    /** The JSON page of the media site, or null when the answer is none. */
    private static JSONObject page(Reply reply) {
        try {
            JSONObject page = reply.code == 200 ? new JSONObject(reply.body) : null;
            return page != null && page.has("kind") ? page : null;
        } catch (JSONException e) {
            return null;
        }
    }

    static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /** code 0 when the host can't be reached. */
    static Reply fetch(String url, String cookie, String jsonBody) {
        try {
            HttpURLConnection connection = open(url);
            if (cookie != null && !cookie.isEmpty()) connection.setRequestProperty("Cookie", cookie);
            if (jsonBody != null && !jsonBody.isEmpty()) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            connection.disconnect();
            return new Reply(code, body.toString("UTF-8"));
        } catch (Exception e) {
            return new Reply(0, "");
        }
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(safeUrl(url)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /** The app pages with raw keywords: characters a URL can't hold are percent-encoded. */
    static String safeUrl(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) out.append(String.format("%%%02X", c));
            else out.append((char) c);
        }
        return out.toString();
    }
}
