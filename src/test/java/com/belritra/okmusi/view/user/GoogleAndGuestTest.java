/*
 * Covers accounts created without a password. A Google sign-in is tried first with no account and
 * then with a test account set through `GoogleSignIn.setAccountForTest`. The new account gets its
 * password through the account settings, and only then does the server accept a password log-in. A
 * guest checkout then saves a purchase guid. The server grants pro against that guid, and the next
 * start claims the purchase through a set-password dialog. The server's log-in answer confirms
 * each password.
 */
package com.belritra.okmusi.view.user;

import static com.belritra.okmusi.view.user.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: accounts that start without a password: Google sign-in, and a guest's purchase found by its guid. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAndGuestTest {
    /** Log-in → "Google" → the sign-in screen answers with what the stand-in has. */
    private static void googleSignIn(LoginActivity login) throws Exception {
        click(login, R.id.tv_google_login);
        // Robolectric does not run the sign-in screen. The test answers its request itself with
        // RESULT_OK and an empty intent, so which account the app sees depends on what
        // `setAccountForTest` holds.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        AppHost.idle(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void googleSignInAndGuestPurchaseGetTheirPasswordsSet() throws Exception {
        MainActivity main = AppHost.startApp();
        LoginActivity login = openLogin(main);

        // the stand-in has no Google account: nobody is logged in
        googleSignIn(login);
        assertFalse(login.isFinishing());
        assertNull(LinkApplication.getApplication().getUserInfo());

        GoogleSignIn.setAccountForTest(new GoogleSignInAccount("g-42", "id-token", "dee@example.org", "Dee", "Doe"));
        googleSignIn(login);
        // Reset right away so later sign-ins in this run do not pick up the account.
        GoogleSignIn.setAccountForTest(null);
        assertTrue(login.isFinishing());
        assertEquals("dee@example.org", LinkApplication.getApplication().getUserInfo().getEmail());
        // Before a password is set, the server answers a password log-in for the Google account
        // with a code different from the one it gives after the password is set below.
        assertEquals("10001", code(post("/login", "email=dee@example.org&password=secret12")));

        // the account has no password yet: the settings offer to set one
        main.findViewById(R.id.rl_msg).performClick();
        AccountSettingActivity settings = open(main, AccountSettingActivity.class);
        assertEquals("Set password", text(settings.findViewById(R.id.tv_passowrd)));
        click(settings, R.id.tv_passowrd);
        // The screen opened from "Set password" has no current-password field filled; only the new
        // password and its repeat are typed.
        ChangePasswordActivity set = open(settings, ChangePasswordActivity.class);
        type(set, R.id.edit2, "secret12");
        type(set, R.id.edit3, "secret12");
        click(set, R.id.btn_change_password);
        assertEquals("Password changed", toast());
        assertTrue(set.isFinishing());
        assertEquals("00000", code(post("/login", "email=dee@example.org&password=secret12")));
        // Logs out so the checkout below runs as a guest.
        click(settings, R.id.tv_logout);

        // a guest opens the checkout: the app makes a guid for the purchase; nothing is bought yet
        LinkConfig.getPaddleParams(main, "1", "pro", "");
        String guid = SharedPreferencesUtils.getKey(main, "GUID");
        click(main, R.id.tv_tab_discover);
        click(main, R.id.tv_tab_me);
        assertNull(LinkApplication.getApplication().getUserInfo());

        // paid; at the next start the saved guid finds the purchase, whose account needs a password
        AppHost.server().grantPro("eve@example.org", guid);
        // Clearing the in-memory guid means the restart can only find the purchase through the
        // saved one.
        LinkApplication.getApplication().setGuid(null);
        main = AppHost.startApp();
        click(main, R.id.tv_tab_me);
        // The restart with a saved guid opens the set-password dialog, prefilled with the
        // purchase's e-mail.
        Dialog setPassword = ShadowDialog.getLatestDialog();
        assertEquals("eve@example.org", text(setPassword.findViewById(R.id.edit_email)));
        ((EditText) setPassword.findViewById(R.id.edit_password)).setText("secret34");
        click(setPassword.findViewById(R.id.tv_done));
        assertFalse(setPassword.isShowing());
        // Done leaves another dialog showing; its start button is clicked, and `get()` throws if
        // no dialog is showing.
        click(ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).findFirst().get().findViewById(R.id.tv_start));
        assertTrue(LinkApplication.getApplication().isPro());
        // Claiming the purchase empties the saved guid, so a later start does not claim it again.
        assertEquals("", SharedPreferencesUtils.getKey(main, "GUID"));
        assertEquals("eve@example.org", text(main.findViewById(R.id.tv_email_pro)));
        assertEquals("00000", code(post("/login", "email=eve@example.org&password=secret34")));
    }
}
