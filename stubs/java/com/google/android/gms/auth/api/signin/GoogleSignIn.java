/*
 * Stand-in for Google sign-in (play-services-auth): the members this project calls. Google
 * services are not rebuilt: a sign-in yields no account (a failed task with an ApiException),
 * unless a test hands one in with setAccountForTest.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /**
     * The status code of a sign-in that is not available.
     */
    private static final int API_NOT_CONNECTED = 17;

    private static GoogleSignInAccount accountForTest;

    private GoogleSignIn() {
    }

    /**
     * For tests only: the account the next sign-in results give (null for none).
     */
    public static void setAccountForTest(GoogleSignInAccount account) {
        accountForTest = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The intent is ignored here, unlike the library, which reads the sign-in result from it.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (accountForTest != null) {
            return Task.forResult(accountForTest);
        }
        return Task.forException(new ApiException(API_NOT_CONNECTED, "Google sign-in is not available in this build"));
    }
}
