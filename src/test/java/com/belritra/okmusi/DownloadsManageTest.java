/*
 * Fills the downloads list with four files generated on the local server, then drives its controls
 * on the Library tab. The steps are resume all and pause all, delete one with a row's button,
 * delete several in batch mode, resume the survivor, and finally clear everything. Each step is
 * checked in three places: the download manager's list, the database rows and the files on disk.
 * The text of the list rows is checked as well. Rows are read by position, with row 0 as the
 * section header and rows 1 to 4 as downloads, newest first.
 */
package com.belritra.okmusi;

import static com.belritra.okmusi.DownloadsTest.row;
import static com.belritra.okmusi.DownloadsTest.startDownload;
import static com.belritra.okmusi.DownloadsTest.text;
import static com.belritra.okmusi.DownloadsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belritra.localserver.SampleMedia;
import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.download.FileDownloadManager;
import com.belritra.okmusi.entity.LibraryFileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 5: pause and resume all, delete one, several and all downloads in Library › Downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DownloadsManageTest {

    /**
     * Counts the rows getAllLibraryItems(4, false) returns whose mLocation is 0; these are the
     * rows the download steps add and remove.
     */
    private static int rowsInDb(MainActivity main) {
        int n = 0;
        for (DataBaseManager.LibraryItem item : DataBaseManager.Instance(main).getAllLibraryItems(4, false)) {
            if (item.mLocation == 0) n++;
        }
        return n;
    }

    @Test
    public void pauseAndResumeAllThenDeleteOneSeveralAndAll() throws Exception {
        MainActivity main = AppHost.startApp();
        String[][] samples = {{"Morning Light/sunrise_theme.wav", "Sunrise Theme"}, {"Morning Light/quiet_piano.wav", "Quiet Piano"},
                {"City Sounds/night_drive.mp3", "Night Drive"}, {"City Sounds/rain_on_glass.mp3", "Rain on Glass"}};
        for (String[] sample : samples) {
            File file = new File(AppHost.media(), sample[0]);
            // Files are created in the server's media folder before each download starts. Names
            // ending in .wav get SampleMedia.wav, and the rest get SampleMedia.mp3.
            if (file.getName().endsWith(".wav")) SampleMedia.wav(file, 600, 440);
            else SampleMedia.mp3(file, 600);
            startDownload(main, sample[1], null);
        }
        main.findViewById(R.id.tv_tab_library).performClick();
        FileDownloadManager manager = FileDownloadManager.getInstance(main);
        // The manager's list is copied once, so indexes stay fixed while deletes shrink the real
        // list. Index 0 is the last started, Rain on Glass, and index 3 the first, Sunrise Theme,
        // in the same order as rows 1 to 4.
        List<LibraryFileItem> items = new ArrayList<>(manager.getDownloads());
        // a free user's downloads run one at a time: the first one runs, the others wait
        waitFor(() -> items.get(3).isDownloading()
                && items.subList(0, 3).stream().allMatch(i -> i.getDownloadState() == LibraryFileItem.DownloadState.WAITING), 5);
        // Row 0 is the header, whose title holds a tab and the count of four; row 1 is the newest
        // download.
        assertEquals("Downloading\t(4)", text(row(main, 0), R.id.tv_title));
        assertEquals("Rain on Glass", text(row(main, 1), R.id.name));
        // a waiting row says so, with the wait icon in place of its button
        assertEquals("Waiting", text(row(main, 2), R.id.tv_status));
        // The wait icon must be visible and hold a drawable of positive width, so an empty image
        // does not pass.
        android.widget.ImageButton wait = row(main, 2).findViewById(R.id.iv_wait);
        assertEquals(View.VISIBLE, wait.getVisibility());
        assertTrue(wait.getDrawable() != null && wait.getDrawable().getIntrinsicWidth() > 0);

        // the pause-all row: it shows "resume all" until used
        View resume = main.findViewById(R.id.ll_download_resume), pause = main.findViewById(R.id.ll_download_pause);
        // The resume-all row shows first; tapping it swaps in the pause-all row, and pausing then
        // stops all four tasks.
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        waitFor(() -> items.stream().allMatch(i -> i.getDownloadState() == LibraryFileItem.DownloadState.PAUSE && !i.isDownloading()), 5);
        // Sizes are taken right after the pause. After a second of idle time each file must keep
        // its size, proving nothing is still being written.
        long[] sizes = new long[4];
        for (int i = 0; i < 4; i++) sizes[i] = new File(items.get(i).getFileAbsolutePath()).length();
        AppHost.idle(Duration.ofSeconds(1));
        for (int i = 0; i < 4; i++) {
            assertEquals(sizes[i], new File(items.get(i).getFileAbsolutePath()).length());
            assertEquals(main.getString(R.string.paused), text(row(main, i + 1), R.id.tv_status));
        }

        // delete one: the row's delete button; the task is cancelled and its file removed
        row(main, 1).findViewById(R.id.iv_delete).performClick();
        // Row 1 is items.get(0), so its delete leaves three downloads in both the manager and the
        // database, and its file is removed.
        AppHost.idle(Duration.ofMillis(500));
        assertEquals(3, manager.getDownloads().size());
        assertEquals(3, rowsInDb(main));
        assertFalse(new File(items.get(0).getFileAbsolutePath()).exists());
        assertEquals("Night Drive", text(row(main, 1), R.id.name));

        // delete several: a long press opens batch mode, a tap adds a row, the title's delete asks
        // first; deleted downloads that didn't fail keep their daily slots used
        row(main, 1).performLongClick();
        // The long press on row 1 already selects it, since both row 1 and row 2 are deleted after
        // the confirmation.
        row(main, 2).performClick();
        main.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        AppHost.idle(Duration.ofMillis(500));
        assertEquals(1, manager.getDownloads().size());
        assertEquals(1, rowsInDb(main));
        assertFalse(new File(items.get(1).getFileAbsolutePath()).exists());
        assertFalse(new File(items.get(2).getFileAbsolutePath()).exists());
        assertEquals("Sunrise Theme", text(row(main, 1), R.id.name));
        // Four downloads were started and none failed, so their slots stay used after deletion: 5
        // − 4 = 1 remains.
        assertEquals(1, DownloadLimit.getInstance().getRestDownloadCount());

        // resume all: the last one goes on from where it stopped
        resume.performClick();
        // Only items.get(3) is left; resumed, its file must grow past the size recorded at the
        // pause.
        waitFor(() -> items.get(3).isDownloading() && new File(items.get(3).getFileAbsolutePath()).length() > sizes[3], 5);
        assertEquals(View.VISIBLE, pause.getVisibility());

        // delete all: the header's clear asks first
        row(main, 0).findViewById(R.id.tv_clear).performClick();
        // The short idle lets the confirmation dialog show before its submit button is looked up.
        AppHost.idle(Duration.ofMillis(200));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        // After clearing, the manager list and the database rows are empty, the last file is gone,
        // and the list shows its no-tasks tip.
        assertTrue(manager.getDownloads().isEmpty());
        assertEquals(0, rowsInDb(main));
        assertFalse(new File(items.get(3).getFileAbsolutePath()).exists());
        assertEquals(main.getString(R.string.no_tasks_yet), ((android.widget.TextView) DownloadsTest.downloadsView(main).findViewById(R.id.tv_first_tip)).getText().toString());
    }
}
