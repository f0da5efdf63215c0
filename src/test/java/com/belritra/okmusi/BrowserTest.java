/*
 * Robolectric tests drive the in-app browser through the launched app. AppHost.startApp builds the
 * main screen and its services, and each test then builds the next activity from the intent the
 * previous one started. Page loads are simulated by follow, which calls the WebView's clients
 * directly in the order a load would. A test that needs events subscribes after start-up, collects
 * EventBase events into a list, reads them back by code and unregisters in tearDown. Site pages
 * and the login form are read from the local server with read, and views are found by first, a
 * depth-first search of the view tree.
 */
package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.dialog.SingleDownloadDialog;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.dialog.discover.DiscoverDownloadDialog;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.browser.BrowserActivity;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.browser.SitesDiscoverActivity;
import com.belritra.okmusi.view.browser.WebLoginDiscoverActivity;
import com.belritra.okmusi.view.fragment.browser.BookmarksFragment;
import com.belritra.okmusi.view.search.online.SearchResultActivity_New;
import com.belritra.okmusi.web.LinkWebView;
import com.brimevia.lib.event.EventBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Job 12: the in-app browser (site pages, download from a page, bookmarks and history, login cookies). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {
    /**
     * Events posted on the default bus since this instance registered; event(code) returns the
     * first match, so a test that checks a code again must clear the list first.
     */
    private final List<EventBase> events = new ArrayList<>();

    /**
     * Receives every EventBase posted on the default bus while this test instance is registered,
     * on the posting thread, which is EventBus's default thread mode.
     */
    @Subscribe
    public void onEvent(EventBase event) {
        events.add(event);
    }

    /**
     * The default bus lives for the whole JVM, so an instance left registered would keep
     * collecting events after its test ends.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aSitePageDownloadsAndIsBookmarked() throws Exception {
        MainActivity main = AppHost.startApp();
        // Registering only after startApp keeps the events of the app's start-up out of the list.
        EventBus.getDefault().register(this);
        // row climbs from the "Video" label to its list row, so the click reaches the row's own
        // listener rather than the text view.
        row(find(main.getWindow().getDecorView(), "Video")).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SitesDiscoverActivity.class.getName(), next.getComponent().getClassName());
        SitesDiscoverActivity browser = Robolectric.buildActivity(SitesDiscoverActivity.class, next).setup().get();
        LinkWebView web = findWeb(browser.getWindow().getDecorView());
        // The site address is whatever the main screen put in the intent's url_extra, and the
        // browser must have loaded exactly that address.
        String site = next.getStringExtra("url_extra");
        assertEquals(site, shadowOf((WebView) web).getLastLoadedUrl());
        // the user follows the first link of the site's page
        String item = new JSONObject(read(site)).getJSONArray("items").getJSONObject(0).getString("url");
        // Only following the link, with no tap on a menu, is enough to store the page in type 2
        // under the title the page reported.
        follow(web, item, "Night Drive");
        DataBaseManager db = DataBaseManager.Instance(browser);
        assertEquals("Night Drive", db.getBrowserItem(item, 2).getTitle());

        // The download card starts a parse of the current page, and the two seconds of idle let it
        // finish before the dialog is read.
        browser.findViewById(R.id.card_download).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        // The latest dialog is cast, so any other kind of dialog fails the test here with a
        // ClassCastException.
        SingleDownloadDialog dialog = (SingleDownloadDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Night Drive", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView formats = dialog.findViewById(R.id.recycler_view);
        // getChildAt counts attached row views, so the format list must be laid out with at least
        // two rows before the second one is picked.
        formats.getChildAt(1).performClick();
        dialog.findViewById(R.id.tv_download).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        // The download request arrives as an event with code 20005 whose data is a JSON string,
        // carrying the page as sourceUrl and an audio link under the server's /media/ path.
        JSONObject download = new JSONObject((String) event(20005).getData());
        assertEquals(item, download.getString("sourceUrl"));
        assertTrue(download.getJSONObject("downloadInfo").getJSONObject("audio").getString("link").contains("/media/"));
        assertFalse(dialog.isShowing());
        File saved = new File(LibraryFileItem.getLocalSaveTypeDir(2), "Night Drive.mp3");
        // Polls at most 100 times with 100 ms of idle each, about ten seconds, and stops as soon
        // as the file named after the title exists.
        for (int i = 0; i < 100 && !saved.exists(); i++) AppHost.idle(Duration.ofMillis(100));
        assertTrue(saved.exists());

        // its history, from the menu, leads back to the page in the general browser
        menu(browser, R.id.discover_extral_dwbtn, 1);
        // The history list is built from the intent that the second row of the more-menu started.
        ActivityController<BrowserActivity> history = Robolectric.buildActivity(BrowserActivity.class, shadowOf(browser).getNextStartedActivity()).setup();
        AppHost.idle(Duration.ofSeconds(1));
        row(find(history.get().findViewById(R.id.view_pager), "Night Drive")).performClick();
        assertTrue(history.get().isFinishing());
        // After the tap finishes the history screen, it is driven through pause, stop and destroy
        // as the platform would do before the next screen opens.
        history.pause().stop().destroy();
        Intent again = shadowOf(history.get()).getNextStartedActivity();
        assertEquals(item, again.getStringExtra("url_extra"));
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, again).setup().get();
        follow(findWeb(discover.getWindow().getDecorView()), item, "Night Drive");
        // The more button is found by its numeric id: row 0 stores a bookmark, which is read back
        // as type 1, and row 2 opens the bookmark list with EXTRA_TYPE 0.
        menu(discover, 0x7f090261, 0);
        assertEquals("Night Drive", db.getBrowserItem(item, 1).getTitle());
        menu(discover, 0x7f090261, 2);
        Intent bookmarks = shadowOf(discover).getNextStartedActivity();
        assertEquals(0, bookmarks.getIntExtra("EXTRA_TYPE", -1));
        BrowserActivity list = Robolectric.buildActivity(BrowserActivity.class, bookmarks).setup().get();
        AppHost.idle(Duration.ofSeconds(1));
        // The bookmark list is reached through the fragment's static getInstance rather than
        // through the activity's fragment manager.
        assertNotNull(find(BookmarksFragment.getInstance().getView(), "Night Drive"));
        AppHost.capture(list, "browser-bookmarks");
        // and cleared from the list's title, after a confirmation
        list.findViewById(R.id.tv_operate).performClick();
        // The title's clear action only runs after the confirmation dialog's submit.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        // Clearing empties type 1 and hides the list, while the type 2 entries stored earlier
        // remain.
        assertTrue(db.getAllBrowserItems(1).isEmpty());
        assertEquals(View.GONE, BookmarksFragment.getInstance().rv.getVisibility());
        assertFalse(db.getAllBrowserItems(2).isEmpty());
    }

    @Test
    public void loginCookiesAreKeptAndTheLoginPageCloses() throws Exception {
        MainActivity main = AppHost.startApp();
        EventBus.getDefault().register(this);
        // Both cookies are set before the page opens; the saved value joins them as name=value
        // pairs separated by ";", in the order CookieManager returns them.
        CookieManager.getInstance().setCookie("https://www.youtube.com", "SAPISID=abc");
        CookieManager.getInstance().setCookie("https://www.youtube.com", "HSID=def");
        // EXTRA_FLAG_AUTO_CLOSE makes the page finish once the loaded page's cookies show a login,
        // as the assertions after the follow check.
        Intent login = new Intent(main, DiscoverActivity.class).putExtra("url_extra", "https://www.youtube.com/signin")
                .putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
        ActivityController<DiscoverActivity> page = Robolectric.buildActivity(DiscoverActivity.class, login).setup();
        DiscoverActivity discover = page.get();
        follow(findWeb(discover.getWindow().getDecorView()), "https://www.youtube.com/feed", "YouTube");
        assertEquals("SAPISID=abc;HSID=def", SharedPreferencesUtils.getKey(main, "YOUTUBE_COOKIES"));
        assertNotNull(event(6003));
        assertTrue(discover.isFinishing());
        // once closed, the page no longer hears of bookmark and history changes
        page.pause().stop().destroy();
        // browserListeners is read by reflection from the database singleton, so destroying the
        // page must take the activity out of that list.
        List<?> listeners = ReflectionHelpers.getField(DataBaseManager.Instance(main), "browserListeners");
        assertFalse(listeners.contains(discover));
        // signed out: the marker is gone, the saved cookie is dropped and the page stays
        events.clear();
        // The null callback means nothing is notified when the removal completes.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().setCookie("https://www.youtube.com", "OTZ=1");
        discover = Robolectric.buildActivity(DiscoverActivity.class, login).setup().get();
        follow(findWeb(discover.getWindow().getDecorView()), "https://www.youtube.com/feed", "YouTube");
        // With only OTZ=1 set, the stored value becomes empty, no event 6003 is posted and the
        // page stays open.
        assertEquals("", SharedPreferencesUtils.getKey(main, "YOUTUBE_COOKIES"));
        assertNull(event(6003));
        assertFalse(discover.isFinishing());
        // TikTok needs its second marker too
        CookieManager.getInstance().setCookie("https://www.tiktok.com", "sessionid=s1");
        follow(findWeb(discover.getWindow().getDecorView()), "https://www.tiktok.com/foryou", "TikTok");
        // A sessionid cookie alone leaves TIKTOK_COOKIES empty; it is only stored after cmpl_token
        // is set as well.
        assertEquals("", SharedPreferencesUtils.getKey(main, "TIKTOK_COOKIES"));
        CookieManager.getInstance().setCookie("https://www.tiktok.com", "cmpl_token=t1");
        follow(findWeb(discover.getWindow().getDecorView()), "https://www.tiktok.com/foryou", "TikTok");
        assertTrue(SharedPreferencesUtils.getKey(main, "TIKTOK_COOKIES").contains("cmpl_token=t1"));
    }

    @Test
    public void aLoginOnlyItemDownloadsOnceTheUserLoggedIn() throws Exception {
        MainActivity main = AppHost.startApp();
        // a site whose addresses the app keeps a login cookie for
        String site = "https://www.youtube.com";
        JSONArray items = new JSONObject(read(site)).getJSONArray("items");
        // The site's JSON lists its items, and the last one is the item that needs a login before
        // it downloads.
        String item = items.getJSONObject(items.length() - 1).getString("url");
        IntentHelper.toDiscover(main, item);
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        follow(findWeb(discover.getWindow().getDecorView()), item, "Sunset Ferry");
        discover.findViewById(R.id.card_download).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        // the engine's parse asks for a login: the login browser opens the site's login page
        Intent next = shadowOf(discover).getNextStartedActivity();
        assertEquals(WebLoginDiscoverActivity.class.getName(), next.getComponent().getClassName());
        WebLoginDiscoverActivity login = Robolectric.buildActivity(WebLoginDiscoverActivity.class, next).setup().get();
        LinkWebView web = findWeb(login.getWindow().getDecorView());
        // The login screen loads the form page itself, so its address is also where the sign-in is
        // posted.
        String form = shadowOf((WebView) web).getLastLoadedUrl();
        assertTrue(read(form).contains("<form method=\"post\">"));
        // the user signs in: the answer sets the site's cookie and leads back to the item
        HttpURLConnection signIn = (HttpURLConnection) new URL(form).openConnection();
        // Redirects are turned off so the 303 answer can be read with its Set-Cookie and Location
        // headers.
        signIn.setInstanceFollowRedirects(false);
        signIn.setDoOutput(true);
        signIn.getOutputStream().write("user=ann&password=secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(303, signIn.getResponseCode());
        // The server's cookie is put into CookieManager for the form's address, as a WebView would
        // store it after the post.
        CookieManager.getInstance().setCookie(form, signIn.getHeaderField("Set-Cookie"));
        // Following the Location the server returned brings the item's page back, and the login
        // screen finishes.
        follow(web, signIn.getHeaderField("Location"), "Sunset Ferry");
        assertTrue(login.isFinishing());
        // the saved cookie goes with the next parse, and the item downloads
        discover.findViewById(R.id.card_download).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        SingleDownloadDialog dialog = (SingleDownloadDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sunset Ferry", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ((RecyclerView) dialog.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        dialog.findViewById(R.id.tv_download).performClick();
        File saved = new File(LibraryFileItem.getLocalSaveTypeDir(2), "Sunset Ferry.mp3");
        // Polls at most 100 times, 100 ms each, until the file named after the title appears.
        for (int i = 0; i < 100 && !saved.exists(); i++) AppHost.idle(Duration.ofMillis(100));
        assertTrue(saved.exists());
    }

    @Test
    public void pagesWithoutOneMediaDownloadNothing() throws Exception {
        MainActivity main = AppHost.startApp();
        EventBus.getDefault().register(this);
        // The local server's own music site, on the port it is running on.
        String site = "http://127.0.0.1:" + AppHost.server().getPort() + "/site/music";
        IntentHelper.toDiscover(main, site);
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        LinkWebView web = findWeb(discover.getWindow().getDecorView());
        // the site's own page lists many: the engine finds no one media, the dialog shows the failure
        follow(web, site, "Music");
        discover.findViewById(R.id.card_download).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        // A parse that finds no single media item leaves the dialog open with its loading view
        // visible and its download button gone.
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed instanceof SingleDownloadDialog && failed.isShowing());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.tv_download).getVisibility());
        failed.dismiss();
        // After the failure dialog is dismissed, the download card can be tapped again.
        assertTrue(discover.findViewById(R.id.card_download).isEnabled());
        // a search page goes to the search results instead
        String search = site + "/results?search_query=rain";
        follow(web, search, "rain");
        discover.findViewById(R.id.card_download).performClick();
        Intent results = shadowOf(discover).getNextStartedActivity();
        assertEquals(SearchResultActivity_New.class.getName(), results.getComponent().getClassName());
        // The whole search page address is passed on as EXTRA_KEYWORD, not only the query term.
        assertEquals(search, results.getStringExtra("EXTRA_KEYWORD"));
        // a site's home page can't be downloaded: the card explains instead
        follow(web, "https://www.example.com", "Example");
        discover.findViewById(R.id.card_download).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DiscoverDownloadDialog);
        // No event with code 20005 was collected at any point since this test registered.
        assertNull(event(20005));
    }

    /** The more-menu's row at the position, as the user taps it. */
    private static void menu(Activity browser, int button, int position) throws Exception {
        // The button opens a popup, and the most recent popup the application shows is taken as
        // that menu.
        browser.findViewById(button).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = pop.getContentView().findViewById(R.id.rv);
        // The row is chosen by child index, so the position must be one of the rows already
        // attached to the list.
        rows.getChildAt(position).performClick();
        // Half a second of idle lets the row's action run before the caller reads what it started.
        AppHost.idle(Duration.ofMillis(500));
    }

    private EventBase event(int code) {
        // Linear search that returns the first collected event with the code, or null when there
        // is none.
        for (EventBase e : events) if (e.getCode() == code) return e;
        return null;
    }

    /** What the page does in a WebView: a link followed, the load's progress, the title the page reports. */
    static void follow(LinkWebView web, String url, String title) throws Exception {
        // The clients are the ones the activity set on its WebView; with none set these calls
        // throw a NullPointerException.
        ShadowWebView shadow = shadowOf((WebView) web);
        // The calls run in the order of a real load: the link is followed, progress starts, the
        // page finishes, the title arrives and progress reaches 100.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadow.getWebChromeClient().onProgressChanged(web, 10);
        shadow.getWebViewClient().onPageFinished(web, url);
        shadow.getWebChromeClient().onReceivedTitle(web, title);
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        web.fetchHtmlTitle(title);
        // One second of idle lets the main looper run whatever these callbacks posted.
        AppHost.idle(Duration.ofSeconds(1));
    }

    /** The list row that holds the view. */
    static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // Returns the direct child of the nearest RecyclerView above the view; the view must lie
        // under a RecyclerView, otherwise the climb reaches a parent that is not a View and the
        // cast throws.
        return view;
    }

    static String read(String url) throws Exception {
        // The whole body is read and decoded as UTF-8, and the stream is closed by the try block.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static LinkWebView findWeb(View root) {
        // Returns the first LinkWebView in a depth-first walk, or null when the tree has none.
        return first(root, v -> v instanceof LinkWebView);
    }

    static TextView find(View root, String text) {
        // contentEquals compares the whole shown text, so a label that only contains the text does
        // not match.
        return first(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view under root, depth first, that passes the test. */
    @SuppressWarnings("unchecked")
    static <T extends View> T first(View root, Predicate<View> test) {
        // The root is tested before its children, so a matching parent wins over any matching
        // child.
        if (test.test(root)) return (T) root;
        // The instanceof check sits in the loop condition, so a plain View has no children to
        // visit.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), test);
            if (found != null) return found;
        }
        // Null when nothing in this subtree passes, which tells the caller's loop to try the next
        // child.
        return null;
    }
}
