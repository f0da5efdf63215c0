/*
 * Starts the Unity Ads SDK and records whether its init callback reported success. isInitialized
 * is true only when that flag and the SDK's own state agree, so a failed start or one that has not
 * finished reads as false.
 */
package com.belritra.ads;

import android.content.Context;

import com.brimevia.lib.log.L;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

/**
 * Starts Unity Ads once for the app and tells whether it came up, so rewarded ads can be offered.
 */
public class UnityAdsManage {

    /**
     * Written only from the SDK's listener callbacks, and false until onInitializationComplete
     * runs.
     */
    private static boolean sInitialized;

    public static void initialize(Context context, String gameId, boolean testMode) {
        UnityAds.initialize(context, gameId, testMode, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                sInitialized = true;
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                sInitialized = false;
                L.e("UnityAdsManage", error + "," + message);
            }
        });
    }

    public static boolean isInitialized() {
        return sInitialized && UnityAds.isInitialized();
    }
}
