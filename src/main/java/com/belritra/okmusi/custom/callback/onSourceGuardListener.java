/*
 * Single-method callback; TiktokGuardView calls startDownload after hiding itself when start is
 * tapped.
 */
package com.belritra.okmusi.custom.callback;

/**
 * Callback of the source guide overlays (TikTok, Instagram): the user chose to go on, so the page
 * may load and download.
 */
public interface onSourceGuardListener {
    void startDownload();
}
