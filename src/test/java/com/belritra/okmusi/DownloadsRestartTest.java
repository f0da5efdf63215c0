/*
 * Seeds the library with two unfinished downloads before the app starts: each is a row at location
 * 0 plus a part file holding the first half of its sample, one row keeping its media link and one
 * with an empty link. After startup the Downloads page must list both as paused items with id -1.
 * A tap on the first resumes it from the stored link, while "resume all" has to parse the page
 * again for the other. The test ends by checking both finished files byte for byte against the
 * samples and that every library row has left location 0.
 */
package com.belritra.okmusi;

import static com.belritra.okmusi.DownloadsTest.itemUrl;
import static com.belritra.okmusi.DownloadsTest.row;
import static com.belritra.okmusi.DownloadsTest.text;
import static com.belritra.okmusi.DownloadsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belritra.okmusi.download.FileDownloadManager;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.upgrade.LocalFolderUpgrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Job 5: downloads left unfinished by the last run (library rows at medialocation 0) are listed
 * again as paused; a tap goes on with the stored link into the part file, "resume all" parses the
 * page again for a row that kept no link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DownloadsRestartTest {

    /** The row FileDownloadManager.addItem writes for a download of this sample (link "" when lost). */
    private static String leftOver(String title, String file, boolean keepLink) throws Exception {
        // The sample served by the local site; its length goes into the row as the expected size.
        File media = new File(AppHost.media(), file);
        // The direct link is rebuilt from the page's v= parameter, so a page ending in "?v=abc"
        // gives "/media/abc.wav" on the same local server.
        String page = itemUrl(title), link = "http://127.0.0.1:" + AppHost.server().getPort()
                + "/media/" + page.substring(page.indexOf("v=") + 2) + ".wav";
        String name = LibraryFileItem.newFileName() + ".wav", dir = LibraryFileItem.getLocalSaveDir();
        // Location 0 marks the row unfinished; when keepLink is false the link column is empty, so
        // only the page can lead back to the media.
        DataBaseManager.Instance(RuntimeEnvironment.getApplication()).addToLibrary(title, media.length(), keepLink ? link : "",
                "wav", 0, LibraryFileItem.getRelativeTypeDir(1) + name, "2024.01.01 10:00", "2024.01.01 10:00", page, "",
                "0:04", "", "", "", "128k", "", dir, 1, "");
        byte[] bytes = Files.readAllBytes(media.toPath());
        File part = new File(LibraryFileItem.getLocalSaveTypeDir(dir, 1), name);
        // Only the first half is written, e.g. 500 of 1000 bytes, leaving a partial file for the
        // resume to complete.
        Files.write(part.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        // Returned so the test can check that the restored item points at this very file.
        return part.getPath();
    }

    @Test
    public void unfinishedDownloadsAreListedAndResumed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.server();
        LocalFolderUpgrade.Instance().init(app);
        String part = leftOver("Sunrise Theme", "Morning Light/sunrise_theme.wav", true);
        leftOver("Quiet Piano", "Morning Light/quiet_piano.wav", false);

        // The rows exist before startup, so the paused items must come from reading the library at
        // start.
        MainActivity main = AppHost.startApp();
        main.findViewById(R.id.tv_tab_library).performClick();
        FileDownloadManager manager = FileDownloadManager.getInstance(main);
        assertEquals(2, manager.getDownloads().size());
        // The list runs newest first: Sunrise Theme, added first, sits at index 1 and Quiet Piano
        // at 0.
        LibraryFileItem sunrise = manager.getDownloads().get(1);
        assertEquals(-1, sunrise.getId());
        assertEquals(part, sunrise.getDownloadPath());
        // Adapter position 0 is the header counting both items, so Quiet Piano is row 1 and
        // Sunrise Theme row 2.
        assertEquals("Downloading\t(2)", text(row(main, 0), R.id.tv_title));
        assertEquals("Sunrise Theme", text(row(main, 2), R.id.name));
        assertEquals(main.getString(R.string.paused), text(row(main, 2), R.id.tv_status));

        // a tap goes on with the stored link into the part file; "resume all" parses the other's page
        row(main, 2).findViewById(R.id.iv_start).performClick();
        // Only Sunrise Theme has a link to go on with, so the tap leaves one item, still with id
        // -1.
        waitFor(() -> manager.getDownloads().size() == 1, 5);
        assertEquals(-1, manager.getDownloads().get(0).getId());
        main.findViewById(R.id.ll_download_resume).performClick();
        waitFor(() -> manager.getDownloads().isEmpty(), 10);
        for (String file : new String[]{"sunrise_theme", "quiet_piano"}) {
            String title = file.equals("quiet_piano") ? "Quiet Piano" : "Sunrise Theme";
            // Each saved file must equal its sample byte for byte, which a file left at half
            // length would fail.
            assertArrayEquals(Files.readAllBytes(new File(AppHost.media(), "Morning Light/" + file + ".wav").toPath()),
                    Files.readAllBytes(new File(LibraryFileItem.getLocalSaveTypeDir(2), title + ".wav").toPath()));
        }
        for (DataBaseManager.LibraryItem item : DataBaseManager.Instance(main).getAllLibraryItems(4, false)) {
            assertEquals(1, item.mLocation);
        }
    }
}
