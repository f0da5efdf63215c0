/*
 * Stand-in for the Unity Ads SDK (3.7 API): the members this project calls. Ads are not rebuilt
 * here: it never initializes and no placement is ever ready; a load or show reports failure and
 * never completion, so no reward is granted.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    private static final String NOT_AVAILABLE = "Unity Ads is not available in this build";
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED
    }

    public enum UnityAdsShowError {
        NOT_INITIALIZED
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED,
        SKIPPED
    }

    public static void initialize(Context context, String gameId, boolean testMode) {
        initialize(context, gameId, testMode, null);
    }

    /**
     * The listener hears, on the main thread, that initialization failed.
     */
    public static void initialize(Context context, String gameId, boolean testMode, final IUnityAdsInitializationListener listener) {
        if (listener != null) {
            handler.post(() -> listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, NOT_AVAILABLE));
        }
    }

    public static boolean isInitialized() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        if (listener != null) {
            handler.post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, NOT_AVAILABLE));
        }
    }

    /**
     * The activity and options are ignored and nothing is played; the real SDK shows the ad and
     * ends with onUnityAdsShowComplete.
     */
    public static void show(Activity activity, final String placementId, UnityAdsShowOptions showOptions, final IUnityAdsShowListener listener) {
        if (listener != null) {
            handler.post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, NOT_AVAILABLE));
        }
    }
}
