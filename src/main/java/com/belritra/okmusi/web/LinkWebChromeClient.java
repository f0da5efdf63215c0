/*
 * Chrome client for a LinkWebView page that passes load progress, titles, file uploads,
 * full-screen video and new-window requests on to the hosting activity and view. Each file-chooser
 * request stores the page's callback and launches an image chooser with request code 10001. The
 * activity must forward its result to onActivityResult, which delivers the picked Uri or Uris once
 * and clears the callback. Progress reports become start, progress and finish events on the
 * LinkWebView. New windows go to the NewTabListener when one is set, and otherwise to a hidden
 * WebView whose navigations are loaded into the view given by setUseWebView.
 */
package com.belritra.okmusi.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belritra.okmusi.VideoImpl;
import com.belritra.okmusi.router.IntentHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class LinkWebChromeClient extends WebChromeClient {

    private String title;
    private WebTitleListener listener;
    private Activity activity;
    /**
     * Pending single-Uri callback from the openFileChooser overloads, while mUploadMessage_for_5
     * holds the array callback from onShowFileChooser.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage_for_5;

    private AtomicBoolean mIsLoadFinish = new AtomicBoolean(false);
    /**
     * True from the first sub-100 progress report of a load until its 100 report, so onPageStarted
     * fires once per load rather than on every progress tick.
     */
    private boolean loaded;

    private VideoImpl mIVideo;

    private NewTabListener newTabListener;

    public LinkWebChromeClient(Activity activity) {
        mIVideo = new VideoImpl(activity);
        this.activity = activity;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        IntentHelper.openImageChooserActivity(activity, 10001);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMessage = uploadMsg;
        IntentHelper.openImageChooserActivity(activity, 10001);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        IntentHelper.openImageChooserActivity(activity, 10001);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        mUploadMessage_for_5 = filePathCallback;
        IntentHelper.openImageChooserActivity(activity, 10001);
        // Returning true commits to calling filePathCallback exactly once, even on cancel, which
        // onActivityResultAboveL does.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 10001) {
            return;
        }
        if (mUploadMessage == null && mUploadMessage_for_5 == null) {
            return;
        }
        Uri result = null;
        // A cancelled pick or a missing intent leaves result null, and null is still delivered so
        // that the page's request completes.
        if (data != null && resultCode == Activity.RESULT_OK) {
            result = data.getData();
        }

        // When both callbacks are pending, the array callback takes precedence and only one of
        // them is completed per result.
        if (mUploadMessage_for_5 != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != 10001 || mUploadMessage_for_5 == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // A multi-pick clip array is built first, but a non-null data string then replaces it
            // with a single-entry array. For example, three clip items plus a data string yield
            // one Uri.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        mUploadMessage_for_5.onReceiveValue(results);
        // Cleared so that a later result cannot complete the same request a second time.
        mUploadMessage_for_5 = null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // At 100 the loaded flag is reset, so the first progress report of the next load fires
        // onPageStarted again, with the view's URL and a null favicon.
        if (newProgress == 100 && LinkWebView.class.isInstance(view)) {
            this.loaded = false;
            this.title = view.getTitle();
            ((LinkWebView) view).onPageLoadFinished(view.getUrl());
        } else if (LinkWebView.class.isInstance(view)) {
            if (!this.loaded) {
                this.loaded = true;
                ((LinkWebView) view).onPageStarted(view.getUrl(), null);
            }
            ((LinkWebView) view).onProgressChange(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        this.title = title;
        // Calls the page's window.mobileNative.fetchHtmlTitle with document.title.
        if (LinkWebView.class.isInstance(view)) {
            ((LinkWebView) view).callJs("javascript:window.mobileNative.fetchHtmlTitle(document.title)");
        }

        // With filterError set, the title is still stored for getTitle, but the listener is not
        // told.
        if (!filterError && null != listener) {
            listener.onReceivedTitle(title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mIVideo != null) {
            mIVideo.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (mIVideo != null) {
            mIVideo.onHideCustomView();
        }
    }


    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // When a listener is set, it owns resultMsg and must send the transport itself; returning
        // true tells WebView that a window is being created.
        if (null != newTabListener) {
            newTabListener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            return true;
        }

        // Fallback path: the new WebView is never shown, and each URL it tries to load is sent to
        // mLinkWebView instead, so the popup opens in the current view.
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mLinkWebView.loadUrl(url);
                return true;
            }
        });
        // resultMsg.obj is the WebViewTransport supplied by WebView, and sending the message
        // attaches newWebView as the child window.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    public void setListener(WebTitleListener listener) {
        this.listener = listener;
    }

    public void setNewTabListener(NewTabListener newTabListener) {
        this.newTabListener = newTabListener;
    }

    private LinkWebView mLinkWebView;

    public void setUseWebView(LinkWebView linkWebView) {
        mLinkWebView = linkWebView;
    }

    public String getTitle() {
        return this.title;
    }

    private boolean filterError;

    /**
     * 过滤Error,防止回调{@link WebTitleListener#onReceivedTitle(String)}方法
     */
    public void setFilterError(boolean filterError) {
        this.filterError = filterError;
    }

    public interface WebTitleListener {
        void onReceivedTitle(String title);
    }

    public interface NewTabListener {
        void onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);
    }

    public boolean isFullScreen() {
        return mIVideo.event();
    }
}
