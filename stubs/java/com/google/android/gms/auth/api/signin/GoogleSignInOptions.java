/*
 * Stand-in for Google sign-in (play-services-auth): the members this project calls. What a
 * sign-in asks for; the stand-in signs nobody in, so the options are only kept.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false);

    private final String idTokenClientId;
    private final String serverClientId;
    private final boolean email;

    private GoogleSignInOptions(String idTokenClientId, String serverClientId, boolean email) {
        this.idTokenClientId = idTokenClientId;
        this.serverClientId = serverClientId;
        this.email = email;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverClientId = options.serverClientId;
            email = options.email;
        }

        /**
         * The library rejects an empty client id, and one that differs from a client id already
         * given, with an IllegalArgumentException; this stub keeps whatever it gets.
         */
        public Builder requestIdToken(String clientId) {
            idTokenClientId = clientId;
            return this;
        }

        public Builder requestServerAuthCode(String clientId) {
            serverClientId = clientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverClientId, email);
        }
    }
}
