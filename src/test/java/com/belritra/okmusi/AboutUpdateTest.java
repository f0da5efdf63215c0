/*
 * Drives About and the update dialog end to end against the local server from AppHost. The tests
 * publish a release, start the app and follow activity intents with next and open. They then check
 * dialog text, the browser and install intents, the downloaded file and toasts. Helpers wait with
 * AppHost.idle, because downloads and checks finish on worker threads.
 */
package com.belritra.okmusi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.update.CustomsUpdateActivity;
import com.belritra.okmusi.view.user.AboutActivity;
import com.brimevia.lib.net.DownLoadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Job 18: About and the update check against the server's update JSON. */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {

    @Test
    public void aboutSaysLatestThenFindsAndDownloadsTheNewVersion() throws Exception {
        File apk = apk();
        // The same code the app is expected to store, so the later About check finds nothing
        // newer.
        AppHost.server().publish(437, "4.4.1", "Current notes", 1, apk);
        // The bound service is made ready before the app starts, so the download request reaches
        // it.
        AppHost.provide(DownLoadService.class);
        // The first start after the app was updated shows what the installed version brought.
        SharedPreferencesUtils.setKey(RuntimeEnvironment.getApplication(), "APP_LAST_VERSION", "436");
        MainActivity main = AppHost.startApp();
        CustomsUpdateActivity news = open(CustomsUpdateActivity.class);
        assertEquals("4.4.1\nCurrent notes", text(news, R.id.content));
        // The installed code replaces 436 once the notes have shown.
        assertEquals("437", SharedPreferencesUtils.getKey(main, "APP_LAST_VERSION"));
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.tv_about).performClick();
        AboutActivity about = open(AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().endsWith("4.4.1"));
        // its link to the website opens the website in the browser
        TextView terms = about.findViewById(R.id.tv_tearms_of_use);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        // The span starts an ACTION_VIEW intent; the page at its data address must be the About
        // page.
        assertTrue(BrowserTest.read(next(Intent.ACTION_VIEW).getDataString()).contains("<title>About us</title>"));

        // Uses click, not performClick, so the 400 ms wait keeps this tap outside the guard after
        // the earlier clicks.
        click(about.findViewById(R.id.tv_check_update));
        CustomsUpdateActivity latest = open(CustomsUpdateActivity.class);
        assertEquals("4.4.1\nCurrent notes", text(latest, R.id.content));
        latest.findViewById(R.id.cancel).performClick();
        assertTrue(latest.isFinishing());

        // A newer code on the same server turns the next check into an offer.
        AppHost.server().publish(438, "4.4.2", "Faster downloads", 1, apk);
        click(about.findViewById(R.id.tv_check_update));
        CustomsUpdateActivity update = open(CustomsUpdateActivity.class);
        assertEquals("4.4.2\nFaster downloads", text(update, R.id.content));
        update.findViewById(R.id.update).performClick();
        // Download, then install: the install intent carries the APK MIME type, and the cached
        // file must match the served bytes.
        Intent install = next("android.intent.action.VIEW");
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(apk.toPath()),
                Files.readAllBytes(new File(main.getCacheDir(), "update/update.apk").toPath()));
        assertTrue(update.isFinishing());
    }

    /** A release the installed version may not skip opens at start; a failed download or check says so. */
    @Test
    public void forcedUpdateOpensAtStartAndFailuresAskToCheckTheNetwork() throws Exception {
        File apk = apk();
        AppHost.server().publish(440, "4.5.0", "Required", 438, apk);
        AppHost.provide(DownLoadService.class);
        MainActivity main = AppHost.startApp();
        CustomsUpdateActivity update = open(CustomsUpdateActivity.class);
        // No way out: cancel is hidden and a back press leaves the activity open.
        assertEquals(View.GONE, update.findViewById(R.id.cancel).getVisibility());
        update.onBackPressed();
        assertFalse(update.isFinishing());

        // With the file gone the server cannot send it, so the download fails.
        apk.delete();
        // Counted first, so awaitToast waits for a toast shown after this click.
        int shown = ShadowToast.shownToastCount();
        update.findViewById(R.id.update).performClick();
        awaitToast(shown);
        assertEquals(main.getString(R.string.error_please_check_network), ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());

        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.tv_about).performClick();
        AboutActivity about = open(AboutActivity.class);
        // Stopped only after About has opened; the finally block starts a new server so later
        // tests have one.
        AppHost.server().stop();
        try {
            shown = ShadowToast.shownToastCount();
            click(about.findViewById(R.id.tv_check_update));
            awaitToast(shown);
            // Read through toast, which takes the text from the custom toast view, while the
            // download error above is read as plain toast text.
            assertEquals(main.getString(R.string.please_check_your_network), toast());
        } finally {
            AppHost.restartServer();
        }
    }

    private static File apk() throws Exception {
        File apk = File.createTempFile("okmusi", ".apk");
        // Any bytes will do, since the test only compares the downloaded copy with this file.
        Files.write(apk.toPath(), "PK\3\4 release package".getBytes(StandardCharsets.UTF_8));
        return apk;
    }

    /** The next started activity of this type (others started before it are passed over), set up. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent intent = next(type.getName());
        // setup runs create, start and resume, so the views are ready to click.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits up to 10 s for the next started activity of this class or action; others are passed over. */
    static Intent next(String classOrAction) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent;
            // Drains the queue each round; intents that do not match are consumed and cannot be
            // found by a later call.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (classOrAction.equals(intent.getAction())
                        || intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            // 100 rounds of 100 ms make the 10 s limit.
            AppHost.idle(Duration.ofMillis(100));
        }
        throw new AssertionError("not started: " + classOrAction);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** xUtils drops a click that follows another within 300 ms; a user is slower than that. */
    static void click(View view) throws InterruptedException {
        AppHost.idle(Duration.ofMillis(400));
        view.performClick();
    }

    private static void awaitToast(int shown) throws InterruptedException {
        // Returns after a new toast or after about 10 s, without failing; the caller's assertion
        // reports a missing toast.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == shown; i++) AppHost.idle(Duration.ofMillis(100));
    }

    /** The text of the app's own toast (CustomToast), the last one shown. */
    static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        assertNotNull(view);
        // The last child of the toast's layout holds the message.
        return ((TextView) ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1)).getText().toString();
    }
}
