/*
 * Launches the app in a simulated device and checks what startup leaves behind: the MainActivity
 * instance, the four mid pages with discover shown first, the database file on disk, and the
 * download service among the services started. The second test creates an account on the local
 * backend over HTTP and logs in through the Me tab's login screen. It then clears the in-memory
 * user and guid and starts the app again. Both values must come back from storage, and the Me page
 * must show the saved email with its log-in button hidden.
 */
package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.download.FileDownloadManagerService;
import com.belritra.okmusi.view.user.LoginActivity;
import com.belritra.upgrade.LocalFolderUpgrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 1: the launcher opens the splash, then the main screen with its four pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void splashOpensTheMainScreenWithItsFourPages() throws Exception {
        MainActivity main = AppHost.startApp();
        assertNotNull(MainActivity.Instance());
        MidLayoutViewPlus mid = main.findViewById(R.id.mid_view);
        assertNotNull(mid.findViewById(R.id.mid_discover_vew));
        assertNotNull(mid.findViewById(R.id.mid_library_vew));
        assertNotNull(mid.findViewById(R.id.mid_playlist_vew));
        assertNotNull(mid.findViewById(R.id.mid_me_vew));
        assertEquals(View.VISIBLE, mid.findViewById(R.id.mid_discover_vew).getVisibility());
        // Saves a screenshot of the main screen; the class's native graphics mode makes the views
        // render real pixels.
        AppHost.capture(main, "main");
        assertTrue(new File(LocalFolderUpgrade.Instance().getDbName()).isFile());
        List<String> started = new ArrayList<>();
        // getNextStartedService removes one recorded service start per call and returns null when
        // none are left. The loop therefore drains every start made during launch; the check below
        // depends only on membership, not on order.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        // The collected list is the failure message, so a miss shows which services did start.
        assertTrue(started.toString(), started.contains(FileDownloadManagerService.class.getName()));
    }

    /** What a guest checkout and a log-in leave behind is read back when the app starts again. */
    @Test
    public void savedUserAndGuidAreRestoredAfterARestart() throws Exception {
        // The account is created before the app starts, so the app has no local record of it.
        register("ann@example.org", "secret123", "Ann");
        MainActivity main = AppHost.startApp();
        LinkConfig.getPaddleParams(main, "", "", "");
        // The guid is captured here, and after the restart the app must return this same value.
        String guid = LinkApplication.getApplication().getGuid();
        AboutUpdateTest.click(main.findViewById(R.id.tv_tab_me));
        main.findViewById(R.id.tv_login).performClick();
        LoginActivity login = AboutUpdateTest.open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_email)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret123");
        AboutUpdateTest.click(login.findViewById(R.id.tv_login));
        // Login finishes asynchronously. The loop idles for up to 100 steps of 100 ms, about ten
        // seconds of looper time, and stops as soon as the activity is finishing; if it never
        // finishes, the assert below fails.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) AppHost.idle(Duration.ofMillis(100));
        assertTrue(login.isFinishing());

        // The process ends: what it held in memory is gone.
        main.finish();
        // With both fields nulled in memory, storage is the only source the restart can restore
        // them from.
        LinkApplication.getApplication().setUserInfo(null);
        LinkApplication.getApplication().setGuid(null);
        MainActivity again = AppHost.startApp();
        assertEquals("ann@example.org", LinkApplication.getApplication().getUserInfo().getEmail());
        assertEquals(guid, LinkApplication.getApplication().getGuid());
        AboutUpdateTest.click(again.findViewById(R.id.tv_tab_me));
        // A second of idle lets the Me page bind the restored user before its views are read.
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals("ann@example.org", ((TextView) again.findViewById(R.id.tv_email)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.tv_login).getVisibility());
    }

    /** An account made elsewhere (the web site), through the backend's sign-up call. */
    private static void register(String email, String password, String name) throws Exception {
        // AppHost.server() is called first so that the request below has the test server to reach.
        AppHost.server();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18765/api/v2/register").openConnection();
        // setDoOutput turns the request into a POST with a form body. The values are joined
        // without URL encoding, so they must not contain & or =.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + email + "&password=" + password + "&user_name=" + name + "&site=okmusi").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request and waits for the reply. The body must
        // contain 00000, or the sign-up counts as failed.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("00000"));
    }
}
