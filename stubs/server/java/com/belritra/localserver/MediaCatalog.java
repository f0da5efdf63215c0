/*
 * Part of the local server (see LocalServer): the media sites. A catalogue of the media files in a
 * folder (titles from the file names, or from an index.json there), answered as the JSON pages the
 * stand-in engine reads (stubs/java/com/belritra/linkutil/engine), the search suggestions, and the
 * files with Range support. Every site shows the one catalogue, each under its own address.
 *
 * index.json (optional): {"items":[{"file","title","channel","duration","quality","description","login"}],
 *                         "playlists":[{"id","title","creator","files":[file...]}]}
 * A file's channel is its folder unless the index names one; a picture beside a file with the same
 * name (.png/.jpg) is its thumbnail, and a sound file beside a video with the same name is the
 * video's soundtrack (an audio format of the video's page). An item with "login" true shows its page
 * only to a signed-in user; the others get the site's login page instead.
 */
package com.belritra.localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;

/**
 * Builds an in-memory catalogue of the audio and video files under a folder and serves it as JSON
 * list and item pages, suggestion replies and ranged file downloads. The constructor scans first,
 * then pairs each video with the same-stem sound file and drops that sound from items and byFile,
 * and only then applies index.json, so index entries and playlists cannot name a paired sound
 * file. Paired sounds stay in byId, which is how itemJson's soundtrack address still reaches
 * sendFile. The only state changed after construction is each item's view count.
 */
final class MediaCatalog {
    static final String[][] SITES = {{"video", "Video"}, {"music", "Music"}, {"sound", "Sound"},
            {"jamendo", "Jamendo"}, {"fourshared", "4shared"}, {"archive", "Archive"}};
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "m4a", "aac", "ogg", "flac", "opus");
    private static final List<String> VIDEO = Arrays.asList("mp4", "webm", "mkv", "3gp");
    /** The sites' own hosts (stubs/server/hosts), by the names of SITES. */
    static final Map<String, String> HOSTS = Map.of("video", "www.youtube.com", "music", "music.youtube.com",
            "sound", "soundcloud.com", "jamendo", "www.jamendo.com", "fourshared", "www.4shared.com", "archive", "archive.org");
    private static final int PAGE_SIZE = 10;

    static final class Item {
        String id, file, title, channel, duration = "", quality, description = "", ext, published;
        File media, cover;
        Item soundtrack;
        boolean video, login;
        final AtomicLong views = new AtomicLong();
    }

    static final class Playlist {
        String id, title, creator;
        final List<Item> items = new ArrayList<>();
    }

    final List<Item> items = new ArrayList<>();
    final List<Playlist> playlists = new ArrayList<>();
    private final Map<String, Item> byId = new LinkedHashMap<>(), byFile = new LinkedHashMap<>();
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    MediaCatalog(File folder, String base) throws IOException {
        this.base = base;
        scan(folder, folder);
        for (Item video : new ArrayList<>(items)) {
            for (Item sound : new ArrayList<>(items)) {
                if (video.video && !sound.video && stem(sound.file).equals(stem(video.file))) {
                    video.soundtrack = sound;
                    items.remove(sound);
                    byFile.remove(sound.file);
                }
            }
        }
        File indexFile = new File(folder, "index.json");
        JsonObject index = indexFile.isFile()
                ? JsonParser.parseString(new String(Files.readAllBytes(indexFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        for (JsonElement e : array(index, "items")) {
            JsonObject o = e.getAsJsonObject();
            Item item = byFile.get(text(o, "file", ""));
            if (item == null) continue;
            item.title = text(o, "title", item.title);
            item.channel = text(o, "channel", item.channel);
            item.duration = text(o, "duration", item.duration);
            item.quality = text(o, "quality", item.quality);
            item.description = text(o, "description", item.description);
            item.login = "true".equals(text(o, "login", ""));
        }
        for (JsonElement e : array(index, "playlists")) {
            JsonObject o = e.getAsJsonObject();
            Playlist playlist = new Playlist();
            playlist.id = text(o, "id", "PL" + playlists.size());
            playlist.title = text(o, "title", playlist.id);
            playlist.creator = text(o, "creator", "");
            for (JsonElement f : array(o, "files")) {
                Item item = byFile.get(f.getAsString());
                if (item != null) playlist.items.add(item);
            }
            playlists.add(playlist);
        }
    }

    private void scan(File root, File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                scan(root, f);
                continue;
            }
            String name = f.getName(), ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
            if (!AUDIO.contains(ext) && !VIDEO.contains(ext)) continue;
            Item item = new Item();
            item.file = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            // Ids are the first 11 hex digits of the SHA-1 of the relative path, so they hold only
            // 0-9 and a-f, unlike YouTube's 11-character ids, which also use letters of both
            // cases, '_' and '-'.
            item.id = id(item.file);
            item.media = f;
            item.ext = ext;
            item.video = VIDEO.contains(ext);
            String stem = name.substring(0, name.length() - ext.length() - 1);
            item.title = stem.replaceAll("[_\\-.]+", " ").trim();
            item.channel = dir.equals(root) ? "Uploads" : dir.getName();
            // Every item gets the fixed quality 360p or 128k whatever the file holds, so
            // itemJson's hd and pro flags stay false unless index.json names a higher value such
            // as "720p" or "256k".
            item.quality = item.video ? "360p" : "128k";
            // Only WAV files get a duration here; others keep an empty one unless index.json sets
            // it. seconds() turns "" into 0, so such a video passes type=Shorts and the "short"
            // filter.
            item.duration = "wav".equals(ext) ? wavDuration(f) : "";
            item.published = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(f.lastModified()));
            for (String pic : new String[]{".png", ".jpg"}) {
                if (new File(dir, stem + pic).isFile()) item.cover = new File(dir, stem + pic);
            }
            items.add(item);
            byId.put(item.id, item);
            byFile.put(item.file, item);
        }
    }

    private static String stem(String file) {
        return file.substring(0, file.lastIndexOf('.'));
    }

    private static String id(String file) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(file.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 6; i++) s.append(String.format("%02x", d[i]));
            return s.substring(0, 11);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "m:ss" from the byte rate and data size of a PCM WAV header. */
    private static String wavDuration(File f) throws IOException {
        byte[] h = new byte[44];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            if (in.read(h) < 44 || h[0] != 'R' || h[8] != 'W') return "";
        }
        long rate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (long) (h[31] & 0xff) << 24;
        // Adding rate / 2 rounds to the nearest second, and the 44 header bytes are counted out:
        // 1,764,044 bytes at 176,400 bytes per second gives 10 seconds, "0:10".
        long seconds = rate == 0 ? 0 : (f.length() - 44 + rate / 2) / rate;
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }

    /** The site's own address, or its page on the local server when it has no host. */
    String siteUrl(String site) {
        return HOSTS.containsKey(site) ? "https://" + HOSTS.get(site) : base + "/site/" + site;
    }

    /** root: the address of a site (siteUrl, or the one a page was asked at). */
    String itemUrl(String root, Item item) {
        return root + "/watch?v=" + item.id;
    }

    String channelUrl(String root, String channel) {
        return root + "/@" + handle(channel);
    }

    String loginUrl(String root, String next) {
        return root + "/login?next=" + encode(next);
    }

    String playlistUrl(String root, Playlist playlist) {
        return root + "/playlist?list=" + encode(playlist.id);
    }

    /** A channel's name as its address holds it: letters, digits, '_' and '-'. */
    private static String handle(String channel) {
        return channel.replaceAll("[^\\p{L}\\p{N}_-]+", "");
    }

    String cover(Item item) {
        return item.cover == null ? "" : base + "/thumb/" + item.id + item.cover.getName().substring(item.cover.getName().lastIndexOf('.'));
    }

    /**
     * The page at {root}/{rest} of the site at root, or null: watch?v= or {id} (an item), playlist?list=,
     * channel/{name}[/tab] (also c/, user/, @), a search: results?search_query=, search?q=,
     * search/tracks?q=, search.php?query=, web/q?query= (words matched in titles; with the duration
     * filters it offers, picked by sp; type=Shorts keeps the short videos only: video items of at most
     * 60 seconds), or the site's own page (all items). Next pages by page=N or
     * token=offset. A login-only item's page, for a user not signed in, is {"kind":"login","login":the
     * site's login page}.
     */
    String page(String root, String rest, Map<String, String> query, boolean signedIn) {
        if (rest.equals("watch") || byId.containsKey(rest)) {
            Item item = byId.get(rest.equals("watch") ? query.getOrDefault("v", "") : rest);
            if (item == null) return null;
            if (item.login && !signedIn) {
                JsonObject login = new JsonObject();
                login.addProperty("kind", "login");
                login.addProperty("login", loginUrl(root, itemUrl(root, item)));
                return gson.toJson(login);
            }
            // Views live only in memory, counted once per item page served, and start again from
            // zero each time the catalogue is built.
            item.views.incrementAndGet();
            return gson.toJson(itemJson(root, item));
        }
        List<Item> found = new ArrayList<>();
        String title = "", creator = "", cover = "";
        if (rest.equals("playlist")) {
            Playlist playlist = null;
            for (Playlist p : playlists) if (p.id.equals(query.get("list"))) playlist = p;
            if (playlist == null) return null;
            found.addAll(playlist.items);
            title = playlist.title;
            creator = playlist.creator;
        } else if (rest.matches("(channel/|c/|user/|@)[^/]+(/.*)?")) {
            String channel = rest.replaceFirst("^(channel/|c/|user/|@)", "").split("/")[0];
            for (Item item : items) {
                if (item.channel.equals(channel) || handle(item.channel).equals(channel)) found.add(item);
            }
            if (found.isEmpty()) return null;
            title = creator = found.get(0).channel;
        } else if (isSearch(rest)) {
            String words = query.getOrDefault("search_query", query.getOrDefault("q", query.getOrDefault("query", "")))
                    .toLowerCase(Locale.ROOT);
            boolean shorts = "Shorts".equals(query.get("type"));
            for (Item item : items) {
                boolean all = true;
                for (String word : words.split("[^\\p{L}\\p{N}]+")) {
                    all &= (item.title + " " + item.channel).toLowerCase(Locale.ROOT).contains(word);
                }
                if (all && duration(query.getOrDefault("sp", ""), item.duration)
                        && (!shorts || item.video && seconds(item.duration) <= 60)) found.add(item);
            }
        } else if (rest.isEmpty()) {
            found.addAll(items);
        } else {
            return null;
        }
        for (Item item : found) {
            if (cover.isEmpty()) cover = cover(item);
        }
        // token is a raw item offset and page is 1-based: page=3 gives offset 20, and the next
        // link then asks for page 4.
        int offset = query.containsKey("token") ? number(query.get("token"))
                : Math.max(0, number(query.getOrDefault("page", "1")) - 1) * PAGE_SIZE;
        JsonArray pageItems = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + PAGE_SIZE); i++) pageItems.add(itemJson(root, found.get(i)));
        boolean more = offset + PAGE_SIZE < found.size();
        StringBuilder next = new StringBuilder(root + "/" + rest + "?");
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!e.getKey().equals("page") && !e.getKey().equals("token")) next.append(e.getKey()).append('=').append(encode(e.getValue())).append('&');
        }
        JsonObject page = new JsonObject();
        page.addProperty("kind", "list");
        page.addProperty("title", title);
        page.addProperty("creator", creator);
        page.addProperty("cover", cover);
        page.addProperty("count", found.size());
        page.addProperty("offset", offset);
        page.add("items", pageItems);
        page.addProperty("next", more ? next + "page=" + (offset / PAGE_SIZE + 2) : "");
        page.addProperty("nextToken", more ? String.valueOf(offset + PAGE_SIZE) : "");
        if (isSearch(rest)) {
            JsonArray filters = new JsonArray();
            for (String[] f : DURATIONS) {
                JsonObject filter = new JsonObject();
                filter.addProperty("label", f[1]);
                filter.addProperty("sp", f[0]);
                filter.addProperty("selected", f[0].equals(query.get("sp")));
                filters.add(filter);
            }
            page.add("filters", filters);
        }
        return gson.toJson(page);
    }

    private static boolean isSearch(String rest) {
        return rest.matches("results|search(/tracks|\\.php)?|web/q");
    }

    /**
     * The suggestion site's answer for the typed text: the titles and channel names that hold it,
     * in the wrapper that the app reads.
     */
    String suggestions(String typed) {
        String text = typed.trim().toLowerCase(Locale.ROOT);
        Set<String> words = new LinkedHashSet<>();
        for (Item item : items) {
            for (String name : new String[]{item.title, item.channel}) {
                String word = name.toLowerCase(Locale.ROOT);
                if (!text.isEmpty() && word.contains(text) && words.size() < 10) words.add(word);
            }
        }
        JsonArray list = new JsonArray();
        for (String word : words) {
            JsonArray entry = new JsonArray();
            entry.add(word);
            entry.add(0);
            list.add(entry);
        }
        JsonArray root = new JsonArray();
        root.add(typed);
        root.add(list);
        root.add(new JsonObject());
        return "window.google.ac.h(" + gson.toJson(root) + ")";
    }

    /** The duration filters: sp, label, seconds from, seconds below. */
    private static final String[][] DURATIONS = {{"short", "Under 4 minutes", "0", "240"},
            {"medium", "4 - 20 minutes", "240", "1200"}, {"long", "Over 20 minutes", "1200", "2147483647"}};

    /** Whether an "m:ss" duration passes the filter sp (any, when sp names none). */
    private static boolean duration(String sp, String duration) {
        int seconds = seconds(duration);
        for (String[] f : DURATIONS) {
            if (f[0].equals(sp)) return seconds >= number(f[2]) && seconds < number(f[3]);
        }
        return true;
    }

    private static int seconds(String duration) {
        int seconds = 0;
        for (String part : duration.split(":")) seconds = seconds * 60 + number(part);
        return seconds;
    }

    JsonObject itemJson(String root, Item item) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "item");
        o.addProperty("id", item.id);
        o.addProperty("url", itemUrl(root, item));
        o.addProperty("title", item.title);
        o.addProperty("duration", item.duration);
        o.addProperty("thumbnail", cover(item));
        o.addProperty("description", item.description);
        o.addProperty("published", item.published);
        o.addProperty("views", item.views.get());
        o.addProperty("channel", item.channel);
        o.addProperty("channelUrl", channelUrl(root, item.channel));
        JsonObject m = new JsonObject();
        int q = number(item.quality.replaceAll("\\D", ""));
        m.addProperty("type", item.video ? "video" : "audio");
        m.addProperty("ext", item.ext);
        m.addProperty("quality", item.quality);
        m.addProperty("size", item.media.length());
        m.addProperty("url", base + "/media/" + item.id + "." + item.ext);
        m.addProperty("hd", item.video ? q >= 720 : q >= 256);
        m.addProperty("pro", item.video ? q >= 1080 : q >= 320);
        if (item.video) {
            m.addProperty("audio", true);
            m.addProperty("codec", "avc1");
        }
        JsonArray media = new JsonArray();
        media.add(m);
        if (item.soundtrack != null) {
            JsonObject sound = new JsonObject();
            sound.addProperty("type", "audio");
            sound.addProperty("ext", item.soundtrack.ext);
            sound.addProperty("quality", item.soundtrack.quality);
            sound.addProperty("size", item.soundtrack.media.length());
            sound.addProperty("url", base + "/media/" + item.soundtrack.id + "." + item.soundtrack.ext);
            sound.addProperty("hd", false);
            sound.addProperty("pro", false);
            media.add(sound);
        }
        o.add("media", media);
        return o;
    }

    /** /media/{id}.{ext} and /thumb/{id}.{ext}: the file, or false when there is none. */
    boolean sendFile(HttpExchange exchange, String name, boolean thumb) throws IOException {
        Item item = byId.get(name.contains(".") ? name.substring(0, name.indexOf('.')) : name);
        File file = item == null ? null : thumb ? item.cover : item.media;
        if (file == null) return false;
        long size = file.length(), from = 0, to = size - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            // Only the first range of a header is served and the rest are ignored, where an HTTP
            // server may answer several ranges as one multipart/byteranges reply. A suffix range
            // such as bytes=-500 on a 1000-byte file serves bytes 500 to 999, and bytes=-0 makes
            // from equal the size, which gives 416.
            String[] r = (range.substring(6).split(",")[0] + " ").split("-", 2);
            String a = r[0].trim(), b = r.length > 1 ? r[1].trim() : "";
            if (a.isEmpty()) from = Math.max(0, size - number(b));
            else {
                from = Long.parseLong(a);
                if (!b.isEmpty()) to = Math.min(to, Long.parseLong(b));
            }
            if (from >= size || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                return true;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", contentType(ext));
        long length = to - from + 1;
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(code, -1);
            return true;
        }
        exchange.sendResponseHeaders(code, length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[16384];
            for (int n; length > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length))) > 0; length -= n) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }

    private static String contentType(String ext) {
        switch (ext) {
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            default: return (AUDIO.contains(ext) ? "audio/" : "video/") + ext;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : fallback;
    }
}
