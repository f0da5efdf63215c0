/*
 * Plays three downloaded songs through Play all, then checks the player's favourite toggle against
 * the database's favourite records, which are keyed by media source. Removing a favourite asks for
 * confirmation. The test then opens the queue sheet and checks that tapping a row plays it.
 * Deleting a row must shrink the shown count, the in-memory list and the stored playlist together.
 * Clearing the queue after confirmation must finish the player, stop playback and remove the
 * notification.
 */
package com.belritra.okmusi.music;

import static com.belritra.okmusi.music.PlayerHost.pass;
import static com.belritra.okmusi.music.PlayerHost.text;
import static com.belritra.okmusi.music.PlayerHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.player.MusicPlayerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the player's queue sheet (play a row, delete one, clear all) and the favourite button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicQueueTest {
    @Test
    public void queueSheetAndFavourite() throws Exception {
        MainActivity main = AppHost.startApp();
        PlayerHost.phone();
        PlayerHost.downloaded(main, "sunrise", "Morning Light/sunrise_theme.wav", 1);
        PlayerHost.downloaded(main, "piano", "Morning Light/quiet_piano.wav", 1);
        PlayerHost.downloaded(main, "rain", "City Sounds/rain_on_glass.mp3", 1);
        main.findViewById(R.id.tv_tab_library).performClick();
        main.findViewById(R.id.library_musicbtn).performClick();
        pass(300);
        text(main.getWindow().getDecorView(), "Play all\t(3)").performClick();
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        pass(1000);
        MusicPlayerList list = MusicPlayerList.getPlayer();
        DataBaseManager db = DataBaseManager.Instance(main);

        // Adding a favourite needs no confirmation, but removing one opens a dialog whose submit
        // must be pressed.
        player.findViewById(R.id.ll_favorate).performClick();
        // Favourite state is checked by the media source derived from the current song's media
        // url.
        String source = LibraryFileItem.getMediaSource(list.getCurrentMusic().getMediaUrl(), false);
        assertTrue(db.isFavorateMusic(source, ""));
        player.findViewById(R.id.ll_favorate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        assertFalse(db.isFavorateMusic(source, ""));

        player.findViewById(R.id.playlist).performClick();
        pass(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's header shows the queue length, so three songs give Now Playing(3).
        assertEquals("Now Playing(3)", ((TextView) sheet.findViewById(R.id.tv_num)).getText().toString());
        RecyclerView tracks = sheet.findViewById(R.id.tracks);
        // Index 2 is the third bound row on screen, and the player must switch to the title shown
        // in it.
        tracks.getChildAt(2).performClick();
        pass(600);
        assertEquals(((TextView) tracks.getChildAt(2).findViewById(R.id.title)).getText().toString(), list.getCurrentMusic().getTitle());
        assertTrue(list.isPlaying());
        // Deleting row 0 removes one entry everywhere: the header, the player's list and playlist
        // 1 in the database all drop to 2.
        tracks.getChildAt(0).findViewById(R.id.delete).performClick();
        pass(300);
        assertEquals("Now Playing(2)", ((TextView) sheet.findViewById(R.id.tv_num)).getText().toString());
        assertEquals(2, list.getPlayList().size());
        assertEquals(2, db.getAllPlaylist2(1, "").size());

        sheet.findViewById(R.id.iv_clear).performClick();
        // Clearing the queue also asks for confirmation, and its submit empties it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        pass(300);
        assertTrue(player.isFinishing());
        assertFalse(list.isPlaying());
        assertEquals(0, list.getPlayList().size());
        assertEquals(0, db.getAllPlaylist2(1, "").size());
        assertNull(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10005));
    }
}
