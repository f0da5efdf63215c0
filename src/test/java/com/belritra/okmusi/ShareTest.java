/*
 * Drives the running app through two share paths and checks the intents they start. The Me tab's
 * share row must launch a system chooser around a plain-text send of the app's blurb. A library
 * song's overflow menu must launch a chooser around a send of that file as a content URI. The song
 * is planted first by copying a sample into the save folder and adding its library row directly.
 * The last query through the content resolver checks that the URI resolves back to that file's
 * name and size.
 */
package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.utils.share.ShareCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

/** Job 20: sharing the app and the files of the library. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void meSharesTheAppAndTheLibrarySharesAFile() throws Exception {
        MainActivity main = AppHost.startApp();
        AboutUpdateTest.click(main.findViewById(R.id.tv_tab_me));
        main.findViewById(R.id.rl_share).performClick();
        // getNextStartedActivityForResult removes the recorded start it returns, so the file
        // share's chooser is read by its own later call.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShareCode.REQUEST_SHARE_TEXT_CODE, chooser.requestCode);
        Intent send = sent(chooser.intent);
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.belritra_app_text), send.getStringExtra(Intent.EXTRA_TEXT));

        // The song must exist before the library tab opens, so that its list loads with this row
        // when the more button is searched.
        File song = downloaded(main, "Night Drive", "City Sounds/night_drive.mp3");
        AboutUpdateTest.click(main.findViewById(R.id.tv_tab_library));
        main.findViewById(R.id.library_musicbtn).performClick();
        // A second of idle gives the library list time to show the planted row before the first
        // iv_more in the page is clicked.
        AppHost.idle(Duration.ofSeconds(1));
        main.findViewById(R.id.mid_library_vew).findViewById(R.id.iv_more).performClick();
        AppHost.idle(Duration.ofMillis(200));
        // The overflow menu is a popup window, so it is read from the application's shadow rather
        // than from the activity's view tree.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) HomeFeedTest.find(menu, R.id.item_title, main.getString(R.string.share)).getParent()).performClick();
        chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShareCode.REQUEST_SHARE_FILE_CODE, chooser.requestCode);
        send = sent(chooser.intent);
        // A file share uses the wildcard type, unlike the text share's text/plain.
        assertEquals("*/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The app's file provider resolves the link to the library file.
        try (Cursor file = main.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(song.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size is compared with the copied file's length, so the provider must report the
            // bytes actually on disk.
            assertEquals(song.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /**
     * Unwraps a chooser intent, asserting it is a chooser around a send action, and returns the
     * inner send intent so its type and extras can be checked.
     */
    private static Intent sent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The library row and file that a finished download of this sample leaves (FileDownloadManager). */
    private static File downloaded(MainActivity main, String title, String sample) throws Exception {
        // The page URL carries the id derived from the sample's path, so the row points at the
        // catalogue entry the local server keeps for that file.
        String dir = LibraryFileItem.getLocalSaveDir(), page = "http://127.0.0.1:18765/site/music/watch?v=" + id(sample);
        // Type folder 2 is used both for the copy target and for the relative path stored below,
        // so the row's path matches where the file really is.
        File file = new File(LibraryFileItem.getLocalSaveTypeDir(dir, 2), title + ".mp3");
        // Files.copy without a replace option fails if the target already exists, so every run
        // needs an empty save folder.
        Files.copy(new File(AppHost.media(), sample).toPath(), file.toPath());
        // The size stored in the row is read from the copied file.
        DataBaseManager.Instance(main).addToLibrary(title, file.length(), "http://127.0.0.1:18765/media/" + id(sample) + ".mp3",
                "mp3", 1, LibraryFileItem.getRelativeTypeDir(2) + file.getName(), "2024.01.01 10:00", "2024.01.01 10:00", page, "",
                "0:05", "", "", "", "128k", "", dir, 1, "");
        return file;
    }

    /** The catalogue's id of a media file: its path's SHA-1, 11 hex digits. */
    private static String id(String file) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(file.getBytes(StandardCharsets.UTF_8));
        // new BigInteger(1, d) treats the digest as positive, and %040x pads it to all 40 hex
        // digits so leading zeros survive; a digest starting 0x0a gives "0a…", and substring keeps
        // the first 11 characters.
        return String.format("%040x", new BigInteger(1, d)).substring(0, 11);
    }
}
