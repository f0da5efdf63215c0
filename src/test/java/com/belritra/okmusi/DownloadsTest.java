/*
 * Covers the whole life of a download in Library › Downloads and supplies helpers that the other
 * download tests import. startDownload imitates the single-download dialog: itemUrl finds a
 * title's page on the local site, parse runs the link engine on it, and the chosen format goes out
 * as the JSON of event 20005. row, text and waitFor then read the Downloads list while
 * AppHost.idle drives the looper. The first test follows one audio download through progress,
 * pause, resume and the move into the library, then a video, the notifications and the card that
 * opens the library screen. The second test checks that a second download waits until the first
 * finishes.
 */
package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.localserver.SampleMedia;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.download.FileDownloadManager;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.library.DownloadsView;
import com.belritra.okmusi.view.library.LibraryActivity;
import com.belritra.okmusi.view.library.LibraryLayoutViewNeo;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.utils.gson.GsonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Job 5: a download managed in Library › Downloads, from progress to the file in the library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class DownloadsTest {
    /**
     * Every EventBase this instance receives while registered; only the first test registers, so
     * lastEvent has data only there.
     */
    final List<EventBase> events = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBase event) {
        events.add(event);
    }

    /** The data of the last event with this code, or null. */
    Object lastEvent(int code) {
        // Scans in arrival order and overwrites, so the last matching event wins; the result is
        // null if nothing matched.
        Object data = null;
        for (EventBase event : events) if (event.getCode() == code) data = event.getData();
        return data;
    }

    /** The page of the local site's item with this title. */
    static String itemUrl(String title) throws Exception {
        // The local site lists its items as JSON, with an "items" array of objects carrying
        // "title" and "url".
        String base = "http://127.0.0.1:" + AppHost.server().getPort() + "/site/music";
        try (InputStream in = new URL(base).openStream()) {
            JSONArray items = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getString("title").equals(title)) return items.getJSONObject(i).getString("url");
            }
        }
        // A title missing from the listing fails the test here, naming the title.
        throw new AssertionError(title);
    }

    /** The engine's parse of the page, as the parse listeners receive it. */
    static OriginDownloadData parse(String url) throws Exception {
        // The listener hears every parse, and only the result whose id equals the one returned for
        // this url is kept.
        AtomicReference<String> body = new AtomicReference<>();
        // A one-element array lets the lambda read an id that is only known after parseRemoteUrl
        // returns.
        int[] id = new int[1];
        OnParseRemoteUrlListener listener = (parseId, code, result) -> {
            if (parseId == id[0]) body.set(result);
        };
        // The listener is set before the parse starts so that its result can't be missed.
        LinkMobileUtil.get().setParseListener(listener);
        id[0] = LinkMobileUtil.get().parseRemoteUrl(url, "");
        // Waits up to 10 seconds of looper time; removing the listener afterwards keeps listeners
        // from piling up across calls.
        waitFor(() -> body.get() != null, 10);
        LinkMobileUtil.get().removeParseListener(listener);
        OriginDownloadData data = (OriginDownloadData) GsonUtils.jsonToObject(body.get(), OriginDownloadData.class);
        // Stamps the page on the data; startDownload passes it to LinkConfig.getDownloadJson as
        // the source.
        data.setSourceUrl(url);
        return data;
    }

    /**
     * What the single download dialog's submit sends after a parse: the JSON of the first audio
     * (else video) format into the backup folder (the audio link replaced when given), past the
     * daily limit, as 20005.
     */
    static void startDownload(MainActivity main, String title, String link) throws Exception {
        String url = itemUrl(title);
        OriginDownloadData data = parse(url);
        List<OriginDownloadData.DataBean.AudiosBean> audios = data.getData().getAudios();
        // The first audio format when there is one, otherwise the first video, as for Harbour
        // Walk.
        Object format = audios.isEmpty() ? data.getData().getVideos().get(0) : audios.get(0);
        // A given link replaces the first audio's url; DownloadsRetryTest uses this to point
        // downloads at a 404 link and at one that can't be reached.
        if (link != null) audios.get(0).setUrl(link);
        String json = LinkConfig.getDownloadJson(data.getSourceUrl(), data.getData().getInfo(), null, format,
                DataBaseManager.Instance(main).getBackUpLocation(), "", data.getData().getMeta());
        // downloadLimit must return false, so the daily limit doesn't stop this download.
        assertFalse(main.downloadLimit(json, url, false));
        EventBusManager.sendEvent(new EventBase<>(20005, json));
        // The 300 ms idle lets the manager take in the event and add the item before the caller
        // reads the list.
        AppHost.idle(Duration.ofMillis(300));
    }

    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Polls every 100 ms of looper time, up to seconds × 10 times, so 5 gives at most 50
        // polls; the final check fails the test if the condition still doesn't hold.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) AppHost.idle(Duration.ofMillis(100));
        assertTrue(condition.getAsBoolean());
    }

    /** The Downloads page of the main screen's library, or of the library screen. */
    static DownloadsView downloadsView(Activity screen) {
        // MainActivity and LibraryActivity host the library view under different ids.
        View library = screen.findViewById(screen instanceof MainActivity ? R.id.mid_library_vew : R.id.library_view);
        return ((LibraryLayoutViewNeo) library).getDownloadsView();
    }

    /** The row of the Downloads list at this adapter position. */
    static View row(Activity main, int position) throws InterruptedException {
        // Idles first so the list has laid out recent changes; findViewHolderForAdapterPosition
        // gives null for a position that isn't laid out, so the row must be on screen.
        AppHost.idle(Duration.ofMillis(100));
        RecyclerView rv = downloadsView(main).findViewById(R.id.recycler_view);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadShowsProgressPausesResumesAndLandsInTheLibrary() throws Exception {
        MainActivity main = AppHost.startApp();
        EventBusManager.register(this);
        // The notify setting is what lets the notifications counted later appear;
        // DownloadsRetryTest leaves it off and sees none.
        SharedPreferencesUtils.setKey(main, "DOWNLOAD_NOTIFY", "DOWNLOAD_NOTIFY");
        File media = new File(AppHost.media(), "City Sounds/night_drive.mp3");
        SampleMedia.mp3(media, 600);
        startDownload(main, "Night Drive", null);
        main.findViewById(R.id.tv_tab_library).performClick();
        FileDownloadManager manager = FileDownloadManager.getInstance(main);
        LibraryFileItem item = manager.getDownloads().get(0);
        // The item may still be starting; the extra second lets bytes and a speed arrive before
        // the row is read.
        waitFor(item::isDownloading, 5);
        AppHost.idle(Duration.ofSeconds(1));

        // progress in the row; the row's button pauses it
        View row = row(main, 1);
        assertEquals("Night Drive", text(row, R.id.name));
        // While running, the status shows a speed ending in "/s", and the size column ends with
        // "/" and the total as getDataSize formats it.
        assertTrue(text(row, R.id.tv_status), text(row, R.id.tv_status).endsWith("/s"));
        assertTrue(text(row, R.id.downloading_item_filesize).endsWith("/" + LibraryFileItem.getDataSize(media.length())));
        AppHost.capture(main, "downloads-progress");
        row.findViewById(R.id.iv_start).performClick();
        // The same button pauses, and both conditions must hold, so leaving the downloading state
        // alone isn't enough.
        waitFor(() -> !item.isDownloading() && item.getDownloadState() == LibraryFileItem.DownloadState.PAUSE, 5);
        File part = new File(item.getFileAbsolutePath());
        // The part's length must stay the same over a further second, showing that writing
        // stopped, and must lie strictly between 0 and the full size.
        long paused = part.length();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(paused, part.length());
        assertTrue(paused > 0 && paused < media.length());
        assertEquals(main.getString(R.string.paused), text(row(main, 1), R.id.tv_status));

        // resumed, it finishes and moves into the music folder
        row(main, 1).findViewById(R.id.iv_start).performClick();
        // Once resumed, the download must finish within 20 seconds and leave the list.
        waitFor(() -> manager.getDownloads().isEmpty(), 20);
        AppHost.idle(Duration.ofSeconds(1));
        File done = new File(LibraryFileItem.getLocalSaveTypeDir(2), "Night Drive.mp3");
        assertEquals(media.length(), done.length());
        // The finished file takes the place of the part file, which must be gone.
        assertFalse(part.exists());
        // The newest library row must hold location 1 and the final file's path.
        DataBaseManager.LibraryItem saved = DataBaseManager.Instance(main).getAllLibraryItems(4, false).get(0);
        assertEquals(1, saved.mLocation);
        assertEquals(done.getPath(), saved.mRelativePath);
        // The last event 20006 carries the finished item, and the last event 20011 carries 0.
        assertEquals("Night Drive", ((LibraryFileItem) lastEvent(20006)).getFileName());
        assertEquals(0, (int) (Integer) lastEvent(20011));
        assertEquals("Night Drive", text(row(main, 1), R.id.name));
        // The library row shows format and size separated by " | ".
        assertEquals("mp3 | " + LibraryFileItem.getDataSize(media.length()), text(row(main, 1), R.id.info));

        // a video goes into the video folder
        startDownload(main, "Harbour Walk", null);
        waitFor(() -> manager.getDownloads().isEmpty(), 10);
        // The video lands under type 4 instead of 2, and its library row, now the newest, has
        // location 2.
        File video = new File(LibraryFileItem.getLocalSaveTypeDir(4), "Harbour Walk.mp4");
        assertEquals(new File(AppHost.media(), "Travel Films/harbour_walk.mp4").length(), video.length());
        assertEquals(2, DataBaseManager.Instance(main).getAllLibraryItems(4, false).get(0).mLocation);

        // a notification for each, and a card that opens the library screen
        AppHost.idle(Duration.ofSeconds(1));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // With DOWNLOAD_NOTIFY set there is one notification per finished download.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        WindowManager windows = (WindowManager) main.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View card = null;
        // The in-app card is a view added to the window manager, and the one titled Harbour Walk
        // is taken; if none matched, the click below would throw.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            TextView title = view.findViewById(R.id.tv_title);
            if (title != null && "Harbour Walk".contentEquals(title.getText())) card = view;
        }
        card.findViewById(R.id.rl_message).performClick();
        Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());

        // the notification opens it too, listing the files, and clears the notifications
        next = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, next).setup().get();
        // This list also runs newest first behind a header row.
        assertEquals("Harbour Walk", text(row(library, 1), R.id.name));
        assertEquals("Night Drive", text(row(library, 2), R.id.name));
        // Opening the library this way clears both notifications.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void aFreeUsersSecondDownloadWaitsForTheFirst() throws Exception {
        MainActivity main = AppHost.startApp();
        SharedPreferencesUtils.setKey(main, "DOWNLOAD_NOTIFY", "DOWNLOAD_NOTIFY");
        SampleMedia.mp3(new File(AppHost.media(), "City Sounds/rain_on_glass.mp3"), 120);
        startDownload(main, "Rain on Glass", null);
        startDownload(main, "Quiet Piano", null);
        main.findViewById(R.id.tv_tab_library).performClick();
        List<LibraryFileItem> downloads = FileDownloadManager.getInstance(main).getDownloads();
        // Newest first: Quiet Piano, started second, is index 0.
        LibraryFileItem second = downloads.get(0), first = downloads.get(1);
        // The first must be downloading while the second is WAITING, the state a free user's
        // queued download takes.
        waitFor(() -> first.isDownloading() && second.getDownloadState() == LibraryFileItem.DownloadState.WAITING, 5);
        assertEquals("Quiet Piano", text(row(main, 1), R.id.name));
        assertEquals(main.getString(R.string.download_wait), text(row(main, 1), R.id.tv_status));
        // Nothing has been written for the waiting item; File.length also gives 0 when the file
        // doesn't exist yet.
        assertEquals(0, new File(second.getFileAbsolutePath()).length());
        // it starts once the first is done
        waitFor(downloads::isEmpty, 15);
        assertTrue(new File(LibraryFileItem.getLocalSaveTypeDir(2), "Rain on Glass.mp3").isFile());
        // Quiet Piano's sample is a wav, and the saved file keeps that extension.
        assertTrue(new File(LibraryFileItem.getLocalSaveTypeDir(2), "Quiet Piano.wav").isFile());
        // a notification for each, the one without a cover too
        AppHost.idle(Duration.ofSeconds(1));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications, so the item without a cover still gets one.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }
}
