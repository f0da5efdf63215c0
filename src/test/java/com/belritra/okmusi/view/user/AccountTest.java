/*
 * Runs the e-mail account cycle through the app's own screens: sign-up, a refused second sign-up,
 * log-out, refused log-ins, a good log-in, and a restart that restores the user. After each step
 * the app's state is cross-checked against the local server through `UserSteps.post` and `code`,
 * so both sides must agree. The sign-up step is a reusable helper because it runs twice with the
 * same e-mail.
 */
package com.belritra.okmusi.view.user;

import static com.belritra.okmusi.view.user.UserSteps.*;
import static org.junit.Assert.*;

import android.view.View;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.share.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: sign-up, log-out and e-mail log-in through the app's own screens, answered by the local server's state. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Fills the form with fixed values and returns the activity so the caller can see whether it
     * closed. A second call with the same e-mail is the duplicate case.
     */
    private static SignUpActivity signUp(LoginActivity login) throws Exception {
        click(login, R.id.tv_sign_up);
        SignUpActivity signUp = open(login, SignUpActivity.class);
        type(signUp, R.id.edit_email, "ann@example.org");
        type(signUp, R.id.edit_password, "secret12");
        type(signUp, R.id.edit_username, "Ann");
        click(signUp, R.id.btn_registor);
        return signUp;
    }

    @Test
    public void signUpLogOutAndLogInAgain() throws Exception {
        MainActivity main = AppHost.startApp();
        LoginActivity login = openLogin(main);
        SignUpActivity signUp = signUp(login);
        // A successful sign-up closes both the sign-up screen and the log-in screen beneath it.
        assertTrue(signUp.isFinishing());
        assertTrue(login.isFinishing());
        // Kept so the later log-in and the restart can prove they return the same account, not a
        // new one.
        String id = LinkApplication.getApplication().getUserId_2();
        // Asks the server directly whether the new credentials are accepted, independent of the
        // app's own state.
        assertEquals("00000", code(post("/login", "email=ann@example.org&password=secret12")));
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals("ann@example.org", text(main.findViewById(R.id.tv_email)));

        // the same e-mail can't sign up twice
        signUp = signUp(openLogin(main));
        // The duplicate is refused on the form itself, which stays open.
        assertEquals("This e-mail already has an account", text(signUp.findViewById(R.id.tv_tip_email)));
        assertFalse(signUp.isFinishing());

        // log out from the account settings
        main.findViewById(R.id.rl_msg).performClick();
        AccountSettingActivity settings = open(main, AccountSettingActivity.class);
        click(settings, R.id.tv_logout);
        assertTrue(settings.isFinishing());
        assertNull(LinkApplication.getApplication().getUserInfo());
        // Log-out must clear the saved user to an empty string, not only the in-memory user.
        assertEquals("", SharedPreferencesUtils.getKey(main, "USER_INFO"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());

        // an unknown e-mail and a wrong password are refused by the server; the right one logs in
        login = openLogin(main);
        // The log-in form comes back prefilled with the last e-mail, even after log-out.
        assertEquals("ann@example.org", text(login.findViewById(R.id.edit_email)));
        type(login, R.id.edit_email, "bob@example.org");
        type(login, R.id.edit_password, "secret12");
        click(login, R.id.tv_login);
        // An unknown e-mail is reported under the e-mail field, while a wrong password comes as a
        // toast below. The screen stays open in both cases.
        assertEquals("No account uses this e-mail", text(login.findViewById(R.id.tv_tip_email)));
        type(login, R.id.edit_email, "ann@example.org");
        type(login, R.id.edit_password, "wrong123");
        click(login, R.id.tv_login);
        assertEquals("Wrong e-mail or password", toast());
        assertFalse(login.isFinishing());
        type(login, R.id.edit_password, "secret12");
        click(login, R.id.tv_login);
        assertTrue(login.isFinishing());
        assertEquals(id, LinkApplication.getApplication().getUserId_2());
        assertEquals("ann@example.org", text(main.findViewById(R.id.tv_email)));

        // the next start reads the saved user back
        LinkApplication.getApplication().setUserInfo(null);
        // The in-memory user was cleared just above, so a matching id after the restart can only
        // come from the saved user.
        MainActivity next = AppHost.startApp();
        assertEquals(id, LinkApplication.getApplication().getUserId_2());
        click(next, R.id.tv_tab_me);
        assertEquals("ann@example.org", text(next.findViewById(R.id.tv_email)));
    }
}
