package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.business.SpeedUp;
import com.belritra.okmusi.dialog.ad.RemoveAdDialog;
import com.belritra.okmusi.dialog.SingleDownloadDialog;
import com.belritra.okmusi.dialog.ads.AdsAndProNeoDialog;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.buy.PurchaseActivity;
import com.belritra.okmusi.view.user.SettingActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 16: upgrade and ads. Free users stay free, and no ad ever rewards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeTest {
    private final List<String> downloads = new ArrayList<>();

    @Subscribe
    public void onEvent(EventBase event) {
        if (event.getCode() == 20005) downloads.add((String) event.getData());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void theDailyLimitOffersAnAdThatNeverRewards() throws Exception {
        MainActivity main = AppHost.startApp();
        EventBus.getDefault().register(this);
        String site = "http://127.0.0.1:" + AppHost.server().getPort() + "/site/video";
        JSONArray items = new JSONObject(BrowserTest.read(site)).getJSONArray("items");
        IntentHelper.toDiscover(main, site);
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        LinkWebView web = BrowserTest.findWeb(discover.getWindow().getDecorView());
        // five free downloads a day
        for (int i = 0; i < DownloadLimit.DEFAULT_DOWNLOAD_COUNT; i++) {
            download(discover, web, items.getJSONObject(i).getString("url"));
        }
        assertEquals(DownloadLimit.DEFAULT_DOWNLOAD_COUNT, downloads.size());
        // the sixth offers an ad or the upgrade instead
        String sixth = items.getJSONObject(DownloadLimit.DEFAULT_DOWNLOAD_COUNT).getString("url");
        download(discover, web, sixth);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit instanceof AdsAndProNeoDialog && limit.isShowing());
        assertEquals(View.VISIBLE, limit.findViewById(R.id.tv_unlimit_download).getVisibility());
        AppHost.capture(discover, "download-limit");
        limit.findViewById(R.id.tv_unlimit_download).performClick();
        AppHost.idle(Duration.ofSeconds(3));
        // no ad plays, so nothing is unlocked: no download, no credit used, still limited
        assertEquals(DownloadLimit.DEFAULT_DOWNLOAD_COUNT, downloads.size());
        assertEquals(DownloadLimit.DEFAULT_ADS_COUNT, DownloadLimit.getInstance().getRestAdsCount());
        assertFalse(DownloadLimit.getInstance().containUrl(sixth));
        // asking again gets the same offer; its upgrade leads to the price page, and the user stays free
        ((SingleDownloadDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2))
                .findViewById(R.id.tv_download).performClick();
        limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        limit.findViewById(R.id.tv_watch_ads).performClick();
        Intent price = shadowOf(discover).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, price.getAction());
        assertFalse(LinkApplication.getApplication().isPro());
        assertEquals(DownloadLimit.DEFAULT_DOWNLOAD_COUNT, downloads.size());
    }

    @Test
    public void speedUpRemoveAdsAndCheckoutGrantNothing() throws Exception {
        MainActivity main = AppHost.startApp();
        EventBus.getDefault().register(this);
        main.findViewById(R.id.tv_tab_library).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        View library = main.findViewById(R.id.mid_library_vew);
        // the speed-up strip asks for an ad that never plays: no speed-up, and the day's ad is not used
        library.findViewById(R.id.tv_speed_up_btn).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        assertFalse(SpeedUp.getInstance().isSpeedUp());
        assertTrue(SpeedUp.getInstance().canLoadSpeedAds());
        // closing an ad offers log-in or the upgrade, which is the price page
        library.findViewById(R.id.iv_close).performClick();
        Dialog removeAds = ShadowDialog.getLatestDialog();
        assertTrue(removeAds instanceof RemoveAdDialog && removeAds.isShowing());
        removeAds.findViewById(R.id.tv_upgrade).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // the checkout page, as the price screen's buy opens it, takes no payment, and its report
        // of success grants nothing: back in the app the server, asked by the purchase's guid,
        // knows no purchase
        IntentHelper.purchaseDirectly(main, main.getString(R.string.purchase_url), "20%", "SAVE20", "banner_click_upgrade");
        ActivityController<PurchaseActivity> checkout = Robolectric.buildActivity(PurchaseActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        String guid = LinkApplication.getApplication().getGuid();
        assertFalse(guid.isEmpty());
        LinkWebView page = BrowserTest.findWeb(checkout.get().getWindow().getDecorView());
        assertTrue(BrowserTest.read(shadowOf((WebView) page).getLastLoadedUrl()).contains("<title>Checkout</title>"));
        page.notifyWebViewCallback("{\"key\":\"paddle-close\",\"value\":{\"param\":\"success\"}}");
        AppHost.idle(Duration.ofSeconds(1));
        assertTrue(checkout.get().isFinishing());
        checkout.pause().stop().destroy();
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.tv_settings).performClick();
        Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppHost.idle(Duration.ofSeconds(2));
        assertFalse(LinkApplication.getApplication().isPurchase());
        assertFalse(LinkApplication.getApplication().isPro());
        assertTrue(downloads.isEmpty());
    }

    /** The user opens the page and asks for its first format. */
    private void download(DiscoverActivity discover, LinkWebView web, String url) throws Exception {
        BrowserTest.follow(web, url, url);
        discover.findViewById(R.id.card_download).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SingleDownloadDialog && dialog.isShowing());
        ((RecyclerView) dialog.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        dialog.findViewById(R.id.tv_download).performClick();
        AppHost.idle(Duration.ofSeconds(1));
    }
}
