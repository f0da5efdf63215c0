/*
 * Drives the library screen of a running MainActivity under Robolectric through one long scenario:
 * five downloads, then a music row's menu entries, a refused rename, a file removed from disk, and
 * batch deletes on the music and video pages. All stages share one activity, library view and
 * download folder, so each one works on the rows and files the previous stage left. LibrarySteps
 * helpers find rows by title, pick menu entries by position and read the latest toast. Results are
 * checked through started intents, the newest dialog, the database singleton and the files on
 * disk.
 */
package com.belritra.okmusi.view.library;

import static com.belritra.okmusi.view.library.LibrarySteps.find;
import static com.belritra.okmusi.view.library.LibrarySteps.menu;
import static com.belritra.okmusi.view.library.LibrarySteps.row;
import static com.belritra.okmusi.view.library.LibrarySteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.MediaInfoDialog;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.view.browser.DiscoverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Job 7: what a library row's menu offers, a file gone from disk, a refused rename, batch delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LibraryRowMenuTest {
    @Test
    public void rowMenusBatchDeleteAndMissingFiles() throws Exception {
        MainActivity main = LibrarySteps.start();
        LibrarySteps.download("Night Drive", "Rain on Glass", "Quiet Piano", "Harbour Walk", "Mountain Road");
        // The expected paths are built by plain concatenation, so the media info check relies on
        // this folder ending in a separator.
        String dir = DataBaseManager.Instance(main).getCurlocation();
        LibraryLayoutViewNeo library = LibrarySteps.library(main);
        RecyclerView music = tab(library, R.id.library_musicbtn, MusicView.class);

        // share, details, source page, add to playlist
        menu(row(music, "Night Drive"), 4);
        // The share goes out wrapped in another intent, so the ACTION_SEND intent is taken from
        // the EXTRA_INTENT extra of the started one.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Music/Night Drive.mp3"));
        menu(row(music, "Night Drive"), 2);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof MediaInfoDialog && info.isShowing());
        assertEquals(dir + "Music/Night Drive.mp3", ((TextView) info.findViewById(R.id.tv_path)).getText().toString());
        info.dismiss();
        menu(row(music, "Night Drive"), 1);
        Intent source = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), source.getComponent().getClassName());
        // The port and the video id differ from run to run, so a pattern is matched instead of a
        // fixed URL.
        assertTrue(source.getStringExtra("url_extra").matches("http://127.0.0.1:\\d+/site/music/watch\\?v=\\w+"));
        menu(row(music, "Night Drive"), 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomPlayListDialogPlus && sheet.isShowing());
        row(sheet.findViewById(R.id.rv), "My Favorites").findViewById(R.id.rl_parent).performClick();
        // The playlist insert is not finished when the click returns; idling lets it reach the
        // database before the remarks are read.
        AppHost.idle(Duration.ofMillis(500));
        // The -1 is kept when no remark is tagged My Favorites, so a missing playlist fails the
        // check just as a wrong count would.
        int favourites = -1;
        for (DataBaseManager.Remark remark : DataBaseManager.Instance(main).getLogoutRemark()) {
            if ("My Favorites".equals(remark.getTag())) favourites = remark.getCount();
        }
        assertEquals(1, favourites);

        // a rename to the same name or to a name another file has is refused
        menu(row(music, "Rain on Glass"), 3);
        // The first attempt keeps the same name and the second takes the name of an existing file;
        // the toast read next is the one these attempts left.
        LibrarySteps.rename("Rain on Glass");
        LibrarySteps.rename("Night Drive");
        assertEquals("Rename failed", LibrarySteps.toast());
        // The refusal leaves the rename dialog open, so cancel closes it before checking that the
        // file still has its old name.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(new File(dir, "Music/Rain on Glass.mp3").isFile());
        // Looking the row up again checks that the list still shows the old title.
        row(music, "Rain on Glass");

        // a file deleted behind the app's back is not played, and its menu only offers the source and delete
        assertTrue(new File(dir, "Music/Quiet Piano.wav").delete());
        row(music, "Quiet Piano").performClick();
        assertEquals("File deleted", LibrarySteps.toast());
        // Tapping a row whose file is gone must hand nothing to the player, so the current music
        // stays null.
        assertNull(MusicPlayerList.getPlayer().getCurrentMusic());
        // In the reduced two-entry menu, position 1 is delete, so the row must vanish.
        menu(row(music, "Quiet Piano"), 1);
        assertNull(find(music, "Quiet Piano"));

        // batch delete: the rows go; the files go only when "delete local files" is ticked
        row(music, "Night Drive").performLongClick();
        // The long press starts batch selection, and the check in the selection title widens it so
        // that, as the zero count below shows, no music item is left.
        library.findViewById(R.id.batch_select_title).findViewById(R.id.tv_check).performClick();
        library.findViewById(R.id.tv_delete).performClick();
        // Submitting without touching tv_remember leaves the delete-local-files box unticked, so
        // only the library entries are removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        // The delete finishes later. This polls at most 50 times at 100 ms, about five seconds,
        // and stops as soon as the row is gone.
        for (int i = 0; i < 50 && find(music, "Night Drive") != null; i++) AppHost.idle(Duration.ofMillis(100));
        assertEquals(0, DataBaseManager.Instance(main).getAllLibraryItems(1, true).size());
        assertNull(find(music, "Night Drive"));
        assertTrue(new File(dir, "Music/Night Drive.mp3").isFile());
        RecyclerView video = tab(library, R.id.library_videobtn, VideoView.class);
        // the video page hears of library changes once, however often the library reloads it
        List<?> listeners = ReflectionHelpers.getField(DataBaseManager.Instance(main), "mLibraryListeners");
        // Reflection reads the private listener list. A count of one shows that opening the tab
        // did not register the page a second time.
        assertEquals(1, Collections.frequency(listeners, ReflectionHelpers.getField(library, "mVideoView")));
        // a row greyed for a file gone from disk is bound again for one that is there: no longer grey
        File harbour = new File(dir, "Video/Harbour Walk.mp4"), away = new File(dir, "harbour.away");
        // The file is moved aside rather than deleted so it can be put back for the delete step.
        assertTrue(harbour.renameTo(away));
        video.getAdapter().notifyDataSetChanged();
        RecyclerView.ViewHolder greyed = video.getChildViewHolder(row(video, "Harbour Walk"));
        TextView name = greyed.itemView.findViewById(R.id.name);
        int grey = main.getResources().getColor(R.color.color_9c9c9c);
        assertEquals(grey, name.getCurrentTextColor());
        int mountain = video.getChildAdapterPosition(row(video, "Mountain Road"));
        ((RecyclerView.Adapter) video.getAdapter()).onBindViewHolder(greyed, mountain);
        assertNotEquals(grey, name.getCurrentTextColor());
        assertTrue(away.renameTo(harbour));
        video.getAdapter().notifyDataSetChanged();
        row(video, "Harbour Walk").performLongClick();
        library.findViewById(R.id.tv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // tv_remember ticks the delete-local-files box, so this batch removes the file as well as
        // the row.
        confirm.findViewById(R.id.tv_remember).performClick();
        confirm.findViewById(R.id.tv_submit).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertFalse(new File(dir, "Video/Harbour Walk.mp4").exists());
        assertNull(find(video, "Harbour Walk"));
        // Mountain Road must still be listed and on disk, so only the selected row was deleted.
        row(video, "Mountain Road");
        assertTrue(new File(dir, "Video/Mountain Road.mp4").isFile());
        // the box is still ticked the next time: the file goes without touching it
        row(video, "Mountain Road").performLongClick();
        library.findViewById(R.id.tv_delete).performClick();
        // Only submit is pressed this time; the file still goes, so the tick from the last delete
        // is kept.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertFalse(new File(dir, "Video/Mountain Road.mp4").exists());
    }
}
