/*
 * Moves files from the library into the private space and back. Three items are downloaded and two
 * of them are moved in through the picker screen; the private lists then play, rename, share and
 * restore them. Each step is checked on screen, in DataBaseManager's tables and on disk under the
 * current storage location. The space's controller is paused while the picker is open and resumed
 * after it, so the space reloads. list() selects a tab and returns that page's list, and tap()
 * sends raw touches to the floating button.
 */
package com.belritra.okmusi.view.privatefile;

import static com.belritra.okmusi.view.library.LibrarySteps.find;
import static com.belritra.okmusi.view.library.LibrarySteps.menu;
import static com.belritra.okmusi.view.library.LibrarySteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.video.VideoPlayerDemoActivity;
import com.belritra.okmusi.view.library.LibrarySteps;
import com.belritra.okmusi.view.library.MusicView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Job 8: the private space: add from the library, list, play, rename, share, restore. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PrivateSpaceTest {
    @Test
    public void filesMoveIntoThePrivateSpaceAndBack() throws Exception {
        MainActivity main = LibrarySteps.start();
        LibrarySteps.download("Night Drive", "Rain on Glass", "Harbour Walk");
        // dir is the storage root, and paths below are built by appending to it, e.g. dir +
        // "Music/Night Drive.mp3".
        String dir = DataBaseManager.Instance(main).getCurlocation();
        DataBaseManager db = DataBaseManager.Instance(main);
        RecyclerView libraryMusic = LibrarySteps.tab(LibrarySteps.library(main), R.id.library_musicbtn, MusicView.class);
        row(libraryMusic, "Night Drive");

        // no screen of the app opens the private space: the router's own intent does
        IntentHelper.toPrivateFile(main);
        // The activity is built from the intent the router just started, and setup runs it through
        // create, start and resume.
        ActivityController<PrivateSpaceActivity> controller = Robolectric.buildActivity(PrivateSpaceActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PrivateSpaceActivity space = controller.get();
        AppHost.idle(Duration.ofSeconds(1));
        RecyclerView all = space.findViewById(R.id.rv_private_common_list);
        // The space starts with no files.
        assertEquals(0, all.getAdapter().getItemCount());
        tap(space.findViewById(R.id.floating_menu_div));
        PrivateLibrarySelectActivity picker = Robolectric.buildActivity(PrivateLibrarySelectActivity.class, shadowOf(space).getNextStartedActivity()).setup().get();
        // The space is paused while the picker covers it; resuming it later makes it load again.
        controller.pause();
        RecyclerView offered = picker.findViewById(R.id.rv_private_lib_select);
        // The picker offers all three downloads.
        assertEquals(3, offered.getAdapter().getItemCount());
        // Clicks mark the rows, and the add button moves the two that are marked.
        row(offered, "Night Drive").performClick();
        row(offered, "Harbour Walk").performClick();
        picker.findViewById(R.id.tv_add_to_private).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        // Only one item is left to offer, the private table holds two, and the library query
        // asserted here drops to one.
        assertEquals(1, offered.getAdapter().getItemCount());
        assertEquals(2, db.getAllPrivateFilesLibraryItems().size());
        assertEquals(1, db.getAllLibraryItems(4, false).size());
        // The song now sits under Music in the storage root, and the library list no longer finds
        // it.
        assertTrue(new File(dir, "Music/Night Drive.mp3").isFile());
        assertNull(find(libraryMusic, "Night Drive"));
        // "add" with nothing chosen leaves no loading dialog
        picker.findViewById(R.id.tv_add_to_private).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        picker.finish();
        controller.resume();
        AppHost.idle(Duration.ofSeconds(1));
        // After the resume the space lists both files, and tab 1 shows one of them.
        assertEquals(2, all.getAdapter().getItemCount());
        assertEquals(1, list(space, 1).getAdapter().getItemCount());
        RecyclerView videos = list(space, 2);
        // On the video tab, menu item 2 renames; both the file on disk and the stored show name
        // change.
        menu(row(videos, "Harbour Walk"), 2);
        LibrarySteps.rename("Harbour Stroll");
        row(videos, "Harbour Stroll");
        assertTrue(new File(dir, "Video/Harbour Stroll.mp4").isFile());
        assertEquals("Harbour Stroll", db.getPrivateFilesLibraryItem(3).mShowname);
        // all is read again from tab 0's page after the tab switches.
        all = list(space, 0);

        // A song plays in the shared player from its private path.
        row(all, "Night Drive").findViewById(R.id.iv_play).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(dir + "Music/Night Drive.mp3", MusicPlayerList.getPlayer().getCurrentMusic().getFilePath());
        assertTrue(MusicPlayerList.getPlayer().isPlaying());
        // A video instead starts VideoPlayerDemoActivity, with the path in the filepath extra.
        row(all, "Harbour Stroll").findViewById(R.id.iv_play).performClick();
        Intent video = shadowOf(space).getNextStartedActivity();
        assertEquals(VideoPlayerDemoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(dir + "Video/Harbour Stroll.mp4", video.getStringExtra("filepath"));

        // On the all tab, rename is item 3, not item 2 as on the video tab.
        menu(row(all, "Night Drive"), 3);
        LibrarySteps.rename("Night Ride");
        assertTrue(new File(dir, "Music/Night Ride.mp3").isFile());
        assertEquals("Night Ride", db.getPrivateFilesLibraryItem(1).mShowname);
        menu(row(all, "Night Ride"), 4);
        // Share starts a chooser, and the inner intent carries the file's URI in EXTRA_STREAM.
        Intent share = shadowOf(space).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Music/Night Ride.mp3"));

        // "delete" in the private space puts the file back into the library
        menu(row(all, "Night Ride"), 5);
        // Item 5 takes the file out of the private list and table; the library's music query then
        // has two items, one at the renamed path, and the library tab shows Night Ride.
        assertNull(find(all, "Night Ride"));
        assertEquals(1, db.getAllPrivateFilesLibraryItems().size());
        List<DataBaseManager.LibraryItem> music = db.getAllLibraryItems(1, true);
        assertEquals(2, music.size());
        assertTrue(music.stream().anyMatch(item -> (dir + "Music/Night Ride.mp3").equals(item.mRelativePath)));
        row(libraryMusic, "Night Ride");
    }

    /** The list of the private space's tab at this position. */
    private static RecyclerView list(PrivateSpaceActivity space, int position) throws Exception {
        ((com.google.android.material.tabs.TabLayout) space.findViewById(R.id.tab_private_space)).getTabAt(position).select();
        // Half a second lets the pager settle; pages of ViewPager2's fragment adapter are tagged
        // "f" plus their position, which is how this page is found.
        AppHost.idle(Duration.ofMillis(500));
        Fragment page = space.getSupportFragmentManager().findFragmentByTag("f" + position);
        return page.getView().findViewById(R.id.rv_private_common_list);
    }

    /** A finger's tap: the floating button reacts to touches, not clicks. */
    private static void tap(View view) {
        // A DOWN and an UP at the same point (5, 5), 50 ms apart and with the same down time, read
        // as one tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
