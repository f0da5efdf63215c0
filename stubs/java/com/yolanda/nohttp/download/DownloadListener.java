/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * Answers of a DownloadQueue download, on the main thread.
 */
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

public interface DownloadListener {

    void onDownloadError(int what, Exception exception);

    /**
     * @param isResume  the download goes on from rangeSize bytes already on disk.
     * @param allCount  the size of the whole file, 0 when the server does not tell it.
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /**
     * @param progress  0 to 100.
     * @param fileCount the bytes on disk so far.
     */
    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onCancel(int what);

    void onPause(int what);

    void onResume(int what);
}
