/*
 * Tests the Playlists tab without an account: creating, renaming and deleting playlists, the name
 * checks, the empty view, and the recently played count after a song plays. The static helpers are
 * shared with PlaylistSyncTest. layout() measures a view at a fixed phone size so its lists get
 * child rows. create(), name(), menu() and rowMenu() step through the add button, the name dialog
 * and the pop-up menus that the tests click.
 */
package com.belritra.okmusi.view.playlist;

import static com.belritra.okmusi.view.user.UserSteps.click;
import static com.belritra.okmusi.view.user.UserSteps.text;
import static com.belritra.okmusi.view.user.UserSteps.toast;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.view.library.LibrarySteps;
import com.belritra.okmusi.view.library.MusicView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: playlists made, renamed and deleted on the Playlists tab while logged out, kept in the database. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    static void layout(View v) {
        // The width is exactly 1080 pixels and the height at most 1920; the view is then placed at
        // the height it measured, and without this a RecyclerView has no children to click.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** Types into the open name dialog and submits it. */
    static void name(String name) throws Exception {
        // This takes the most recent dialog, so it must run right after the dialog opens.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_name)).setText(name);
        click(d.findViewById(R.id.tv_submit));
    }

    /** Picks an item of the pop-up menu that is showing. */
    static void menu(int position) throws Exception {
        // The pop-up is found through the application's shadow, and its content is laid out so its
        // rows exist.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        layout(pop.getContentView());
        click(((RecyclerView) pop.getContentView().findViewById(R.id.rv)).getChildAt(position));
    }

    /** Create playlist → name → submit. */
    static void create(PlaylistLayoutView view, String title) throws Exception {
        click(view.findViewById(R.id.tv_add_playlist));
        name(title);
    }

    /** The ⋮ menu of the playlist row at the position. */
    static void rowMenu(PlaylistLayoutView view, int row, int item) throws Exception {
        layout(view);
        // Row numbers count playlists only; favourites sit outside this list.
        click(((RecyclerView) view.findViewById(R.id.rv)).getChildAt(row).findViewById(R.id.iv_more));
        menu(item);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aPlayedSongCountsInRecentlyPlayed() throws Exception {
        MainActivity main = LibrarySteps.start();
        LibrarySteps.download("Night Drive");
        click(main, R.id.tv_tab_playlist);
        PlaylistLayoutView view = main.findViewById(R.id.mid_playlist_vew);
        // Before any song is played the count reads 0.
        assertEquals("0 songs", text(view.findViewById(R.id.tv_recent_count)));
        RecyclerView music = LibrarySteps.tab(LibrarySteps.library(main), R.id.library_musicbtn, MusicView.class);
        // Clicking a library row plays the song, and back on the tab the count reads 1.
        click(LibrarySteps.row(music, "Night Drive"));
        click(main, R.id.tv_tab_playlist);
        assertEquals("1 songs", text(view.findViewById(R.id.tv_recent_count)));
    }

    @Test
    public void createRenameAndDeleteWhileLoggedOut() throws Exception {
        MainActivity main = AppHost.startApp();
        click(main, R.id.tv_tab_playlist);
        PlaylistLayoutView view = main.findViewById(R.id.mid_playlist_vew);
        assertEquals("My Favorites 0 songs;", PlaylistSyncTest.rows(view));
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_empty).getVisibility());

        click(view.findViewById(R.id.tv_add_playlist));
        // A blank name is refused with a toast, and the dialog stays open for another try.
        name(" ");
        assertEquals("Please enter a name", toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        name("Road");
        assertEquals("Playlist created", toast());
        // A second Road is refused as a duplicate, so only one Road is listed.
        create(view, "Road");
        assertEquals("Already added", toast());
        create(view, "Trip");
        assertEquals("My Favorites 0 songs;Road 0 songs;Trip 0 songs;", PlaylistSyncTest.rows(view));
        assertEquals(View.GONE, view.findViewById(R.id.rl_empty).getVisibility());

        // rename: a name another playlist has is refused
        rowMenu(view, 0, 0);
        name("Trip");
        assertEquals("This name already exists", toast());
        rowMenu(view, 0, 0);
        name("Long road");
        assertEquals("My Favorites 0 songs;Long road 0 songs;Trip 0 songs;", PlaylistSyncTest.rows(view));

        // Item 1 deletes: Trip in row 1 first, then Long road in row 0, which brings back only
        // favourites and the empty view.
        rowMenu(view, 1, 1);
        rowMenu(view, 0, 1);
        assertEquals("My Favorites 0 songs;", PlaylistSyncTest.rows(view));
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_empty).getVisibility());
    }
}
