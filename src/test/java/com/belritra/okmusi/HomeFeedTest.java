/*
 * Drives the app's home screen under Robolectric against the server that AppHost runs, and checks
 * what the discover list shows, what it caches in shared preferences and where a site tile leads.
 * The first test reads a live feed and taps a tile. The second stops the server first, so the list
 * opens on the failed view. It then restarts the server and fakes a network drop and return so the
 * page loads by itself, and finally starts the app again to see the cached feed. The helpers
 * texts, find and collect walk only visible views, so hidden rows are never counted.
 */
package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.localserver.LocalServer;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.browser.SitesDiscoverActivity;
import com.belritra.okmusi.view.home.adapter.HomeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 2: the home feed from the backend, cache first, with its site tiles, banners and retry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFeedTest {

    @Test
    public void homeShowsTheServersSitesAndBannerAndATileOpensItsSite() throws Exception {
        MainActivity main = AppHost.startApp();
        RecyclerView list = main.findViewById(R.id.mid_discover_vew).findViewById(R.id.recycler_view);
        // Names are read in tree order, so this also fixes the order the tiles are laid out in,
        // not only which sites appear.
        assertEquals(List.of("Video", "Music", "Sound", "Jamendo", "4shared", "Archive"), texts(list, R.id.tv_sites_name));
        HomeAdapter adapter = (HomeAdapter) list.getAdapter();
        assertEquals(6, adapter.getData().get(2).getItemType());
        assertEquals(View.VISIBLE, list.findViewById(R.id.banner).getVisibility());
        // The raw cached feed is matched by substring, so the stored JSON must be compact, with no
        // space after the colon; passing the whole cache as the message shows it when the check
        // fails.
        String home = SharedPreferencesUtils.getKey(main, "HOME_CACHE_NEW");
        assertTrue(home, home.contains("\"Url\":\"https://www.youtube.com\""));
        assertTrue(SharedPreferencesUtils.getKey(main, "HOME_ADV_CACHE_NEW").contains("Evening Mix"));
        AppHost.capture(main, "home");

        ((View) find(list, R.id.tv_sites_name, "Music").getParent()).performClick();
        // getNextStartedActivity takes the recorded intent off the shadow's queue, so the tile's
        // click is checked without the site screen ever being built.
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(SitesDiscoverActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("https://music.youtube.com", site.getStringExtra("url_extra"));
    }

    /**
     * Unreachable server: the failed view, which Retry shows again while it is down; on
     * reconnecting the page loads; later starts show the cache first.
     */
    @Test
    public void failedViewRetriesAndTheCacheShowsWhileTheServerIsDown() throws Exception {
        // Stopping the shared server before the app starts makes the first fetch fail while
        // nothing is cached yet, so the failed view is the list's only content.
        AppHost.server().stop();
        MainActivity main = AppHost.startApp();
        RecyclerView list = main.findViewById(R.id.mid_discover_vew).findViewById(R.id.recycler_view);
        View retry = list.findViewById(R.id.ll_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(texts(list, R.id.tv_sites_name).isEmpty());
        assertEquals("", SharedPreferencesUtils.getKey(main, "HOME_CACHE_NEW"));

        list.findViewById(R.id.ll_retry_btn).performClick();
        // With the server still down, a Retry must end on the same failed view after two seconds
        // of idling.
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The restarted server is stopped in finally even if an assertion fails, so the last part
        // of the test can read its tiles only from the cache.
        LocalServer back = AppHost.restartServer();
        try {
            // The network drops and comes back: the page asks again by itself.
            network(false);
            network(true);
            AppHost.idle(Duration.ofSeconds(2));
            // Six is the count of site names the first test expects.
            assertEquals(6, texts(list, R.id.tv_sites_name).size());
            assertFalse(SharedPreferencesUtils.getKey(main, "HOME_CACHE_NEW").isEmpty());
        } finally {
            back.stop();
        }

        main.finish();
        // A new start with no server running still shows six tiles and the banner, which proves
        // they come from the cache written during the reconnect.
        MainActivity again = AppHost.startApp();
        RecyclerView cached = again.findViewById(R.id.mid_discover_vew).findViewById(R.id.recycler_view);
        assertEquals(6, texts(cached, R.id.tv_sites_name).size());
        assertEquals(View.VISIBLE, cached.findViewById(R.id.banner).getVisibility());
        // The other tests of this JVM find a server on the port again.
        AppHost.restartServer();
    }

    /**
     * Replaces the active network in the ConnectivityManager shadow with a Wi-Fi entry, connected
     * or disconnected, then sends the connectivity broadcast by hand, because changing the shadow
     * notifies no receiver. Idling the main looper delivers the broadcast before returning.
     */
    private static void network(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the text of every visible TextView with this id in depth-first order, or an empty
     * list when none is shown.
     */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out, null);
        return out;
    }

    /**
     * Asserts that a visible TextView with this id shows exactly this text, using the text as the
     * failure message; when several match, the last one in tree order wins, because each match
     * overwrites found.
     */
    static TextView find(View root, int id, String text) {
        List<String> out = new ArrayList<>();
        TextView[] found = new TextView[1];
        collect(root, id, out, view -> {
            if (text.contentEquals(view.getText())) found[0] = view;
        });
        assertNotNull(text, found[0]);
        return found[0];
    }

    private static void collect(View view, int id, List<String> out, java.util.function.Consumer<TextView> each) {
        // An invisible or gone view prunes its whole subtree, so the children of a hidden row or
        // panel are skipped even when they are marked visible themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
            if (each != null) each.accept((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out, each);
        }
    }
}
