/*
 * Stand-in for the Unity Ads SDK (3.7 API): the members this project calls. The size asked for a
 * banner, in pixels.
 */
package com.unity3d.services.banners;

public class UnityBannerSize {

    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
