/*
 * Stand-in for Firebase Auth: the members this project calls. Firebase is not set up here: it
 * works without it and signs nobody in (every sign-in task fails, there is no current user).
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Task.forException(new Exception("Firebase Auth is not available in this build"));
    }

    public void signOut() {
    }
}
