/*
 * Follows a link from the moment it is typed or copied to a file in the library. Each screen is
 * built by hand from the intent the step before it started, and the main looper is run in real
 * time, so delayed posts and server replies arrive. The quality dialog that opens is then driven
 * to a finished download. The first test covers a typed item link, a playlist clip opened through
 * the search tip overlay, and a link caught from the clipboard. The second follows an item that
 * needs a sign-in, out through the in-app browser and back to the results. The static helpers are
 * shared by other tests.
 */
package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.dialog.SingleDownloadDialog;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.search.online.SearchActivity_New;
import com.belritra.okmusi.view.search.online.SearchResultActivity_New;
import com.belritra.okmusi.web.LinkWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 4: a link typed into the search box (a clip of a playlist through the search tip), or
 * copied in another app while the clipboard sniffer is on, is parsed by the engine; the quality
 * dialog lists its formats; the chosen one is downloaded into the library.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkDownloadTest {
    /**
     * Base address of the site the local server serves; itemUrl queries its search so every link
     * the tests type is one the server really knows.
     */
    static final String SITE = "http://127.0.0.1:18765/site/youtube";

    @Test
    public void typedAndSniffedLinksAreParsedAndDownloadedIntoTheLibrary() throws Exception {
        MainActivity main = AppHost.startApp();
        SearchResultActivity_New result = typeIntoSearch(main, itemUrl("Night Drive"));
        find(result.findViewById(R.id.recycler_view), R.id.tv_title, "Night Drive");
        // With a null text, find returns the first visible download button in tree order, which is
        // the first result row's.
        find(result.findViewById(R.id.recycler_view), R.id.tv_download, null).performClick();
        downloadFormat("128k");
        File song = new File(DataBaseManager.Instance(main).getAllLibraryItems(1, true).get(0).mRelativePath);
        assertEquals("Night Drive.mp3", song.getName());
        // The library file is named after the title and must be as long as the server's source
        // file, so a cut-off download fails here.
        assertEquals(new File(AppHost.media(), "City Sounds/night_drive.mp3").length(), song.length());

        // A clip of a playlist: the search tip's Clips button opens its formats at once.
        typeInSearchBox(main, itemUrl("Quiet Piano") + "&list=PLeveningmix");
        // Tapping the tip's clip button goes straight to the item's formats, so downloadFormat
        // finds the quality dialog already showing.
        tapSearchTip(R.id.tv_clip);
        downloadFormat("128k");
        assertEquals("Quiet Piano", DataBaseManager.Instance(main).getAllLibraryItems(1, true).get(0).mShowname);

        // The sniffer is on (Settings); the user copies a video's link in another app.
        SharedPreferencesUtils.setKey(main, "AUTO_POP_PARSE", "AUTO_POP_PARSE");
        // The shadow ActivityManager is given an empty process list before the clip changes, so
        // that state is in place when the app reacts to the clipboard.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        ((ClipboardManager) main.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", itemUrl("Harbour Walk")));
        // Real-time running lets the sniffer's delayed reaction to the copied link fire and open
        // the quality dialog without any tap.
        run(Duration.ofSeconds(2));
        downloadFormat("360p");
        List<DataBaseManager.LibraryItem> videos = DataBaseManager.Instance(main).getAllLibraryItems(2, true);
        // Exactly one entry in this list also proves the two audio downloads before it went to the
        // other list.
        assertEquals(1, videos.size());
        assertEquals("Harbour Walk", videos.get(0).mShowname);
        assertTrue(new File(videos.get(0).mRelativePath).isFile());
    }

    @Test
    public void aTypedLoginOnlyLinkAsksForTheLoginAndDownloadsAfterIt() throws Exception {
        MainActivity main = AppHost.startApp();
        JSONArray items = new JSONObject(BrowserTest.read("https://www.youtube.com")).getJSONArray("items");
        // The item used is the last entry in the items array that the site returns for its home
        // page.
        String item = items.getJSONObject(items.length() - 1).getString("url");
        ActivityController<SearchResultActivity_New> results = Robolectric.buildActivity(SearchResultActivity_New.class,
                shadowOf(typeInSearchBox(main, item)).getNextStartedActivity()).setup();
        run(Duration.ofSeconds(2));
        // the site answers its login page: the private panel's Log in opens it
        assertEquals(View.VISIBLE, results.get().findViewById(R.id.ll_youtube_login).getVisibility());
        results.get().findViewById(R.id.tv_youtube_login).performClick();
        // The results screen is paused and stopped while the login screen is in front, so that
        // restarting it later makes the search run again.
        results.pause().stop();
        DiscoverActivity login = Robolectric.buildActivity(DiscoverActivity.class,
                shadowOf(results.get()).getNextStartedActivity()).setup().get();
        LinkWebView web = BrowserTest.findWeb(login.getWindow().getDecorView());
        String form = shadowOf((WebView) web).getLastLoadedUrl();
        // The sign-in form is posted directly over HTTP, because the shadowed WebView only records
        // the URLs it loads. Redirects are turned off so that the reply's Set-Cookie and Location
        // headers can be read.
        HttpURLConnection signIn = (HttpURLConnection) new URL(form).openConnection();
        signIn.setInstanceFollowRedirects(false);
        signIn.setDoOutput(true);
        signIn.getOutputStream().write("user=ann&password=secret".getBytes(StandardCharsets.UTF_8));
        // Copying the session cookie into CookieManager lets the app's later requests to the site
        // carry the login.
        CookieManager.getInstance().setCookie(form, signIn.getHeaderField("Set-Cookie"));
        BrowserTest.follow(web, signIn.getHeaderField("Location"), "Sunset Ferry");
        assertTrue(login.isFinishing());
        // back on the results, the search runs again with the login and the item downloads
        results.restart().resume();
        run(Duration.ofSeconds(2));
        // After the repeated search the private panel is gone, so the download button belongs to a
        // normally listed item.
        assertEquals(View.GONE, results.get().findViewById(R.id.ll_youtube_login).getVisibility());
        find(results.get().findViewById(R.id.recycler_view), R.id.tv_download, null).performClick();
        downloadFormat("128k");
        assertEquals("Sunset Ferry", DataBaseManager.Instance(main).getAllLibraryItems(1, true).get(0).mShowname);
    }

    /** Types the text into the home search box and opens the results screen it leads to. */
    static SearchResultActivity_New typeIntoSearch(MainActivity main, String text) throws Exception {
        return results(shadowOf(typeInSearchBox(main, text)).getNextStartedActivity());
    }

    /**
     * Opens the search screen from the home search box, sets the text and presses the keyboard's
     * Go key, then runs 300 ms so the screen starts the results activity. The search activity is
     * returned so that callers can read the intent it started.
     */
    static SearchActivity_New typeInSearchBox(MainActivity main, String text) throws Exception {
        main.findViewById(R.id.search_text).performClick();
        SearchActivity_New search = Robolectric.buildActivity(SearchActivity_New.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText edit = search.findViewById(R.id.search_editText);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        run(Duration.ofMillis(300));
        return search;
    }

    /** Taps a button (playlist or clips) of the search tip that MessageService lays over the screen. */
    static SearchResultActivity_New tapSearchTip(int button) throws Exception {
        // The window manager shadow lists the views added over the screen; the newest one, last in
        // the list, is taken to be the search tip.
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        overlays.get(overlays.size() - 1).findViewById(button).performClick();
        // The tip is not inside an activity, so the screen it starts is read from the
        // application's shadow instead of an activity's.
        return results(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static SearchResultActivity_New results(Intent intent) throws Exception {
        // Two seconds of running let the results screen receive its answer before callers search
        // it.
        SearchResultActivity_New result = Robolectric.buildActivity(SearchResultActivity_New.class, intent).setup().get();
        run(Duration.ofSeconds(2));
        return result;
    }

    /**
     * Lets the app run for the given time, its clock with it: AppHost.idle runs only what is due
     * at a clock that stands still, so delayed posts (the sniffer's 500 ms) would never come.
     */
    static void run(Duration time) throws InterruptedException {
        // Each pass moves the looper clock 20 ms and runs what is due, then sleeps 20 ms so
        // background threads progress. Two seconds therefore give at most 100 passes, and the
        // app's clock moves at most as far as the wall clock, falling behind when passes run long.
        for (long end = System.currentTimeMillis() + time.toMillis(); System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** In the quality dialog that is showing: picks the format, taps download, lets it finish. */
    static void downloadFormat(String quality) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a showing SingleDownloadDialog; any other dialog on top fails
        // the step.
        assertTrue(dialog instanceof SingleDownloadDialog && dialog.isShowing());
        // The quality text must sit inside a RecyclerView row: the loop climbs to the view
        // directly under the list, the whole row, and that row gets the click.
        View row = find(dialog.getWindow().getDecorView(), R.id.tv_quality, quality);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        dialog.findViewById(R.id.tv_download).performClick();
        // Four seconds of real time let the chosen format download and reach the library before
        // the caller checks it.
        run(Duration.ofSeconds(4));
    }

    /** The view with this id (and holding this text), after a layout pass so lists bind rows. */
    static View find(View root, int id, String text) {
        // An exact 1080 by 1920 measure and layout make RecyclerViews bind their rows, even in a
        // dialog's decor view or a screen no window has laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Text is matched with contains, so "128k" also finds a longer label holding it; the first
        // match in depth-first order wins.
        View found = search(root, id, text);
        if (found == null) throw new AssertionError("no view showing " + text);
        return found;
    }

    private static View search(View v, int id, String text) {
        // Only the matching view's own visibility is checked, not its parents'; with a null text
        // any visible view with this id matches.
        if (v.getId() == id && v.getVisibility() == View.VISIBLE
                && (text == null || v instanceof TextView && ((TextView) v).getText().toString().contains(text))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = search(((ViewGroup) v).getChildAt(i), id, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The address of an item's page, as the user copies it from the site's search. */
    static String itemUrl(String title) throws Exception {
        // Spaces become plus signs, as in a form-encoded query; other characters are sent as they
        // are.
        try (InputStream in = new URL(SITE + "/search?q=" + title.replace(' ', '+')).openStream()) {
            // Takes the first url value in the reply that contains "watch", exactly as the JSON
            // holds it, with no unescaping.
            Matcher m = Pattern.compile("\"url\":\"([^\"]*watch[^\"]*)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }
}
