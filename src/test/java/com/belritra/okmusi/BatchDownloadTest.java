/*
 * Drives the batch screen end to end. A channel link typed into search opens its results, and the
 * header's download button starts the batch screen from the intent the results screen fired. The
 * checked rows are then parsed and downloaded, and their titles are read back from the library
 * database. A playlist chosen from the search tip runs the same way with every row checked at
 * once. The helpers are shared with other tests: one builds the batch screen from the results
 * screen's started intent, and one reaches the floating ball by its type and a synthetic touch tap
 * instead of a click.
 */
package com.belritra.okmusi;

import static com.belritra.okmusi.LinkDownloadTest.SITE;
import static com.belritra.okmusi.LinkDownloadTest.find;
import static com.belritra.okmusi.LinkDownloadTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.okmusi.custom.DragView;
import com.belritra.okmusi.view.search.online.SearchBatchActivity;
import com.belritra.okmusi.view.search.online.SearchResultActivity_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 6: the batch screen lists a channel's or a playlist's items (from their headers' download
 * buttons) or a list link's (from the float ball); the checked ones are parsed one by one by the
 * engine and downloaded into the library.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {
    @Test
    public void channelAndPlaylistItemsAreCheckedAndDownloaded() throws Exception {
        MainActivity main = AppHost.startApp();
        SearchResultActivity_New channel = LinkDownloadTest.typeIntoSearch(main, "https://www.youtube.com/@CitySounds");
        assertEquals("City Sounds", ((TextView) channel.findViewById(R.id.tv_channel_name)).getText().toString());
        assertEquals("2 " + main.getString(R.string.videos), ((TextView) channel.findViewById(R.id.tv_channel_num)).getText().toString());
        channel.findViewById(R.id.tv_channel_download).performClick();
        SearchBatchActivity batch = batchOf(channel);
        // Nothing is checked yet, so the download button must leave the batch screen open, as the
        // next assertion proves.
        batch.findViewById(R.id.tv_batch_download).performClick();
        assertFalse(batch.isFinishing());
        // The row is found by its title text; its checkbox sits beside that text under the same
        // parent, so it is reached through getParent.
        View row = find(batch.findViewById(R.id.recycler_view), R.id.tv_batch_title, "Rain on Glass");
        ((View) row.getParent()).findViewById(R.id.cb_batch_check).performClick();
        // Lets queued work run for half a second so the check is handled before download is
        // pressed.
        run(Duration.ofMillis(500));
        batch.findViewById(R.id.tv_batch_download).performClick();
        // With one row checked, download closes the screen; the three seconds leave time for the
        // parse and the file download.
        assertTrue(batch.isFinishing());
        run(Duration.ofSeconds(3));
        // Only the checked item may land in the library, so the list must hold exactly that one
        // title.
        assertEquals(List.of("Rain on Glass"), titles(main));

        // A playlist link: the search tip offers its playlist; its header's button lists it all.
        LinkDownloadTest.typeInSearchBox(main, SITE + "/playlist?list=PLeveningmix");
        SearchResultActivity_New playlist = LinkDownloadTest.tapSearchTip(R.id.tv_playlist);
        assertEquals("Evening Mix", ((TextView) playlist.findViewById(R.id.tv_playlist_title)).getText().toString());
        playlist.findViewById(R.id.tv_playlist_download).performClick();
        batch = batchOf(playlist);
        // The select-all box checks every row, so no row has to be found by its title here.
        batch.findViewById(R.id.cb_batch_all).performClick();
        batch.findViewById(R.id.tv_batch_download).performClick();
        run(Duration.ofSeconds(8));
        List<String> titles = titles(main);
        // The library held one item before, so the playlist added six more, making seven.
        // containsAll names only six titles, so the seventh entry is counted but not named.
        assertEquals(7, titles.size());
        assertTrue(titles.containsAll(List.of("Sunrise Theme", "Quiet Piano", "Night Drive", "Rain on Glass",
                "Harbour Walk", "Mountain Road")));
        // Each library row's mRelativePath must name an existing file; the path is the failure
        // message, so a broken row identifies itself.
        for (DataBaseManager.LibraryItem item : DataBaseManager.Instance(main).getAllLibraryItems(0, false)) {
            assertTrue(item.mRelativePath, new File(item.mRelativePath).isFile());
        }
    }

    /**
     * Collects mShowname of every row getAllLibraryItems(0, false) returns, in the order the
     * database gives them, so callers compare with containsAll or with a one-item list.
     */
    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (DataBaseManager.LibraryItem item : DataBaseManager.Instance(main).getAllLibraryItems(0, false)) {
            titles.add(item.mShowname);
        }
        return titles;
    }

    /** A list link typed into search (a search page): its results carry the batch button that floats over them. */
    static SearchBatchActivity floatBallBatch(MainActivity main, String link) throws Exception {
        SearchResultActivity_New result = LinkDownloadTest.typeIntoSearch(main, link);
        // The ball is the first visible DragView in the decor tree; it gets raw touch events, not
        // performClick.
        tap(byType(result.getWindow().getDecorView(), DragView.class));
        return batchOf(result);
    }

    /** The batch screen that the results screen opened. */
    private static SearchBatchActivity batchOf(SearchResultActivity_New result) throws Exception {
        // getNextStartedActivity removes the intent the results screen started, so each call needs
        // a fresh start. setup takes the batch screen through create, start and resume.
        SearchBatchActivity batch = Robolectric.buildActivity(SearchBatchActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        // One second lets the batch list load before callers look for its rows.
        run(Duration.ofSeconds(1));
        return batch;
    }

    /**
     * Depth-first search. A view matches only if it has the type and isShown, so a DragView inside
     * a hidden parent is passed over.
     */
    private static View byType(View view, Class<?> type) {
        if (type.isInstance(view) && view.isShown()) return view;
        // The ViewGroup test sits in the loop condition, so a leaf view simply ends the loop and
        // the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byType(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The touch lands at point (1, 1) inside the view. The up event is stamped 50 ms after the
     * down, well inside the platform's long-press timeout, so it reads as a tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
