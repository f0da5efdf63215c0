/*
 * Stand-in for the Unity Ads SDK (3.7 API): the members this project calls. Why a banner did not
 * load.
 */
package com.unity3d.services.banners;

public class BannerErrorInfo {

    /**
     * A String here; the real SDK uses its BannerErrorCode enum.
     */
    public final String errorCode;
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage, String errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
