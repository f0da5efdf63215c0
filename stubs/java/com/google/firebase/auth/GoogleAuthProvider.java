/*
 * Stand-in for Firebase Auth: the members this project calls.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /**
     * Both tokens are ignored here; the library's credential carries them.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
