/*
 * Callback contract for one download's lifecycle, each call keyed by an int request code: begin
 * with total size, progress with downloaded, total and delta sizes, then success, cancel,
 * failures, pause, resume, waiting and converting.
 */
package com.belritra.okmusi.download;

public interface OnFileDownloadListener {

    void onDownloadBegin(int requestCode, long totalSize, boolean fileExisted);

    void onDownloading(int requestCode, long downloadSize, long totalSize, long deltaSize);

    void onDownloadSuccess(int requestCode);

    void onDownloadCancel(int requestCode);

    void onDownloadFailed(int requestCode, int method);

    void onDownloadHttpFailed(int requestCode,int code);

    void onPause(int requestCode);

    void onGoon(int requestCode);

    void onWating(int requestCode);

    void onConverting(int requestCode,int value);
}
