/*
 * Stand-in for Firebase Auth: the members this project calls. A credential to sign in with (the
 * stand-in signs nobody in, so it carries nothing).
 */
package com.google.firebase.auth;

public class AuthCredential {

    AuthCredential() {
    }
}
