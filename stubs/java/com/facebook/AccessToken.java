/*
 * Stand-in for the Facebook SDK: the members this project calls. The token of a Facebook login;
 * the stand-in logs nobody in, so there is never one.
 */
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }
}
