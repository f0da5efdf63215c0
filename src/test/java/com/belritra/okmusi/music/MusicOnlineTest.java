/*
 * Plays songs that exist only in the catalogue, not on disk. Each one is added to the library,
 * queued, and handed to the player service, which finds a stream, caches it and writes the cache
 * path into the library row. The download counter is primed so that a download from the player
 * screen succeeds for the first song and is refused for the second, which gets the ads-or-pro
 * dialog instead. A last song given a stream address that fails must end with that address cleared
 * and playback stopped.
 */
package com.belritra.okmusi.music;

import static com.belritra.okmusi.music.PlayerHost.pass;
import static com.belritra.okmusi.music.PlayerHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.ads.AdsAndProNeoDialog;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 9, songs not on the phone: parsed, streamed and cached, downloaded from the player within the daily limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicOnlineTest {
    /** A song of a site played as the search results play it: a library row of the page, queued and played. */
    private static int play(Context context, String words, String streamUrl) throws Exception {
        // Fetches the first search result for the words from the local site, so the row carries
        // the same title, page url, thumbnail and duration the search screen would show.
        JSONObject item = PlayerHost.item(words);
        DataBaseManager db = DataBaseManager.Instance(context);
        // The row starts at location 4 with an empty relative path. A successful download later
        // changes the location to 1, and a refused one leaves it at 4.
        int id = db.addToLibrary(item.getString("title"), 0, streamUrl, "mp3", 4, "", "2026.01.01 10:00", "2026.01.01 10:00",
                item.getString("url"), item.getString("thumbnail"), item.getString("duration"), "", "", "", "128k", "", "", 1, "");
        // The playlist row supplies the ids, paths and urls copied into the MusicItem, so the
        // player receives exactly what the queue stores.
        DataBaseManager.PlaylistItem p = db.addToPlaylist(id, 1, true, null);
        PlayerServicePlus.Instace().playMusic(new MusicContent.MusicItem(p.mPlaylistId, p.mFileId, p.mCoverUrl, p.mShowname, "", p.mDuration,
                p.getAbsolutePath(), p.mSourceUrl, p.mVideoUrl, p.mMediaUrl, p.mMediaLocation, p.mFormat, p.mState, p.mDate));
        return id;
    }

    @Test
    public void streamsCachesAndDownloadsFromThePlayerUntilTheDailyLimit() throws Exception {
        // One free download left today.
        RecordsDao.getInstance(LinkApplication.getApplication(), "downloadLastTime").addOrRecords("downloadLastTime",
                String.valueOf(System.currentTimeMillis()), "", "", "downloadLastTime");
        // The last-download time is set to now, so both records belong to today when the limit is
        // checked.
        RecordsDao.getInstance(LinkApplication.getApplication(), "downloadCount").addOrRecords("downloadCount", "1", "", "", "downloadCount");
        MainActivity main = AppHost.startApp();
        // The media framework is faked after startup but before any song plays.
        PlayerHost.phone();
        DataBaseManager db = DataBaseManager.Instance(main);
        MusicPlayerList list = MusicPlayerList.getPlayer();

        int night = play(main, "night", "");
        // The cache path appearing in the row shows that the stream was found and cached; until
        // fails the test if this does not happen within twenty seconds.
        until(() -> db.getLibraryItem(night).mRelativePath.contains(".cache"));
        String stream = PlayerHost.item("night").getJSONArray("media").getJSONObject(0).getString("url");
        assertTrue(list.isPlaying());
        // The player's source url must equal the catalogue's first media url, which shows it found
        // the stream even though the row was given an empty one.
        assertEquals(stream, list.getCurrentMusic().getSourceUrl());
        File cached = new File(db.getLibraryItem(night).mRelativePath);
        assertTrue(cached.getPath().contains(".cache") && cached.length() > 0);

        main.findViewById(R.id.ll_plat).performClick();
        // The mini-player click only records an activity start, so the player screen is built from
        // that intent.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        pass(300);
        player.findViewById(R.id.rl_download).performClick();
        // The state icon becoming visible marks the download as finished.
        until(() -> player.findViewById(R.id.iv_state).getVisibility() == View.VISIBLE);
        DataBaseManager.LibraryItem downloaded = db.getLibraryItem(night);
        // Location 1 is the value a finished download writes, and the new file must contain bytes.
        assertEquals(1, downloaded.mLocation);
        assertTrue(new File(downloaded.mRelativePath).length() > 0);

        int rain = play(main, "rain", "");
        until(() -> list.isPlaying() && list.getCurrentMusic().getFileId() == rain);
        player.findViewById(R.id.rl_download).performClick();
        // With the day's single download used up, the second request shows the ads-or-pro dialog
        // instead of downloading.
        until(() -> ShadowDialog.getLatestDialog() instanceof AdsAndProNeoDialog && ShadowDialog.getLatestDialog().isShowing());
        pass(1000);
        // A second later the row is still at location 4, so the refused download changed nothing.
        assertEquals(4, db.getLibraryItem(rain).mLocation);

        // A stream that no longer answers: the player gives up and forgets the address, so the next play parses again.
        int gone = play(main, "sunrise", "http://127.0.0.1:" + AppHost.server().getPort() + "/media/00000000000.mp3");
        // The port is read from the running server so the failing address points at it; the
        // emptied source url is how the row shows the address was dropped.
        until(() -> db.getLibraryItem(gone).mSourceUrl.isEmpty());
        assertFalse(list.isPlaying());
    }
}
