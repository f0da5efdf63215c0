/*
 * Downloads two songs and a video, then checks each library tab and the actions on a music row.
 * Tap to play, menu rename and menu delete are each confirmed in the player, on disk and in the
 * database. It ends by tapping a video row, which starts the video activity with the file's path.
 */
package com.belritra.okmusi.view.library;

import static com.belritra.okmusi.view.library.LibrarySteps.find;
import static com.belritra.okmusi.view.library.LibrarySteps.menu;
import static com.belritra.okmusi.view.library.LibrarySteps.row;
import static com.belritra.okmusi.view.library.LibrarySteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.video.VideoPlayerDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Job 7: the library's downloaded, music and video lists; play, rename and delete from a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LibraryTest {
    @Test
    public void downloadedFilesAreListedPlayedRenamedAndDeleted() throws Exception {
        MainActivity main = LibrarySteps.start();
        LibrarySteps.download("Night Drive", "Sunrise Theme", "Harbour Walk");
        LibraryLayoutViewNeo library = LibrarySteps.library(main);
        RecyclerView downloaded = tab(library, R.id.library_downloadbtn, DownloadsView.class);
        // A row showing Downloaded is listed along with the finished items.
        row(downloaded, "Downloaded");
        row(downloaded, "Night Drive");
        row(downloaded, "Harbour Walk");

        RecyclerView music = tab(library, R.id.library_musicbtn, MusicView.class);
        // Only the two audio items count; Harbour Walk is a video.
        assertEquals(2, music.getAdapter().getItemCount());
        row(music, "Night Drive").performClick();
        AppHost.idle(Duration.ofSeconds(1));
        String dir = DataBaseManager.Instance(main).getCurlocation();
        assertEquals("Night Drive", MusicPlayerList.getPlayer().getCurrentMusic().getTitle());
        // Files land in the folder's Music directory, named after the title.
        assertEquals(dir + "Music/Night Drive.mp3", MusicPlayerList.getPlayer().getCurrentMusic().getFilePath());
        assertTrue(MusicPlayerList.getPlayer().isPlaying());

        // Entry 3 renames; the file moves on disk and the old name is gone.
        menu(row(music, "Night Drive"), 3);
        LibrarySteps.rename("Night Ride");
        assertTrue(new File(dir, "Music/Night Ride.mp3").isFile());
        assertFalse(new File(dir, "Music/Night Drive.mp3").exists());
        row(music, "Night Ride");
        // The playing track's title follows the rename.
        assertEquals("Night Ride", MusicPlayerList.getPlayer().getCurrentMusic().getTitle());

        // Entry 5 deletes both the file and its row.
        menu(row(music, "Sunrise Theme"), 5);
        AppHost.idle(Duration.ofSeconds(1));
        assertFalse(new File(dir, "Music/Sunrise Theme.wav").exists());
        assertNull(find(music, "Sunrise Theme"));
        List<DataBaseManager.LibraryItem> rows = DataBaseManager.Instance(main).getAllLibraryItems(1, true);
        assertEquals(1, rows.size());
        // One music row remains, with the new name and its full path stored in mRelativePath.
        assertEquals("Night Ride", rows.get(0).mShowname);
        assertEquals(dir + "Music/Night Ride.mp3", rows.get(0).mRelativePath);

        RecyclerView video = tab(library, R.id.library_videobtn, VideoView.class);
        row(video, "Harbour Walk").performClick();
        // Robolectric records the start, and the intent names the activity and the file.
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerDemoActivity.class.getName(), player.getComponent().getClassName());
        // The path is handed over in the filepath extra.
        assertEquals(dir + "Video/Harbour Walk.mp4", player.getStringExtra("filepath"));
    }
}
