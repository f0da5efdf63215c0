/*
 * Checks the help centre and the feedback form against the local server. The first test opens the
 * help centre from the Me tab and expects its web view to load the server's help page. It then
 * sends a contact form from the discover list and checks each field the server records. The second
 * test starts the app with the server down so the resource pack fails, restarts the server and
 * expects the failure to be reported with the stored user's e-mail. It then checks the form's
 * empty-description hint and that a failed send keeps the form open with its text.
 */
package com.belritra.okmusi;

import static com.belritra.okmusi.AboutUpdateTest.click;
import static com.belritra.okmusi.AboutUpdateTest.open;
import static com.belritra.okmusi.AboutUpdateTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.localserver.LocalServer;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.user.ContactFeedbackActivity;
import com.belritra.okmusi.view.user.HelpCenterActivity;
import com.belritra.okmusi.web.LinkWebviewLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/** Job 19: the help centre page and the feedback that reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {
    @Test
    public void helpCentreShowsItsPageAndContactUsReachesTheServer() throws Exception {
        LocalServer server = AppHost.server();
        MainActivity main = AppHost.startApp();
        click(main.findViewById(R.id.tv_tab_me));
        main.findViewById(R.id.tv_helper_center).performClick();
        HelpCenterActivity help = open(HelpCenterActivity.class);
        LinkWebviewLayout web = help.findViewById(R.id.web_recaptcha);
        // The web view must have loaded the help path of the local server, and reading that page
        // must give one titled Help center.
        assertEquals("http://127.0.0.1:18765/web/v1/help", shadowOf(web.getWebView()).getLastLoadedUrl());
        assertTrue(BrowserTest.read(shadowOf(web.getWebView()).getLastLoadedUrl()).contains("<title>Help center</title>"));
        // Back must finish the help screen.
        help.onBackPressed();
        assertTrue(help.isFinishing());

        click(main.findViewById(R.id.tv_tab_discover));
        ContactFeedbackActivity form = openContactForm(main);
        ((EditText) form.findViewById(R.id.et_feedback_describe)).setText("  The player stops after a minute ");
        ((EditText) form.findViewById(R.id.et_feedback_email)).setText("ann@example.org");
        // The description was set with leading and trailing spaces, and the server must receive it
        // trimmed.
        click(form.findViewById(R.id.tv_feedback_submit));
        List<Map<String, String>> records = await(() -> server.errorRecords());
        // After the record arrives, the extra idle lets the app handle the response before the
        // toast and finishing are checked.
        AppHost.idle(Duration.ofMillis(500));
        Map<String, String> record = records.get(0);
        // A contact-us message is recorded with types "-1", an empty video link, error code "0"
        // and the model from Build.MODEL.
        assertEquals("-1", record.get("types"));
        assertEquals("The player stops after a minute", record.get("describe"));
        assertEquals("ann@example.org", record.get("email"));
        assertEquals(main.getString(R.string.app_name), record.get("product"));
        assertEquals("", record.get("video_link"));
        assertEquals(Build.MODEL, record.get("phone_model"));
        assertEquals("0", record.get("error_code"));
        assertEquals(main.getString(R.string.submit_feedback_success), toast());
        assertTrue(form.isFinishing());
    }

    /**
     * The resource pack's failure is reported once the server is back, with the exception as the
     * error and the user's e-mail; the form needs a description, takes the user's e-mail and
     * keeps the text when sending fails.
     */
    @Test
    public void failuresAreReportedAndTheFormKeepsItsTextWhenSendingFails() throws Exception {
        // The stored user is in place before startup, so its e-mail is what both the report and
        // the form use.
        SharedPreferencesUtils.setKey(RuntimeEnvironment.getApplication(), "USER_INFO",
                "{\"id\":\"1001\",\"email\":\"ann@example.org\",\"username\":\"Ann\",\"pro\":false,\"pwd_type\":\"\"}");
        // Stopping the server before startup makes the resource pack download fail; the server is
        // then restarted for the retry.
        AppHost.server().stop();
        MainActivity main = AppHost.startApp();
        LocalServer server = AppHost.restartServer();
        // The download is tried again 5 s after it failed, and the failure reported.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Map<String, String> report = await(() -> server.feedback()).get(0);
        assertEquals("ann@example.org", report.get("email"));
        // The error travels as error_msg inside the system_info JSON; it must be non-empty and
        // distinct from the e-mail.
        String error = new JSONObject(report.get("system_info")).getString("error_msg");
        assertFalse(error.isEmpty());
        assertNotEquals("ann@example.org", error);

        RecyclerView list = main.findViewById(R.id.mid_discover_vew).findViewById(R.id.recycler_view);
        // The discover list's retry button loads the pack again now that the server is back.
        list.findViewById(R.id.ll_retry_btn).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        ContactFeedbackActivity form = openContactForm(main);
        EditText email = form.findViewById(R.id.et_feedback_email);
        // The form comes pre-filled with the stored user's e-mail.
        assertEquals("ann@example.org", email.getText().toString());
        click(form.findViewById(R.id.tv_feedback_submit));
        // Submitting without a description only gives the hint toast.
        assertEquals(main.getString(R.string.contact_feedback_hint), toast());

        ((EditText) form.findViewById(R.id.et_feedback_describe)).setText("No sound");
        // The server is stopped again so that this send fails.
        server.stop();
        try {
            click(form.findViewById(R.id.tv_feedback_submit));
            AppHost.idle(Duration.ofSeconds(1));
            assertEquals(main.getString(R.string.submit_feedback_failed), toast());
            assertFalse(form.isFinishing());
            assertEquals("No sound", ((EditText) form.findViewById(R.id.et_feedback_describe)).getText().toString());
        } finally {
            // The server is restarted even if an assertion fails, so it is up again afterwards.
            AppHost.restartServer();
        }
    }

    /** The home list's last row is the contact row. */
    private static ContactFeedbackActivity openContactForm(MainActivity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.mid_discover_vew).findViewById(R.id.recycler_view);
        // The contact row is the last, so the list is scrolled to it and given time to lay it out
        // before findViewById can reach it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.idle(Duration.ofMillis(200));
        list.findViewById(R.id.tv_contact_us).performClick();
        return open(ContactFeedbackActivity.class);
    }

    private static <T> List<T> await(Supplier<List<T>> arrived) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 seconds; the list is fetched again on return,
        // so items that arrived meanwhile are included.
        for (int i = 0; i < 100 && arrived.get().isEmpty(); i++) AppHost.idle(Duration.ofMillis(100));
        assertFalse("nothing arrived", arrived.get().isEmpty());
        return arrived.get();
    }
}
