/*
 * Registers a user directly on the local server, then drives four account flows through the app
 * and confirms each one on the server. A forgotten password is reset through the token in the mail
 * the server put in its outbox. The password change and the e-mail change are each refused with a
 * wrong password before succeeding. E-mail verification flips only after the mailed link is opened
 * over HTTP. Later steps depend on earlier ones: the password set in one step is the current
 * password in the next.
 */
package com.belritra.okmusi.view.user;

import static com.belritra.okmusi.view.user.UserSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Map;

/** Job 15: forgotten password, change of password, e-mail verification and change of e-mail, each kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndEmailTest {
    /**
     * The most recent mail in the server's outbox; `get` throws if the outbox is empty.
     */
    private static Map<String, String> lastMail() throws Exception {
        java.util.List<Map<String, String>> outbox = AppHost.server().outbox();
        return outbox.get(outbox.size() - 1);
    }

    @Test
    public void passwordsAndEmailChangesReachTheServer() throws Exception {
        MainActivity main = AppHost.startApp();
        // The account is created on the server only, so the app starts logged out.
        post("/register", "user_name=Fay&email=fay@example.org&password=secret12");

        // forgotten password: the server mails a link, the new password set there logs in
        LoginActivity login = openLogin(main);
        click(login, R.id.tv_forget);
        Dialog forget = ShadowDialog.getLatestDialog();
        ((EditText) forget.findViewById(R.id.edit_name)).setText("nobody@example.org");
        click(forget.findViewById(R.id.tv_submit));
        // An unknown e-mail gets a toast and the dialog stays open for the second try.
        assertEquals("No account uses this e-mail", toast());
        ((EditText) forget.findViewById(R.id.edit_name)).setText("fay@example.org");
        click(forget.findViewById(R.id.tv_submit));
        assertFalse(forget.isShowing());
        assertEquals("Check your email", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)));
        Map<String, String> mail = lastMail();
        assertEquals("fay@example.org Reset your password", mail.get("to") + " " + mail.get("subject"));
        // Everything after "token=" in the mailed link is sent as the token, together with the new
        // password, just as opening the link would.
        post("/password/reset", "token=" + mail.get("link").split("token=")[1] + "&password=secret34");
        // The log-in screen is still open under the finished dialogs, so it is filled in directly.
        type(login, R.id.edit_email, "fay@example.org");
        type(login, R.id.edit_password, "secret34");
        click(login, R.id.tv_login);
        assertTrue(login.isFinishing());

        // change of password: the server checks the current one
        main.findViewById(R.id.rl_msg).performClick();
        AccountSettingActivity settings = open(main, AccountSettingActivity.class);
        click(settings, R.id.tv_passowrd);
        ChangePasswordActivity change = open(settings, ChangePasswordActivity.class);
        // The first field is the current password, and the second and third are the new one and
        // its repeat.
        type(change, R.id.edit1, "wrong123");
        type(change, R.id.edit2, "secret56");
        type(change, R.id.edit3, "secret56");
        click(change, R.id.btn_change_password);
        assertEquals("The password is wrong", toast());
        // Only the current password is retyped; the new-password fields still hold "secret56".
        type(change, R.id.edit1, "secret34");
        click(change, R.id.btn_change_password);
        assertTrue(change.isFinishing());
        assertEquals("00000", code(post("/login", "email=fay@example.org&password=secret56")));

        // verification: "Verify email" mails a link; the app sees it verified once the link is opened
        TextView tip = settings.findViewById(R.id.tv_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        AppHost.idle(java.time.Duration.ofSeconds(2));
        Dialog verify = ShadowDialog.getLatestDialog();
        click(verify.findViewById(R.id.tv_verify));
        // Asking before the link is opened gives the not-verified toast.
        assertEquals("This e-mail isn't verified yet", toast());
        // The server counts the link as opened once it answers this GET, so the body is not read.
        new URL(lastMail().get("link")).openStream().close();
        click(verify.findViewById(R.id.tv_verify));
        assertEquals("Your account is already verified", toast());
        // Once verified, the tip disappears from the settings screen.
        assertEquals(View.GONE, tip.getVisibility());

        // change of e-mail: refused with a wrong password, then the account moves to the new address
        click(settings, R.id.tv_change_email);
        ChangeEmailActivity email = open(settings, ChangeEmailActivity.class);
        // The second field is the new e-mail and the third is the password.
        type(email, R.id.edit2, "fay.new@example.org");
        type(email, R.id.edit3, "wrong123");
        click(email, R.id.rl_submit);
        // A wrong password is reported under the e-mail form, which stays open.
        assertEquals("The password is wrong", text(email.findViewById(R.id.tip_email)));
        type(email, R.id.edit3, "secret56");
        click(email, R.id.rl_submit);
        assertTrue(email.isFinishing());
        // The app's in-memory user takes the new address without a restart.
        assertEquals("fay.new@example.org", LinkApplication.getApplication().getUserInfo().getEmail());
        assertEquals("00000", code(post("/login", "email=fay.new@example.org&password=secret56")));
    }
}
