/*
 * Helpers shared by the player tests. phone fakes the media framework and freezes the frame clock.
 * pass and until move simulated time forward in 100 ms steps while sleeping briefly so the app's
 * worker threads can run. item reads catalogue entries from the local site, downloaded plants a
 * song file with its library row, and text and row search view trees. phone must be called before
 * anything plays, since the fake media player asks its provider about every source it opens.
 */
package com.belritra.okmusi.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.entity.LibraryFileItem;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The phone's part for the player tests: its media framework, its clock, and what the user has on it. */
public final class PlayerHost {
    private PlayerHost() {
    }

    /**
     * The media framework opens the files on disk and what the local server serves (4 s each);
     * anything else fails to open. The clock then moves only as the test lets time pass, so
     * running animations do not play the songs to their end meanwhile.
     */
    public static void phone() throws Exception {
        // DataSource keeps its path in a private field, so reflection is used to read it inside
        // the provider.
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                String path = (String) field.get(source);
                // A web address opens only if a request gets a 2xx status, so a 404 gives 404 /
                // 100 = 4 and fails. A local path opens only if the file has bytes, and a missing
                // file has length 0.
                boolean opens = path.startsWith("http")
                        ? ((HttpURLConnection) new URL(path).openConnection()).getResponseCode() / 100 == 2
                        : new File(path).length() > 0;
                // Every source that opens reports a 4000 ms duration and a 20 ms preparation
                // delay.
                return opens ? new ShadowMediaPlayer.MediaInfo(4000, 20) : null;
            } catch (Exception e) {
                // Any error, such as a refused connection or a malformed URL, makes the source
                // fail to open instead of throwing into the player.
                return null;
            }
        });
        // With the choreographer paused, frame callbacks do not advance on their own.
        ShadowChoreographer.setPaused(true);
    }

    /** Lets the given time pass on the phone's clock, the worker threads running alongside. */
    public static void pass(long ms) throws InterruptedException {
        // Rounds up to whole 100 ms steps: 250 runs steps at 0, 100 and 200, which is 300 ms in
        // all, and 0 or less does nothing.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep lets background threads run between main-looper steps.
            Thread.sleep(15);
        }
    }

    /** Lets time pass until the condition holds (the app's worker threads may take a while). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The 20 s limit is measured in wall-clock time, not simulated time, so a slow machine
        // gets fewer steps within it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) pass(100);
        // The final check makes a condition that never came true fail here as an assertion.
        assertTrue(condition.getAsBoolean());
    }

    /** The catalogue entry (JSON from the local site) of the first title matching the words. */
    public static JSONObject item(String words) throws Exception {
        return item(AppHost.server().getPort(), words);
    }

    /**
     * Returns the first element of the results' items array; if nothing matches, getJSONObject(0)
     * throws.
     */
    public static JSONObject item(int port, String words) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/site/music/results?search_query=" + words).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("items").getJSONObject(0);
        }
    }

    /** A song or video downloaded earlier: its file where the download put it, and its library row. */
    public static int downloaded(Context context, String words, String sample, int medialocation) throws Exception {
        JSONObject item = item(words);
        // Files for medialocation 2 go under type folder 4 and all others under 2. The relative
        // path ends in the sample's own file name.
        String relative = LibraryFileItem.getLocalTypeDir(medialocation == 2 ? 4 : 2) + new File(sample).getName();
        File file = new File(LibraryFileItem.getLocalSaveDir() + relative);
        // Missing folders are created, but Files.copy below still fails if the file already
        // exists.
        file.getParentFile().mkdirs();
        Files.copy(new File(AppHost.media(), sample).toPath(), file.toPath());
        String media = item.getJSONArray("media").getJSONObject(0).getString("url");
        // The row's media url and extension come from the catalogue's first media entry. The
        // second-to-last argument is 2 for medialocation 2 and 1 otherwise.
        return DataBaseManager.Instance(context).addToLibrary(item.getString("title"), file.length(), media, item.getJSONArray("media").getJSONObject(0).getString("ext"),
                medialocation, relative, "2026.01.01 10:00", "2026.01.01 10:00", item.getString("url"), item.getString("thumbnail"),
                item.getString("duration"), "", "", "", "128k", "", "", medialocation == 2 ? 2 : 1, "");
    }

    /** The shown view with this text. */
    public static View text(View root, String text) {
        // A depth-first search that returns the first shown TextView, in tree order, whose whole
        // text equals the string. Hidden matches are skipped, and null is returned if none is
        // found.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                View found = text(((ViewGroup) root).getChildAt(k), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row holding this view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The loop stops at the view whose parent is a RecyclerView, which is the row. A view
        // outside any list climbs past the root and ends in an exception.
        return view;
    }
}
