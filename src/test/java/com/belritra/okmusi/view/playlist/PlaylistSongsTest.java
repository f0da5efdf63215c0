package com.belritra.okmusi.view.playlist;

import static com.belritra.okmusi.view.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.PlayerActivity;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.share.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 11: a synced playlist's songs played (all, next) and edited, each edit reaching the server. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSongsTest {
    static String queue() {
        StringBuilder out = new StringBuilder();
        for (MusicContent.MusicItem item : MusicPlayerList.getPlayer().getPlayList()) out.append(item.getTitle()).append(';');
        return out.toString();
    }

    static void songMenu(PlaylistLayoutView view, int row, int item) throws Exception {
        PlaylistTest.layout(view);
        click(((RecyclerView) view.findViewById(R.id.rv_detail)).getChildAt(row).findViewById(R.id.iv_more));
        PlaylistTest.menu(item);
    }

    @Test
    public void playAllPlayNextAndEditsReachTheServer() throws Exception {
        AppHost.server();
        PlaylistSyncTest.Device other = new PlaylistSyncTest.Device("cy@example.org");
        other.create("Mix", "Morning Light/quiet_piano.wav", "City Sounds/night_drive.mp3", "City Sounds/rain_on_glass.mp3");
        MainActivity main = AppHost.startApp();
        PlaylistLayoutView view = main.findViewById(R.id.mid_playlist_vew);
        logIn(main, "cy@example.org", "secret12");
        click(main, R.id.tv_tab_playlist);
        PlaylistTest.layout(view);
        click(((RecyclerView) view.findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.rl_parent));
        PlaylistTest.layout(view);
        RecyclerView detail = view.findViewById(R.id.rv_detail);
        assertEquals("Play all\t\t(3)rain_on_glass.mp30:03night_drive.mp30:03quiet_piano.wav0:03", text(detail));

        // play all queues the list and opens the player; play next moves a song after the current one
        click(detail.getChildAt(0).findViewById(R.id.tv_play_all));
        assertEquals("rain_on_glass.mp3;night_drive.mp3;quiet_piano.wav;", queue());
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        songMenu(view, 3, 0);
        assertEquals("Will play next", toast());
        assertEquals("rain_on_glass.mp3;quiet_piano.wav;night_drive.mp3;", queue());

        // a song deleted here is deleted from the account
        songMenu(view, 2, 2);
        assertEquals("Removed", toast());
        assertEquals("Play all\t\t(2)rain_on_glass.mp30:03quiet_piano.wav0:03", text(detail));
        assertEquals("Mix 2;My Favorites 0;", other.playlists());
        main.onBackPressed();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals("My Favorites 0 songs;Mix 2 songs;", PlaylistSyncTest.rows(view));
        assertEquals("1 songs", text(view.findViewById(R.id.tv_recent_count)));

        // rename and create go up; a delete with yesterday's token gets a new one and is sent again
        PlaylistTest.rowMenu(view, 0, 0);
        PlaylistTest.name("Mixed");
        PlaylistTest.create(view, "Gym");
        assertEquals("Mixed 2;My Favorites 0;Gym 0;", other.playlists());
        SharedPreferencesUtils.setKey(main, "SECURITY_TOKEN", "from-yesterday");
        PlaylistTest.rowMenu(view, 1, 1);
        assertEquals("Mixed 2;My Favorites 0;", other.playlists());
        assertEquals("My Favorites 0 songs;Mixed 2 songs;", PlaylistSyncTest.rows(view));
    }
}
