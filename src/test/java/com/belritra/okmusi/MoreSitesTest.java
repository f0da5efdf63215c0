package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.dialog.AddSiteDialog;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.site.MoreSitesActivity;
import com.belritra.okmusi.view.site.SitesDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 13: more sites (categories, site search, the add-site request, site updates). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreSitesTest {
    @Test
    public void categoriesSearchRequestAndUpdates() throws Exception {
        MoreSitesActivity sites = openMoreSites();
        // the guide is built once: its pager, dots and two buttons
        ViewGroup guide = sites.findViewById(R.id.guide_view);
        assertEquals(4, guide.getChildCount());
        // its dots have their size from the start
        assertTrue(((ViewGroup) guide.getChildAt(1)).getChildAt(1).getLayoutParams().width > 0);
        RecyclerView list = sites.findViewById(R.id.recycler_view);
        // a site of the "all" category opens in the browser and is then listed as recently visited
        assertEquals(View.VISIBLE, BrowserTest.find(list, "all").getVisibility());
        // each site keeps its own row (the digit-named ones are the last row's tags); another
        // category lists its own sites
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.idle(Duration.ofMillis(500));
        assertTrue(siteRow(list, "Video").isShown());
        BrowserTest.find(list, "music").performClick();
        AppHost.idle(Duration.ofMillis(500));
        assertNull(siteRow(list, "Video"));
        assertTrue(siteRow(list, "Sound").isShown());
        BrowserTest.find(list, "all").performClick();
        list.scrollToPosition(0);
        AppHost.idle(Duration.ofMillis(500));
        siteRow(list, "Jamendo").performClick();
        assertEquals("https://www.jamendo.com", opened(sites));
        AppHost.idle(Duration.ofSeconds(1));
        assertNotNull(BrowserTest.find(list, sites.getString(R.string.recently_visited)));
        // the site search filters the sites by name
        sites.findViewById(R.id.tv_search_site).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        Fragment search = sites.getSupportFragmentManager().findFragmentByTag("searchSite");
        ((EditText) search.getView().findViewById(R.id.et_search_site)).setText("mus");
        RecyclerView found = search.getView().findViewById(R.id.rv_search_site);
        AppHost.idle(Duration.ofMillis(300));
        assertEquals(1, found.getAdapter().getItemCount());
        found.getChildAt(0).performClick();
        assertEquals("https://music.youtube.com", opened(sites));
        // a site the app lacks is asked for
        sites.findViewById(R.id.rl_download).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edit_name)).setText("https://new.example/tv ");
        add.findViewById(R.id.tv_submit).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        assertTrue(AppHost.server().siteRequests().contains("https://new.example/tv"));
        // the site updates, from the server's catalogue
        sites.findViewById(R.id.rl_detail).performClick();
        Intent updates = shadowOf(sites).getNextStartedActivity();
        SitesDetailActivity detail = Robolectric.buildActivity(SitesDetailActivity.class, updates).setup().get();
        AppHost.idle(Duration.ofSeconds(2));
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        assertNotNull(BrowserTest.find(rows, "New:"));
        assertNotNull(BrowserTest.find(rows, "City Sounds"));
        AppHost.capture(detail, "site-updates");
    }

    @Test
    public void blankRequestsClearedHistoryUnreadUpdatesAndTheLastPage() throws Exception {
        MoreSitesActivity sites = openMoreSites();
        // an empty request never reaches the server
        int requests = AppHost.server().siteRequests().size();
        sites.findViewById(R.id.rl_download).performClick();
        AddSiteDialog add = (AddSiteDialog) ShadowDialog.getLatestDialog();
        add.findViewById(R.id.tv_submit).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertTrue(add.isShowing());
        assertEquals(requests, AppHost.server().siteRequests().size());
        add.dismiss();
        // the recently visited row goes with "clear all"
        RecyclerView list = sites.findViewById(R.id.recycler_view);
        BrowserTest.row(BrowserTest.find(list, "Archive")).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        BrowserTest.find(list, sites.getString(R.string.clear_all)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertNull(BrowserTest.find(list, sites.getString(R.string.recently_visited)));
        // news not yet seen are marked until the updates are opened
        View unread = sites.findViewById(R.id.tv_unread_detail);
        assertEquals(View.VISIBLE, unread.getVisibility());
        sites.findViewById(R.id.rl_detail).performClick();
        assertEquals(View.GONE, unread.getVisibility());
        // the list asks for the next page once half of it is seen: page 2 is empty and takes the
        // "more" row away again
        SitesDetailActivity detail = Robolectric.buildActivity(SitesDetailActivity.class, shadowOf(sites).getNextStartedActivity()).setup().get();
        AppHost.idle(Duration.ofSeconds(2));
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        int last = rows.getAdapter().getItemCount() - 1;
        assertEquals(8, rows.getAdapter().getItemViewType(last));
        assertEquals(View.GONE, detail.findViewById(R.id.loading_view).getVisibility());
    }

    private static MoreSitesActivity openMoreSites() throws Exception {
        MainActivity main = AppHost.startApp();
        main.findViewById(R.id.tv_forward).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreSitesActivity.class.getName(), next.getComponent().getClassName());
        MoreSitesActivity sites = Robolectric.buildActivity(MoreSitesActivity.class, next).setup().get();
        AppHost.idle(Duration.ofSeconds(2));
        return sites;
    }

    /** The site's name in the category list. */
    private static View siteRow(View list, String name) {
        return BrowserTest.first(list, v -> v instanceof GradientTextSkinView && name.contentEquals(((GradientTextSkinView) v).getText()));
    }

    private static String opened(MoreSitesActivity sites) {
        Intent open = shadowOf(sites).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), open.getComponent().getClassName());
        return open.getStringExtra("url_extra");
    }
}
