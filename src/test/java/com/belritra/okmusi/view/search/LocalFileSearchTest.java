/*
 * Drives the app under Robolectric to fill the library with real one-click downloads and then
 * search those files by name from the Library tab. `download` runs the online search, taps each
 * result's one-click button and polls the database until the library reaches a target size.
 * `openFileSearch` then builds the local search screen from the intent the main activity recorded.
 * Every check reads the laid-out RecyclerView rows through `shown`, so each key change is followed
 * by an idle before the list is read. The end of the test deletes one file on disk and another
 * through the row menu, then checks the toast, the list, the database and the disk.
 */
package com.belritra.okmusi.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.view.search.local.SearchFileActivity;
import com.belritra.okmusi.view.search.online.SearchActivity_New;
import com.belritra.okmusi.view.search.online.SearchResultActivity_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 14: searching the downloaded files of the library by name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalFileSearchTest {
    @Test
    public void libraryFilesAreFoundByNameGroupedByKind() throws Exception {
        MainActivity main = AppHost.startApp();
        // The targets are cumulative, because `download` compares the whole library's size:
        // "morning" must bring the library to two files, and "harbour" must add one more to make
        // three.
        download(main, "morning", 2);
        download(main, "harbour", 3);
        SearchFileActivity files = openFileSearch(main);
        EditText key = files.findViewById(R.id.edit);
        key.setText("quiet");
        AppHost.idle(Duration.ofMillis(500));
        // Only one file matches "quiet", so the list holds its group's header label followed by
        // that file's name.
        assertEquals(List.of("Music", "Quiet Piano"), shown(files));
        // a tap on a group's header row does nothing
        ((RecyclerView) files.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        assertEquals(List.of("Music", "Quiet Piano"), shown(files));
        key.setText("r");
        // Typing alone already refreshes the list, as the "quiet" step shows; here the keyboard's
        // Go action is exercised on top of it.
        key.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppHost.idle(Duration.ofMillis(500));
        // "r" matches Sunrise Theme and Harbour Walk but not Quiet Piano, and the two hits fall
        // under separate headers, with Music ahead of Video.
        assertEquals(List.of("Music", "Sunrise Theme", "Video", "Harbour Walk"), shown(files));
        AppHost.capture(files, "local-files");
        key.setText("zzz");
        AppHost.idle(Duration.ofMillis(500));
        // `texts` skips views that are not VISIBLE, so this also proves the message is on screen.
        assertTrue(texts(files.findViewById(R.id.loading_view)).contains("No results found"));
        // The clear button must both hide the loading view and empty the list; the next two
        // asserts check each.
        files.findViewById(R.id.iv_clear).performClick();
        AppHost.idle(Duration.ofMillis(500));
        assertEquals(View.GONE, files.findViewById(R.id.loading_view).getVisibility());
        assertTrue(shown(files).isEmpty());

        // a row whose file is gone from the disk says so instead of playing
        key.setText("e");
        AppHost.idle(Duration.ofMillis(500));
        // "e" matches Sunrise Theme and Quiet Piano, both under Music; Harbour Walk has no "e".
        assertEquals(List.of("Music", "Sunrise Theme", "Quiet Piano"), shown(files));
        RecyclerView list = files.findViewById(R.id.recycler_view);
        // Both paths are resolved before anything is removed, because `file` looks the entry up in
        // the database and the Quiet entry is gone after the menu delete.
        File sunrise = file(main, "Sunrise"), quiet = file(main, "Quiet");
        assertTrue(sunrise.delete());
        // Child 0 is the Music header, so child 1 is the Sunrise Theme row, whose file was just
        // deleted.
        list.getChildAt(1).findViewById(R.id.iv_play).performClick();
        // The toast's view tree is searched for the app's own deleted-file string, not a fixed
        // English text.
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(main.getString(R.string.file_has_deleted)));

        AppHost.idle(Duration.ofMillis(300));
        // delete from the row's menu: the file and its library entry go
        list.getChildAt(2).findViewById(R.id.iv_more).performClick();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                main.getString(R.string.delete));
        // The list, the database and the disk are all checked after this one idle, so deleting
        // must finish within it.
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(List.of("Music", "Sunrise Theme"), shown(files));
        assertTrue(DataBaseManager.Instance(main).getAllLocalFiles("Quiet").isEmpty());
        assertFalse(quiet.exists());
    }

    /** Searches the words and one-click downloads every result, until the library holds that many files. */
    private static void download(MainActivity main, String words, int libraryFiles) throws Exception {
        // Robolectric records started activities without launching them, so each screen is built
        // here from the recorded intent.
        main.findViewById(R.id.search_text).performClick();
        SearchActivity_New search = Robolectric.buildActivity(SearchActivity_New.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText edit = search.findViewById(R.id.search_editText);
        edit.setText(words);
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        SearchResultActivity_New results = Robolectric.buildActivity(SearchResultActivity_New.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        AppHost.idle(Duration.ofSeconds(1));
        RecyclerView rv = results.findViewById(R.id.recycler_view);
        // Only rows the RecyclerView has laid out are visited. A row without the one-click button
        // gives null and is skipped.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View oneClick = rv.getChildAt(i).findViewById(R.id.tv_fast_download);
            if (oneClick != null) {
                oneClick.performClick();
                AppHost.idle(Duration.ofSeconds(1));
            }
        }
        // Polls at most 100 times, 100 ms apart, so a download that never lands fails the assert
        // below after about ten seconds rather than hanging.
        for (int i = 0; i < 100 && DataBaseManager.Instance(main).getAllLocalFiles("").size() < libraryFiles; i++) {
            AppHost.idle(Duration.ofMillis(100));
        }
        // An exact match: a search that downloads more files than expected fails here too.
        assertEquals(libraryFiles, DataBaseManager.Instance(main).getAllLocalFiles("").size());
        results.finish();
        search.finish();
    }

    /**
     * Takes the first library entry matching the name; if none match, `get(0)` throws and the test
     * fails.
     */
    private static File file(MainActivity main, String name) {
        return new File(new LibraryFileItem(DataBaseManager.Instance(main).getAllLocalFiles(name).get(0)).getFileAbsolutePath());
    }

    /** From the Library tab's search button. */
    private static SearchFileActivity openFileSearch(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_tab_library).performClick();
        AppHost.idle(Duration.ofMillis(500));
        // The search button is looked up inside the library view, not from the whole window.
        main.findViewById(R.id.mid_library_vew).findViewById(R.id.tv_search).performClick();
        SearchFileActivity files = Robolectric.buildActivity(SearchFileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.idle(Duration.ofMillis(500));
        return files;
    }

    /** The header labels and file names the list shows. */
    private static List<String> shown(SearchFileActivity files) {
        List<String> out = new ArrayList<>();
        RecyclerView list = files.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows carry the count label and file rows carry a name. A row with neither
            // makes `text` null and throws.
            TextView text = row.findViewById(R.id.tv_downloaded_count);
            if (text == null) text = row.findViewById(R.id.name);
            out.add(text.getText().toString());
        }
        return out;
    }

    /**
     * Every matching TextView is clicked once, through itself or its nearest ancestor that has a
     * click listener. A match with no listener anywhere up the chain is not clicked.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The climb stops where the parent is not a View, which happens at the root of the
            // popup's hierarchy.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree, so text inside a GONE container is never
        // collected.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
