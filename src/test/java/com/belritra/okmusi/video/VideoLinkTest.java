/*
 * Runs a video opened from a web link against a local site served from a temporary folder. Each
 * open fetches the item JSON with PlayerHost.item, hands its title and url to
 * IntentHelper.playVideoPath, and builds the activity that call started. A video link must reach
 * playback with working controls, and an audio-only link must end on the no-resource status. A
 * stream that fails to open must make the player ask the site again.
 */
package com.belritra.okmusi.video;

import static com.belritra.okmusi.music.PlayerHost.pass;
import static com.belritra.okmusi.music.PlayerHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.belritra.localserver.LocalServer;
import com.belritra.localserver.SampleMedia;
import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.music.PlayerHost;
import com.belritra.okmusi.router.IntentHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import tcking.github.com.giraffeplayer2.PlayerManager;

/** Job 10, a link instead of a file (as a playlist row without a video address opens it): parsed, played, parsed again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoLinkTest {
    /**
     * The empty path and -1 are passed as they stand. Robolectric only records the started
     * activity, so the test builds it itself from the recorded intent.
     */
    private static VideoPlayerDemoActivity open(MainActivity main, int site, String words) throws Exception {
        JSONObject item = PlayerHost.item(site, words);
        IntentHelper.playVideoPath(main, "", item.getString("title"), item.getString("url"), -1);
        return Robolectric.buildActivity(VideoPlayerDemoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Fetches the item afresh on each call so the count is current. Checked failures are rethrown
     * unchecked so this can sit inside the lambda that until polls.
     */
    private static long views(int site) {
        try {
            return PlayerHost.item(site, "harbour").getLong("views");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String status(VideoPlayerDemoActivity video) {
        return ((TextView) video.findViewById(R.id.app_video_status_text)).getText().toString();
    }

    @Test
    public void parsedLinkPlaysAndIsParsedAgainWhenItsStreamFails() throws Exception {
        // Another site: a video with its soundtrack beside it, and a song.
        File folder = Files.createTempDirectory("okmusi-site").toFile();
        SampleMedia.mp4(new File(folder, "harbour_walk.mp4"), 6);
        SampleMedia.wav(new File(folder, "harbour_walk.wav"), 6, 330);
        SampleMedia.mp3(new File(folder, "night_drive.mp3"), 5);
        LocalServer server = new LocalServer(folder, 0);
        server.start();
        int site = server.getPort();
        MainActivity main = AppHost.startApp();
        PlayerHost.phone();
        VideoPlayerDemoActivity video = open(main, site, "harbour");
        until(() -> PlayerManager.getInstance().getCurrentPlayer() != null && PlayerManager.getInstance().getCurrentPlayer().isPlaying());
        // Lets playback run for three seconds before the controls are checked.
        pass(3000);
        assertTrue(video.findViewById(R.id.app_video_play).isEnabled());
        assertTrue(video.findViewById(R.id.app_video_seekBar).isEnabled());
        video.finish();

        VideoPlayerDemoActivity song = open(main, site, "night");
        until(() -> main.getString(R.string.no_resource).equals(status(song)));
        song.finish();

        // The stream address has expired: the player asks the site again (each ask counts a view).
        JSONObject item = PlayerHost.item(site, "harbour");
        // Makes opening the first media address throw, so the reopened video cannot play the
        // stream it parsed.
        ShadowMediaPlayer.addException(DataSource.toDataSource(item.getJSONArray("media").getJSONObject(0).getString("url")), new IOException("expired"));
        video = open(main, site, "harbour");
        // The snapshot comes from the item fetched before the reopen.
        long before = item.getLong("views");
        // Waits until the count has grown by at least two from that snapshot, showing the site was
        // asked again after the failure.
        until(() -> views(site) >= before + 2);
        // While the link is being parsed again, the status shows the loading message.
        assertEquals(main.getString(R.string.loading_video_play_back), status(video));
    }
}
