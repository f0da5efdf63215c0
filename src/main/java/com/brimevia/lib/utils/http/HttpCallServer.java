package com.brimevia.lib.utils.http;

import android.content.Context;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

/**
 * 描述：HttpCallServer
 */
public class HttpCallServer {
    /**
     * Single shared instance; all requests share one NoHttp request queue.
     */
    private static HttpCallServer callServer;
    /**
     * 请求队列。
     */
    private RequestQueue requestQueue;
    /**
     * Created lazily by getDownloadInstance, which is not synchronized, unlike getRequestInstance.
     */
    private static DownloadQueue downloadQueue;

    private HttpCallServer() {
        /**
         * 创建请求队列
         */
        requestQueue = NoHttp.newRequestQueue();
    }

    /**
     * 获取请求实例
     *
     * @return
     */
    public static HttpCallServer getRequestInstance() {
        // Locks on every call, so only one queue is ever created even under concurrent first
        // calls.
        synchronized (HttpCallServer.class) {
            if (callServer == null) {
                callServer = new HttpCallServer();
            }
        }
        return callServer;
    }

    /**
     * 获取下载实例
     *
     * @return
     */
    public static DownloadQueue getDownloadInstance() {
        if (downloadQueue == null) {
            // At most 3 downloads run at the same time.
            downloadQueue = NoHttp.newDownloadQueue(3);
        }
        return downloadQueue;
    }


    /**
     * 添加一个请求。
     *
     * @param context          上下文
     * @param what             请求标识
     * @param request          请求
     * @param httpListener     回调对象
     * @param isLoading        未使用
     * @param canCancelRequest 未使用
     */
    public <T> void add(Context context, int what, Request<T> request, HttpListener<T> httpListener,
                        boolean isLoading, boolean canCancelRequest) {
        // isLoading and canCancelRequest only reach HttpResponseListener, whose constructor does
        // not store them.
        requestQueue.add(what, request, new HttpResponseListener<T>(context, request, httpListener,
                isLoading, canCancelRequest));
    }

    /**
     * 取消这个sign标记的所有请求。
     */
    public void cancelBySign(Object sign) {
        requestQueue.cancelBySign(sign);
    }

    /**
     * 取消队列中所有请求。
     */
    public void cancelAll() {
        requestQueue.cancelAll();
    }

    /**
     * 停止所有请求。
     */
    public void stopAll() {
        requestQueue.stop();
    }

    /**
     * 取消所有的下载请求
     */
    public void calcelAllDownload() {
        // If getDownloadInstance has not run yet, downloadQueue is still null and nothing is
        // queued.
        if (downloadQueue != null) {
            downloadQueue.cancelAll();
        }
    }

    /**
     * 取消下载请求
     */
    public void calcelDownload(int what) {
        // Precondition: the download queue must already exist.
        downloadQueue.cancel(what);
    }

}
