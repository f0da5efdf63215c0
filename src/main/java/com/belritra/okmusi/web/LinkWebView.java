/*
 * Wraps an Android WebView that init() configures and setClient() connects to a LinkWebViewClient
 * and LinkWebChromeClient. init() must run before the settings setters, and setClient() before the
 * listener setters, because those setters only act once the clients exist. onPageStarted,
 * onProgressChange and onPageLoadFinished are public entry points that record the current URL and
 * pass load events to the registered listeners. Page script calls in through the mobileNative
 * bridge: notifications and download starts become JSON and are posted to the UI thread for every
 * JsNotifyListener, while callJs and setLocalStorage send script the other way.
 */
package com.belritra.okmusi.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览器主体
 */

public class LinkWebView extends WebView {
    /**
     * Stays null until init() runs; setUseWideViewPort and setUserAgent dereference it, so they
     * need init() first.
     */
    private WebSettings mWebSettings;
    private boolean mEnableLeftRightMove = true;
    private int mMoveStartX = 0;
    /**
     * Holds a single listener, so a later setListener(LinkWebViewListener) call replaces the
     * earlier one.
     */
    private LinkWebViewListener mListener;

    public interface LinkWebViewDispatchListener {
        void onDispatch(String url);
    }
    public interface LinkWebViewUrlListener {
        void onWebLoadUrlChanged(String url);
    }
    public interface JsNotifyListener {
        void onWebJsNotify(String name, String json, LinkWebView inst);
    }

    public  interface LinkWebViewFetchTitleListener{
        void onFetched(String title);
    }



    private LinkWebViewUrlListener mWebViewUrlListener;
    private LinkWebViewDispatchListener mWebViewDispatchListener;
    /**
     * Starts empty and is overwritten by onPageStarted, onPageFinished and onPageLoadFinished;
     * currentUrl() returns it.
     */
    private String mCurrentUrl = "";
    private String mCurNotifyJson;
    private LinkWebViewClient.ErrorListener mErrorListener;
    private LinkWebChromeClient.WebTitleListener mTitleListener;
    /**
     * Both add methods check indexOf first, so the same listener is never held twice; the list is
     * iterated inside runnables posted to the UI thread.
     */
    private ArrayList<JsNotifyListener> mJsNotifyListener = new ArrayList<>();
    private final static String USER_AGENT = "Mozilla/5.0 (Linux; Android 5.1; MZ-m1 metal Build/LMY47I)" +
            " AppleWebKit/537.36 (KHTML, like Gecko)" +
            " Version/4.0";

    public LinkWebView(Context context) {
        super(context);
    }

    public LinkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LinkWebViewClient client;
    private LinkWebChromeClient chromeClient;
    /**
     * Serializes callJs dispatch when it is called from several threads at once.
     */
    private Object mlock = new Object();

    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "JavascriptInterface"})
    public void init() {

        Log.d("LinkWebView", "init start");
        Log.d("LinkWebView", "Setting layer type");
        this.setLayerType(View.LAYER_TYPE_NONE, null);
        Log.d("LinkWebView", "Clearing cache");
        clearCache(true);
        Log.d("LinkWebView", "Getting web settings");
        mWebSettings = this.getSettings();
        Log.d("LinkWebView", "setJavaScriptEnabled");
        mWebSettings.setJavaScriptEnabled(true); // 支持js
        Log.d("LinkWebView", "setSupportMultipleWindows");
        mWebSettings.setSupportMultipleWindows(true);  //多窗口
        Log.d("LinkWebView", "setSupportMultipleWindows");
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //多窗口
        Log.d("LinkWebView", "setSaveFormData");
        mWebSettings.setSaveFormData(true);
        Log.d("LinkWebView", "setCacheMode");
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        Log.d("LinkWebView", "setDatabaseEnabled");
        mWebSettings.setDatabaseEnabled(true);
        Log.d("LinkWebView", "getAbsolutePath");
        // For example, a cache dir of /data/x/cache gives /data/x/cache/webcache.
        String dbPath = getContext().getApplicationContext().getCacheDir().getAbsolutePath() + "/webcache";
        Log.d("LinkWebView", "setDatabasePath");
        mWebSettings.setDatabasePath(dbPath);

        Log.d("LinkWebView", "setDomStorageEnabled");
        mWebSettings.setDomStorageEnabled(true);
        Log.d("LinkWebView", "setLoadWithOverviewMode");

        mWebSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        Log.d("LinkWebView", "setLayoutAlgorithm");
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        Log.d("LinkWebView", "setAllowFileAccess");
        mWebSettings.setAllowFileAccess(true);//设置可以访文件
        Log.d("LinkWebView", "setTextZoom");
        // Fixes text zoom at 100 percent, so text renders at the size the page specifies.
        mWebSettings.setTextZoom(100);
        Log.d("LinkWebView", "addJavascriptInterface");

        addJavascriptInterface(this, "mobileNative");
        Log.d("LinkWebView", "setScrollBarStyle");
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        Log.d("LinkWebView", "setHorizontalScrollBarEnabled");
        setHorizontalScrollBarEnabled(false);

        // The file is not fetched here; the URL is only turned into a "download" notification for
        // the JS listeners.
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadStartNotify(url);
            }
        });
        // setBackgroundResource also replaces the background drawable, so both calls leave the
        // view transparent.
        this.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        this.setBackgroundResource(android.R.color.transparent);
        Log.d("LinkWebView", "init end");

    }


    /**
     * Toggles wide viewport and overview mode together, overriding the overview mode that init()
     * turned on.
     */
    public void setUseWideViewPort(boolean flag) {
        mWebSettings.setUseWideViewPort(flag);
        mWebSettings.setLoadWithOverviewMode(flag);
    }

    public void setUserAgent(String agent) {
        mWebSettings.setUserAgentString(agent);
    }

    /**
     * Later calls reuse the existing client objects, so their state carries over and chromeClient
     * keeps the first Activity it was given; only the WebView binding is reapplied.
     */
    public void setClient(Activity attach) {
        if (client == null) {
            client = new LinkWebViewClient();
        }

        if (chromeClient == null) {
            chromeClient = new LinkWebChromeClient(attach);
        }
        chromeClient.setUseWebView(this);

        this.setWebViewClient(client);
        this.setWebChromeClient(chromeClient);

    }

    public void shouldOverride(boolean override) {
        if (client != null)
            client.shouldOverride(override);
    }

    public void initClientState() {
        if (client != null)
            client.isLoadSuccess(true);
    }

    public boolean isFullScreen() {
        if (chromeClient != null)
            return chromeClient.isFullScreen();
        return false;
    }


    /**
     * Does nothing before setClient(): the listener is dropped and mErrorListener stays unset, so
     * onPageLoadFinished reports nothing.
     */
    public void setClientErrorListener(LinkWebViewClient.ErrorListener _listener) {
        if (client != null) {
            mErrorListener = _listener;
            client.setListener(_listener);
        }
    }

    private boolean filterError = false;

    /**
     * filterError is read at registration time, so call setFilterError first; with it on, the
     * title listener is held here and fires only from onPageLoadFinished after a successful load.
     */
    public void setWebTitleListener(LinkWebChromeClient.WebTitleListener _listener) {
        if (chromeClient != null) {
            if (!filterError) {
                chromeClient.setListener(_listener);
            } else {
                mTitleListener = _listener;
            }
        }
    }

    public void setNewTabListener(LinkWebChromeClient.NewTabListener _listener) {
        if (chromeClient != null) {
            chromeClient.setNewTabListener(_listener);
        }
    }

    public void setFilterError(boolean _filterError) {
        filterError = _filterError;
        if (chromeClient != null) {
            chromeClient.setFilterError(_filterError);
        }
    }

    public void onPageFinished(String url) {
        mCurrentUrl = url;
    }

    public void onPageStarted(String url, Bitmap favicon) {
        mCurrentUrl = url;

        if (mListener != null) {
            mListener.onWebLoadStart();
        }
        if (mWebViewUrlListener != null) {
            mWebViewUrlListener.onWebLoadUrlChanged(url);
        }
    }

    public void onProgressChange(int newProgress) {
        if (mListener != null) {
            mListener.onWebProgressChange(newProgress);
        }
    }

    /**
     * Reports loadUrlSuccess only when the network is up and the client's error code does not
     * count as an error; otherwise it reports loadError. The client is dereferenced when the
     * network is up, so setClient() must have run.
     */
    public void onPageLoadFinished(String url) {
        mCurrentUrl = url;
        if (mWebViewUrlListener != null) {
            mWebViewUrlListener.onWebLoadUrlChanged(url);
        }

        if (mListener != null) {
            mListener.onWebLoadFinished(mCurrentUrl);
        }
        if (NetWorkUtils.isNetAvaliable(getContext())) {
            if (client.isError(client.getErrorCode())) {
                if (mErrorListener != null)
                    mErrorListener.loadError();
            } else {
                if (mErrorListener != null)
                    mErrorListener.loadUrlSuccess();
                if (filterError) {
                    if (mTitleListener != null)
                        mTitleListener.onReceivedTitle(chromeClient.getTitle());
                }
            }
        } else {
            if (mErrorListener != null)
                mErrorListener.loadError();
        }
    }

    public void setClear(boolean _clear) {
        if (client != null)
            client.setClear(_clear);
    }

    /**
     * Example: .../song.flac gives name "song", ext "fla" (cut to 3 chars), key "audio" and bit 1;
     * .../clip has no dot, so it becomes name "clip", ext "mp4", key "video" and bit 2.
     */
    private void downloadStartNotify(String _url) {
        final LinkWebView _self = this;
        final String __url = _url;
        this.post(new Runnable() {
            @Override
            public void run() {

                try {
                    String name = "";
                    String ext = "";
                    int idx;
                    String link = __url;
                    // With no slash, lastIndexOf returns -1 and substring(0) keeps the whole link
                    // as the name.
                    idx = link.lastIndexOf('/');
                    name = link.substring(idx + 1);
                    idx = name.lastIndexOf('.');
                    if (idx != -1) {
                        ext = name.substring(idx + 1);
                        name = name.substring(0, idx);

                        if (ext.length() > 3) {
                            ext = ext.substring(0, 3);
                        }
                    } else {
                        ext = "mp4";
                    }

                    JSONObject child = new JSONObject();
                    child.put("totalSize", 0);
                    child.put("name", name);
                    child.put("ext", ext);

                    JSONObject oo = new JSONObject();
                    JSONObject oo2 = null;

                    String key = "video";
                    // The match is exact and case-sensitive, so only "mp4" counts as video; "MP4"
                    // or "mov" are filed under "audio".
                    if (ext.compareTo("mp4") == 0) {
                        oo.put("bit", 2);
                    } else {
                        oo.put("bit", 1);
                        key = "audio";
                    }

                    oo2 = new JSONObject();
                    oo2.put("link", link);
                    oo2.put("quality", 0);

                    oo.put(key, oo2);
                    child.put("downloadInfo", oo);


                    for (JsNotifyListener lis : mJsNotifyListener) {
                        lis.onWebJsNotify("download", child.toString(), _self);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bridge calls arrive on a non-UI thread, so the work is posted to the UI thread. The payload
     * must look like {"key":"...","value":{...}}; a missing key or a non-object value throws
     * JSONException, which is printed, and no listener runs. If no listeners exist when the call
     * arrives, the payload is not parsed.
     */
    @JavascriptInterface
    public void notifyWebViewCallback(String _notifyJson) {
        if (mJsNotifyListener.size() == 0) return;
        final String _notify = _notifyJson;
        final LinkWebView _self = this;
        this.post(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jo = new JSONObject(_notify);
                    String key = jo.getString("key");
                    JSONObject val = jo.getJSONObject("value");

                    for (JsNotifyListener lis : mJsNotifyListener) {
                        lis.onWebJsNotify(key, val.toString(), _self);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the bridge thread: the title is checked by showError and then passed straight to the
     * fetch-title listener without posting.
     */
    @JavascriptInterface
    public void fetchHtmlTitle(final String title){
        L.e("内置对象获取标题",title);
        showError(title);

        if(mWebViewFetchTitleListener!=null){
            mWebViewFetchTitleListener.onFetched(title);
        }
    }

    /**
     * The match is case-insensitive, so a title like "404 Error" sets the client's error code to
     * -1. clearHistory is posted because WebView methods must run on the UI thread.
     */
    private void showError(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        String html = s.toLowerCase();
        if (html.contains("error")) {
            L.e("404", s);
            if (client != null) {
                client.setErrorCode(-1);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    clearHistory();
                }
            });
        }
    }

    /**
     * Resets the client's error code to 0, overwriting the -1 that showError sets.
     */
    public void initErrorCode() {
        if (client != null) {
            client.setErrorCode(0);
        }
    }

    /**
     * Runs callJs on the UI thread 500 ms later.
     */
    public void CallJsDelay(final String js_) {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                callJs(js_);
            }
        }, 500);
    }

    /**
     * On API 19 and later it uses evaluateJavascript and ignores the result; older versions load a
     * javascript: URL instead. The lock covers only dispatch, not the asynchronous evaluation.
     */
    public void callJs(String js) {
        synchronized (mlock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            } else {
                this.loadUrl("javascript:" + js);
            }
        }
    }

    public void setLocalStorage(String key, String val) {
        // key and value are quoted as JS string literals so quotes in them can't break out
        StringBuilder sb = new StringBuilder();
        sb.append("window.localStorage.setItem(");
        // String.valueOf turns null into the text "null", and quote escapes quotes, so the key a"b
        // becomes "a\"b".
        sb.append(JSONObject.quote(String.valueOf(key)));
        sb.append(",");
        sb.append(JSONObject.quote(String.valueOf(val))).append(");");
        callJs(sb.toString());

        return;
    }

    /**
     * _item is inserted as-is, so the caller must pass complete JS arguments, for example 'k','v'.
     */
    public void setLocalStorage(String _item) {
        StringBuilder sb = new StringBuilder();
        sb.append("window.localStorage.setItem(").append(_item).append(");");
        callJs(sb.toString());

        return;
    }

    /**
     * Forwards the activity result to the chrome client, for example from a file chooser; it is
     * ignored before setClient().
     */
    public void onImageChooserResult(int requestCode, int resultCode, Intent intent) {
        if (chromeClient != null)
            this.chromeClient.onActivityResult(requestCode, resultCode, intent);
    }

    public void setEnableLeftRightMove(boolean flag) {
        mEnableLeftRightMove = flag;
    }

    public void setListener(LinkWebViewListener listener) {
        mListener = listener;
    }

    /**
     * Does the same as setJsNotifyListener: a listener that is already present, compared by
     * equals, is not added again.
     */
    public void setListener(JsNotifyListener listener) {
        int idx = mJsNotifyListener.indexOf(listener);
        if (idx != -1) return;

        mJsNotifyListener.add(listener);
    }

    public void setJsNotifyListener(JsNotifyListener listener) {
        int idx = mJsNotifyListener.indexOf(listener);
        if (idx != -1) return;

        mJsNotifyListener.add(listener);
    }

    /**
     * Removes the listener by the index found with equals; a listener that is not present is
     * ignored.
     */
    public void removeNotifyListener(JsNotifyListener listener) {
        int idx = mJsNotifyListener.indexOf(listener);
        if (idx == -1) return;

        mJsNotifyListener.remove(idx);
    }

    public void setUrlListener(LinkWebViewUrlListener listener) {
        mWebViewUrlListener = listener;
    }

    public void setDispatchUrlListener(LinkWebViewDispatchListener dispatchUrlListener) {
        this.mWebViewDispatchListener = dispatchUrlListener;
    }

    public void setFetchTitleListener(LinkWebViewFetchTitleListener listener){
        mWebViewFetchTitleListener = listener;
    }


    /**
     * This class calls onWebLoadStart from onPageStarted, onWebProgressChange from
     * onProgressChange and onWebLoadFinished from onPageLoadFinished.
     */
    public interface LinkWebViewListener {
        public void onWebLoadStart();

        public void onWebLoadFinished(String _url);

        public void onWebLoadFailed();

        public void onWebProgressChange(int progress);
    }

    private LinkWebViewFetchTitleListener mWebViewFetchTitleListener;

    public String currentUrl() {
        return mCurrentUrl;
    }
}
