/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * Holds the global settings (context, cookies, timeouts) and creates requests and queues.
 */
package com.yolanda.nohttp;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.StringRequest;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class NoHttp {

    private static Application sContext;
    private static boolean sEnableCookie = true;
    private static int sConnectTimeout = 10 * 1000;
    private static int sReadTimeout = 10 * 1000;
    /**
     * Cookies of every request, kept in memory for the life of the process.
     */
    private static final CookieManager sCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public static void initialize(Application application) {
        sContext = application;
    }

    public static Application getContext() {
        return sContext;
    }

    public static void setEnableCookie(boolean enable) {
        sEnableCookie = enable;
    }

    /**
     * @param timeout milliseconds.
     */
    public static void setDefaultConnectTimeout(int timeout) {
        sConnectTimeout = timeout;
    }

    /**
     * @param timeout milliseconds.
     */
    public static void setDefaultReadTimeout(int timeout) {
        sReadTimeout = timeout;
    }

    /**
     * A queue that runs three requests at the same time.
     */
    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(threadPoolSize);
    }

    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new StringRequest(url, requestMethod);
    }

    /**
     * @param isRange     resume a file left half done by an earlier download of the same name.
     * @param isDeleteOld download again when the file is already there; otherwise that file is
     *                    reported as finished.
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String filename, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, RequestMethod.GET, fileFolder, filename, isRange, isDeleteOld);
    }

    /**
     * The file name comes from the server (Content-Disposition) or from the url.
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, boolean isDeleteOld) {
        return new DownloadRequest(url, RequestMethod.GET, fileFolder, null, true, isDeleteOld);
    }

    static int getConnectTimeout() {
        return sConnectTimeout;
    }

    static int getReadTimeout() {
        return sReadTimeout;
    }

    /**
     * @return null when cookies are off.
     */
    static CookieManager getCookieManager() {
        return sEnableCookie ? sCookieManager : null;
    }

    /**
     * True when no context is known yet, so that nothing is refused for want of it.
     */
    @SuppressWarnings("deprecation")
    static boolean isNetworkAvailable() {
        if (sContext == null) return true;
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return true;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
