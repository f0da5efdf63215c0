/*
 * Exercises keyword search against the local server. It covers the search screen's suggestions,
 * history and product cards, and the result screen's source tabs, duration filter, paging, empty
 * state, ad rows and row menu, plus leaving these screens. Each test opens SearchActivity_New by
 * clicking the home box and building the activity from the intent that click starts; submit()
 * builds SearchResultActivity_New the same way. rows(), types(), titles() and urls() read the
 * results adapter's data, so rows off screen still count, while texts() collects the visible text
 * of a view tree.
 */
package com.belritra.okmusi.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.localserver.SampleMedia;
import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.music.PlayerActivity;
import com.belritra.okmusi.music.PlayerHost;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.library.LibrarySteps;
import com.belritra.okmusi.view.library.MusicView;
import com.belritra.okmusi.view.search.online.SearchActivity_New;
import com.belritra.okmusi.view.search.online.SearchResultActivity_New;
import com.belritra.okmusi.view.user.ContactFeedbackActivity;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Job 3: keyword search from the home search box: suggestions, history, product cards, tabs, filters, paging, the row menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeywordSearchTest {
    /**
     * Base of the local server's pages, used for the product link and for links typed into the
     * box.
     */
    private static final String SITE = "http://127.0.0.1:18765/site/";

    @Test
    public void homeBoxSuggestsAndSearchesThenOffersItsHistoryAndProducts() throws Exception {
        MainActivity main = AppHost.startApp();
        // The product is added after start but before the search screen opens, so that screen
        // shows it.
        AppHost.server().addProduct("Tune Box", SITE + "video", "");
        // typing asks the suggestion site; the suggestion picked is searched
        SearchActivity_New search = openSearch(main);
        ((EditText) search.findViewById(R.id.search_editText)).setText("pian");
        // Typing alone asks for suggestions, and the wait lets the reply fill the list.
        AppHost.idle(Duration.ofSeconds(1));
        RecyclerView suggestions = search.findViewById(R.id.rv);
        assertEquals(List.of("quiet piano"), texts(suggestions));
        // Picking a suggestion starts the result screen for that word.
        suggestions.getChildAt(0).performClick();
        SearchResultActivity_New results = Robolectric.buildActivity(SearchResultActivity_New.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(List.of("Quiet Piano"), titles(results));
        assertTrue(texts(results.findViewById(R.id.recycler_view)).contains("Quiet Piano"));
        AppHost.capture(results, "keyword-results");

        // A second search screen shows both the earlier word and the product in its history area.
        SearchActivity_New again = openSearch(main);
        List<String> shown = texts(again.findViewById(R.id.rl_search_history));
        assertTrue(shown.contains("quiet piano"));
        assertTrue(shown.contains("Tune Box"));
        RecyclerView products = again.findViewById(R.id.rv_may_need);
        // A product card opens its link in an outside viewer through ACTION_VIEW.
        products.getChildAt(0).performClick();
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(SITE + "video", view.getDataString());
        ViewGroup tags = again.findViewById(R.id.fl_search_records);
        // The first history tag searches its word again, passing it as EXTRA_KEYWORD.
        tags.getChildAt(0).performClick();
        assertEquals("quiet piano", shadowOf(again).getNextStartedActivity().getStringExtra("EXTRA_KEYWORD"));
    }

    @Test
    public void tabsSearchTheirSitesTheFilterNarrowsAndTheRowMenuPlays() throws Exception {
        MainActivity main = AppHost.startApp();
        // Quiet Piano is made five minutes long so the under-4-minutes filter drops it.
        AppHost.server().setDuration("Quiet Piano", "5:00");
        SearchResultActivity_New results = submit(openSearch(main), "morning");
        // The first tab's results point to the music watch page, and tab 1's to the video watch
        // page.
        assertTrue(urls(results).get(0).startsWith("https://music.youtube.com/watch?v="));
        // The tab strip's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) results.findViewById(R.id.ct_search_tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(List.of("Quiet Piano", "Sunrise Theme"), titles(results));
        assertTrue(urls(results).get(0).startsWith("https://www.youtube.com/watch?v="));

        results.findViewById(R.id.tv_filer_select).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup durations = pop.getContentView().findViewById(R.id.label_duration);
        assertEquals(List.of("Under 4 minutes", "4 - 20 minutes", "Over 20 minutes"), texts(durations));
        // Option 0 is Under 4 minutes: Quiet Piano at 5:00 is dropped and Sunrise Theme stays.
        durations.getChildAt(0).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(List.of("Sunrise Theme"), titles(results));

        // the row's menu plays it
        PlayerHost.phone();
        RecyclerView rv = results.findViewById(R.id.recycler_view);
        // Menu item 0 of the Sunrise Theme row starts the player, and the test waits on isPlaying
        // before it checks the title.
        LibrarySteps.menu(PlayerHost.row(PlayerHost.text(rv, "Sunrise Theme")), 0);
        assertEquals(PlayerActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        PlayerHost.until(() -> MusicPlayerList.getPlayer().isPlaying());
        assertEquals("Sunrise Theme", MusicPlayerList.getPlayer().getCurrentMusic().getTitle());
    }

    @Test
    public void eachTabAndASearchPageLinkPageOnScroll() throws Exception {
        MainActivity main = AppHost.startApp();
        // Twelve one-second clips are written, dawn_1 to dawn_11 plus dawn_film; rescan lets the
        // server see them, and the film is then given 25:00.
        new File(AppHost.media(), "Dawn Chorus").mkdirs();
        for (int i = 1; i <= 11; i++) {
            SampleMedia.mp4(new File(AppHost.media(), "Dawn Chorus/dawn_" + i + ".mp4"), 1);
        }
        SampleMedia.mp4(new File(AppHost.media(), "Dawn Chorus/dawn_film.mp4"), 1);
        AppHost.server().rescan();
        AppHost.server().setDuration("dawn film", "25:00");
        SearchResultActivity_New results = submit(openSearch(main), "dawn");
        ViewGroup tabs = (ViewGroup) ((ViewGroup) results.findViewById(R.id.ct_search_tab)).getChildAt(0);
        RecyclerView rv = results.findViewById(R.id.recycler_view);
        // eleven short clips and a long film: Shorts leaves the film out, on its next page too
        String[] last = {"dawn film", "dawn film", "dawn 9"};
        for (int tab = 0; tab < 3; tab++) {
            tabs.getChildAt(tab).performClick();
            AppHost.idle(Duration.ofSeconds(2));
            // Each tab's first page holds 10 rows, and scrolling 5000 pixels reaches the end and
            // loads the next page.
            assertEquals(10, titles(results).size());
            rv.scrollBy(0, 5000);
            AppHost.idle(Duration.ofSeconds(2));
            // A set counts distinct titles, so a page loaded twice would not raise the count: 12
            // on the first two tabs, 11 on the third.
            assertEquals(tab < 2 ? 12 : 11, new HashSet<>(titles(results)).size());
            assertEquals(last[tab], titles(results).get(titles(results).size() - 1));
            // the last page sends no next page: no footer row
            assertFalse(types(results).contains(2));
        }

        EditText edit = results.findViewById(R.id.search_editText);
        // A search-page link typed into the result screen's own box loads in place and pages the
        // same way, 10 rows and then 12.
        edit.setText("https://soundcloud.com/search?q=dawn");
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(10, titles(results).size());
        rv.scrollBy(0, 5000);
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(12, titles(results).size());
        assertFalse(types(results).contains(2));
        // and no further request
        rv.scrollBy(0, 5000);
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(12, titles(results).size());
    }

    @Test
    public void noResultsOffersRetryThenFeedback() throws Exception {
        // A word that matches nothing leaves the list empty and shows retry.
        SearchResultActivity_New results = submit(openSearch(AppHost.startApp()), "zzzz");
        assertTrue(titles(results).isEmpty());
        assertEquals(View.VISIBLE, results.findViewById(R.id.tv_search_retry).getVisibility());
        results.findViewById(R.id.tv_search_retry).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        // After a retry the retry button is hidden.
        assertEquals(View.GONE, results.findViewById(R.id.tv_search_retry).getVisibility());
        results.findViewById(R.id.tv_search_feedback).performClick();
        Intent feedback = shadowOf(results).getNextStartedActivity();
        assertEquals(ContactFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // Feedback opens ContactFeedbackActivity carrying error code 10002.
        assertEquals(10002, feedback.getIntExtra("EXTRA_FEEDBACK_ERRORCODE", 0));
    }

    @Test
    public void aProLoginRemovesTheAdRowsOnly() throws Exception {
        SearchResultActivity_New results = submit(openSearch(AppHost.startApp()), "morning");
        // Two results plus rows of type 4; after the login event the type 4 rows go while both
        // results stay.
        assertEquals(2, titles(results).size());
        assertTrue(types(results).contains(4));
        // what the app sends when a pro user logs in
        EventBusManager.sendEvent(new EventBase(40002));
        AppHost.idle(Duration.ofMillis(500));
        assertEquals(2, titles(results).size());
        assertFalse(types(results).contains(4));
    }

    @Test
    public void searchScreenRules() throws Exception {
        MainActivity main = AppHost.startApp();
        // an Instagram link without its login cookies shows the login tip instead of a search
        SearchActivity_New search = openSearch(main);
        // No started activity means no search ran.
        type(search, "https://www.instagram.com/p/abc/");
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_ins_login).getVisibility());

        // opened from the browser's title, a link goes back to the browser
        IntentHelper.toSearch(main, "", SearchActivity_New.DISCOVER_2_SEARCH);
        SearchActivity_New fromBrowser = Robolectric.buildActivity(SearchActivity_New.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        type(fromBrowser, SITE + "video");
        Intent browser = shadowOf(fromBrowser).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(fromBrowser.isFinishing());

        // the history shows the five newest words; clearing it asks first
        SearchResultActivity_New results = submit(openSearch(main), "one");
        // Six words are searched in all, and the history keeps the five newest, newest first, so
        // one drops out.
        for (String word : new String[]{"two", "three", "four", "five", "six"}) type(results, word);
        SearchActivity_New withHistory = openSearch(main);
        assertEquals(List.of("six", "five", "four", "three", "two"), texts(withHistory.findViewById(R.id.fl_search_records)));
        withHistory.findViewById(R.id.iv_delete_all).performClick();
        // Confirming the dialog empties the stored search records and hides the tag area.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertTrue(RecordsDao.getInstance(main, "search").getRecordsList("search").isEmpty());
        assertEquals(View.GONE, withHistory.findViewById(R.id.fl_search_records).getVisibility());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aLibrarySongPlaysAfterLeavingASearch() throws Exception {
        MainActivity main = LibrarySteps.start();
        SearchActivity_New search = openSearch(main);
        type(search, "piano");
        ActivityController<SearchResultActivity_New> results = Robolectric.buildActivity(SearchResultActivity_New.class,
                shadowOf(search).getNextStartedActivity()).setup();
        AppHost.idle(Duration.ofSeconds(2));
        LibrarySteps.download("Night Drive");
        // turning the phone makes the result screen anew: the old one is destroyed without finishing
        results.recreate();
        // Back, then pause, stop and destroy take the recreated screen through a normal exit
        // before the search screen is left too.
        results.get().onBackPressed();
        results.pause().stop().destroy();
        search.onBackPressed();
        RecyclerView music = LibrarySteps.tab(LibrarySteps.library(main), R.id.library_musicbtn, MusicView.class);
        LibrarySteps.row(music, "Night Drive").performClick();
        AppHost.idle(Duration.ofSeconds(1));
        // The library song must still play once both search screens are gone.
        assertTrue(MusicPlayerList.getPlayer().isPlaying());
    }

    private static SearchActivity_New openSearch(MainActivity main) throws Exception {
        // Robolectric does not launch started activities, so the screen is built from the intent
        // the click started.
        main.findViewById(R.id.search_text).performClick();
        SearchActivity_New search = Robolectric.buildActivity(SearchActivity_New.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.idle(Duration.ofSeconds(1));
        return search;
    }

    private static void type(Activity activity, String text) throws Exception {
        EditText edit = activity.findViewById(R.id.search_editText);
        edit.setText(text);
        // IME_ACTION_GO goes through the same path as the keyboard's go key, and the 700 ms wait
        // lets the screen react.
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppHost.idle(Duration.ofMillis(700));
    }

    /** Types the words into the search screen, goes and returns the result screen it opens. */
    private static SearchResultActivity_New submit(SearchActivity_New search, String words) throws Exception {
        type(search, words);
        SearchResultActivity_New results = Robolectric.buildActivity(SearchResultActivity_New.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        AppHost.idle(Duration.ofSeconds(2));
        return results;
    }


    private static List<BaseMultiEntity> rows(Activity results) {
        RecyclerView rv = results.findViewById(R.id.recycler_view);
        // The cast assumes a BaseQuickAdapter of BaseMultiEntity; getData returns every row,
        // including those not on screen.
        return ((BaseQuickAdapter<BaseMultiEntity, ?>) rv.getAdapter()).getData();
    }

    private static List<Integer> types(Activity results) {
        List<Integer> out = new ArrayList<>();
        // Item types are used to spot footer rows (2) and the rows a pro login removes (4).
        for (BaseMultiEntity row : rows(results)) out.add(row.getItemType());
        return out;
    }

    private static List<String> titles(Activity results) {
        List<String> out = new ArrayList<>();
        for (BaseMultiEntity row : rows(results)) {
            // Only SearchResultEntity rows count as results, so footer and other rows are skipped.
            if (row instanceof SearchResultEntity) out.add(((SearchResultEntity) row).getTitle());
        }
        return out;
    }

    private static List<String> urls(Activity results) {
        List<String> out = new ArrayList<>();
        for (BaseMultiEntity row : rows(results)) {
            if (row instanceof SearchResultEntity) out.add(((SearchResultEntity) row).getUrl());
        }
        return out;
    }

    /** The texts of the visible text views under the view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not visible cuts off its whole subtree, so hidden containers add nothing.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
