/*
 * Shared steps for the account tests. Screens are built from the intents Robolectric recorded,
 * fields are typed and buttons are tapped, and each tap is followed by two seconds of idling so
 * the app's server call can finish. `post` and `code` talk to the local server directly, so tests
 * can check its state apart from what the app shows.
 */
package com.belritra.okmusi.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** A user's steps on the account screens, and the backend's own answers for checking its state. */
public final class UserSteps {
    private UserSteps() {
    }

    /**
     * Consumes the next started intent, checks that it targets the expected activity, then builds
     * and sets up that activity. If nothing was started, the intent is null and the call throws.
     */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap, then time for the server's answer (and, for the app's own clicks, past their double-click guard). */
    public static void click(View v) throws Exception {
        // Every tap, even one that fails validation, costs two seconds of idle.
        v.performClick();
        AppHost.idle(Duration.ofSeconds(2));
    }

    public static void click(Activity a, int id) throws Exception {
        click(a.findViewById(id));
    }

    public static String toast() {
        return text(ShadowToast.getLatestToast().getView());
    }

    /**
     * A TextView gives its own text. Any other view gives its descendants' texts joined with no
     * separator, and a view with neither gives "". Unlike `texts` in the search test, visibility
     * is not checked.
     */
    public static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Me → log in. */
    public static LoginActivity openLogin(MainActivity main) throws Exception {
        // Goes to the Me tab first, so the log-in button is the one on that screen.
        click(main, R.id.tv_tab_me);
        main.findViewById(R.id.tv_login).performClick();
        return open(main, LoginActivity.class);
    }

    /** Me → log in → e-mail and password → the log-in screen closes on success. */
    public static LoginActivity logIn(MainActivity main, String email, String password) throws Exception {
        // Returns the log-in screen so callers can check `isFinishing` to see whether the log-in
        // worked.
        LoginActivity login = openLogin(main);
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_password, password);
        click(login, R.id.tv_login);
        return login;
    }

    /** The backend's answer to a form post (path under api_url + level_2). */
    public static JsonObject post(String path, String body) throws Exception {
        // The base address is fixed, so every test must have the local server listening on it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18765/api/v2" + path).openConnection();
        // `setDoOutput(true)` turns the request into a POST. The body is sent as UTF-8 with no
        // content type set here.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // `getInputStream` throws for an HTTP error status, so only a successful answer gets
        // parsed; its body must be a JSON object.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static String code(JsonObject answer) {
        // Reads the nested `code.error` field as a string. If either part is missing, the call
        // throws.
        return answer.getAsJsonObject("code").get("error").getAsString();
    }
}
