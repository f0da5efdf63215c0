/*
 * Stand-in for Firebase Auth: the members this project calls. The result of a sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
