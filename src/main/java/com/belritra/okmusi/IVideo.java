/*
 * Host contract mirroring WebChromeClient's custom-view show and hide callbacks, plus a state
 * query.
 */
package com.belritra.okmusi;

import android.view.View;
import android.webkit.WebChromeClient;

public interface IVideo {
    boolean isVideoState();
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
    void onHideCustomView();
}
