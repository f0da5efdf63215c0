package com.belritra.localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The local backend and media site answering from their own state. */
public class LocalServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;
    private File media, stateFile;

    @Before
    public void start() throws IOException {
        media = tmp.newFolder("media");
        SampleMedia.write(media);
        stateFile = new File(tmp.getRoot(), "state.json");
        server = new LocalServer(media, 0, stateFile);
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void registerLoginAndUserInfoKeptInTheStateFile() throws IOException {
        assertEquals("00000", code(post("/api/v2/checkEmail", "email=ann@example.org&action=")));
        JsonObject user = post("/api/v2/register", "user_name=Ann&last_name=&email=ann@example.org&password=secret1")
                .getAsJsonObject("data");
        assertEquals("10001", code(post("/api/v2/checkEmail", "email=ann@example.org&action=")));
        assertEquals("10001", code(post("/api/v2/login", "email=ann@example.org&password=wrong")));
        JsonObject login = post("/api/v2/login", "email=ann@example.org&password=secret1").getAsJsonObject("data");
        assertEquals(user.get("id"), login.get("id"));
        assertFalse(login.get("isPro").getAsBoolean());

        // a new server on the same state file knows the user; it is pro only after a test's grant
        server.stop();
        server = new LocalServer(media, 0, stateFile);
        server.start();
        String id = user.get("id").getAsString();
        JsonObject info = post("/api/v2/getUserInfo", "email=ann@example.org&user_id2=" + id).getAsJsonObject("data");
        assertFalse(info.get("pro").getAsBoolean());
        assertEquals("", info.get("pwd_type").getAsString());
        assertEquals("10001", code(get("/api2/getUserInfo?guid=g-1")));
        server.grantPro("ann@example.org", "g-1");
        assertTrue(get("/api2/getUserInfo?guid=g-1").getAsJsonObject("data").get("pro").getAsBoolean());
    }

    @Test
    public void playlistSyncNeedsTheSecurityToken() throws IOException {
        String id = post("/api/v2/register", "user_name=Bo&email=bo@example.org&password=pw").getAsJsonObject("data").get("id").getAsString();
        assertEquals("10001", code(post("/api/v2/playlist/getSecurityToken", "user_id=" + id + "&authorization=guess")));
        String token = post("/api/v2/playlist/getSecurityToken", "user_id=" + id + "&authorization=" + LocalServer.AUTHORIZATION)
                .getAsJsonObject("data").get("SecurityToken").getAsString();
        assertEquals("0002", code(playlist("newPlaylist", "wrong", id, "{}")));

        JsonObject added = playlist("newPlaylist", token, id, "{\"localId\":4,\"play_list_name\":\"Road\",\"createtime\":\"2024-01-02 10:00:00\"}")
                .getAsJsonObject("data");
        assertEquals(4, added.get("localId").getAsInt());
        String guid = added.get("PlaylistId").getAsString();
        JsonObject song = playlist("newPlaylistMusicsOnly", token, id, "{\"play_list_id\":\"" + guid + "\",\"musics\":{\"music_title\":\"Night Drive\","
                + "\"music_source_url\":\"http://x/watch?v=1\",\"music_image_url\":\"\",\"music_duration\":\"0:05\",\"localPlayListId\":4,\"localPlayListMusicId\":9}}")
                .getAsJsonObject("data");
        assertEquals(9, song.get("localPlayListMusicId").getAsInt());

        JsonArray lists = playlist("getUserPlaylist", token, id, "{}").getAsJsonArray("data");
        assertEquals(2, lists.size());
        JsonArray groups = playlist("getPlaylistMusics", token, id, "{\"play_list\":[{\"play_list_guid\":\"" + guid + "\"}]}").getAsJsonArray("data");
        JsonObject music = groups.get(0).getAsJsonObject().getAsJsonArray("Musics").get(0).getAsJsonObject();
        assertEquals("Night Drive", music.get("MusicTitle").getAsString());
        assertEquals("00000", code(playlist("removePlaylistMusics", token, id, "{\"play_list_music_id\":" + music.get("PlaylistMusicId") + "}")));
        assertEquals("00000", code(playlist("removePlaylist", token, id, "{\"gu_id\":\"" + guid + "\"}")));
        assertEquals("0004", code(playlist("removePlaylist", token, id, "{\"gu_id\":\"" + guid + "\"}")));
    }

    @Test
    public void searchPagesAndFilesComeFromTheCatalogue() throws IOException {
        JsonObject page = get("/site/music/search?q=night");
        assertEquals(1, page.get("count").getAsInt());
        JsonObject item = page.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Night Drive", item.get("title").getAsString());
        assertEquals(6, get("/site/video/playlist?list=PLeveningmix").getAsJsonArray("items").size());
        assertEquals(2, get("/site/video/channel/City%20Sounds/videos").getAsJsonArray("items").size());

        String mediaUrl = get(item.get("url").getAsString().replaceAll("^http://[^/]+", ""))
                .getAsJsonArray("media").get(0).getAsJsonObject().get("url").getAsString();
        HttpURLConnection c = (HttpURLConnection) new URL(mediaUrl).openConnection();
        c.setRequestProperty("Range", "bytes=2-5");
        assertEquals(206, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertEquals(0x90, in.read());
            assertEquals(0xc4, in.read());
        }
        JsonObject home = get("/api/v2/okmusi/home/getData?product=okmusi").getAsJsonObject("data");
        assertTrue(home.getAsJsonArray("suggestion").size() > 0);
        assertEquals("Night Drive", home.getAsJsonArray("recommendSearch").get(0).getAsJsonObject().get("keyWord").getAsString());
    }

    private JsonObject playlist(String name, String token, String owner, String data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("security_token", token);
        body.addProperty("owner_user_id", owner);
        body.addProperty("data", data);
        return request("/api/v2/playlist/" + name, body.toString(), "application/json; charset=utf-8");
    }

    private static String code(JsonObject answer) {
        return answer.getAsJsonObject("code").get("error").getAsString();
    }

    private JsonObject post(String path, String form) throws IOException {
        return request(path, form, "application/x-www-form-urlencoded; charset=utf-8");
    }

    private JsonObject get(String path) throws IOException {
        return request(path, null, null);
    }

    private JsonObject request(String path, String body, String type) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
