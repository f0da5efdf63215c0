/*
 * Runs one free user through every limit in a single sequence, because the day's download count
 * carries from step to step. First, an item the server reports as over an hour is refused both by
 * one-click and through the format dialog. Then a short item downloads, a link without media costs
 * nothing, and further links use up the rest of the allowance. Links arrive through the sniffer
 * broadcast rather than typing. Once the allowance is gone, the offer dialog's ad path grants no
 * reward, a batch is refused too, and reloading the limit reports none left.
 */
package com.belritra.okmusi;

import static com.belritra.okmusi.LinkDownloadTest.downloadFormat;
import static com.belritra.okmusi.LinkDownloadTest.find;
import static com.belritra.okmusi.LinkDownloadTest.itemUrl;
import static com.belritra.okmusi.LinkDownloadTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.dialog.TimeLimitProDialog;
import com.belritra.okmusi.dialog.ads.AdsAndProNeoDialog;
import com.belritra.okmusi.service.message.MessageService;
import com.belritra.okmusi.view.search.online.SearchBatchActivity;
import com.belritra.okmusi.view.search.online.SearchResultActivity_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The rules a free user's link download meets: an item over an hour is refused in the search
 * results (one-click or through the dialog), a link without media shows the dialog's error, five
 * downloads a day and no more (a batch neither), and the ad offered instead never rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadLimitTest {
    @Test
    public void freeUsersMeetTheHourCapAndTheDailyLimitAndAdsNeverReward() throws Exception {
        // Set before the app starts, so the results see 1:05:00, which is over the hour cap.
        AppHost.server().setDuration("Mountain Road", "1:05:00");
        MainActivity main = AppHost.startApp();
        SearchResultActivity_New result = LinkDownloadTest.typeIntoSearch(main, itemUrl("Mountain Road"));
        find(result.findViewById(R.id.recycler_view), R.id.tv_fast_download, null).performClick();
        Dialog cap = ShadowDialog.getLatestDialog();
        assertTrue(cap instanceof TimeLimitProDialog && cap.isShowing());
        cap.dismiss();
        // The dialog route is refused as well: after a format is picked, the hour-cap dialog shows
        // again.
        find(result.findViewById(R.id.recycler_view), R.id.tv_download, null).performClick();
        downloadFormat("360p");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimeLimitProDialog);
        result.finish();
        // the one-click download of a short item takes the default quality
        result = LinkDownloadTest.typeIntoSearch(main, itemUrl("Sunrise Theme"));
        find(result.findViewById(R.id.recycler_view), R.id.tv_fast_download, "MP3").performClick();
        run(Duration.ofSeconds(3));
        // The one-click download lands as the first item of getAllLibraryItems(1, true).
        assertEquals("Sunrise Theme", DataBaseManager.Instance(main).getAllLibraryItems(1, true).get(0).mShowname);
        result.finish();

        sniff(main, LinkDownloadTest.SITE + "/watch?v=nothinghere");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_download).getVisibility());
        dialog.dismiss();
        // Five a day: Sunrise Theme used one, and the link without media used none, so 5 − 1 = 4
        // remain.
        assertEquals(4, DownloadLimit.getInstance().getRestDownloadCount());

        // Four of these use up the four remaining slots. The fifth finds none left, so the latest
        // dialog is the limit offer, and the library ends with five items.
        String[][] links = {{"Quiet Piano", "128k"}, {"Night Drive", "128k"},
                {"Rain on Glass", "128k"}, {"Harbour Walk", "360p"}, {"Mountain Road", "360p"}};
        for (String[] link : links) {
            sniff(main, itemUrl(link[0]));
            downloadFormat(link[1]);
        }
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit instanceof AdsAndProNeoDialog && limit.isShowing());
        // The ad choice is taken and given three seconds; the user must still not be pro
        // afterwards.
        limit.findViewById(R.id.tv_unlimit_download).performClick();
        run(Duration.ofSeconds(3));
        // asked again, the same offer: its upgrade is the price page, and the user stays free
        ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).findViewById(R.id.tv_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_watch_ads).performClick();
        assertEquals(Intent.ACTION_VIEW, AboutUpdateTest.next(Intent.ACTION_VIEW).getAction());
        assertFalse(LinkApplication.getApplication().isPro());
        // a batch is refused too
        SearchBatchActivity batch = BatchDownloadTest.floatBallBatch(main, "https://soundcloud.com/search?q=morning");
        batch.findViewById(R.id.cb_batch_all).performClick();
        batch.findViewById(R.id.tv_batch_download).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdsAndProNeoDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_unlimit_download).performClick();
        run(Duration.ofSeconds(3));
        // The refused batch leaves its screen open. The library still holds five items under
        // getAllLibraryItems(0, false) and none under (0, true).
        assertFalse(batch.isFinishing());
        assertEquals(5, DataBaseManager.Instance(main).getAllLibraryItems(0, false).size());
        assertEquals(0, DataBaseManager.Instance(main).getAllLibraryItems(0, true).size());
        // the next start reads the day's count back
        DownloadLimit.getInstance().initDownloadLimit();
        assertEquals(0, DownloadLimit.getInstance().getRestDownloadCount());
    }

    /** What MessageService broadcasts for a link it found on the clipboard. */
    private static void sniff(MainActivity main, String url) throws Exception {
        // The broadcast carries the link in EXTRA_URL; a second of idle time lets the app handle
        // it and show its dialog.
        main.sendBroadcast(new Intent(MessageService.ACTION_SHOW_SNIFFER).putExtra(MessageService.EXTRA_URL, url));
        run(Duration.ofSeconds(1));
    }
}
