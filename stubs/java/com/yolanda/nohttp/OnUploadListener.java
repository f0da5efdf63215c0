/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * Progress of one file part of a request; called on the main thread.
 */
package com.yolanda.nohttp;

public interface OnUploadListener {

    void onStart(int what);

    void onCancel(int what);

    /**
     * @param progress 0 to 100.
     */
    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
