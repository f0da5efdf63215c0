/*
 * Takes a web page's full-screen video view from a WebChromeClient and lays it over the whole
 * activity. onShowCustomView wraps the view in a black frame on top of the window's decor view,
 * sets the full-screen flag and sensor landscape, and saves the previous requested orientation.
 * onHideCustomView undoes each of these and tells the page the view is gone. customView is the
 * only state flag, and isVideoState and event both read it.
 */
package com.belritra.okmusi;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Full-screen video of a web page: the page's video view is laid over the whole activity in
 * landscape until the page or the user leaves full screen.
 */
public class VideoImpl implements IVideo {

    private final Activity activity;
    private FrameLayout fullScreenLayout;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The requested orientation in force before full screen, put back by onHideCustomView.
     */
    private int oldOrientation;

    public VideoImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isVideoState() {
        return customView != null;
    }

    /**
     * True while a video plays full screen.
     */
    public boolean event() {
        return isVideoState();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view can be shown at a time. A second request is refused at once by
        // telling its own callback the view is hidden, and the current video is left untouched.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        // This is saved before switching to landscape, because afterwards getRequestedOrientation
        // would already return landscape.
        oldOrientation = activity.getRequestedOrientation();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        fullScreenLayout = new FrameLayout(activity);
        fullScreenLayout.setBackgroundColor(Color.BLACK);
        fullScreenLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The frame goes on the decor view rather than the content view, so it covers the title
        // bar and everything else in the window.
        decor.addView(fullScreenLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onHideCustomView() {
        // Hiding when nothing is shown does nothing, so repeated or stray calls change no state.
        if (customView == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        fullScreenLayout.removeAllViews();
        decor.removeView(fullScreenLayout);
        fullScreenLayout = null;
        customView = null;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(oldOrientation);
        // The callback is cleared after use, so the page is told only once per video.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }
}
