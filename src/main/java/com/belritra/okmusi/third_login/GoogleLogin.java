/*
 * Drives Google Sign-In for a host activity and reports the account to a ThirdLoginListener as a
 * ThirdLoginBean. login() starts the sign-in screen with request code RC_SIGN_IN; the host must
 * pass the returned Intent to requestLoginMessage, which turns it into success or failure. logOut
 * clears the Google client, Firebase auth and Google access. firebaseAuthWithGoogle exchanges an
 * account's ID token for a Firebase sign-in and only logs the outcome.
 */
package com.belritra.okmusi.third_login;

import android.app.Activity;
import android.content.Intent;

import com.belritra.okmusi.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.gson.GsonUtils;

public class GoogleLogin {
    private GoogleSignInClient googleSignInClient;
    private Activity mActivity;
    private ThirdLoginListener listener;
    /**
     * Request code the host checks in onActivityResult before forwarding the Intent to
     * requestLoginMessage.
     */
    public static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mFirebaseAuth;

    public GoogleLogin(Activity activity) {
        mActivity = activity;
        // Both the ID token and the server auth code are requested for the web client id from
        // resources; requestIdToken is what makes the account carry the token
        // firebaseAuthWithGoogle reads.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(mActivity.getResources().getString(R.string.default_web_client_id))
                .requestServerAuthCode(mActivity.getResources().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
        mFirebaseAuth = FirebaseAuth.getInstance();
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // The second argument is the access token, left null because the ID token alone is given.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Either outcome is only logged; the listener is never called from here.
                        if (task.isSuccessful()) {
                            L.e("FirebaseUser", GsonUtils.jsonToString(mFirebaseAuth.getCurrentUser()));

                        } else {
                            L.e("firebaseAuthWithGoogle", "signInWithCredential:failure:" + task.getException());
                        }
                    }
                });
    }

    public void login() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void logOut() {
        googleSignInClient.signOut();
        googleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });

        // Firebase sign-out returns at once, while the Google sign-out and revoke calls around it
        // finish later through their empty listeners.
        mFirebaseAuth.signOut();
        // Google revoke access
        googleSignInClient.revokeAccess().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    public void requestLoginMessage(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when the Intent holds a failed sign-in, so that case
            // goes to onThirdLoginFailure with the exception message instead of building a bean.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            if (null != listener) {
                listener.onThirdLoginSuccess(ThirdLoginBean.fromGoogle(account));
            }

        } catch (ApiException e) {
            L.e("onActivityResult", "Google sign in failed " + e.getMessage());
            if (null != listener) {
                listener.onThirdLoginFailure(e.getMessage());
            }
        }
    }

    public void setListener(ThirdLoginListener listener) {
        this.listener = listener;
    }
}
