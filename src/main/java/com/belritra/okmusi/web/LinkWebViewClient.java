/*
 * Page client used by LinkWebView. It keeps web navigation in the same view, hands other schemes
 * to other apps as intents, and records the latest load error code. The code is reset to 0 when a
 * page starts and set by the two onReceivedError overloads. LinkWebView reads it when the page
 * finishes to choose between error and success callbacks. The most recently built instance is kept
 * in a static field for Instance().
 */
package com.belritra.okmusi.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimevia.lib.log.L;
import com.yolanda.nohttp.NoHttp;

import java.net.URISyntaxException;

/**
 * webview管理者
 */

@SuppressLint("NewApi")
public class LinkWebViewClient extends WebViewClient {

    /**
     * Cleared on the first counted error. Only isLoadSuccess(true) sets it back, as
     * LinkWebView.initClientState does.
     */
    private boolean loadSuccess = true;
    /**
     * Overwritten by every constructor call, so Instance() returns the latest client, or null
     * before any has been built.
     */
    private static LinkWebViewClient LinkWebViewClientInstance;
    private int errorCode = 0;
    private boolean shouldOverride;

    public LinkWebViewClient() {
        super();
        LinkWebViewClientInstance = this;
    }

    public static LinkWebViewClient Instance(){
        return  LinkWebViewClientInstance;
    }

    public interface ErrorListener {
        public void loadError();
        public void loadUrlSuccess();
    }

    private ErrorListener listener;

    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns true, so WebView never loads the URL itself. The helper either loads it into
     * the same view or launches an intent, and its result is discarded.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        shouldOverrideUrlLoadingByApp(view,url);
        L.e("跳转", "跳转链接：" + url);
        return true;
    }

    //应用内加载
    private boolean shouldOverrideUrlLoadingByApp(WebView view, String url) {
        // URLs starting with http (which also covers https) or ftp are loaded in place; any other
        // scheme is parsed as an intent URI. Clearing the component and selector and adding the
        // browsable category stop the intent from aiming at a specific component named in the URI.
        // If parsing fails or no app handles the intent, nothing is loaded.
        if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // Starts the activity from the context NoHttp holds rather than the view's.
                // Starting an activity outside an Activity needs FLAG_ACTIVITY_NEW_TASK, which is
                // set above.
                NoHttp.getContext().startActivity(intent);
                return true;
            } catch (URISyntaxException e) {
            } catch (ActivityNotFoundException e) {
            }
            return false;
        }
        view.loadUrl(url);
        return true;
    }

    public void shouldOverride(boolean _override) {
        shouldOverride = _override;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (LinkWebView.class.isInstance(view)) {
            LinkWebView lwv = (LinkWebView) view;
            lwv.onPageFinished(url);
        }
    }


    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Resets the error code before each load, so a code left over from the previous page can't
        // decide the result of this one.
        initErrorCode();
    }

    private boolean clear;

    /**
     * One-shot: after setClear(true), the next history update clears the history and drops the
     * flag. Later updates leave history alone.
     */
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (clear) {
            view.clearHistory();
            clear = false;
            L.e("doUpdateVisitedHistory", "doUpdateVisitedHistory");
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        L.e("onReceivedError","onReceivedError<M"+errorCode+"\t"+failingUrl+"\t"+description);
        this.errorCode = errorCode;
        if (isError(errorCode)) {
            if (loadSuccess)
                loadSuccess = false;
            if (listener != null) {
                listener.loadError();
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only these failures count: main-frame failures, failures of the page's current URL, and
        // sub-resource failures described as err_empty_response or err_connection_reset. A
        // sub-resource err_connection_reset is logged and reset to 0, so of those two only
        // err_empty_response can mark the load as failed. All other failures are only logged.
        if (request.isForMainFrame()
                ||request.getUrl().toString().equals(view.getUrl())
                ||error.getDescription().toString().toLowerCase().contains("err_empty_response")
                ||error.getDescription().toString().toLowerCase().contains("err_connection_reset")
        ) {
            errorCode=error.getErrorCode();
            if(request.isForMainFrame()){
                L.e("onReceivedError","isForMainFrame-->"+error.getErrorCode()+"\t"+error.getDescription().toString());
            }else if(request.getUrl().toString().equals(view.getUrl())){
                L.e("onReceivedError","onReceivedError-->"+error.getErrorCode()+"\t"+error.getDescription().toString());
            }else {
                if(error.getDescription().toString().toLowerCase().contains("err_empty_response")){
                    L.e("onReceivedError","SpecialError-->"+error.getErrorCode()+"\t"+error.getDescription().toString());
                }else {
                    L.e("onReceivedError","SpecialOtherError-->"+error.getErrorCode()+"\t"+error.getDescription().toString());
                    errorCode=0;
                }
            }

            if (isError(errorCode)) {
                if (loadSuccess)
                    loadSuccess = false;
                if (listener != null) {
                    listener.loadError();
                }
            }
        }else {
            L.e("onReceivedError","onReceivedSpecialError-->"+error.getErrorCode()+"\t"+error.getDescription().toString());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        L.e("onReceivedSslError", "onReceivedSslError");
        // pages with invalid certificates are not loaded
        handler.cancel();

    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void isLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    /**
     * Only -1, -2, -6, -8 and -11 count as errors; 0 and any other code, positive or negative,
     * mean no error.
     */
    public boolean isError(int errorCode) {
        if (-1 == errorCode || -2 == errorCode || -6 == errorCode || -8 == errorCode||-11 == errorCode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * LinkWebView writes -1 here from showError and 0 from initErrorCode.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }


    public void initErrorCode() {
        errorCode = 0;
    }
}
