package com.belritra.okmusi.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Job 15: accounts through the app's own screens, answered by the local server's state. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        AppHost.idle(Duration.ofSeconds(2));
    }

    private static String toast() {
        return text(ShadowToast.getLatestToast().getView());
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The backend's answer to a form post, as the server's state gives it. */
    private static JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18765/api/v2" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String code(JsonObject answer) {
        return answer.getAsJsonObject("code").get("error").getAsString();
    }

    @Test
    public void signUpLogOutAndLogInAgain() throws Exception {
        MainActivity main = AppHost.startApp();
        click(main, R.id.tv_tab_me);
        main.findViewById(R.id.mid_me_vew).findViewById(R.id.tv_login).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        click(login, R.id.tv_sign_up);
        SignUpActivity signUp = open(login, SignUpActivity.class);
        type(signUp, R.id.edit_email, "ann@example.org");
        type(signUp, R.id.edit_password, "secret12");
        type(signUp, R.id.edit_username, "Ann");
        click(signUp, R.id.btn_registor);
        assertTrue(signUp.isFinishing());
        assertTrue(login.isFinishing());
        String id = LinkApplication.getApplication().getUserId_2();
        assertEquals("00000", code(post("/login", "email=ann@example.org&password=secret12")));
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals("ann@example.org", ((TextView) main.findViewById(R.id.tv_email)).getText().toString());

        // log out from the account settings
        main.findViewById(R.id.rl_msg).performClick();
        AccountSettingActivity settings = open(main, AccountSettingActivity.class);
        click(settings, R.id.tv_logout);
        assertTrue(settings.isFinishing());
        assertEquals(null, LinkApplication.getApplication().getUserInfo());
        assertEquals("", SharedPreferencesUtils.getKey(main, "USER_INFO"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());

        // a wrong password is refused by the server; the right one logs in and is saved
        main.findViewById(R.id.tv_login).performClick();
        login = open(main, LoginActivity.class);
        assertEquals("ann@example.org", ((EditText) login.findViewById(R.id.edit_email)).getText().toString());
        type(login, R.id.edit_password, "wrong123");
        click(login, R.id.tv_login);
        assertEquals("Wrong e-mail or password", toast());
        assertFalse(login.isFinishing());
        type(login, R.id.edit_password, "secret12");
        click(login, R.id.tv_login);
        assertTrue(login.isFinishing());
        assertEquals(id, LinkApplication.getApplication().getUserId_2());
        assertTrue(SharedPreferencesUtils.getKey(main, "USER_INFO").contains("\"id\":\"" + id + "\""));
        assertEquals("ann@example.org", ((TextView) main.findViewById(R.id.tv_email)).getText().toString());
    }
}
