/*
 * Stand-in for the Facebook SDK: the members this project calls. Facebook is not rebuilt: a login
 * returns no account; the registered callbacks hear onError on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    /**
     * The SDK opens a login screen, and its result reaches a callback only through
     * CallbackManager.onActivityResult; here every registered callback gets onError directly.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final List<FacebookCallback<LoginResult>> waiting = new ArrayList<>(callbacks.values());
        new Handler(Looper.getMainLooper()).post(() -> {
            for (FacebookCallback<LoginResult> callback : waiting) {
                callback.onError(new FacebookException("Facebook login is not available in this build"));
            }
        });
    }

    public void logOut() {
    }
}
