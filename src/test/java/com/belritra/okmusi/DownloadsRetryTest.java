/*
 * Drives failed downloads through the Downloads page: one from a link the local server answers
 * with 404, and one from a link that can't be reached. The 404 item is retried by parsing its page
 * again and finishes into the library. No notification follows, since the notify setting is never
 * set here. A repeat download of that file is refused with a toast. The unreachable item keeps
 * failing on two retries, the third tap opens the feedback dialog, and deleting the item raises
 * the remaining daily count by one.
 */
package com.belritra.okmusi;

import static com.belritra.okmusi.DownloadsTest.row;
import static com.belritra.okmusi.DownloadsTest.startDownload;
import static com.belritra.okmusi.DownloadsTest.text;
import static com.belritra.okmusi.DownloadsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.dialog.FeedbackHelpCenterDialog;
import com.belritra.okmusi.download.FileDownloadManager;
import com.belritra.okmusi.entity.LibraryFileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Job 5: failed downloads. An expired link (HTTP 404) is parsed again from its page and then
 * downloaded; a link that can't be reached fails each retry and the third tap offers feedback;
 * a finished file isn't downloaded twice by a free user; no notice without the setting; a failed
 * download deleted gives its daily slot back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DownloadsRetryTest {

    /**
     * Reads the latest toast's text from the text views inside its view.
     */
    private static String toastText() {
        return texts(ShadowToast.getLatestToast().getView());
    }

    /**
     * Joins the texts of all TextViews under a view, depth first in child order; a view that is
     * neither a TextView nor a ViewGroup gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void expiredLinkIsParsedAgainAndUnreachableOneOffersFeedback() throws Exception {
        MainActivity main = AppHost.startApp();
        String base = "http://127.0.0.1:" + AppHost.server().getPort();
        startDownload(main, "Night Drive", base + "/media/expired.mp3");
        startDownload(main, "Rain on Glass", "http://127.0.0.1:1/rain.mp3");
        main.findViewById(R.id.tv_tab_library).performClick();
        FileDownloadManager manager = FileDownloadManager.getInstance(main);
        // Newest first: index 0 is Rain on Glass, started second, and index 1 is Night Drive.
        LibraryFileItem expired = manager.getDownloads().get(1), unreachable = manager.getDownloads().get(0);
        waitFor(() -> expired.isFailed() && unreachable.isFailed(), 5);
        assertEquals(404, expired.getHttpCode());
        // Row 0 is the header, so Night Drive's failed row is row 2 and Rain on Glass is row 1.
        assertEquals("Error code: 404", text(row(main, 2), R.id.tv_status));
        assertEquals(View.VISIBLE, row(main, 2).findViewById(R.id.tv_state_feedback).getVisibility());

        // the expired one: its page is parsed again and the new link downloaded into the library
        row(main, 2).findViewById(R.id.iv_start).performClick();
        // The re-parsed Night Drive finishes and leaves the list; only the unreachable item stays.
        waitFor(() -> manager.getDownloads().size() == 1, 10);
        File done = new File(LibraryFileItem.getLocalSaveTypeDir(2), "Night Drive.mp3");
        assertEquals(new File(AppHost.media(), "City Sounds/night_drive.mp3").length(), done.length());
        AppHost.idle(Duration.ofSeconds(1));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification, since this test never sets DOWNLOAD_NOTIFY.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // a free user gets no second copy of a file the library holds
        startDownload(main, "Night Drive", null);
        // A null link keeps the parsed one, and the attempt only produces the file_downloaded
        // toast, so the list still holds one item.
        assertEquals(main.getString(R.string.file_downloaded), toastText());
        assertEquals(1, manager.getDownloads().size());

        // the unreachable one fails again on each of two retries; the third tap offers feedback
        for (int i = 0; i < 2; i++) {
            // Each retry gets 200 ms to start before the loop waits for the item to be failed
            // again.
            row(main, 1).findViewById(R.id.iv_start).performClick();
            AppHost.idle(Duration.ofMillis(200));
            waitFor(unreachable::isFailed, 5);
        }
        assertEquals(3000, unreachable.getHttpCode());
        // The third tap doesn't retry: it shows the feedback dialog and the item stays failed.
        row(main, 1).findViewById(R.id.iv_start).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackHelpCenterDialog);
        assertTrue(unreachable.isFailed());

        // deleting the failed download gives its daily slot back
        assertEquals(3, DownloadLimit.getInstance().getRestDownloadCount());
        // Before the delete 3 downloads remain for the day; deleting the failed one must bring the
        // count to 4.
        row(main, 1).findViewById(R.id.iv_delete).performClick();
        AppHost.idle(Duration.ofMillis(500));
        assertEquals(4, DownloadLimit.getInstance().getRestDownloadCount());
        assertTrue(manager.getDownloads().isEmpty());
    }
}
