/*
 * Wraps a LinkWebView in a RelativeLayout with a LoadingView overlay, and switches that overlay
 * between loading, progress, failed and content states as the web view reports load events back to
 * this layout. The constructors only inflate the layout and find the loading view and the web
 * container; the web view itself is created in init(Activity), so every forwarding method needs
 * init to have run first. A script and a local-storage string can be queued to be applied once a
 * page finishes loading. Retry taps on the failed screen check the network and then either show
 * the failure again or reload.
 */
package com.belritra.okmusi.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.RelativeLayout;

import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.NetWorkUtils;

/**
 * 最外层的loading框框，以及float_loading
 *
 */

public class LinkWebviewLayout extends RelativeLayout implements LoadingView.LoadingViewListener, LinkWebView.LinkWebViewListener, LinkWebViewClient.ErrorListener, OnTouchListener {

    /**
     * Null until init(Activity) creates it and adds it to mRlWeb.
     */
    private LinkWebView mWebView;
    private LoadingView mLoadingView;
    private RelativeLayout mRlWeb;
    /**
     * Counts forward presses that had nothing to go forward to; any successful back or forward
     * navigation resets it to 0.
     */
    private int mBackPressedTimes = 0;
    private PageFinishListener pageFinishListener;
    private boolean mPageFinished = false;
    /**
     * One-shot script, run after the next finished load and then cleared.
     */
    private String mFinishLoadJs;
    /**
     * Unlike mFinishLoadJs, this is never cleared, so it is applied again after every finished
     * load.
     */
    private String mFinishLocalStorage;
    private ErrorListener errorListener;
    private ReloadListener reloadListener;
    /**
     * Last URL given to loadUrl; navigation inside the page does not update it.
     */
    private String url;

    public LinkWebviewLayout(Context context) {
        super(context);
        initView(context);
    }

    public LinkWebviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinkWebviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated through getLayoutId() so subclasses can swap the layout; any replacement must
        // still contain link_layout_loading and rl_web, which are looked up right after.
        LayoutInflater.from(context).inflate(getLayoutId(), this);

        mLoadingView = findViewById(R.id.link_layout_loading);
        mRlWeb = findViewById(R.id.rl_web);
        // Registering this layout routes retry taps on the failed screen to onFailedClickListener;
        // setLoadingListener replaces this registration.
        mLoadingView.setListener(this);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setUA(String ua) {
        mWebView.setUserAgent(ua);
    }

    public void setBackGroundColor(int color) {
        mWebView.setBackgroundColor(getResources().getColor(color));
    }

    public void setLoadingListener(LoadingView.LoadingViewListener listener) {
        mLoadingView.setListener(listener);
    }

    public void setWebListener(LinkWebView.LinkWebViewListener listener) {
        mWebView.setListener(listener);
    }

    public void setWebTitleListener(LinkWebChromeClient.WebTitleListener listener) {
        mWebView.setWebTitleListener(listener);
    }

    public void setNewTabListener(LinkWebChromeClient.NewTabListener listener) {
        mWebView.setNewTabListener(listener);
    }

    public void filterError(boolean filter) {
        mWebView.setFilterError(filter);
    }

    /**
     * Listeners are attached before init() and setClient(), and the view is added to mRlWeb only
     * at the end.
     */
    public void init(Activity activity) {
        mWebView = new LinkWebView(activity);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setListener(this);
        mWebView.setOnTouchListener(this);
        mWebView.init();
        mWebView.setClient(activity);
        mWebView.setClientErrorListener(this);

        enableCookie();

        mRlWeb.addView(mWebView);
    }

    public RelativeLayout getWebParent() {
        return mRlWeb;
    }

    private void enableCookie() {
        CookieManager cookieManager = CookieManager.getInstance();

        // setAcceptThirdPartyCookies exists only from API 21; older versions just get global
        // cookie acceptance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }else {
            cookieManager.setAcceptCookie(true);
        }
    }

    /**
     * Stores the URL so onWebLoadStart can report it, and shows loading before the load starts.
     */
    public void loadUrl(String url) {
        this.url = url;
        mLoadingView.showLoading();
        mWebView.loadUrl(url);
    }

    /**
     * Unlike loadUrl, this neither shows the loading view nor updates url.
     */
    public void loadHtml(String html) {
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void shouldOverride(boolean shouldOverride) {
        mWebView.shouldOverride(shouldOverride);
    }

    public String currentUrl() {
        return mWebView.currentUrl();
    }

    public void reload() {
        mWebView.reload();
    }

    public void clearHistory() {
        mWebView.setClear(true);
        // Passing true also clears the cached files on disk, not just in memory.
        mWebView.clearCache(true);
        mWebView.clearHistory();
    }

    public void pause() {
        mWebView.onPause();
    }

    public void pauseTimers() {
        mWebView.pauseTimers();
    }

    public void resume() {
        mWebView.onResume();
    }

    public void resumeTimers() {
        mWebView.resumeTimers();
    }

    public void destroy() {
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    public void setFloat() {
        mWebView.setBackgroundResource(R.color.colorFloatWebBrowser);
        mLoadingView.setBackgroundResource(R.color.colorFloatWebBrowser);
    }

    public void setLoadingBgColor(int bgColor) {
        mLoadingView.setLoadingBg(bgColor);
    }

    public void setLocalStorage(String key, String value) {
        mWebView.setLocalStorage(key, value);
    }

    public void setEnableLeftRightMove(boolean enable) {
        mWebView.setEnableLeftRightMove(enable);
    }


    public void setListener(LinkWebView.JsNotifyListener listener) {
        mWebView.setListener(listener);
    }

    public void removeJsNotifyListener(LinkWebView.JsNotifyListener linkWebview) {
        mWebView.removeNotifyListener(linkWebview);
    }

    public void setUrlListener(LinkWebView.LinkWebViewUrlListener listener) {
        mWebView.setUrlListener(listener);
    }

    public void setDispatchUrlListener(LinkWebView.LinkWebViewDispatchListener listener) {
        mWebView.setDispatchUrlListener(listener);
    }

    public void setFetchTitleListener(LinkWebView.LinkWebViewFetchTitleListener listener) {
        mWebView.setFetchTitleListener(listener);
    }

    public void setPageFinishListener(PageFinishListener pageFinishListener) {
        this.pageFinishListener = pageFinishListener;
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    /**
     * Retry flow: loading is shown at once; offline, it falls back to the failed screen after 2000
     * ms, otherwise after 1000 ms it resets the web view's error code, reloads and then notifies
     * reloadListener.
     */
    @Override
    public void onFailedClickListener() {
        mLoadingView.showLoading();

        if (!NetWorkUtils.isNetAvaliable(getContext())) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onWebLoadFailed();
                }
            }, 2000);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.initErrorCode();
                    reload();
                    if (reloadListener != null) {
                        reloadListener.onReload();
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onNoDataClick() {
    }

    @Override
    public void onFeedBackClick() {
    }

    @Override
    public void onSearchFeedBackClick() {
    }

    @Override
    public void onSearchRetryClick() {
    }

    @Override
    public void onWebLoadFailed() {
        mLoadingView.showFailed();
    }

    /**
     * The content view is shown immediately, while the queued script and the page-finish callback
     * are posted to run afterwards on the UI thread.
     */
    @Override
    public void onWebLoadFinished(final String url) {
        mLoadingView.showContentView();
        post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mFinishLoadJs)) {
                    mWebView.callJs(mFinishLoadJs);
                    // Cleared so the queued script runs for only one finished load.
                    mFinishLoadJs = null;
                }

                if (pageFinishListener != null) {
                    pageFinishListener.loadFinish(url);
                }
            }
        });

        // Posted only when a non-empty storage string has been set.
        if (mFinishLocalStorage != null && !mFinishLocalStorage.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    mWebView.setLocalStorage(mFinishLocalStorage);
                }
            });
        }

    }

    @Override
    public void onWebLoadStart() {
        mLoadingView.showLoading();
        mPageFinished = false;
        if (pageFinishListener != null) {
            // Reports the stored url field, which can differ from the page actually starting if
            // the page navigated on its own.
            pageFinishListener.onLoading(url);
        }
    }

    public void onWebLoadUrlChanged(String url) {
    }

    @Override
    public void onWebProgressChange(int changed) {
        showProgress(changed);
    }

    public void showProgress(int changed) {
        mLoadingView.showProgress(changed);
    }

    public void setProgressHorizental(boolean h) {
        mLoadingView.setProgressHorizental(h);
    }

    /**
     * Returns true when it navigated back; false tells the caller there is no web history to
     * handle.
     */
    public boolean backPressed() {
        if (mWebView.canGoBack()) {
            mBackPressedTimes = 0;
            mWebView.goBack();
            return true;
        }

        return false;
    }

    public boolean canGoBack(){
        return mWebView.canGoBack();
    }

    public boolean forwardPressed() {
        if (mWebView.canGoForward()) {
            mBackPressedTimes = 0;
            mWebView.goForward();
            return true;
        } else {
            // With nothing to go forward to, the first such press returns true (counter 0 to 1)
            // and later ones return false (1 to 2), until a navigation resets the counter.
            return ++mBackPressedTimes <= 1;
        }
    }

    public boolean isFullScreen() {
        return mWebView.isFullScreen();
    }

    public void onImageChooserResult(int requestCode, int resultCode, Intent data) {
        mWebView.onImageChooserResult(requestCode, resultCode, data);
    }

    /**
     * The parameter is stored as the script to run after the next finished load.
     */
    public void setPageFinishedLoadJs(String url) {
        mFinishLoadJs = url;
    }

    public void setPageFinishedLocalStorage(String storage) {
        mFinishLocalStorage = storage;
    }

    /**
     * Posting to the web view's queue lets this be called from any thread; the script runs on the
     * UI thread.
     */
    public void callJs(final String js) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.callJs(js);
            }
        });
    }

    @Override
    public void loadError() {

        // Posted so the view changes happen on the UI thread; the web view is made INVISIBLE,
        // keeping its layout space, until loadUrlSuccess shows it again.
        post(new Runnable() {
            @Override
            public void run() {
                mWebView.setVisibility(View.INVISIBLE);
                mLoadingView.showFailed();

                L.e("loadError", "loadError");
                if(errorListener != null){
                    errorListener.onError();
                }
            }
        });
    }

    @Override
    public void loadUrlSuccess() {
        // Reverses loadError: the web view is visible again and the failed screen gives way to
        // content.
        mWebView.setVisibility(View.VISIBLE);
        mLoadingView.showContentView();
    }

    public LinkWebView getWebView() {
        return mWebView;
    }

    public String getCurrentUrl() {
        return mWebView.currentUrl();
    }

    public String getUA() {
        return mWebView.getSettings().getUserAgentString();
    }

    /**
     * Gives the web view focus when it is touched; the touch is not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        mWebView.requestFocus();
        return false;
    }

    /**
     * loadFinish receives the URL reported by the web view, while onLoading receives the last URL
     * passed to loadUrl.
     */
    public interface PageFinishListener {
        void loadFinish(String url);
        void onLoading(String url);
    }

    public interface ErrorListener{
        void onError();
    }

    public interface ReloadListener{
        void onReload();
    }

    /**
     * Called from the constructor through initView, so an override runs before the subclass's own
     * fields are initialized and must not rely on them.
     */
    protected int getLayoutId() {
        return R.layout.layout_link_web;
    }

    public void setErrorListener(ErrorListener errorListener){
        this.errorListener = errorListener;
    }
}
