/*
 * Walks a free user through every paid or ad-linked path and checks that none of them grants
 * anything. The paths are the library's speed-up button with an ad that never plays, and the ad
 * close button's remove-ads dialog, whose upgrade opens an external view intent. The last is a
 * sale banner that opens the checkout with a coupon, where a reported success is ignored. The test
 * instance subscribes to the event bus after startup to collect events of one code, and tear-down
 * unregisters it. At the end the app must be neither purchased nor pro, and no such event may have
 * arrived.
 */
package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.belritra.okmusi.business.SpeedUp;
import com.belritra.okmusi.dialog.ad.RemoveAdDialog;
import com.belritra.okmusi.view.buy.PurchaseActivity;
import com.belritra.okmusi.view.user.SettingActivity;
import com.belritra.okmusi.web.LinkWebView;
import com.brimevia.lib.event.EventBase;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 16: upgrade and ads. Free users stay free, and no ad ever rewards. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Filled by onEvent as the bus delivers events; it must still be empty when the test ends.
     */
    private final List<String> downloads = new ArrayList<>();

    @Subscribe
    public void onEvent(EventBase event) {
        // Only events with this code are kept, and the cast assumes their data is a String.
        if (event.getCode() == 20005) downloads.add((String) event.getData());
    }

    @After
    public void tearDown() {
        // Runs after each test, even after a failure. The default EventBus is process-wide, so a
        // registration left behind would keep delivering to this instance in later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void speedUpRemoveAdsAndCheckoutGrantNothing() throws Exception {
        // The promotion is set before launch, so the discover banner built at startup carries the
        // sale whose coupon is checked later.
        AppHost.server().promote("20%", "SAVE20");
        MainActivity main = AppHost.startApp();
        // Registering only after startup means events fired during launch are not recorded.
        EventBus.getDefault().register(this);
        main.findViewById(R.id.tv_tab_library).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        View library = main.findViewById(R.id.mid_library_vew);
        // the speed-up strip asks for an ad that never plays: no speed-up, and the day's ad is not used
        library.findViewById(R.id.tv_speed_up_btn).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        assertFalse(SpeedUp.getInstance().isSpeedUp());
        // canLoadSpeedAds staying true shows that the ad which never played did not use up the
        // day's allowance.
        assertTrue(SpeedUp.getInstance().canLoadSpeedAds());
        // closing an ad offers log-in or the upgrade, which is the price page
        library.findViewById(R.id.iv_close).performClick();
        Dialog removeAds = ShadowDialog.getLatestDialog();
        assertTrue(removeAds instanceof RemoveAdDialog && removeAds.isShowing());
        removeAds.findViewById(R.id.tv_upgrade).performClick();
        // The upgrade button leaves the app with a plain VIEW intent instead of opening the in-app
        // checkout.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // the sale's home banner opens the checkout with its coupon; the checkout takes no payment,
        // and its report of success grants nothing: back in the app the server, asked by the
        // purchase's guid, knows no purchase
        main.findViewById(R.id.tv_tab_discover).performClick();
        Banner banner = main.findViewById(R.id.mid_discover_vew).findViewById(R.id.banner);
        banner.setCurrentItem(1, false);
        AppHost.idle(Duration.ofMillis(100));
        // The view is chosen by its position tag of 0 rather than by child index, so the click
        // reaches the first banner entry.
        View sale = BrowserTest.first(banner, v -> Integer.valueOf(0).equals(v.getTag(com.youth.banner.R.id.banner_pos_key)));
        sale.performClick();
        Intent purchase = shadowOf(main).getNextStartedActivity();
        // The checkout's parameters travel as a JSON string extra, and its coupon must match the
        // promotion set up at the top.
        assertEquals("SAVE20", new JSONObject(purchase.getStringExtra("EXTRA_PARAMS")).getString("coupon"));
        // The click only recorded the start, so the checkout activity is built by hand from that
        // intent.
        ActivityController<PurchaseActivity> checkout = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup();
        String guid = LinkApplication.getApplication().getGuid();
        // A purchase is looked up by this guid, so it must already be set for the later server
        // check to mean anything.
        assertFalse(guid.isEmpty());
        LinkWebView page = BrowserTest.findWeb(checkout.get().getWindow().getDecorView());
        assertTrue(BrowserTest.read(shadowOf((WebView) page).getLastLoadedUrl()).contains("<title>Checkout</title>"));
        // Delivers a close message with a success parameter through the web view's callback, the
        // route a page's report takes into the app.
        page.notifyWebViewCallback("{\"key\":\"paddle-close\",\"value\":{\"param\":\"success\"}}");
        AppHost.idle(Duration.ofSeconds(1));
        assertTrue(checkout.get().isFinishing());
        // The rest of the checkout's lifecycle is run so that its teardown happens before settings
        // is opened.
        checkout.pause().stop().destroy();
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.tv_settings).performClick();
        Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Two seconds of idle let the settings screen's account check finish before the flags are
        // read.
        AppHost.idle(Duration.ofSeconds(2));
        assertFalse(LinkApplication.getApplication().isPurchase());
        assertFalse(LinkApplication.getApplication().isPro());
        assertTrue(downloads.isEmpty());
    }
}
