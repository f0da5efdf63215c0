package com.belritra.okmusi.music.player.status;

/**
 * 描述：解析回调
 */
public interface ParseCallback {
    /**
     * isPreLoad separates a preload parse from one started for playback.
     */
    void onSuccess(int index, boolean isPreLoad);
    void onFailed(int errType);
}
