/*
 * Stand-in for the Facebook SDK: the members this project calls. A successful login; the
 * stand-in logs nobody in, so there is never one.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
