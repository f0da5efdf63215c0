/*
 * Stand-in for Firebase Auth: the members this project calls. A signed-in user; the stand-in
 * signs nobody in, so there is never one.
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
