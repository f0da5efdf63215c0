package com.belritra.linkutil.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnDownloadListener;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.localserver.LocalServer;
import com.belritra.localserver.SampleMedia;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The native engine's replacement, reached through LinkMobileUtil.get() as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkEngineTest implements OnSearchListener, OnParseRemoteUrlListener, OnDownloadListener {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Map<String, Object> events = new ConcurrentHashMap<>();
    private final LinkMobileUtil util = LinkMobileUtil.get();
    private LocalServer server;
    private File media;
    private String site;

    @Before
    public void start() throws Exception {
        media = tmp.newFolder("media");
        SampleMedia.write(media);
        new File(media, "Long").mkdirs();
        SampleMedia.wav(new File(media, "Long/long_tone.wav"), 120, 330);
        server = new LocalServer(media, 0, null);
        server.start();
        site = "http://127.0.0.1:" + server.getPort() + "/site/";
        util.setSearchListener(this);
        util.setParseListener(this);
        util.setDownloadListener(this);
    }

    @After
    public void stop() {
        util.removeSearchListener(this);
        util.removeParseListener(this);
        server.stop();
    }

    @Test
    public void searchAndParseAnswerWithTheServersCatalogue() throws Exception {
        JSONObject list = new JSONObject((String) await("search " + util.search(site + "music/search?q=night", "")));
        assertEquals("0000", list.getJSONObject("code").getString("error"));
        JSONObject row = list.getJSONObject("data").getJSONArray("items").getJSONObject(0);
        assertEquals("Night Drive", row.getString("title"));
        assertFalse(util.isSearchlistUrl(row.getString("url")));

        JSONObject parsed = new JSONObject((String) await("parse " + util.parseRemoteUrl(row.getString("url"), "")));
        assertEquals("0000", parsed.getJSONObject("code").getString("error"));
        assertEquals("0:05", parsed.getJSONObject("data").getJSONObject("info").getString("duration"));
        assertTrue(parsed.getJSONObject("data").getJSONArray("audios").getJSONObject(0).getString("url").endsWith(".mp3"));

        String playlistUrl = site + "video/playlist?list=PLeveningmix";
        assertTrue(util.isSearchlistUrl(playlistUrl));
        JSONObject header = new JSONObject((String) await("search " + util.search(playlistUrl, "")))
                .getJSONObject("data").getJSONObject("header");
        assertEquals("Evening Mix", header.getString("title"));
        assertEquals("6", header.getString("videoCount"));
        JSONObject unknown = new JSONObject((String) await("parse " + util.parseRemoteUrl(site + "video/watch?v=none", "")));
        assertEquals("10002", unknown.getJSONObject("code").getString("error"));
    }

    @Test
    public void downloadPausesResumesAndCancels() throws Exception {
        JSONObject row = new JSONObject((String) await("search " + util.search(site + "video/results?search_query=long+tone", "")))
                .getJSONObject("data").getJSONArray("items").getJSONObject(0);
        JSONObject parsed = new JSONObject((String) await("parse " + util.parseRemoteUrl(row.getString("url"), "")));
        String url = parsed.getJSONObject("data").getJSONArray("audios").getJSONObject(0).getString("url");
        File served = new File(media, "Long/long_tone.wav"), saved = new File(tmp.getRoot(), "downloads/long.wav");

        int id = util.downloadFile(url, saved.getPath(), "", false, 1, 128);
        assertEquals(served.length(), await("begin " + id));
        await("progress " + id);
        util.pauseDownload(id);
        await("pause " + id);
        long paused = saved.length();
        Thread.sleep(400);
        assertEquals(paused, saved.length());
        assertTrue(paused < served.length());
        events.remove("goon " + id);
        util.goonDownload(id);
        util.setHightSpeedDownload(id, true);
        await("goon " + id);
        await("done " + id);
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath()));

        File other = new File(tmp.getRoot(), "downloads/other.wav");
        int second = util.downloadFile(url, other.getPath(), "", false, 1, 128);
        await("progress " + second);
        util.cancelDownoad(second);
        await("cancel " + second);
        assertFalse(other.exists());

        int missing = util.downloadFile(url.replaceAll("/media/[^/]+$", "/media/none.wav"), other.getPath(), "", false, 1, 128);
        assertEquals(404, await("failed " + missing));
    }

    @Test
    public void encodedMp3PassesTheMp3CheckAndFilesMove() throws Exception {
        File wav = new File(media, "Morning Light/sunrise_theme.wav");
        assertEquals(7, util.beginLameMp3Coder(7, wav.getPath(), 8000, 1, 128, 4000));
        byte[] pcm = new byte[4096];
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            in.seek(44);
            for (int n; (n = in.read(pcm)) > 0; ) util.encodeMp3FromPcmdata(7, pcm, n, (int) in.getFilePointer());
        }
        util.closeLameMp3Coder(7);
        assertEquals(100, events.get("mp3 7"));
        File mp3 = new File(media, "Morning Light/sunrise_theme.mp3");
        assertEquals(1, util.isMp3File(mp3.getPath()));
        assertEquals(0, util.isMp3File(wav.getPath()));
        assertEquals(1, util.isMp3File(new File(media, "City Sounds/night_drive.mp3").getPath()));

        File dir = tmp.newFolder("moved");
        util.movefile(mp3.getPath(), dir.getPath());
        util.renamefile(new File(dir, mp3.getName()).getPath(), "tone.mp3");
        assertEquals(1, util.isMp3File(new File(dir, "tone.mp3").getPath()));
        util.deletefile(new File(dir, "tone.mp3").getPath());
        assertFalse(new File(dir, "tone.mp3").exists());

        util.saveAssociateHistory("night drive");
        File history = new File(RuntimeEnvironment.getApplication().getFilesDir(), "associate_history.txt");
        assertEquals("night drive", Files.readAllLines(history.toPath()).get(0));
    }

    /** Waits for an event, running what the engine posted to the main looper meanwhile. */
    private Object await(String key) throws InterruptedException {
        for (int i = 0; i < 500 && !events.containsKey(key); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no " + key, events.containsKey(key));
        return events.get(key);
    }

    @Override
    public void onSearchResponse(int id, int code, String body) {
        events.put("search " + id, body);
    }

    @Override
    public void onParseRemoteResponse(int id, int code, String body) {
        events.put("parse " + id, body);
    }

    @Override
    public void onDownloadBegin(int id, long size, boolean special) {
        events.put("begin " + id, size);
    }

    @Override
    public void onDownloading(long done, long total, int id, long speed) {
        events.put("progress " + id, done);
    }

    @Override
    public void onDownloadSuccess(int id) {
        events.put("done " + id, true);
    }

    @Override
    public void onPause(int id) {
        events.put("pause " + id, true);
    }

    @Override
    public void onGoon(int id) {
        events.put("goon " + id, true);
    }

    @Override
    public void onDownloadCancel(int id) {
        events.put("cancel " + id, true);
    }

    @Override
    public void onDownloadHttpFailed(int id, int code) {
        events.put("failed " + id, code);
    }

    @Override
    public void onDownloadFailed(int id, int code) {
        events.put("failed " + id, code);
    }

    @Override
    public void onConvertProgress(int id, int percent, int failed) {
    }

    @Override
    public void onMp3ConvertProgress(int id, int percent) {
        events.put("mp3 " + id, percent);
    }

    @Override
    public void onWating(int id) {
    }

    @Override
    public void onRequestFromRemoteWwebServerResponse(int id, int code, String body) {
        events.put("remote " + id, body);
    }
}
